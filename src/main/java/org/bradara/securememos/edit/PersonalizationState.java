/*
 * Checks a form for a PIN code, a PUK code, their hints and their retry limits, and once every
 * field passes it saves the codes and settings and moves on to PIN login. subscribe must run
 * first: it supplies the coordinator, the listener and the parameter store, and it sends the blank
 * form to the listener. Each setState call passes the entered values to applyInput, which writes
 * per-field errors and values into the shared form. If there are no errors, setState stores hashed
 * codes and limits, commits, and points nextState at a PinLoginPresenter. Otherwise it sends the
 * form back with its errors and stays on this step.
 */
package org.bradara.securememos.edit;

import java.io.Serializable;

import org.bradara.securememos.R;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.model.AppParameterStore;
import org.bradara.securememos.model.Parameter;
import org.bradara.securememos.settings.LoginDataIn;
import org.bradara.securememos.settings.PersonalizationDataIn;
import org.bradara.securememos.settings.PersonalizationDataOut;

public final class PersonalizationState implements Navigator {

    /**
     * The form the listener displays. It holds the last entered values and their errors, and it is
     * replaced by a fresh default after a successful save.
     */
    private PersonalizationDataIn form;
    /**
     * Returned by navigate for a Personalization destination. It starts as this step and becomes
     * the login presenter only after a successful save.
     */
    private Navigator nextState;
    /**
     * These three fields are assigned only in subscribe, and applyInput and setState dereference
     * them, so subscribe must precede any setState call.
     */
    private Coordinator coordinator;
    private Coordinator.StateListener actionListener;
    private AppParameterStore appParams;

    private final String stepName = "Personalization";

    private final PersonalizationDataIn initialForm;

    public PersonalizationState() {
        form = PersonalizationDataIn.Companion.createDefault();
        nextState = this;
        initialForm = form;
    }

    /**
     * Each field gets an error string, where an empty string means the field is valid. Errors and
     * values are written into the shared form rather than returned.
     */
    private void applyInput(PersonalizationDataOut input) {
        String error;

        // A PIN must be 4 to 32 characters long. For example, "123" (length 3) gets the
        // invalid-PIN error, while "1234" passes.
        if (input.getPin().length() == 0) {
            error = coordinator.getResources().getString(R.string.error_invalid_pin_code);
        } else if (4 <= input.getPin().length() && 32 >= input.getPin().length()) {
            error = "";
        } else {
            error = coordinator.getResources().getString(R.string.error_invalid_pin_code);
        }

        form.setEditPinError(error);

        // The length is checked before equality, so a confirmation of the wrong length reports an
        // invalid code, not a mismatch. With PIN "1234" and confirmation "1235", both lengths pass
        // and the mismatch error is set.
        if (input.getPinConfirmed().length() == 0) {
            error = coordinator.getResources().getString(R.string.error_invalid_pin_code);
        } else if (4 <= input.getPinConfirmed().length() && 32 >= input.getPinConfirmed().length()) {
            if (!input.getPin().equals(input.getPinConfirmed())) {
                error = coordinator.getResources().getString(R.string.error_codes_not_equal);
            } else {
                error = "";
            }
        } else {
            error = coordinator.getResources().getString(R.string.error_invalid_pin_code);
        }

        form.setEditPinConfirmedError(error);

        // This reset is needed because error still holds the previous field's result. A hint may
        // be empty and fails only above 64 characters.
        error = "";
        if (input.getPinHint().length() > 64) {
            error = coordinator.getResources().getString(R.string.error_invalid_pin_hint);
        }

        form.setEditPinHintError(error);

        // The same pattern applies to the PUK, but its minimum length is 6 instead of 4.
        if (input.getPuk().length() == 0) {
            error = coordinator.getResources().getString(R.string.error_invalid_puk_code);
        } else if (6 <= input.getPuk().length() && 32 >= input.getPuk().length()) {
            error = "";
        } else {
            error = coordinator.getResources().getString(R.string.error_invalid_puk_code);
        }

        form.setEditPukError(error);

        if (input.getPukConfirmed().length() == 0) {
            error = coordinator.getResources().getString(R.string.error_invalid_puk_code);
        } else if (6 <= input.getPukConfirmed().length() && 32 >= input.getPukConfirmed().length()) {
            if (!input.getPuk().equals(input.getPukConfirmed())) {
                error = coordinator.getResources().getString(R.string.error_codes_not_equal);
            } else {
                error = "";
            }
        } else {
            error = coordinator.getResources().getString(R.string.error_invalid_puk_code);
        }

        form.setEditPukConfirmedError(error);

        error = "";
        if (input.getPukHint().length() > 64) {
            error = coordinator.getResources().getString(R.string.error_invalid_puk_hint);
        }

        form.setEditPukHintError(error);

        // The empty check comes first, so parseInt never sees an empty string. A limit passes only
        // from 3 to 16, so "2" fails and "16" passes.
        if (input.getPinTries().length() == 0) {
            error = coordinator.getResources().getString(R.string.error_invalid_tries_limit);
        } else if (3 <= Integer.parseInt(input.getPinTries()) && 16 >= Integer.parseInt(input.getPinTries())) {
            error = "";
        } else {
            error = coordinator.getResources().getString(R.string.error_invalid_tries_limit);
        }

        form.setEditPinTriesError(error);

        if (input.getPukTries().length() == 0) {
            error = coordinator.getResources().getString(R.string.error_invalid_tries_limit);
        } else if (3 <= Integer.parseInt(input.getPukTries()) && 16 >= Integer.parseInt(input.getPukTries())) {
            error = "";
        } else {
            error = coordinator.getResources().getString(R.string.error_invalid_tries_limit);
        }

        form.setEditPukTriesError(error);

        // Values are copied only after every error is decided. The PIN and PUK are kept even when
        // invalid, but a confirmation whose own check failed is cleared so it must be typed again.
        form.setEditPin(input.getPin());

        if (form.getEditPinConfirmedError().length() == 0) {
            form.setEditPinConfirmed(input.getPinConfirmed());
        } else {
            form.setEditPinConfirmed("");
        }

        form.setEditPinHint(input.getPinHint());

        form.setEditPuk(input.getPuk());

        if (form.getEditPukConfirmedError().length() == 0) {
            form.setEditPukConfirmed(input.getPukConfirmed());
        } else {
            form.setEditPukConfirmed("");
        }

        form.setEditPukHint(input.getPukHint());

        form.setEditPinTries(input.getPinTries());

        form.setEditPukTries(input.getPukTries());
    }

