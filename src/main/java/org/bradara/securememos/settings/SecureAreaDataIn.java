/*
 * Wraps one appId string in an immutable, serializable value whose equality and hash depend on
 * that string alone. The nested Companion, reached through the static Companion field, offers
 * empty() as a ready default instance.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SecureAreaDataIn implements Serializable {
    public static final Companion Companion = new Companion(null);
    private final String appId;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each call builds a new instance with an empty appId; two such results are equal under
         * equals, though they are different objects.
         */
        public final SecureAreaDataIn empty() {
            return new SecureAreaDataIn("");
        }
    }

    public SecureAreaDataIn(String appId) {
        // A null appId makes the check throw, naming the parameter.
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        this.appId = appId;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SecureAreaDataIn) {
                SecureAreaDataIn that = (SecureAreaDataIn) other;
                if (Intrinsics.areEqual(this.appId, that.appId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (this.appId != null) {
            return this.appId.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "SecureAreaDataIn(appId=" + this.appId + ")";
    }
}
