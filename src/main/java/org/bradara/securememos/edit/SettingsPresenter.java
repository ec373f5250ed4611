/*
 * Drives a settings form for the app's PIN, PUK and biometric login, then saves accepted changes
 * into the stored application parameters. subscribe must run first: it stores the coordinator and
 * listener, loads the parameter store and seeds the draft from the stored values. Each submitted
 * form goes through setState. applyForm checks it field by field against the stored parameters and
 * copies the values and error texts into the shared draft. A form without errors is saved only
 * after the user confirms a dialog; a form with errors is sent back to the listener for
 * correction. navigate returns either a PIN login presenter or the Navigator held in state, which
 * changes once a form passes validation.
 */
package org.bradara.securememos.edit;

import android.content.DialogInterface;

import java.io.Serializable;

import org.bradara.securememos.R;
import org.bradara.securememos.model.AppParameterStore;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.LoginDataIn;
import org.bradara.securememos.settings.SettingsDataIn;
import org.bradara.securememos.settings.SettingsDataOut;

/**
 * Acts as the Navigator for the settings screen and holds the draft between submissions, so one
 * instance serves the whole edit session.
 */
public final class SettingsPresenter implements Navigator {
    /**
     * Fixed to "Settings" by the constructor and returned by getTag.
     */
    private final String title;
    /**
     * Set in subscribe and used for resources, hashing, dialogs and commits; every method except
     * the constructor, getState and getTag relies on it being set.
     */
    private Coordinator coordinator;
    private Coordinator.StateListener actionListener;
    /**
     * Loaded in subscribe from coordinator.getMemos(); onClick reads and writes parameters through
     * this same reference before commit.
     */
    private AppParameterStore appParams;
    private SettingsDataIn draft;
    /**
     * Keeps the reference to the draft built in the constructor; it is assigned nowhere else.
     */
    private final SettingsDataIn initialDraft;
    /**
     * The Navigator returned for a Settings destination: this instance until a form passes
     * validation, then a SecureAreaScreen.
     */
    private Navigator state;

    public SettingsPresenter() {
        this.title = "Settings";
        this.state = this;
        // draft and initialDraft start as the same object; getState returns draft, also once it
        // is replaced.
        this.draft = SettingsDataIn.DEFAULT.create();
        this.initialDraft = this.draft;
    }

    /*
     * === Internals ===
     */

    @Override
    public SettingsDataIn getState() {
        // Returns the current draft, the fresh default once the form has been discarded.
        return this.draft;
    }

