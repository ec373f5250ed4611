/*
 * Serializable holder of one non-null appId, with value-based equals, hashCode and toString but no
 * getter. The shared Companion supplies an empty() factory.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HelpDataIn implements Serializable {

    /**
     * Created when the class initializes, and reached by callers as HelpDataIn.Companion.
     */
    public static final Companion Companion = new Companion(null);
    private final String appId;

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns a fresh instance whose appId is the empty string; all such instances are equal
         * to each other.
         */
        public final HelpDataIn empty() {
            return new HelpDataIn("");
        }
    }

    public HelpDataIn(String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        this.appId = appId;
    }

    /**
     * True for the same object or another HelpDataIn with an equal appId; an AgreementDataIn
     * holding the same value is a different class and never equal.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HelpDataIn) {
                HelpDataIn helpDataIn = (HelpDataIn) obj;
                if (Intrinsics.areEqual(this.appId, helpDataIn.appId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.appId != null ? this.appId.hashCode() : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HelpDataIn(appId=");
        sb.append(this.appId);
        sb.append(")");
        return sb.toString();
    }
}
