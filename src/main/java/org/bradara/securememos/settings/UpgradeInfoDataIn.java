/*
 * An immutable, serializable value that carries a single app id and compares by that id. The
 * companion's empty() gives an instance whose id is the empty string.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UpgradeInfoDataIn implements Serializable {
    public static final UpgradeInfoDataIn.Companion Companion = new UpgradeInfoDataIn.Companion(null);
    private final String appId;

    public UpgradeInfoDataIn(String appId) {
        // Throws on null, so appId is set whenever construction succeeds.
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        this.appId = appId;
    }

    @Override
    public boolean equals(Object o) {
        // Identical references are equal. Otherwise the other object must be an UpgradeInfoDataIn
        // with an equal appId.
        if (this != o) {
            if (o instanceof UpgradeInfoDataIn) {
                UpgradeInfoDataIn other = (UpgradeInfoDataIn) o;
                if (Intrinsics.areEqual(this.appId, other.appId)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal ids give equal hashes.
        return this.appId != null ? this.appId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UpgradeInfoDataIn(appId=" + this.appId + ")";
    }

    public static final class Companion {
        public final UpgradeInfoDataIn empty() {
            return new UpgradeInfoDataIn("");
        }

        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
