package org.bradara.securememos.settings;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * Incoming data holder for
 * the settings UI update.
 */
public final class SettingsDataIn implements Serializable {

    /**
     * Factory of new instances.
     */
    public static final Factory DEFAULT
            = new Factory();

    /**
     * Factory of new instances with empty values.
     */
    public static final class Factory {

        /**
         * Private, so DEFAULT is the only Factory instance there can be.
         */
        private Factory() {
        }

        /**
         * Create a new instance of {@link SettingsDataIn data holder}.
         *
         * @return The instance.
         */
        public final SettingsDataIn create() {
            // The arguments are positional, with the three booleans in the first, fourth and
            // fifteenth places and all twenty strings empty. Every error field is empty, so a
            // fresh instance reports hasNoErrors() as true. Each call returns a new mutable
            // object, so changing one does not affect others from the same factory.
            return
                    new SettingsDataIn(
                            false,
                            "",
                            "",
                            false,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            false,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "");
        }
    }

    /**
     * Fields stay mutable so the UI can update them one at a time. Most entered values have a
     * matching ...Error field, and an empty string there means that value passed validation. The
     * default serialized form is built from these fields, so adding, removing or retyping one
     * changes what earlier serialized instances can be read back into.
     */
    private boolean biometricAuthenticationEnabled;
    @NonNull
    private String editCurrentPin;
    @NonNull
    private String editCurrentPinError;
    private boolean pinAutoSubmitEnabled;
    @NonNull
    private String editNewPin;
    @NonNull
    private String editNewPinError;
    @NonNull
    private String editNewPinConfirmed;
    @NonNull
    private String editNewPinConfirmedError;
    @NonNull
    private String editNewPinHint;
    @NonNull
    private String editNewPinHintError;
    @NonNull
    private String editPinTriesLimit;
    @NonNull
    private String editPinTriesLimitError;
    @NonNull
    private String editCurrentPuk;
    @NonNull
    private String editCurrentPukError;
    private boolean pukAutoSubmitEnabled;
    @NonNull
    private String editNewPuk;
    @NonNull
    private String editNewPukError;
    @NonNull
    private String editNewPukConfirmed;
    @NonNull
    private String editNewPukConfirmedError;
    @NonNull
    private String editNewPukHint;
    @NonNull
    private String editNewPukHintError;
    @NonNull
    private String editPukTriesLimit;
    @NonNull
    private String editPukTriesLimitError;

