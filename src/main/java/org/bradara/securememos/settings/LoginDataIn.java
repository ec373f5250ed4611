/*
 * Serializable input for a login step: a title, a subtitle, an expected code length and an extra
 * string. The subtitle and optionalData setters reject null, as the constructor does. equals and
 * hashCode cover all four fields, so their results change when a setter is used.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginDataIn implements Serializable {
    private final String title;
    private String subtitle;
    private final int expectedCodeLength;
    private String optionalData;

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    /**
     * subtitle is part of hashCode. Changing it while the instance is a key in a hash-based
     * collection leaves the entry filed under its old hash.
     */
    public final void setSubtitle(@NotNull String subtitle) {
        // "<set-?>" is the parameter name the check reports when null is passed.
        Intrinsics.checkParameterIsNotNull(subtitle, "<set-?>");
        this.subtitle = subtitle;
    }

    public final String getOptionalData() {
        return this.optionalData;
    }

    public final void setOptionalData(@NotNull String optionalData) {
        Intrinsics.checkParameterIsNotNull(optionalData, "<set-?>");
        this.optionalData = optionalData;
    }

    /**
     * expectedCodeLength is stored as given; this class checks no range for it.
     */
    public LoginDataIn(@NotNull String title, @NotNull String subtitle, int expectedCodeLength, @NotNull String optionalData) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(subtitle, "subtitle");
        Intrinsics.checkParameterIsNotNull(optionalData, "optionalData");
        this.title = title;
        this.subtitle = subtitle;
        this.expectedCodeLength = expectedCodeLength;
        this.optionalData = optionalData;
    }

    public final int getExpectedCodeLength() {
        return this.expectedCodeLength;
    }

    @NonNls
    @NotNull
    public String toString() {
        return "LoginDataIn(title=" + this.title + ", subtitle=" + this.subtitle + ", expectedCodeLength=" + this.expectedCodeLength + ", optionalData=" + this.optionalData + ")";
    }

    @NonNls
    public int hashCode() {
        int result = this.title != null ? this.title.hashCode() : 0;
        result = result * 31 + (this.subtitle != null ? this.subtitle.hashCode() : 0);
        // The int is added directly. For example, with title and subtitle hashes h1 and h2 and a
        // length of 4, the running value becomes (h1*31+h2)*31+4 before optionalData is folded in.
        result = result * 31 + this.expectedCodeLength;
        result = result * 31 + (this.optionalData != null ? this.optionalData.hashCode() : 0);
        return result;
    }

    @NonNls
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof LoginDataIn) {
                LoginDataIn that = (LoginDataIn)other;
                // The code lengths compare with ==; the strings compare with the null-tolerant
                // Intrinsics.areEqual.
                if (Intrinsics.areEqual(this.title, that.title) && Intrinsics.areEqual(this.subtitle, that.subtitle) && this.expectedCodeLength == that.expectedCodeLength && Intrinsics.areEqual(this.optionalData, that.optionalData)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