    @Override
    public Navigator navigate(Destination event) {
        // Only a Personalization destination can leave this step, and it goes wherever the last
        // setState pointed nextState.
        if (event instanceof Destination.Personalization)
            return nextState;

        return this;
    }

    @Override
    public PersonalizationDataIn getState() {
        return form;
    }

    @Override
    public void setState(Serializable data) {
        // The cast requires the caller to send the view's output type.
        final PersonalizationDataOut input = (PersonalizationDataOut) data;

        applyInput(input);

        if (form.hasNoErrors()) {
            // The stored length is the PIN length when auto-submit is enabled, and empty
            // otherwise. The login data built below turns that empty value into 0.
            if (input.isPinAutoSubmitEnabled()) {
                appParams.setParameter("pinCodeLength", new Parameter(String.valueOf(input.getPin().length()), ""));
            } else if (!input.isPinAutoSubmitEnabled()) {
                appParams.setParameter("pinCodeLength", new Parameter("", ""));
            }

            // codes are stored hashed, with the app id and integrity data appended
            String hash = coordinator.getHashEngine().select("HF_Sha256_v1").hash(input.getPin() + appParams.getParameter("appId").getValue() + appParams.getParameter("integrityData").getValue());

            // The second Parameter argument records the name of the hash function alongside the
            // hash.
            appParams.setParameter("pinCode", new Parameter(hash, "HF_Sha256_v1"));

            appParams.setParameter("pinCodeHint", new Parameter(input.getPinHint(), ""));

            if (input.isPukAutoSubmitEnabled()) {
                appParams.setParameter("pukCodeLength", new Parameter(String.valueOf(input.getPuk().length()), ""));
            } else if (!input.isPukAutoSubmitEnabled()) {
                appParams.setParameter("pukCodeLength", new Parameter("", ""));
            }

            hash = coordinator.getHashEngine().select("HF_Sha256_v1").hash(input.getPuk() + appParams.getParameter("appId").getValue() + appParams.getParameter("integrityData").getValue());

            appParams.setParameter("pukCode", new Parameter(hash, "HF_Sha256_v1"));

            appParams.setParameter("pukCodeHint", new Parameter(input.getPukHint(), ""));

            // Current and maximum attempts both start at the configured limit. For example, "5"
            // gives 5 remaining out of 5.
            appParams.setParameter("pinCurrentLoginAttempts", new Parameter(input.getPinTries(), ""));

            appParams.setParameter("pinMaximumLoginAttempts", new Parameter(input.getPinTries(), ""));

            appParams.setParameter("pukCurrentLoginAttempts", new Parameter(input.getPukTries(), ""));

            appParams.setParameter("pukMaximumLoginAttempts", new Parameter(input.getPukTries(), ""));


            // Marks the app as personalized so the next stage is PIN login.
            appParams.setParameter("lifeCycle", new Parameter("pinLogin", ""));

            // A failed commit only shows a message. The form is still reset and the flow still
            // proceeds to login.
            if (!coordinator.getMemos().commit()) {
                coordinator.showMessage(coordinator.getResources().getString(R.string.error_commit_failed));
            }

            // The form is replaced with a default, so the entered codes no longer stay in the
            // state's form.
            form = PersonalizationDataIn.Companion.createDefault();

            String authPrompt = coordinator.getResources().getString(R.string.text_enter_pin);
            String authRetry = coordinator.getResources().getString(R.string.text_remaining_login_attempts);

            // The retry template is filled with the remaining PIN attempts and the appId value.
            String authRetryText = String.format(authRetry, appParams.getParameter("pinCurrentLoginAttempts").getValue(), appParams.getParameter("appId").getValue());

            // The stored pinCodeLength is parsed back: "6" becomes 6, and "" becomes 0 when
            // auto-submit was off.
            LoginDataIn loginData = new LoginDataIn(
                    authPrompt,
                    authRetryText,
                    appParams.getParameter("pinCodeLength").getValue().length() == 0 ? 0 : Integer.parseInt(appParams.getParameter("pinCodeLength").getValue()),
                    appParams.getParameter("authenticationMethod").getValue()
            );

            nextState = new PinLoginPresenter(loginData);
        } else {
            // On any error, the form with its messages is sent back to the view, and navigate
            // keeps returning this step.
            actionListener.onResult(form);

            nextState = this;
        }
    }

    @Override
    public void subscribe(Coordinator coordinator, Coordinator.StateListener actionListener) {
        this.coordinator = coordinator;
        this.actionListener = actionListener;

        // The store is taken from the coordinator's memos once and reused by every later setState.
        this.appParams = coordinator.getMemos().getAppParams();

        // Sends the initial form so the view can draw the empty fields right after subscribing.
        actionListener.onResult(form);
    }

    @Override
    public String getTag() {
        return stepName;
    }
}
