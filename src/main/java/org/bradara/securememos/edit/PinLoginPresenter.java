/*
 * Verifies a PIN or fingerprint login against stored parameters and picks the next screen state.
 * The owner first calls subscribe, which binds the coordinator and parameter store and pushes the
 * initial login data to the listener. setState then takes the entered LoginDataOut, checks it,
 * updates the attempt counters and life cycle, commits them and stores the resulting state.
 * navigate later hands that state out for login destinations. A failed attempt with attempts left
 * keeps this presenter as the state and refreshes its own login data in place. Success leads to
 * the secure area or, when the counter is outside one to the maximum, to a PUK login state.
 */
package org.bradara.securememos.edit;

import android.content.DialogInterface;

import java.io.Serializable;

import org.bradara.securememos.R;
import org.bradara.securememos.model.AppParameterStore;
import org.bradara.securememos.model.HashSelector;
import org.bradara.securememos.model.HashStrategy;
import org.bradara.securememos.model.Parameter;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.LoginDataIn;
import org.bradara.securememos.settings.LoginDataOut;

/**
 * A presenter for PIN login screen, which describes PIN login screen behavior
 * in response to events coming from the screen. As a {@link Navigator} it
 * contains a variable that indicates the current state and may adjust state
 * in response to events.
 *
 * @property loginData a data transfer object prepared for PIN login screen
 *
 * @property name this presenter's tag
 * @property initialLoginData this presenter's initial login data
 *
 * @property actionListener a reference to a listener that receives the login
 * data to be shown on the screen
 *
 * @property appParams a reference to the map of application configuration
 * parameters (e.g. PIN code, login attempt counters)
 *
 * @property coordinator a reference to the coordinator providing storage,
 * resources and messages
 * @property state a reference to the current state
 *
 * @constructor create a PIN login screen presenter
 *
 * @param [loginDataIn] a data transfer object prepared for PIN login screen
 *
 * @see LoginDataIn
 * @see Navigator
 * @see AppParameterStore
 */
public final class PinLoginPresenter implements Navigator {

    private final String name = "PinLogin";
    private final LoginDataIn loginData;
    /**
     * Holds the same object as loginData, so edits made to loginData in setState are also seen
     * through getState.
     */
    private final LoginDataIn initialLoginData;
    private Coordinator.StateListener actionListener;
    /**
     * Null until subscribe runs; setState reads every parameter through it, so it must not be
     * called before subscribe.
     */
    private AppParameterStore appParams;
    private Coordinator coordinator;
    /**
     * Starts as this presenter; setState replaces it with the next screen state, and navigate
     * returns it for login destinations.
     */
    private Navigator state;

    public PinLoginPresenter(LoginDataIn loginDataIn) {
        super();
        this.loginData = loginDataIn;
        this.state = this;
        this.initialLoginData = this.loginData;
    }

    /**
     * Only Login and LoginPrompt yield the state chosen by the last setState; every other
     * destination returns this presenter unchanged.
     */
    @Override
    public Navigator navigate(Destination event) {
        if (event instanceof Destination.Login) {
            return this.state;
        }
        if (event instanceof Destination.LoginPrompt) {
            return this.state;
        }
        return this;
    }

    @Override
    public LoginDataIn getState() {
        return this.initialLoginData;
    }

