package org.bradara.securememos.settings;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * Outgoing data holder of the settings UI.
 */
public final class SettingsDataOut implements Serializable {

    /**
     * Unlike SettingsDataIn, every field is final and there are no setters, so an instance cannot
     * change once built. It carries the entered values and the two auto-submit switches plus the
     * biometric switch, but no validation messages. The default serialized form follows these
     * fields, so changing them affects reading back earlier serialized instances.
     */
    private final boolean biometricAuthenticationEnabled;
    @NonNull
    private final String editCurrentPin;
    private final boolean pinAutoSubmitEnabled;
    @NonNull
    private final String editNewPin;
    @NonNull
    private final String editNewPinConfirmed;
    @NonNull
    private final String editNewPinHint;
    @NonNull
    private final String editPinTriesLimit;
    @NonNull
    private final String editCurrentPuk;
    private final boolean pukAutoSubmitEnabled;
    @NonNull
    private final String editNewPuk;
    @NonNull
    private final String editNewPukConfirmed;
    @NonNull
    private final String editNewPukHint;
    @NonNull
    private final String editPukTriesLimit;

    /**
     * Default constructor.
     *
     * @param biometricAuthenticationEnabled Biometric authentication allowed.
     * @param editCurrentPin                 Pin as entered by the user.
     * @param pinAutoSubmitEnabled           Pin auto submit allowed.
     * @param editNewPin                     New Pin.
     * @param editNewPinConfirmed            Confirmed new Pin.
     * @param editNewPinHint                 Entered new Pin hint.
     * @param editPinTriesLimit              Entered Pin tries limit.
     * @param editCurrentPuk                 Puk as entered by the user.
     * @param pukAutoSubmitEnabled           Puk auto submit allowed.
     * @param editNewPuk                     New Puk.
     * @param editNewPukConfirmed            Confirmed new Puk.
     * @param editNewPukHint                 Entered new Puk hint.
     * @param editPukTriesLimit              Entered Puk tries limit.
     */
    public SettingsDataOut(final boolean biometricAuthenticationEnabled,
                           @NonNull final String editCurrentPin,
                           final boolean pinAutoSubmitEnabled,
                           @NonNull final String editNewPin,
                           @NonNull final String editNewPinConfirmed,
                           @NonNull final String editNewPinHint,
                           @NonNull final String editPinTriesLimit,
                           @NonNull final String editCurrentPuk,
                           final boolean pukAutoSubmitEnabled,
                           @NonNull final String editNewPuk,
                           @NonNull final String editNewPukConfirmed,
                           @NonNull final String editNewPukHint,
                           @NonNull final String editPukTriesLimit) {
        // Parameters follow the same relative order as the matching fields of SettingsDataIn, with
        // the error strings left out, so one can be filled from the other getter by getter. Ten
        // of the thirteen are String, so two swapped arguments compile silently. Values are stored
        // as given, with no null or content checks.
        super();
        this.biometricAuthenticationEnabled = biometricAuthenticationEnabled;
        this.editCurrentPin = editCurrentPin;
        this.pinAutoSubmitEnabled = pinAutoSubmitEnabled;
        this.editNewPin = editNewPin;
        this.editNewPinConfirmed = editNewPinConfirmed;
        this.editNewPinHint = editNewPinHint;
        this.editPinTriesLimit = editPinTriesLimit;
        this.editCurrentPuk = editCurrentPuk;
        this.pukAutoSubmitEnabled = pukAutoSubmitEnabled;
        this.editNewPuk = editNewPuk;
        this.editNewPukConfirmed = editNewPukConfirmed;
        this.editNewPukHint = editNewPukHint;
        this.editPukTriesLimit = editPukTriesLimit;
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
     * Retrieve the current entered PIN.
     *
     * @return The PIN.
     */
    public final String getEditCurrentPin() {
        return this.editCurrentPin;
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
     * Retrieve the new desired PIN.
     *
     * @return The PIN.
     */
    public final String getEditNewPin() {
        return this.editNewPin;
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
     * Retrieve the new PIN hint.
     *
     * @return The PIN hint.
     */
    public final String getEditNewPinHint() {
        return this.editNewPinHint;
    }

    /**
     * Retrieve the new desired PUK.
     *
     * @return The PUK.
     */
    public final String getEditNewPuk() {
        return this.editNewPuk;
    }

    /**
     * Retrieve the confirmed new PUK.
     *
     * @return The PUK.
     */
    public final String getEditNewPukConfirmed() {
        return this.editNewPukConfirmed;
    }

    /**
     * Retrieve the new PUK hint.
     *
     * @return The PUK hint.
     */
    public final String getEditNewPukHint() {
        return this.editNewPukHint;
    }

    /**
     * Retrieve the PIN tries limit.
     *
     * @return The PIN tries limit.
     */
    public final String getEditPinTriesLimit() {
        // Returned as the text that was entered. Any parsing or range check happens outside this
        // class.
        return this.editPinTriesLimit;
    }

    /**
     * Retrieve the PUK tries limit.
     *
     * @return The PUK tries limit.
     */
    public final String getEditPukTriesLimit() {
        return this.editPukTriesLimit;
    }

    /**
     * Check whether the usage of automatic PIN submit on entry completion is allowed.
     *
     * @return The setting.
     */
    public final boolean getPinAutoSubmitEnabled() {
        return this.pinAutoSubmitEnabled;
    }

    /**
     * Check whether the usage of automatic PUK submit on entry completion is allowed.
     *
     * @return The setting.
     */
    public final boolean getPukAutoSubmitEnabled() {
        return this.pukAutoSubmitEnabled;
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-cut before comparing all thirteen fields.
        if (this == other) return true;
        // The class is final, so this instanceof test keeps equals symmetric.
        if (!(other instanceof SettingsDataOut)) return false;
        SettingsDataOut out = (SettingsDataOut) other;
        if (biometricAuthenticationEnabled != out.biometricAuthenticationEnabled) return false;
        // Objects.equals tolerates null on either side, so no field comparison here throws.
        if (!Objects.equals(editCurrentPin, out.editCurrentPin)) return false;
        if (pinAutoSubmitEnabled != out.pinAutoSubmitEnabled) return false;
        if (!Objects.equals(editNewPin, out.editNewPin)) return false;
        if (!Objects.equals(editNewPinConfirmed, out.editNewPinConfirmed)) return false;
        if (!Objects.equals(editNewPinHint, out.editNewPinHint)) return false;
        if (!Objects.equals(editPinTriesLimit, out.editPinTriesLimit)) return false;
        if (!Objects.equals(editCurrentPuk, out.editCurrentPuk)) return false;
        if (pukAutoSubmitEnabled != out.pukAutoSubmitEnabled) return false;
        if (!Objects.equals(editNewPuk, out.editNewPuk)) return false;
        if (!Objects.equals(editNewPukConfirmed, out.editNewPukConfirmed)) return false;
        if (!Objects.equals(editNewPukHint, out.editNewPukHint)) return false;
        if (!Objects.equals(editPukTriesLimit, out.editPukTriesLimit)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Same fields in the same order as equals, so the two must change together. Example: with
        // all switches false and all strings empty, every step is 31 * 0 + 0 and the hash is 0.
        int result = biometricAuthenticationEnabled ? 1 : 0;
        result = 31 * result + Objects.hashCode(editCurrentPin);
        result = 31 * result + (pinAutoSubmitEnabled ? 1 : 0);
        result = 31 * result + Objects.hashCode(editNewPin);
        result = 31 * result + Objects.hashCode(editNewPinConfirmed);
        result = 31 * result + Objects.hashCode(editNewPinHint);
        result = 31 * result + Objects.hashCode(editPinTriesLimit);
        result = 31 * result + Objects.hashCode(editCurrentPuk);
        result = 31 * result + (pukAutoSubmitEnabled ? 1 : 0);
        result = 31 * result + Objects.hashCode(editNewPuk);
        result = 31 * result + Objects.hashCode(editNewPukConfirmed);
        result = 31 * result + Objects.hashCode(editNewPukHint);
        result = 31 * result + Objects.hashCode(editPukTriesLimit);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order.
        return "SettingsDataOut(biometricAuthenticationEnabled="
                + biometricAuthenticationEnabled +
                ", editCurrentPin=" + editCurrentPin +
                ", pinAutoSubmitEnabled=" + pinAutoSubmitEnabled +
                ", editNewPin=" + editNewPin +
                ", editNewPinConfirmed=" + editNewPinConfirmed +
                ", editNewPinHint=" + editNewPinHint +
                ", editPinTriesLimit=" + editPinTriesLimit +
                ", editCurrentPuk=" + editCurrentPuk +
                ", pukAutoSubmitEnabled=" + pukAutoSubmitEnabled +
                ", editNewPuk=" + editNewPuk +
                ", editNewPukConfirmed=" + editNewPukConfirmed +
                ", editNewPukHint=" + editNewPukHint +
                ", editPukTriesLimit=" + editPukTriesLimit + ")";
    }
}
