/*
 * Holds six display strings about the installation and the device; none of them has a setter. It
 * travels as the Serializable payload that InfoFragment casts and shows field by field. equals,
 * hashCode and toString cover all six fields in declaration order.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InfoDataIn implements Serializable {
    private final String installInfo;
    private final String application;
    private final String phoneName;
    /**
     * Unlike the other fields this one is not final, but nothing in this class assigns it after
     * the constructor.
     */
    private String phoneApi;
    private final String phoneResolution;
    private final String phoneDpi;

    public final String getInstallInfo() {
        return this.installInfo;
    }

    public final String getApplication() {
        return this.application;
    }

    public final String getPhoneName() {
        return this.phoneName;
    }

    public final String getPhoneApi() {
        return this.phoneApi;
    }

    public final String getPhoneResolution() {
        return this.phoneResolution;
    }

    public final String getPhoneDpi() {
        return this.phoneDpi;
    }

    public InfoDataIn(@NotNull String textInstallInfo, @NotNull String textApplication, @NotNull String textPhoneName, @NotNull String textPhoneApi, @NotNull String textPhoneResolution, @NotNull String textPhoneDpi) {
        // Each check throws on a null argument and names the parameter, so no field starts out
        // null and the null branches in hashCode do not apply.
        Intrinsics.checkParameterIsNotNull(textInstallInfo, "textInstallInfo");
        Intrinsics.checkParameterIsNotNull(textApplication, "textApplication");
        Intrinsics.checkParameterIsNotNull(textPhoneName, "textPhoneName");
        Intrinsics.checkParameterIsNotNull(textPhoneApi, "textPhoneApi");
        Intrinsics.checkParameterIsNotNull(textPhoneResolution, "textPhoneResolution");
        Intrinsics.checkParameterIsNotNull(textPhoneDpi, "textPhoneDpi");
        this.installInfo = textInstallInfo;
        this.application = textApplication;
        this.phoneName = textPhoneName;
        this.phoneApi = textPhoneApi;
        this.phoneResolution = textPhoneResolution;
        this.phoneDpi = textPhoneDpi;
    }
    @NonNls
    @NotNull
    public String toString() {
        // The labels use the constructor parameter names, not the field names.
        return "InfoDataIn(textInstallInfo=" + this.installInfo + ", textApplication=" + this.application + ", textPhoneName=" + this.phoneName + ", textPhoneApi=" + this.phoneApi + ", textPhoneResolution=" + this.phoneResolution + ", textPhoneDpi=" + this.phoneDpi + ")";
    }

    @NonNls
    public int hashCode() {
        // Each field's hash is folded in as result*31+h in declaration order, which matches equals
        // so equal instances hash alike. Int overflow simply wraps.
        int result = this.installInfo != null ? this.installInfo.hashCode() : 0;
        result = result * 31 + (this.application != null ? this.application.hashCode() : 0);
        result = result * 31 + (this.phoneName != null ? this.phoneName.hashCode() : 0);
        result = result * 31 + (this.phoneApi != null ? this.phoneApi.hashCode() : 0);
        result = result * 31 + (this.phoneResolution != null ? this.phoneResolution.hashCode() : 0);
        result = result * 31 + (this.phoneDpi != null ? this.phoneDpi.hashCode() : 0);
        return result;
    }

    @NonNls
    public boolean equals(@Nullable Object other) {
        // Identity is checked first. Otherwise a null or non-InfoDataIn argument fails instanceof
        // and the method returns false.
        if (this != other) {
            if (other instanceof InfoDataIn) {
                InfoDataIn that = (InfoDataIn)other;
                // Intrinsics.areEqual compares with equals and treats two nulls as equal. Two
                // separately built instances with the same six strings are therefore equal.
                if (Intrinsics.areEqual(this.installInfo, that.installInfo) && Intrinsics.areEqual(this.application, that.application) && Intrinsics.areEqual(this.phoneName, that.phoneName) && Intrinsics.areEqual(this.phoneApi, that.phoneApi) && Intrinsics.areEqual(this.phoneResolution, that.phoneResolution) && Intrinsics.areEqual(this.phoneDpi, that.phoneDpi)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
