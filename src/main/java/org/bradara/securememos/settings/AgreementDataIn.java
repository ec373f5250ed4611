/*
 * Serializable value holder for one non-null appId, compared, hashed and printed by that value
 * alone. It has no getter, so appId shows only through equals, hashCode and toString. The shared
 * Companion offers an empty() factory.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AgreementDataIn implements Serializable {

    /**
     * Created once when the class initializes; callers reach empty() through this field.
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
         * Returns a new instance whose appId is the empty string, so all instances built here are
         * equal to each other.
         */
        public final AgreementDataIn empty() {
            return new AgreementDataIn("");
        }
    }

    public AgreementDataIn(String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        this.appId = appId;
    }

    /**
     * The same object is equal at once. Otherwise the other object must be an AgreementDataIn
     * whose appId matches by the null-safe Intrinsics.areEqual.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AgreementDataIn) {
                AgreementDataIn agreementDataIn = (AgreementDataIn) obj;
                if (Intrinsics.areEqual(this.appId, agreementDataIn.appId)) {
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
        sb.append("AgreementDataIn(appId=");
        sb.append(this.appId);
        sb.append(")");
        return sb.toString();
    }
}
