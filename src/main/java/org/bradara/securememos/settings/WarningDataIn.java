/*
 * Serializable carrier of one non-null warning string, read through getWarning and compared,
 * hashed and printed by that value. WarningFragment receives it through its coordinator listener
 * and shows the text.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WarningDataIn implements Serializable {

    private final String warning;

    static {
        new Companion(null);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * A null warning is rejected, and the exception names the parameter editWaring rather than
     * warning.
     */
    public WarningDataIn(String warning) {
        Intrinsics.checkParameterIsNotNull(warning, "editWaring");
        this.warning = warning;
    }

    public final String getWarning() {
        return this.warning;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof WarningDataIn) {
                WarningDataIn warningDataIn = (WarningDataIn) obj;
                if (Intrinsics.areEqual(this.warning, warningDataIn.warning)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Consistent with equals: equal warnings give the same String hash, and null gives 0.
     */
    public int hashCode() {
        return this.warning != null ? this.warning.hashCode() : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Labels the value editWaring, the same name the constructor's null check uses.
        sb.append("WarningDataIn(editWaring=");
        sb.append(this.warning);
        sb.append(")");
        return sb.toString();
    }
}