    @Override
    public void setState(Serializable data) {
        // Expects a LoginDataOut; any other type fails this cast with a ClassCastException.
        LoginDataOut input = (LoginDataOut) data;

        // Select the hash strategy matching the algorithm of the stored PIN code.
        HashSelector hashSelector = this.coordinator.getHashEngine();
        HashStrategy hashStrategy = hashSelector.select(this.appParams.getParameter("pinCode").getAlgorithm());

        // A PIN code stored without an algorithm is marked as HF_Sha256_v1.
        String algorithm = this.appParams.getParameter("pinCode").getAlgorithm();
        // Only the unlabelled case is rewritten and committed; a known label, or any other value,
        // leaves the stored PIN untouched.
        switch (algorithm) {
            case "HF_Sha256_v1":
                break;
            case "":
                Parameter pinCode = this.appParams.getParameter("pinCode");
                this.appParams.setParameter("pinCode", Parameter.copyDefault(pinCode, null, "HF_Sha256_v1", 1, null));
                // A failed commit only shows a message, and login proceeds regardless.
                if (!this.coordinator.getMemos().commit()) {
                    String message = this.coordinator.getResources().getString(R.string.error_commit_failed);
                    this.coordinator.showMessage(message);
                }
                break;
        }

        // Both counters are stored as text and parsed here; a non-numeric value throws
        // NumberFormatException before any state change.
        int currentAttempts = Integer.parseInt(this.appParams.getParameter("pinCurrentLoginAttempts").getValue());
        int maxAttempts = Integer.parseInt(this.appParams.getParameter("pinMaximumLoginAttempts").getValue());
        boolean fingerprint = "Fingerprint".equals(input.getAuthenticationType());
        // The entered code is salted with the application id and the integrity data.
        String saltedCode = input.getCode()
                + this.appParams.getParameter("appId").getValue()
                + this.appParams.getParameter("integrityData").getValue();
        // A fingerprint login is accepted without a matching code; the code is verified anyway.
        boolean successfulAttempt = hashStrategy.verify(saltedCode, this.appParams.getParameter("pinCode").getValue()) | fingerprint;
        // Stays 0 when the stored PUK length is blank, because parsing a blank value would throw.
        int pukCodeLength = 0;
        Navigator nextState;
        if (successfulAttempt) {
            // Example with a maximum of 3: success at 2 remaining resets the counter to 3 and
            // opens the secure area, success at 3 writes nothing, and success at 0 or above 3
            // leads to a PUK prompt instead.
            if (currentAttempts > 0 & currentAttempts < maxAttempts) {
                // A successful login restores the maximum number of PIN attempts.
                this.appParams.setParameter("pinCurrentLoginAttempts", this.appParams.getParameter("pinMaximumLoginAttempts"));
                if (!this.coordinator.getMemos().commit()) {
                    String message = this.coordinator.getResources().getString(R.string.error_commit_failed);
                    this.coordinator.showMessage(message);
                }
                nextState = new SecureAreaScreen();
            } else if (currentAttempts == maxAttempts) {
                nextState = new SecureAreaScreen();
            } else {
                // The subtitle fills the shared remaining-attempts format with the remaining PUK
                // attempts and the application id.
                String title = this.coordinator.getResources().getString(R.string.text_enter_puk);
                String subtitleFormat = this.coordinator.getResources().getString(R.string.text_remaining_login_attempts);
                String subtitle = String.format(subtitleFormat,
                        this.appParams.getParameter("pukCurrentLoginAttempts").getValue(),
                        this.appParams.getParameter("appId").getValue());
                if (this.appParams.getParameter("pukCodeLength").getValue().length() != 0) {
                    pukCodeLength = Integer.parseInt(this.appParams.getParameter("pukCodeLength").getValue());
                }
                nextState = new PukLoginState(new LoginDataIn(title, subtitle, pukCodeLength, ""));
            }
        } else {
            // With more than one attempt left the presenter stays on the PIN screen; for example 3
            // becomes 2, is committed, and the listener gets the updated subtitle.
            if (currentAttempts > 1) {
                Parameter attempts = this.appParams.getParameter("pinCurrentLoginAttempts");
                String remaining = String.valueOf(currentAttempts - 1);
                this.appParams.setParameter("pinCurrentLoginAttempts", Parameter.copyDefault(attempts, remaining, null, 2, null));
                if (!this.coordinator.getMemos().commit()) {
                    String message = this.coordinator.getResources().getString(R.string.error_commit_failed);
                    this.coordinator.showMessage(message);
                }

                // The hint dialog opens only when a hint is stored; its button listener does
                // nothing.
                if (this.appParams.getParameter("pinCodeHint").getValue().length() > 0) {
                    NoOpClickListener listener = NoOpClickListener.INSTANCE;
                    String hintLabel = this.coordinator.getResources().getString(R.string.label_hint);
                    this.coordinator.showDialog(hintLabel, this.appParams.getParameter("pinCodeHint").getValue(), listener);
                }

                // Clears leftover optional data before the login data is shown again.
                if (this.loginData.getOptionalData().length() > 0) {
                    this.loginData.setOptionalData("");
                }

                String subtitleFormat = this.coordinator.getResources().getString(R.string.text_remaining_login_attempts);
                String subtitle = String.format(subtitleFormat,
                        this.appParams.getParameter("pinCurrentLoginAttempts").getValue(),
                        this.appParams.getParameter("appId").getValue());
                this.loginData.setSubtitle(subtitle);
                // loginData is the same object getState returns, so this refresh also changes the
                // presenter's visible state.
                this.actionListener.onResult(this.loginData);
                // Returning here skips the final assignment, so the state stays this presenter.
                this.state = this;
                return;
            }

            // The last PIN attempt failed: switch the life cycle to PUK login.
            Parameter attempts = this.appParams.getParameter("pinCurrentLoginAttempts");
            // Reaching here means one or fewer attempts were left: the counter drops to 0 and the
            // life cycle becomes pukLogin, and both are saved in one commit.
            this.appParams.setParameter("pinCurrentLoginAttempts", Parameter.copyDefault(attempts, "0", null, 2, null));
            Parameter lifeCycle = this.appParams.getParameter("lifeCycle");
            this.appParams.setParameter("lifeCycle", Parameter.copyDefault(lifeCycle, "pukLogin", null, 2, null));
            if (!this.coordinator.getMemos().commit()) {
                String message = this.coordinator.getResources().getString(R.string.error_commit_failed);
                this.coordinator.showMessage(message);
            }

            String title = this.coordinator.getResources().getString(R.string.text_enter_puk);
            String subtitleFormat = this.coordinator.getResources().getString(R.string.text_remaining_login_attempts);
            String subtitle = String.format(subtitleFormat,
                    this.appParams.getParameter("pukCurrentLoginAttempts").getValue(),
                    this.appParams.getParameter("appId").getValue());
            if (this.appParams.getParameter("pukCodeLength").getValue().length() != 0) {
                pukCodeLength = Integer.parseInt(this.appParams.getParameter("pukCodeLength").getValue());
            }
            nextState = new PukLoginState(new LoginDataIn(title, subtitle, pukCodeLength, ""));
        }
        // Only the secure-area and PUK paths reach this point; navigate returns the new state
        // afterwards.
        this.state = nextState;
    }

    @Override
    public void subscribe(Coordinator coordinator, Coordinator.StateListener actionListener) {
        this.coordinator = coordinator;
        this.actionListener = actionListener;
        // The parameter store is fetched once here, so setState works on this instance until
        // subscribe is called again.
        this.appParams = coordinator.getMemos().getAppParams();
        // Pushes the current login data right away, so the screen can render before any input.
        actionListener.onResult(this.loginData);
    }

    @Override
    public String getTag() {
        return name;
    }

    /**
     * Click listener for the PIN hint dialog; it performs no action.
     */
    static final class NoOpClickListener implements DialogInterface.OnClickListener {
        /**
         * A single shared instance, created once in the static initializer and reused for every
         * hint dialog.
         */
        public static final PinLoginPresenter.NoOpClickListener INSTANCE;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
        }

        static {
            PinLoginPresenter.NoOpClickListener instance = new PinLoginPresenter.NoOpClickListener();
            INSTANCE = instance;
        }
    }
}