    /**
     * Default constructor.
     *
     * @param biometricAuthenticationEnabled Biometric authentication allowed.
     * @param editCurrentPin                 Pin as entered by the user.
     * @param editCurrentPinError            Pin validation error message.
     * @param pinAutoSubmitEnabled           Pin auto submit allowed.
     * @param editNewPin                     New Pin.
     * @param editNewPinError                New Pin validation error message.
     * @param editNewPinConfirmed            Confirmed new Pin.
     * @param editNewPinConfirmedError       New Pin confirmation validation error message.
     * @param editNewPinHint                 Entered new Pin hint.
     * @param editNewPinHintError            New Pin hint validation error message.
     * @param editPinTriesLimit              Entered Pin tries limit.
     * @param editPinTriesLimitError         Pin tries limit validation error message.
     * @param editCurrentPuk                 Puk as entered by the user.
     * @param editCurrentPukError            Puk validation error message.
     * @param pukAutoSubmitEnabled           Puk auto submit allowed.
     * @param editNewPuk                     New Puk.
     * @param editNewPukError                New Puk validation error message.
     * @param editNewPukConfirmed            Confirmed new Puk.
     * @param editNewPukConfirmedError       New Puk confirmation validation error message.
     * @param editNewPukHint                 Entered new Puk hint.
     * @param editNewPukHintError            New Puk hint validation error message.
     * @param editPukTriesLimit              Entered Puk tries limit.
     * @param editPukTriesLimitError         Puk tries limit validation error message.
     */
    public SettingsDataIn(
            final boolean biometricAuthenticationEnabled,
            @NonNull final String editCurrentPin,
            @NonNull final String editCurrentPinError,
            final boolean pinAutoSubmitEnabled,
            @NonNull final String editNewPin,
            @NonNull final String editNewPinError,
            @NonNull final String editNewPinConfirmed,
            @NonNull final String editNewPinConfirmedError,
            @NonNull final String editNewPinHint,
            @NonNull final String editNewPinHintError,
            @NonNull final String editPinTriesLimit,
            @NonNull final String editPinTriesLimitError,
            @NonNull final String editCurrentPuk,
            @NonNull final String editCurrentPukError,
            final boolean pukAutoSubmitEnabled,
            @NonNull final String editNewPuk,
            @NonNull final String editNewPukError,
            @NonNull final String editNewPukConfirmed,
            @NonNull final String editNewPukConfirmedError,
            @NonNull final String editNewPukHint,
            @NonNull final String editNewPukHintError,
            @NonNull final String editPukTriesLimit,
            @NonNull final String editPukTriesLimitError) {
        // Each argument is stored exactly as given, without checks. The 23 parameters must be
        // passed in declaration order. Twenty of them are String, so two swapped strings still
        // compile and are silently stored in the wrong fields.
        super();
        this.biometricAuthenticationEnabled = biometricAuthenticationEnabled;
        this.editCurrentPin = editCurrentPin;
        this.editCurrentPinError = editCurrentPinError;
        this.pinAutoSubmitEnabled = pinAutoSubmitEnabled;
        this.editNewPin = editNewPin;
        this.editNewPinError = editNewPinError;
        this.editNewPinConfirmed = editNewPinConfirmed;
        this.editNewPinConfirmedError = editNewPinConfirmedError;
        this.editNewPinHint = editNewPinHint;
        this.editNewPinHintError = editNewPinHintError;
        this.editPinTriesLimit = editPinTriesLimit;
        this.editPinTriesLimitError = editPinTriesLimitError;
        this.editCurrentPuk = editCurrentPuk;
        this.editCurrentPukError = editCurrentPukError;
        this.pukAutoSubmitEnabled = pukAutoSubmitEnabled;
        this.editNewPuk = editNewPuk;
        this.editNewPukError = editNewPukError;
        this.editNewPukConfirmed = editNewPukConfirmed;
        this.editNewPukConfirmedError = editNewPukConfirmedError;
        this.editNewPukHint = editNewPukHint;
        this.editNewPukHintError = editNewPukHintError;
        this.editPukTriesLimit = editPukTriesLimit;
        this.editPukTriesLimitError = editPukTriesLimitError;
    }

    /**
     * Set usage of biometric authentication.
     *
     * @param isBiometricAuthenticationEnabled The setting.
     */
    public final void setBiometricAuthenticationEnabled(final boolean isBiometricAuthenticationEnabled) {
        biometricAuthenticationEnabled = isBiometricAuthenticationEnabled;
    }

    /**
     * Check whether the biometric authentication should be used.
     *
     * @return The setting.
     */
    public final boolean getBiometricAuthenticationEnabled() {
        return this.biometricAuthenticationEnabled;
    }

    /**
     * Set the current entered PIN.
     *
     * @param editCurrentPin The PIN.
     */
    public final void setEditCurrentPin(@NonNull final String editCurrentPin) {
        this.editCurrentPin = editCurrentPin;
    }

    /**
     * Retrieve the current entered PIN.
     *
     * @return The PIN.
     */
    public final String getEditCurrentPin() {
        return this.editCurrentPin;
    }

    /**
     * Set the current entered PIN validation error now formatted for the UI.
     *
     * @param editCurrentPinError The error message already formatted for the UI.
     */
    public final void setEditCurrentPinError(@NonNull final String editCurrentPinError) {
        // An empty string marks this field as valid for hasNoErrors(). Any other value, even a
        // single space, counts as a failure.
        this.editCurrentPinError = editCurrentPinError;
    }