    /**
     * Writes an error text for each field into draft, with "" meaning valid, and then copies the
     * submitted values into it. setState uses draft.hasNoErrors() on the result. The `&` and `|`
     * operators do not short-circuit, so every operand in each test is evaluated.
     */
    private void applyForm(SettingsDataOut settings) {
        String pinCodeError;
        String newPinCodeError;

        // True when the typed current PIN fails verification. The input is the PIN text followed
        // by the appId and integrityData values, checked against the stored pinCode hash with that
        // parameter's algorithm. It is computed up front even when no check below needs it.
        boolean pinHashMismatch = coordinator.getHashEngine()
                .select(appParams.getParameter("pinCode").getAlgorithm())
                .verify(
                    settings.getEditCurrentPin() + appParams.getParameter("appId").getValue() +
                        appParams.getParameter("integrityData").getValue() ,
                    appParams.getParameter("pinCode").getValue()
                ) == false;

        // True for an empty PIN or a length outside 4..32. For example, "123" (3 characters) is
        // invalid and "1234" is valid.
        boolean pinFormatInvalid = ((settings.getEditCurrentPin().length() == 0) |
                !((settings.getEditCurrentPin().length() >= 4) &
                  (settings.getEditCurrentPin().length() <= 32)));

        // The current PIN is demanded only when a PIN setting changes. In order, the triggers are
        // the auto-submit toggle, a new PIN or confirmation, the hint and the tries limit. For
        // each trigger, a format error is reported before a hash mismatch. `!=` binds tighter than
        // `&`, so this reads as (stored auto-submit differs from submitted) & pinFormatInvalid.
        // Stored auto-submit is on when pinCodeLength is non-empty.
        if ((appParams.getParameter("pinCodeLength").getValue().length() > 0) !=
             settings.getPinAutoSubmitEnabled() & pinFormatInvalid) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_pin_code);
        } else if ((appParams.getParameter("pinCodeLength").getValue().length() > 0) !=
                   settings.getPinAutoSubmitEnabled() & pinHashMismatch) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_current_pin);
        } else if (((settings.getEditNewPin().length() > 0) |
                   (settings.getEditNewPinConfirmed().length() > 0)) & pinFormatInvalid) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_pin_code);
        } else if (((settings.getEditNewPin().length() > 0) |
                   (settings.getEditNewPinConfirmed().length() > 0)) & pinHashMismatch) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_current_pin);
        } else if (appParams.getParameter("pinCodeHint").getValue().equals(settings.getEditNewPinHint()) == false &
                   pinFormatInvalid) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_pin_code);
        } else if (appParams.getParameter("pinCodeHint").getValue().equals(settings.getEditNewPinHint()) == false &
                   pinHashMismatch) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_current_pin);
        } else if (pinFormatInvalid &
                   appParams.getParameter("pinMaximumLoginAttempts").getValue().equals(settings.getEditPinTriesLimit()) == false) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_pin_code);
        } else if (pinHashMismatch &
                   appParams.getParameter("pinMaximumLoginAttempts").getValue().equals(settings.getEditPinTriesLimit()) == false) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_current_pin);
        } else {
            // No PIN setting changed, or the current PIN is well-formed and verifies.
            pinCodeError = "";
        }
        this.draft.setEditCurrentPinError(pinCodeError);

        // A new PIN equal to the current PIN is rejected before its length is checked; an empty
        // new PIN means no change and gives no error.
        if ((settings.getEditNewPin().length() > 0) &
            settings.getEditNewPin().equals(settings.getEditCurrentPin())) {
            newPinCodeError = coordinator.getResources().getString(R.string.error_new_pin_no_differ);
        } else if (settings.getEditNewPin().length() > 0) {
            // For example, a new PIN "12345" passes, while "123" or a 33-character value gets the
            // invalid-code message.
            if ((settings.getEditNewPin().length() >= 4) &
                (settings.getEditNewPin().length() <= 32)) {
                newPinCodeError = "";
            } else {
                newPinCodeError = coordinator.getResources().getString(R.string.error_invalid_pin_code);
            }
        } else {
            newPinCodeError = "";
        }
        this.draft.setEditNewPinError(newPinCodeError);

        String newPinConfirmedError;
        // When both the new PIN and the confirmation are empty, nothing is checked. Otherwise the
        // confirmation must be 4..32 long and equal to the new PIN. For example, new "1234" with
        // confirmation "" gives invalid-code, and new "1234" with confirmation "1235" gives
        // not-equal.
        if ((settings.getEditNewPin().length() == 0) & settings.getEditNewPinConfirmed().length() == 0) {
            newPinConfirmedError = "";
        } else if ((settings.getEditNewPinConfirmed().length() >= 4) &
                   (settings.getEditNewPinConfirmed().length() <= 32)) {
            if (settings.getEditNewPin().equals(settings.getEditNewPinConfirmed())) {
                newPinConfirmedError = "";
            } else {
                newPinConfirmedError = coordinator.getResources().getString(R.string.error_codes_not_equal);
            }
        } else { newPinConfirmedError = coordinator.getResources().getString(R.string.error_invalid_pin_code); }
        this.draft.setEditNewPinConfirmedError(newPinConfirmedError);

        // A hint up to 64 characters is accepted, including an empty hint.
        if (settings.getEditNewPinHint().length() > 64)
            this.draft.setEditNewPinHintError(coordinator.getResources().getString(R.string.error_invalid_pin_hint));
        else this.draft.setEditNewPinHintError("");

        // An empty value is rejected. Otherwise it must parse as an int from 3 to
        // 16 inclusive. Integer.parseInt throws NumberFormatException on non-numeric text.
        if (settings.getEditPinTriesLimit().length() == 0) {
            this.draft.setEditPinTriesLimitError(coordinator.getResources().getString(R.string.error_invalid_tries_limit));
        } else if (Integer.parseInt(settings.getEditPinTriesLimit()) < 3 ||
                   Integer.parseInt(settings.getEditPinTriesLimit()) > 16) {
            this.draft.setEditPinTriesLimitError(coordinator.getResources().getString(R.string.error_invalid_tries_limit));
        } else {
            this.draft.setEditPinTriesLimitError("");
        }

        // Same verification as for the PIN, using the typed current PUK and the pukCode
        // parameter's stored hash and algorithm.
        boolean pukHashMismatch = coordinator.getHashEngine()
                .select(appParams.getParameter("pukCode").getAlgorithm())
                .verify(
                    settings.getEditCurrentPuk() + appParams.getParameter("appId").getValue() +
                        appParams.getParameter("integrityData").getValue(),
                    appParams.getParameter("pukCode").getValue()
                ) == false;

        // Same length rule as the PIN, 4..32, applied to the current PUK.
        boolean pukFormatInvalid = ((settings.getEditCurrentPuk().length() == 0) |
                !((settings.getEditCurrentPuk().length() >= 4) &
                 (settings.getEditCurrentPuk().length() <= 32)));

        // Mirrors the PIN chain with the pukCodeLength, PUK hint and PUK tries-limit triggers. The
        // local pinCodeError is reused here to hold the current-PUK message.
        if (appParams.getParameter("pukCodeLength").getValue().length() > 0 !=
            settings.getPukAutoSubmitEnabled() & pukFormatInvalid) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_puk_code);
        } else if (appParams.getParameter("pukCodeLength").getValue().length() > 0 !=
                   settings.getPukAutoSubmitEnabled() & pukHashMismatch) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_current_puk);
        } else if (((settings.getEditNewPuk().length() > 0) |
                   (settings.getEditNewPukConfirmed().length() > 0)) & pukFormatInvalid) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_puk_code);
        } else if (((settings.getEditNewPuk().length() > 0) |
                   (settings.getEditNewPukConfirmed().length() > 0)) & pukHashMismatch) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_current_puk);
        } else if (appParams.getParameter("pukCodeHint").getValue().equals(settings.getEditNewPukHint()) == false &
                   pukFormatInvalid) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_puk_code);
        } else if (appParams.getParameter("pukCodeHint").getValue().equals(settings.getEditNewPukHint()) == false &
                   pukHashMismatch) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_current_puk);
        } else if (pukFormatInvalid &
                   appParams.getParameter("pukMaximumLoginAttempts").getValue().equals(settings.getEditPukTriesLimit()) == false) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_puk_code);
        } else if (pukHashMismatch &
                   appParams.getParameter("pukMaximumLoginAttempts").getValue().equals(settings.getEditPukTriesLimit()) == false) {
            pinCodeError = coordinator.getResources().getString(R.string.error_invalid_current_puk);
        } else {
            pinCodeError = "";
        }
        this.draft.setEditCurrentPukError(pinCodeError);

        // New PUK rules: it must differ from the current PUK and be 6..32 characters long. For
        // example, "12345" is rejected as an invalid PUK code.
        if ((settings.getEditNewPuk().length() > 0) &
            settings.getEditNewPuk().equals(settings.getEditCurrentPuk())) {
            newPinCodeError = coordinator.getResources().getString(R.string.error_new_puk_no_differ);
        } else if (settings.getEditNewPuk().length() > 0) {
            if (settings.getEditNewPuk().length() >= 6 & (settings.getEditNewPuk().length() <= 32)) {
                newPinCodeError = "";
            } else {
                newPinCodeError = coordinator.getResources().getString(R.string.error_invalid_puk_code);
            }
        } else {
            newPinCodeError = "";
        }
        this.draft.setEditNewPukError(newPinCodeError);

        // The confirmation is checked like the PIN one, but with the 6..32 length range. A
        // non-empty confirmation must equal the new PUK.
        if ((settings.getEditNewPuk().length() == 0) & settings.getEditNewPukConfirmed().length() == 0) {
            newPinConfirmedError = "";
        } else if (settings.getEditNewPukConfirmed().length() >= 6 &
                   (settings.getEditNewPukConfirmed().length() <= 32)) {
            if (settings.getEditNewPuk().equals(settings.getEditNewPukConfirmed())) {
                newPinConfirmedError = "";
            } else {
                newPinConfirmedError = coordinator.getResources().getString(R.string.error_codes_not_equal);
            }
        } else { newPinConfirmedError = coordinator.getResources().getString(R.string.error_invalid_puk_code); }
        this.draft.setEditNewPukConfirmedError(newPinConfirmedError);

        // The 64-character hint limit matches the PIN hint.
        if (settings.getEditNewPukHint().length() > 64)
            this.draft.setEditNewPukHintError(coordinator.getResources().getString(R.string.error_invalid_puk_hint));
        else this.draft.setEditNewPukHintError("");

        // Same 3..16 rule as the PIN tries limit. For example, "16" passes, while "2" or "17" gets
        // the tries-limit error.
        if (settings.getEditPukTriesLimit().length() == 0) {
            this.draft.setEditPukTriesLimitError(coordinator.getResources().getString(R.string.error_invalid_tries_limit));
        } else if (Integer.parseInt(settings.getEditPukTriesLimit()) < 3 ||
                   Integer.parseInt(settings.getEditPukTriesLimit()) > 16) {
            this.draft.setEditPukTriesLimitError(coordinator.getResources().getString(R.string.error_invalid_tries_limit));
        } else {
            this.draft.setEditPukTriesLimitError("");
        }

        // Values are copied only after every error is set. The confirmation checks below therefore
        // read the new-code errors just computed for this submission.
        this.draft.setBiometricAuthenticationEnabled(settings.getBiometricAuthenticationEnabled());

        // the confirmation is kept only while the new code itself is valid
        this.draft.setEditCurrentPin(settings.getEditCurrentPin());
        this.draft.setPinAutoSubmitEnabled(settings.getPinAutoSubmitEnabled());
        this.draft.setEditNewPin(settings.getEditNewPin());
        // For example, new PIN "12" fails the length check, so the confirmation field is cleared.
        // The other fields echo the submitted text.
        if (this.draft.getEditNewPinError().length() == 0)
            this.draft.setEditNewPinConfirmed(settings.getEditNewPinConfirmed());
        else
            this.draft.setEditNewPinConfirmed("");
        this.draft.setEditNewPinHint(settings.getEditNewPinHint());
        this.draft.setEditPinTriesLimit(settings.getEditPinTriesLimit());

        this.draft.setEditCurrentPuk(settings.getEditCurrentPuk());
        this.draft.setPukAutoSubmitEnabled(settings.getPukAutoSubmitEnabled());
        this.draft.setEditNewPuk(settings.getEditNewPuk());
        if (this.draft.getEditNewPukError().length() == 0)
            this.draft.setEditNewPukConfirmed(settings.getEditNewPukConfirmed());
        else
            this.draft.setEditNewPukConfirmed("");
        this.draft.setEditNewPukHint(settings.getEditNewPukHint());
        this.draft.setEditPukTriesLimit(settings.getEditPukTriesLimit());
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at the call site, and the cast is unchecked because of erasure, so the
        // original exception is thrown unchanged. The RuntimeException return type lets callers
        // write `throw`, so the compiler treats the call as ending the branch.
        throw (T) thrown;
    }


    /*
     * === Overrides Navigator ===
     */

    @Override
    public void subscribe(Coordinator coordinator, Coordinator.StateListener actionListener) {
        // Both are stored before the listener is called below, so later calls through this
        // instance can use them.
        this.coordinator = coordinator;
        this.actionListener = actionListener;

        // Seeds the draft from stored values so the form opens showing the current settings.
        // Auto-submit counts as enabled when the stored code length is non-empty.
        this.appParams = coordinator.getMemos().getAppParams();
        this.draft.setEditNewPinHint(appParams.getParameter("pinCodeHint").getValue());
        this.draft.setEditNewPukHint(appParams.getParameter("pukCodeHint").getValue());
        this.draft.setPinAutoSubmitEnabled(appParams.getParameter("pinCodeLength").getValue().length() > 0);
        this.draft.setPukAutoSubmitEnabled(appParams.getParameter("pukCodeLength").getValue().length() > 0);
        this.draft.setEditPinTriesLimit(appParams.getParameter("pinMaximumLoginAttempts").getValue());
        this.draft.setEditPukTriesLimit(appParams.getParameter("pukMaximumLoginAttempts").getValue());

        // The stored method decides the biometric switch. Only the two known values reach
        // actionListener.onResult.
        switch (appParams.getParameter("authenticationMethod").getValue()) {
            case "AppPin":
                this.draft.setBiometricAuthenticationEnabled(false);
                actionListener.onResult(this.draft);
                break;
            case "AppPinOrFingerprint":
                this.draft.setBiometricAuthenticationEnabled(true);
                actionListener.onResult(this.draft);
                break;
            default:
                // Any other stored value ends subscribe with a checked Exception thrown through
                // sneakyThrow. The listener is not called.
                throw SettingsPresenter.<RuntimeException>sneakyThrow(
                    new Exception("Unsupported BiometricAuthentication"));
        }
    }

    @Override
    public Navigator navigate(Destination event) {
        // Builds the login screen's input from stored parameters and returns a new
        // PinLoginPresenter instead of this one.
        if (event instanceof Destination.Register) {
            String pinHint = coordinator.getResources().getString(R.string.text_enter_pin);
            String format = coordinator.getResources().getString(R.string.text_remaining_login_attempts);
            // pinCurrentLoginAttempts and appId are the two format arguments, in that order.
            String pinAttemptHint = String.format(format,
                                        appParams.getParameter("pinCurrentLoginAttempts").getValue(),
                                        appParams.getParameter("appId").getValue());
            // An empty pinCodeLength maps to 0; otherwise the text is parsed. For example, "6"
            // gives 6.
            int pinLength = appParams.getParameter("pinCodeLength").getValue().length() == 0 ? 0
                          : Integer.parseInt(appParams.getParameter("pinCodeLength").getValue());
            String authenticationMethod = appParams.getParameter("authenticationMethod").getValue();
            final LoginDataIn pinLogin = new LoginDataIn(pinHint, pinAttemptHint, pinLength, authenticationMethod);
            return new PinLoginPresenter(pinLogin);
        } else if (event instanceof Destination.Settings) {
            // Returns this before a valid submission and the SecureAreaScreen afterwards.
            return this.state;
        } else {
            return this;
        }
    }

    @Override
    public void setState(Serializable data) {
        boolean saveRequired;
        // Only a SettingsDataOut is accepted; any other Serializable fails the cast with
        // ClassCastException.
        final SettingsDataOut settings = (SettingsDataOut)data;
        applyForm(settings);

        // The save path runs only when applyForm left every error text empty.
        if (draft.hasNoErrors()) {
            // The listener runs later, when the dialog is answered. It reads the captured settings
            // and the parameters as they are at that moment. Every update keeps each parameter's
            // existing algorithm by passing getAlgorithm() to copy.
            DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any button other than the positive one leaves every parameter unchanged.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // biometric authentication
                        if (appParams.getParameter("authenticationMethod").getValue().equals("AppPin") &
                            settings.getBiometricAuthenticationEnabled()) {
                            // The method is switched only when the biometric switch disagrees with
                            // the stored value. Otherwise it is left as is.
                            appParams.setParameter(
                                "authenticationMethod",
                                appParams.getParameter("authenticationMethod")
                                .copy("AppPinOrFingerprint",
                                      appParams.getParameter("authenticationMethod").getAlgorithm())
                            );
                        } else if (appParams.getParameter("authenticationMethod").getValue().equals("AppPinOrFingerprint") &
                                   settings.getBiometricAuthenticationEnabled() == false) {
                            appParams.setParameter(
                                "authenticationMethod",
                                appParams.getParameter("authenticationMethod")
                                .copy("AppPin",
                                      appParams.getParameter("authenticationMethod").getAlgorithm())
                            );
                        }

                        // pin logic
                        if (settings.getPinAutoSubmitEnabled() & settings.getEditNewPin().length() > 0) {
                            // With auto-submit on, the stored length follows the new PIN. For
                            // example, a new "123456" stores "6".
                            appParams.setParameter(
                                "pinCodeLength",
                                appParams.getParameter("pinCodeLength")
                                .copy(String.valueOf(settings.getEditNewPin().length()),
                                      appParams.getParameter("pinCodeLength").getAlgorithm())
                            );
                        } else if (settings.getPinAutoSubmitEnabled() & settings.getEditCurrentPin().length() > 0) {
                            // With auto-submit on and no new PIN, the length of the typed current
                            // PIN is stored. If both are empty, pinCodeLength is left unchanged.
                            appParams.setParameter(
                                "pinCodeLength",
                                appParams.getParameter("pinCodeLength")
                                .copy(String.valueOf(settings.getEditCurrentPin().length()),
                                      appParams.getParameter("pinCodeLength").getAlgorithm())
                            );
                        } else if (settings.getPinAutoSubmitEnabled() == false) {
                            // An empty length turns auto-submit off, which is what subscribe and
                            // navigate read as disabled or 0.
                            appParams.setParameter(
                                "pinCodeLength",
                                appParams.getParameter("pinCodeLength")
                                .copy("", appParams.getParameter("pinCodeLength").getAlgorithm())
                            );
                        }

                        // The new hash is built the same way applyForm verifies: new PIN + appId +
                        // integrityData, with the pinCode parameter's algorithm.
                        if (settings.getEditNewPin().length() > 0) {
                            appParams.setParameter(
                                "pinCode",
                                appParams.getParameter("pinCode")
                                .copy(coordinator.getHashEngine()
                                .select(appParams.getParameter("pinCode").getAlgorithm())
                                .hash(settings.getEditNewPin() +
                                             appParams.getParameter("appId").getValue() +
                                             appParams.getParameter("integrityData").getValue()
                                ), appParams.getParameter("pinCode").getAlgorithm())
                            );
                        }
                        // The hint is written only when it differs, so an unchanged hint causes no
                        // update.
                        if (settings.getEditNewPinHint().equals(
                                appParams.getParameter("pinCodeHint").getValue()) == false) {
                            appParams.setParameter(
                                "pinCodeHint",
                                appParams.getParameter("pinCodeHint")
                                .copy(settings.getEditNewPinHint(),
                                      appParams.getParameter("pinCodeHint").getAlgorithm())
                            );
                        }

                        // puk logic
                        if ((appParams.getParameter("pukCodeLength").getValue().length() > 0 !=
                            settings.getPukAutoSubmitEnabled()) | settings.getEditNewPuk().length() > 0) {
                            // The PUK length is reached only when the auto-submit toggle changed
                            // or a new PUK was entered. Within that, it follows the new PUK, then
                            // the current PUK, or is cleared when auto-submit is off.
                            if (settings.getPukAutoSubmitEnabled() & settings.getEditNewPuk().length() > 0) {
                                appParams.setParameter(
                                    "pukCodeLength",
                                    appParams.getParameter("pukCodeLength")
                                    .copy(String.valueOf(settings.getEditNewPuk().length()),
                                          appParams.getParameter("pukCodeLength").getAlgorithm())
                                );
                            } else if (settings.getPukAutoSubmitEnabled() & settings.getEditNewPuk().length() == 0) {
                                appParams.setParameter(
                                    "pukCodeLength",
                                    appParams.getParameter("pukCodeLength")
                                    .copy(String.valueOf(settings.getEditCurrentPuk().length()),
                                          appParams.getParameter("pukCodeLength").getAlgorithm())
                                );
                            } else if (settings.getPukAutoSubmitEnabled() == false) {
                                appParams.setParameter(
                                    "pukCodeLength",
                                    appParams.getParameter("pukCodeLength")
                                    .copy("", appParams.getParameter("pukCodeLength").getAlgorithm())
                                );
                            }
                        }

                        // Hashed exactly like the PIN, using the pukCode parameter's algorithm.
                        if (settings.getEditNewPuk().length() > 0) {
                            appParams.setParameter(
                                "pukCode",
                                appParams.getParameter("pukCode")
                                .copy(coordinator.getHashEngine()
                                .select(appParams.getParameter("pukCode").getAlgorithm())
                                .hash(settings.getEditNewPuk() +
                                             appParams.getParameter("appId").getValue() +
                                             appParams.getParameter("integrityData").getValue()
                                ), appParams.getParameter("pukCode").getAlgorithm())
                            );
                        }
                        if (settings.getEditNewPukHint().equals(
                                appParams.getParameter("pukCodeHint").getValue()) == false) {
                            appParams.setParameter(
                                "pukCodeHint",
                                appParams.getParameter("pukCodeHint")
                                .copy(settings.getEditNewPukHint(),
                                      appParams.getParameter("pukCodeHint").getAlgorithm())
                            );
                        }

                        // tries limit logic
                        if (settings.getEditPinTriesLimit().equals(
                                appParams.getParameter("pinMaximumLoginAttempts").getValue()) == false){
                            // Changing the maximum also resets the remaining attempts to the same
                            // value. For example, a new limit "5" sets both
                            // pinMaximumLoginAttempts and pinCurrentLoginAttempts to "5".
                            appParams.setParameter(
                                "pinMaximumLoginAttempts",
                                appParams.getParameter("pinMaximumLoginAttempts")
                                .copy(settings.getEditPinTriesLimit(),
                                      appParams.getParameter("pinMaximumLoginAttempts").getAlgorithm())
                            );
                            appParams.setParameter(
                                "pinCurrentLoginAttempts",
                                appParams.getParameter("pinCurrentLoginAttempts")
                                .copy(settings.getEditPinTriesLimit(),
                                      appParams.getParameter("pinCurrentLoginAttempts").getAlgorithm())
                            );
                        }
                        // Same pairing for the PUK maximum and remaining attempts.
                        if (settings.getEditPukTriesLimit().equals(
                                appParams.getParameter("pukMaximumLoginAttempts").getValue()) == false){
                            appParams.setParameter(
                                "pukMaximumLoginAttempts",
                                appParams.getParameter("pukMaximumLoginAttempts")
                                .copy(settings.getEditPukTriesLimit(),
                                      appParams.getParameter("pukMaximumLoginAttempts").getAlgorithm())
                            );
                            appParams.setParameter(
                                "pukCurrentLoginAttempts",
                                appParams.getParameter("pukCurrentLoginAttempts")
                                .copy(settings.getEditPukTriesLimit(),
                                      appParams.getParameter("pukCurrentLoginAttempts").getAlgorithm())
                            );
                        }

                        // A single commit persists all the setParameter calls above; on failure
                        // only a message is shown.
                        if (coordinator.getMemos().commit() == false) {
                            coordinator.showMessage(coordinator.getResources().getString(R.string.error_commit_failed));
                        }
                    }
                }
            };
            // Negates the conjunction of "nothing differs" tests. saveRequired is true as soon as
            // one item differs: an auto-submit toggle, a non-empty new PIN or PUK, a tries limit,
            // a hint, or the biometric choice. For example, changing only the PIN hint makes it
            // true. These tests match the conditions onClick acts on.
            saveRequired = ((appParams.getParameter("pinCodeLength").getValue().length() > 0) ==
                               settings.getPinAutoSubmitEnabled() &&
                            (appParams.getParameter("pukCodeLength").getValue().length() > 0) ==
                               settings.getPukAutoSubmitEnabled() &&
                            (settings.getEditNewPin().length() > 0) == false &&
                            (settings.getEditNewPuk().length() > 0) == false &&
                            appParams.getParameter("pinMaximumLoginAttempts").getValue().equals(
                                settings.getEditPinTriesLimit()) &&
                            appParams.getParameter("pukMaximumLoginAttempts").getValue().equals(
                                settings.getEditPukTriesLimit()) &&
                            appParams.getParameter("pinCodeHint").getValue().equals(
                                settings.getEditNewPinHint()) &&
                            appParams.getParameter("pukCodeHint").getValue().equals(
                                settings.getEditNewPukHint()) &&
                            (appParams.getParameter("authenticationMethod").getValue().equals(
                                "AppPin") &
                             settings.getBiometricAuthenticationEnabled()) == false &&
                            (appParams.getParameter("authenticationMethod").getValue().equals(
                                "AppPinOrFingerprint") &
                             settings.getBiometricAuthenticationEnabled() == false) == false) == false;
            if (saveRequired) {
                String question = coordinator.getResources().getString(R.string.question_save_settings);
                // Only the dialog's positive answer triggers onConfirm; setState returns without
                // waiting for it.
                coordinator.showConfirmDialog("", question, onConfirm);
            } else {
                String info = coordinator.getResources().getString(R.string.info_settings_not_saved);
                coordinator.showMessage(info);
                // With nothing to save, the draft is replaced by a fresh default, so getState
                // returns that default.
                this.draft = SettingsDataIn.DEFAULT.create();
            }
            // Set on both branches, so a later Settings destination leads to the secure area
            // whether or not a save was offered.
            this.state = new SecureAreaScreen();
        } else {
            // The draft now holds the error texts and the echoed values. state stays this, so the
            // form remains the active Navigator.
            actionListener.onResult(this.draft);
            this.state = this;
        }
    }

    @Override
    public String getTag() {
        return this.title;
    }


}
