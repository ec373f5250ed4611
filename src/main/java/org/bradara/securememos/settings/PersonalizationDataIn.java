/*
 * A serializable, mutable record of a PIN and PUK personalization form. For each of PIN and PUK it
 * holds an auto-submit flag, the entered value, its confirmation, a hint and a tries count, and
 * each text field is paired with an error string. equals, hashCode and toString cover all eighteen
 * fields in declaration order. hasNoErrors is true only when all eight error strings are empty,
 * and Companion.createDefault builds an instance whose strings are all empty and whose flags are
 * false.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PersonalizationDataIn implements Serializable {

    /**
     * The two flags have getters but no setters, so they are fixed at construction. Every string
     * field can be changed through its setter.
     */
    private boolean pinAutoSubmitEnabled;
    private String editPin;
    /**
     * Each field ending in Error pairs with the value field before it. An empty string means no
     * error, and hasNoErrors requires all of them to be non-null.
     */
    private String editPinError;
    private String editPinConfirmed;
    private String editPinConfirmedError;
    private String editPinHint;
    private String editPinHintError;
    private boolean pukAutoSubmitEnabled;
    private String editPuk;
    private String editPukError;
    private String editPukConfirmed;
    private String editPukConfirmedError;
    private String editPukHint;
    private String editPukHintError;
    private String editPinTries;
    private String editPinTriesError;
    private String editPukTries;
    private String editPukTriesError;

    /**
     * Shared instance giving access to createDefault.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Parameters follow field declaration order. Nothing is checked, so nulls are stored as given,
     * and a null error field makes hasNoErrors throw NullPointerException.
     */
    public PersonalizationDataIn(boolean pinAutoSubmitEnabled,
                               String editPin,
                               String editPinError,
                               String editPinConfirmed,
                               String editPinConfirmedError,
                               String editPinHint,
                               String editPinHintError,
                               boolean pukAutoSubmitEnabled,
                               String editPuk,
                               String editPukError,
                               String editPukConfirmed,
                               String editPukConfirmedError,
                               String editPukHint,
                               String editPukHintError,
                               String editPinTries,
                               String editPinTriesError,
                               String editPukTries,
                               String editPukTriesError) {
        this.pinAutoSubmitEnabled = pinAutoSubmitEnabled;
        this.editPin = editPin;
        this.editPinError = editPinError;
        this.editPinConfirmed = editPinConfirmed;
        this.editPinConfirmedError = editPinConfirmedError;
        this.editPinHint = editPinHint;
        this.editPinHintError = editPinHintError;
        this.pukAutoSubmitEnabled = pukAutoSubmitEnabled;
        this.editPuk = editPuk;
        this.editPukError = editPukError;
        this.editPukConfirmed = editPukConfirmed;
        this.editPukConfirmedError = editPukConfirmedError;
        this.editPukHint = editPukHint;
        this.editPukHintError = editPukHintError;
        this.editPinTries = editPinTries;
        this.editPinTriesError = editPinTriesError;
        this.editPukTries = editPukTries;
        this.editPukTriesError = editPukTriesError;
    }

    public final String getEditPin() {
        return this.editPin;
    }

    public final void setEditPin(String editPin) {
        this.editPin = editPin;
    }

    public final String getEditPinConfirmed() {
        return this.editPinConfirmed;
    }

    public final void setEditPinConfirmed(String editPinConfirmed) {
        this.editPinConfirmed = editPinConfirmed;
    }

    public final String getEditPinConfirmedError() {
        return this.editPinConfirmedError;
    }

    public final void setEditPinConfirmedError(String editPinConfirmedError) {
        this.editPinConfirmedError = editPinConfirmedError;
    }

    public final String getEditPinError() {
        return this.editPinError;
    }

    public final void setEditPinError(String editPinError) {
        this.editPinError = editPinError;
    }

    public final String getEditPinHint() {
        return this.editPinHint;
    }

    public final void setEditPinHint(String editPinHint) {
        this.editPinHint = editPinHint;
    }

    public final String getEditPinHintError() {
        return this.editPinHintError;
    }

    public final void setEditPinHintError(String editPinHintError) {
        this.editPinHintError = editPinHintError;
    }

    @Override
    public String toString() {
        // Lists all eighteen fields as name=value pairs in declaration order.
        return "PersonalizationDataIn(pinAutoSubmitEnabled=" + this.pinAutoSubmitEnabled + ", editPin=" + this.editPin +
                ", editPinError=" + this.editPinError + ", editPinConfirmed=" + this.editPinConfirmed + ", editPinConfirmedError=" + this.editPinConfirmedError +
                ", editPinHint=" + this.editPinHint + ", editPinHintError=" + this.editPinHintError + ", pukAutoSubmitEnabled=" + this.pukAutoSubmitEnabled +
                ", editPuk=" + this.editPuk + ", editPukError=" + this.editPukError + ", editPukConfirmed=" + this.editPukConfirmed + ", editPukConfirmedError=" +
                this.editPukConfirmedError + ", editPukHint=" + this.editPukHint + ", editPukHintError=" + this.editPukHintError + ", editPinTries=" + this.editPinTries +
                ", editPinTriesError=" + this.editPinTriesError + ", editPukTries=" + this.editPukTries + ", editPukTriesError=" + this.editPukTriesError + ")";
    }

    @Override
    public boolean equals(Object other) {
        // Identity returns true at once. Otherwise the object must be a PersonalizationDataIn and
        // every field must match, with Objects.equals counting two nulls as equal.
        if (this != other) {
            if (other instanceof PersonalizationDataIn) {
                PersonalizationDataIn that = (PersonalizationDataIn) other;
                if (this.pinAutoSubmitEnabled == that.pinAutoSubmitEnabled && Objects.equals(this.editPin, that.editPin) && Objects.equals(this.editPinError, that.editPinError) &&
                        Objects.equals(this.editPinConfirmed, that.editPinConfirmed) && Objects.equals(this.editPinConfirmedError, that.editPinConfirmedError) &&
                        Objects.equals(this.editPinHint, that.editPinHint) && Objects.equals(this.editPinHintError, that.editPinHintError) && this.pukAutoSubmitEnabled == that.pukAutoSubmitEnabled &&
                        Objects.equals(this.editPuk, that.editPuk) && Objects.equals(this.editPukError, that.editPukError) && Objects.equals(this.editPukConfirmed, that.editPukConfirmed) &&
                        Objects.equals(this.editPukConfirmedError, that.editPukConfirmedError) && Objects.equals(this.editPukHint, that.editPukHint) &&
                        Objects.equals(this.editPukHintError, that.editPukHintError) && Objects.equals(this.editPinTries, that.editPinTries) &&
                        Objects.equals(this.editPinTriesError, that.editPinTriesError) && Objects.equals(this.editPukTries, that.editPukTries) &&
                        Objects.equals(this.editPukTriesError, that.editPukTriesError)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final String getEditPinTries() {
        return this.editPinTries;
    }

    public final void setEditPinTries(String editPinTries) {
        this.editPinTries = editPinTries;
    }

    public final String getEditPinTriesError() {
        return this.editPinTriesError;
    }

    public final void setEditPinTriesError(String editPinTriesError) {
        this.editPinTriesError = editPinTriesError;
    }

    @Override
    public int hashCode() {
        // Folds the fields in equals order as hash = (hash + fieldHash) * 31. Flags count as 1 or
        // 0 and null strings as 0, and int overflow wraps. Every field except the last is followed
        // by a multiplication. For example, with only pinAutoSubmitEnabled true and all strings
        // empty (hash 0), the result is 31 to the 17th power, wrapped to an int.
        int result = (this.pinAutoSubmitEnabled ? 1 : 0) * 31;
        int hash = result;
        String hashCode = this.editPin;

        int fieldHash;
        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPinError;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPinConfirmed;
        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPinConfirmedError;
        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPinHint;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPinHintError;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        // editPinHintError is folded in just below, before the PUK flag is added, which
        // keeps the field order the same as in equals.
        boolean pukAutoSubmit = this.pukAutoSubmitEnabled;
        // Starts at 1 and drops to 0 when the PUK flag is false, matching the 1 or 0 used for the
        // PIN flag.
        int pukFlag = 1;
        hash = (hash + fieldHash) * 31;
        if (!pukAutoSubmit) {
            pukFlag = 0;
        }

        // The PUK flag takes its place between editPinHintError and editPuk, matching the order in
        // equals.
        result = (hash + pukFlag) * 31;
        hash = result;
        hashCode = this.editPuk;
        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPukError;
        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPukConfirmed;
        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPukConfirmedError;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPukHint;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPukHintError;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPinTries;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPinTriesError;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPukTries;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (hash + fieldHash) * 31;
        hash = result;
        hashCode = this.editPukTriesError;

        if (hashCode != null) {
            fieldHash = hashCode.hashCode();
        } else {
            fieldHash = 0;
        }

        // The last field is added without a final multiplication. If every other field is default,
        // the result is just that field's hash; editPukTriesError = "a" gives 97.
        return hash + fieldHash;
    }

    public final String getEditPuk() {
        return this.editPuk;
    }

    public final void setEditPuk(String editPuk) {
        this.editPuk = editPuk;
    }

    public final String getEditPukConfirmed() {
        return this.editPukConfirmed;
    }

    public final void setEditPukConfirmed(String editPukConfirmed) {
        this.editPukConfirmed = editPukConfirmed;
    }

    public final String getEditPukConfirmedError() {
        return this.editPukConfirmedError;
    }

    public final void setEditPukConfirmedError(String editPukConfirmedError) {
        this.editPukConfirmedError = editPukConfirmedError;
    }

    public final String getEditPukError() {
        return this.editPukError;
    }

    public final void setEditPukError(String editPukError) {
        this.editPukError = editPukError;
    }

    public final String getEditPukHint() {
        return this.editPukHint;
    }

    public final void setEditPukHint(String editPukHint) {
        this.editPukHint = editPukHint;
    }

    public final String getEditPukHintError() {
        return this.editPukHintError;
    }

    public final void setEditPukHintError(String editPukHintError) {
        this.editPukHintError = editPukHintError;
    }

    public final String getEditPukTries() {
        return this.editPukTries;
    }

    public final void setEditPukTries(String editPukTries) {
        this.editPukTries = editPukTries;
    }

    public final String getEditPukTriesError() {
        return this.editPukTriesError;
    }

    public final void setEditPukTriesError(String editPukTriesError) {
        this.editPukTriesError = editPukTriesError;
    }

    public final boolean getPinAutoSubmitEnabled() {
        return this.pinAutoSubmitEnabled;
    }

    public final boolean getPukAutoSubmitEnabled() {
        return this.pukAutoSubmitEnabled;
    }


    /**
     * The non-short-circuit & reads all eight lengths, so any null error field throws
     * NullPointerException even when an earlier one is non-empty.
     */
    public final boolean hasNoErrors() {
        return this.editPinError.length() == 0 & this.editPinConfirmedError.length() == 0 & this.editPinHintError.length() == 0 &
                this.editPinTriesError.length() == 0 & this.editPukError.length() == 0 & this.editPukConfirmedError.length() == 0 &
                this.editPukHintError.length() == 0 & this.editPukTriesError.length() == 0;
    }

    public static final class Companion {
        /**
         * Every string is empty and both flags are false. The result passes hasNoErrors, and its
         * hashCode is 0 because the empty string hashes to 0.
         */
        public final PersonalizationDataIn createDefault() {
            return new PersonalizationDataIn(false, "", "", "", "", "", "", false, "", "", "", "", "", "", "", "", "", "");
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