    /**
     * Retrieve the the current entered PIN validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditCurrentPinError() {
        return this.editCurrentPinError;
    }

    /**
     * Set the usage of automatic PIN submit on entry completion.
     *
     * @param isPinAutoSubmitEnabled The setting.
     */
    public final void setPinAutoSubmitEnabled(final boolean isPinAutoSubmitEnabled) {
        this.pinAutoSubmitEnabled = isPinAutoSubmitEnabled;
    }

    /**
     * Check whether the usage of automatic PIN submit on entry completion is allowed.
     *
     * @return The setting.
     */
    public final boolean getPinAutoSubmitEnabled() {
        return
                this.pinAutoSubmitEnabled;
    }

    /**
     * Set the current entered PUK.
     *
     * @param editCurrentPuk The PUK.
     */
    public final void setEditCurrentPuk(@NonNull final String editCurrentPuk) {
        this.editCurrentPuk = editCurrentPuk;
    }

    /**
     * Retrieve the current entered PUK.
     *
     * @return The PUK.
     */
    public final String getEditCurrentPuk() {
        return this.editCurrentPuk;
    }

    /**
     * Set the current entered PUK validation error now formatted for the UI.
     *
     * @param editCurrentPukError The error message already formatted for the UI.
     */
    public final void setEditCurrentPukError(@NonNull final String editCurrentPukError) {
        this.editCurrentPukError = editCurrentPukError;
    }

    /**
     * Retrieve the the current entered PUK validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditCurrentPukError() {
        return this.editCurrentPukError;
    }

    /**
     * Set the usage of automatic PUK submit on entry completion.
     *
     * @param isPukAutoSubmitEnabled The setting.
     */
    public final void setPukAutoSubmitEnabled(final boolean isPukAutoSubmitEnabled) {
        this.pukAutoSubmitEnabled = isPukAutoSubmitEnabled;
    }

    /**
     * Check whether the usage of automatic PUK submit on entry completion is allowed.
     *
     * @return The setting.
     */
    public final boolean getPukAutoSubmitEnabled() {
        return
                this.pukAutoSubmitEnabled;
    }

    /**
     * Set the new desired PIN.
     *
     * @param editNewPin The PIN.
     */
    public final void setEditNewPin(@NonNull final String editNewPin) {
        this.editNewPin = editNewPin;
    }

    /**
     * Retrieve the new desired Pin.
     *
     * @return The Pin.
     */
    public final String getEditNewPin() {
        return this.editNewPin;
    }

    /**
     * Set confirmed new PIN.
     *
     * @param editNewPinConfirmed The PIN.
     */
    public final void setEditNewPinConfirmed(@NonNull final String editNewPinConfirmed) {
        this.editNewPinConfirmed = editNewPinConfirmed;
    }

    /**
     * Retrieve the confirmed new PIN.
     *
     * @return The PIN.
     */
    public final String getEditNewPinConfirmed() {
        return this.editNewPinConfirmed;
    }

    /**
     * Set the confirmed new PIN validation error now formatted for the UI.
     *
     * @param editNewPinConfirmedError The error message already formatted for the UI.
     */
    public final void setEditNewPinConfirmedError(@NonNull final String editNewPinConfirmedError) {
        this.editNewPinConfirmedError = editNewPinConfirmedError;

    }

    /**
     * Retrieve the the confirmed new PIN validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditNewPinConfirmedError() {
        return this.editNewPinConfirmedError;
    }

    /**
     * Set the new PIN validation error now formatted for the UI.
     *
     * @param editNewPinError The error message already formatted for the UI.
     */
    public final void setEditNewPinError(@NonNull final String editNewPinError) {
        this.editNewPinError = editNewPinError;

    }

    /**
     * Retrieve the the new PIN validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditNewPinError() {
        return this.editNewPinError;
    }

    /**
     * Set the new Pin hint.
     *
     * @param editNewPinHint The Pin hint.
     */
    public final void setEditNewPinHint(@NonNull final String editNewPinHint) {
        this.editNewPinHint = editNewPinHint;
    }

    /**
     * Retrieve the new Pin hint.
     *
     * @return The Pin hint.
     */
    public final String getEditNewPinHint() {
        return
                this.editNewPinHint;
    }

