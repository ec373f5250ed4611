/*
 * Holds one snapshot of the personalization form as it stands when the user confirms it: two
 * auto-submit switches and eight text values, all kept exactly as typed. The constructor rejects
 * any null string and assigns the ten values once to final fields, so an instance never changes
 * after creation. equals, hashCode and toString each walk the same ten fields in the same order,
 * so equal objects always give equal hash codes. Implementing Serializable lets an instance travel
 * as a navigation payload.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class PersonalizationDataOut implements Serializable {
    /**
     * Parameters are positional and eight of them are Strings, so a caller that swaps two of them
     * still compiles and silently stores the values under the wrong fields; call sites must follow
     * this exact order.
     */
    public PersonalizationDataOut(boolean pinAutoSubmitEnabled, String editPin, String editPinConfirmed, String editPinHint, boolean pukAutoSubmitEnabled, String editPuk, String editPukConfirmed, String editPukHint, String editPinTries, String editPukTries) {
        // Each string parameter goes through Kotlin's parameter check, which throws and names the
        // parameter when it is null; the two booleans need no check because a primitive cannot be
        // null.
        Intrinsics.checkParameterIsNotNull(editPin, "editPin");
        Intrinsics.checkParameterIsNotNull(editPinConfirmed, "editPinConfirmed");
        Intrinsics.checkParameterIsNotNull(editPinHint, "editPinHint");
        Intrinsics.checkParameterIsNotNull(editPuk, "editPuk");
        Intrinsics.checkParameterIsNotNull(editPukConfirmed, "editPukConfirmed");
        Intrinsics.checkParameterIsNotNull(editPukHint, "editPukHint");
        Intrinsics.checkParameterIsNotNull(editPinTries, "editPinTries");
        Intrinsics.checkParameterIsNotNull(editPukTries, "editPukTries");
        this.pinAutoSubmitEnabled = pinAutoSubmitEnabled;
        this.pin = editPin;
        this.pinConfirmed = editPinConfirmed;
        this.pinHint = editPinHint;
        this.pukAutoSubmitEnabled = pukAutoSubmitEnabled;
        this.puk = editPuk;
        this.pukConfirmed = editPukConfirmed;
        this.pukHint = editPukHint;
        this.pinTries = editPinTries;
        this.pukTries = editPukTries;
    }

    public final String getPin() {
        return this.pin;
    }

    public final String getPinConfirmed() {
        return this.pinConfirmed;
    }

    public final String getPinHint() {
        return this.pinHint;
    }

    /**
     * The tries value is the raw field text, not a parsed number, so it may be empty or
     * non-numeric; turning it into a count is left to whoever reads this object.
     */
    public final String getPinTries() {
        return this.pinTries;
    }

    public final String getPuk() {
        return this.puk;
    }

    public final String getPukConfirmed() {
        return this.pukConfirmed;
    }

    public final String getPukHint() {
        return this.pukHint;
    }

    public final String getPukTries() {
        return this.pukTries;
    }

    public final boolean isPinAutoSubmitEnabled() {
        return this.pinAutoSubmitEnabled;
    }

    public final boolean isPukAutoSubmitEnabled() {
        return this.pukAutoSubmitEnabled;
    }

    @Override
    public boolean equals(Object other) {
        // Identity returns true at once; otherwise the other object must be this exact type and
        // match on all ten fields. Booleans are compared with == and strings by content through
        // Intrinsics.areEqual, which also treats two nulls as equal.
        if (this != other) {
            if (other instanceof PersonalizationDataOut) {
                PersonalizationDataOut that = (PersonalizationDataOut) other;
                if (this.pinAutoSubmitEnabled == that.pinAutoSubmitEnabled && Intrinsics.areEqual(this.pin, that.pin) && Intrinsics.areEqual(this.pinConfirmed, that.pinConfirmed)
                        && Intrinsics.areEqual(this.pinHint, that.pinHint) && this.pukAutoSubmitEnabled == that.pukAutoSubmitEnabled && Intrinsics.areEqual(this.puk, that.puk)
                        && Intrinsics.areEqual(this.pukConfirmed, that.pukConfirmed) && Intrinsics.areEqual(this.pukHint, that.pukHint)
                        && Intrinsics.areEqual(this.pinTries, that.pinTries) && Intrinsics.areEqual(this.pukTries, that.pukTries)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the first switch as 1 or 0, then for each later field multiplies by 31 and
        // adds that field's part: strings add their own hashCode and switches add 1 or 0. With
        // pinAutoSubmitEnabled true, that starting 1 is multiplied by 31 nine times, which
        // overflows int and wraps; this does no harm, because a hash code only has to agree with
        // equals.
        int result = this.pinAutoSubmitEnabled ? 1 : 0;
        result = result * 31 + (this.pin != null ? this.pin.hashCode() : 0);
        result = result * 31 + (this.pinConfirmed != null ? this.pinConfirmed.hashCode() : 0);
        result = result * 31 + (this.pinHint != null ? this.pinHint.hashCode() : 0);
        result = result * 31 + (this.pukAutoSubmitEnabled ? 1 : 0);
        result = result * 31 + (this.puk != null ? this.puk.hashCode() : 0);
        result = result * 31 + (this.pukConfirmed != null ? this.pukConfirmed.hashCode() : 0);
        result = result * 31 + (this.pukHint != null ? this.pukHint.hashCode() : 0);
        result = result * 31 + (this.pinTries != null ? this.pinTries.hashCode() : 0);
        result = result * 31 + (this.pukTries != null ? this.pukTries.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels use the constructor parameter names, such as editPin, rather than the field
        // names, so anything that matches on this text must expect those labels.
        return "PersonalizationDataOut(pinAutoSubmitEnabled=" + this.pinAutoSubmitEnabled + ", editPin=" + this.pin + ", editPinConfirmed=" + this.pinConfirmed + ", editPinHint=" + this.pinHint + ", pukAutoSubmitEnabled=" + this.pukAutoSubmitEnabled + ", editPuk=" + this.puk + ", editPukConfirmed=" + this.pukConfirmed + ", editPukHint=" + this.pukHint + ", editPinTries=" + this.pinTries + ", editPukTries=" + this.pukTries + ")";
    }

    /**
     * All ten fields are final and set only in the constructor.
     */
    private final boolean pinAutoSubmitEnabled;
    private final String pin;
    private final String pinConfirmed;
    private final String pinHint;
    private final boolean pukAutoSubmitEnabled;
    private final String puk;
    private final String pukConfirmed;
    private final String pukHint;
    private final String pinTries;
    private final String pukTries;
}
