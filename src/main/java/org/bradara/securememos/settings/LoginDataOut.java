/*
 * Serializable result of a login step that carries the entered code and a string naming the
 * authentication type. Both values are required to be non-null, and the class compares by value.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginDataOut implements Serializable {
    private final String code;
    private final String authenticationType;

    public final String getCode() {
        return this.code;
    }

    public final String getAuthenticationType() {
        return this.authenticationType;
    }

    public LoginDataOut(@NotNull String code, @NotNull String authenticationType) {
        // Either null argument throws before any field is set.
        Intrinsics.checkParameterIsNotNull(code, "code");
        Intrinsics.checkParameterIsNotNull(authenticationType, "authenticationType");
        this.code = code;
        this.authenticationType = authenticationType;
    }

    @NonNls
    @NotNull
    public String toString() {
        // The labels match the field names, and each value is printed as is.
        return "LoginDataOut(code=" + this.code + ", authenticationType=" + this.authenticationType + ")";
    }

    @NonNls
    public int hashCode() {
        // For example, code "a" (hash 97) and type "b" (hash 98) give 97*31+98 = 3105.
        int result = this.code != null ? this.code.hashCode() : 0;
        result = result * 31 + (this.authenticationType != null ? this.authenticationType.hashCode() : 0);
        return result;
    }

    @NonNls
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof LoginDataOut) {
                LoginDataOut that = (LoginDataOut)other;
                // Both fields must match. A null argument or one of another type falls through to
                // false.
                if (Intrinsics.areEqual(this.code, that.code) && Intrinsics.areEqual(this.authenticationType, that.authenticationType)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