    /**
     * Set the new PIN hint validation error now formatted for the UI.
     *
     * @param editNewPinHintError The error message already formatted for the UI.
     */
    public final void setEditNewPinHintError(@NonNull final String editNewPinHintError) {
        this.editNewPinHintError = editNewPinHintError;
    }

    /**
     * Retrieve the the new PIN hint validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditNewPinHintError() {
        return this.editNewPinHintError;
    }

    /**
     * Set the new desired PUK.
     *
     * @param editNewPuk The PUK.
     */
    public final void setEditNewPuk(@NonNull final String editNewPuk) {
        this.editNewPuk = editNewPuk;
    }

    /**
     * Retrieve the new desired Puk.
     *
     * @return The Puk.
     */
    public final String getEditNewPuk() {
        return this.editNewPuk;
    }

    /**
     * Set the confirmed new PUK.
     *
     * @param editNewPukConfirmed The PUK.
     */
    public final void setEditNewPukConfirmed(@NonNull final String editNewPukConfirmed) {
        this.editNewPukConfirmed = editNewPukConfirmed;
    }

    /**
     * Set the PIN tries limit.
     *
     * @param editPinTriesLimit The tries limit.
     */
    public final void setEditPinTriesLimit(@NonNull final String editPinTriesLimit) {
        // The limit is kept as text exactly as entered. Nothing in this class parses it or checks
        // its range, so an unparsable value only shows up through editPinTriesLimitError.
        this.editPinTriesLimit = editPinTriesLimit;
    }

    /**
     * Retrieve the PIN tries limit.
     *
     * @return The PIN tries limit.
     */
    public final String getEditPinTriesLimit() {
        return
                this.editPinTriesLimit;
    }

    /**
     * Set the PIN tries limit validation error now formatted for the UI.
     *
     * @param editPinTriesLimitError The error message already formatted for the UI.
     */
    public final void setEditPinTriesLimitError(@NonNull final String editPinTriesLimitError) {
        this.editPinTriesLimitError = editPinTriesLimitError;
    }

    /**
     * Retrieve the the PIN tries limit validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditPinTriesLimitError() {
        return this.editPinTriesLimitError;
    }

    /**
     * Set the PUK tries limit.
     *
     * @param editPukTriesLimit The tries limit.
     */
    public final void setEditPukTriesLimit(@NonNull final String editPukTriesLimit) {
        // Kept as text like the PIN limit. Any numeric check shows up only through
        // editPukTriesLimitError.
        this.editPukTriesLimit = editPukTriesLimit;
    }

    /**
     * Retrieve the PUK tries limit.
     *
     * @return The PUK tries limit.
     */
    public final String getEditPukTriesLimit() {
        return
                this.editPukTriesLimit;
    }

    /**
     * Set the PUK tries limit validation error now formatted for the UI.
     *
     * @param editPukTriesLimitError The error message already formatted for the UI.
     */
    public final void setEditPukTriesLimitError(@NonNull final String editPukTriesLimitError) {
        this.editPukTriesLimitError = editPukTriesLimitError;
    }

    /**
     * Retrieve the the PUK tries limit validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditPukTriesLimitError() {
        return this.editPukTriesLimitError;
    }

    /**
     * Set the confirmed new PUK validation error now formatted for the UI.
     *
     * @param editNewPukConfirmedError The error message already formatted for the UI.
     */
    public final void setEditNewPukConfirmedError(@NonNull final String editNewPukConfirmedError) {
        this.editNewPukConfirmedError = editNewPukConfirmedError;
    }

    /**
     * Retrieve the confirmed new PUK.
     *
     * @return The PUK.
     */
    public final String getEditNewPukConfirmed() {
        return
                this.editNewPukConfirmed;
    }

    /**
     * Retrieve the confirmed new PUK validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditNewPukConfirmedError() {
        return this.editNewPukConfirmedError;
    }

    /**
     * Set the new PUK validation error now formatted for the UI.
     *
     * @param editNewPukError The error message already formatted for the UI.
     */
    public final void setEditNewPukError(@NonNull final String editNewPukError) {
        this.editNewPukError = editNewPukError;
    }

    /**
     * Retrieve the the new PUK validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditNewPukError() {
        return this.editNewPukError;
    }

    /**
     * Set the new PUK hint.
     *
     * @param editNewPukHint The PUK hint.
     */
    public final void setEditNewPukHint(@NonNull final String editNewPukHint) {
        this.editNewPukHint = editNewPukHint;
    }

    /**
     * Retrieve the new Puk hint.
     *
     * @return The Puk hint.
     */
    public final String getEditNewPukHint() {
        return this.editNewPukHint;
    }

    /**
     * Set the new PUK hint validation error now formatted for the UI.
     *
     * @param editNewPukHintError The error message already formatted for the UI.
     */
    public final void setEditNewPukHintError(@NonNull final String editNewPukHintError) {
        this.editNewPukHintError = editNewPukHintError;
    }

    /**
     * Retrieve the the new PUK hint validation error formatted for the UI.
     *
     * @return The error message, already formatted for the UI.
     */
    public final String getEditNewPukHintError() {
        return this.editNewPukHintError;
    }

    /**
     * Check whether everything is validated without errors.
     *
     * @return True if no errors found.
     */
    public final boolean hasNoErrors() {
        // All ten error strings must be empty for this to return true. The boolean settings and
        // the entered values themselves are not looked at, only their messages. The & operator
        // evaluates every operand instead of stopping at the first failure. That gives the same
        // result as && here, but it means each error field is always read, so a null in any one of
        // them throws NullPointerException.
        return
                editCurrentPinError.length() == 0
                        & editNewPinError.length() == 0
                        & editNewPinConfirmedError.length() == 0
                        & editNewPinHintError.length() == 0
                        & editCurrentPukError.length() == 0
                        & editNewPukError.length() == 0
                        & editNewPukConfirmedError.length() == 0
                        & editNewPukHintError.length() == 0
                        & editPinTriesLimitError.length() == 0
                        & editPukTriesLimitError.length() == 0;
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-cut, which also makes equals reflexive without comparing the 23 fields.
        if (this == other) return true;
        // The class is final, so no subclass can make this test asymmetric.
        if (!(other instanceof SettingsDataIn)) return false;
        SettingsDataIn in = (SettingsDataIn) other;
        // Every field takes part, the error messages included. Two holders with identical input
        // but different validation text are therefore not equal.
        if (biometricAuthenticationEnabled != in.biometricAuthenticationEnabled) return false;
        // Objects.equals treats two nulls as equal and does not throw, so comparison works even if
        // a caller stored null despite @NonNull.
        if (!Objects.equals(editCurrentPin, in.editCurrentPin)) return false;
        if (!Objects.equals(editCurrentPinError, in.editCurrentPinError)) return false;
        if (pinAutoSubmitEnabled != in.pinAutoSubmitEnabled) return false;
        if (!Objects.equals(editNewPin, in.editNewPin)) return false;
        if (!Objects.equals(editNewPinError, in.editNewPinError)) return false;
        if (!Objects.equals(editNewPinConfirmed, in.editNewPinConfirmed)) return false;
        if (!Objects.equals(editNewPinConfirmedError, in.editNewPinConfirmedError)) return false;
        if (!Objects.equals(editNewPinHint, in.editNewPinHint)) return false;
        if (!Objects.equals(editNewPinHintError, in.editNewPinHintError)) return false;
        if (!Objects.equals(editPinTriesLimit, in.editPinTriesLimit)) return false;
        if (!Objects.equals(editPinTriesLimitError, in.editPinTriesLimitError)) return false;
        if (!Objects.equals(editCurrentPuk, in.editCurrentPuk)) return false;
        if (!Objects.equals(editCurrentPukError, in.editCurrentPukError)) return false;
        if (pukAutoSubmitEnabled != in.pukAutoSubmitEnabled) return false;
        if (!Objects.equals(editNewPuk, in.editNewPuk)) return false;
        if (!Objects.equals(editNewPukError, in.editNewPukError)) return false;
        if (!Objects.equals(editNewPukConfirmed, in.editNewPukConfirmed)) return false;
        if (!Objects.equals(editNewPukConfirmedError, in.editNewPukConfirmedError)) return false;
        if (!Objects.equals(editNewPukHint, in.editNewPukHint)) return false;
        if (!Objects.equals(editNewPukHintError, in.editNewPukHintError)) return false;
        if (!Objects.equals(editPukTriesLimit, in.editPukTriesLimit)) return false;
        if (!Objects.equals(editPukTriesLimitError, in.editPukTriesLimitError)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the same order and set as equals compares them. A field added to
        // one must be added to the other, or equal holders could hash differently. Each boolean
        // adds 1 or 0, and the int arithmetic wraps on overflow without error. Worked example: a
        // holder from DEFAULT.create() starts at 0, and every Objects.hashCode("") is 0, so each
        // step is 31 * 0 + 0 and the result is 0.
        int result = biometricAuthenticationEnabled ? 1 : 0;
        result = 31 * result + Objects.hashCode(editCurrentPin);
        result = 31 * result + Objects.hashCode(editCurrentPinError);
        result = 31 * result + (pinAutoSubmitEnabled ? 1 : 0);
        result = 31 * result + Objects.hashCode(editNewPin);
        result = 31 * result + Objects.hashCode(editNewPinError);
        result = 31 * result + Objects.hashCode(editNewPinConfirmed);
        result = 31 * result + Objects.hashCode(editNewPinConfirmedError);
        result = 31 * result + Objects.hashCode(editNewPinHint);
        result = 31 * result + Objects.hashCode(editNewPinHintError);
        result = 31 * result + Objects.hashCode(editPinTriesLimit);
        result = 31 * result + Objects.hashCode(editPinTriesLimitError);
        result = 31 * result + Objects.hashCode(editCurrentPuk);
        result = 31 * result + Objects.hashCode(editCurrentPukError);
        result = 31 * result + (pukAutoSubmitEnabled ? 1 : 0);
        result = 31 * result + Objects.hashCode(editNewPuk);
        result = 31 * result + Objects.hashCode(editNewPukError);
        result = 31 * result + Objects.hashCode(editNewPukConfirmed);
        result = 31 * result + Objects.hashCode(editNewPukConfirmedError);
        result = 31 * result + Objects.hashCode(editNewPukHint);
        result = 31 * result + Objects.hashCode(editNewPukHintError);
        result = 31 * result + Objects.hashCode(editPukTriesLimit);
        result = 31 * result + Objects.hashCode(editPukTriesLimitError);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, entered values and error messages alike.
        return "SettingsDataIn(biometricAuthenticationEnabled="
                + biometricAuthenticationEnabled
                + ", editCurrentPin=" + editCurrentPin +
                ", editCurrentPinError=" + editCurrentPinError +
                ", pinAutoSubmitEnabled=" + pinAutoSubmitEnabled +
                ", editNewPin=" + editNewPin +
                ", editNewPinError=" + editNewPinError +
                ", editNewPinConfirmed=" + editNewPinConfirmed +
                ", editNewPinConfirmedError=" + editNewPinConfirmedError +
                ", editNewPinHint=" + editNewPinHint +
                ", editNewPinHintError=" + editNewPinHintError +
                ", editPinTriesLimit=" + editPinTriesLimit +
                ", editPinTriesLimitError=" + editPinTriesLimitError +
                ", editCurrentPuk=" + editCurrentPuk +
                ", editCurrentPukError=" + editCurrentPukError +
                ", pukAutoSubmitEnabled=" + pukAutoSubmitEnabled +
                ", editNewPuk=" + editNewPuk +
                ", editNewPukError=" + editNewPukError +
                ", editNewPukConfirmed=" + editNewPukConfirmed +
                ", editNewPukConfirmedError=" + editNewPukConfirmedError +
                ", editNewPukHint=" + editNewPukHint +
                ", editNewPukHintError=" + editNewPukHintError +
                ", editPukTriesLimit=" + editPukTriesLimit +
                ", editPukTriesLimitError=" + editPukTriesLimitError + ")";
    }
}
