/*
 * Checks an entered PUK against the stored hash and moves the app to retry, personalization or
 * termination, saving attempt counters and the life-cycle parameter through the coordinator's memo
 * store. subscribe must run first: it keeps the coordinator and listener, loads the parameter
 * store and pushes the login screen data. setState then verifies the code, updates the counters,
 * commits, and records the next navigator in currentStep. navigate hands that navigator out only
 * on a login-success event, so a failed attempt leaves the app on this state.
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
import org.bradara.securememos.navigation.Coordinator.StateListener;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.LoginDataIn;
import org.bradara.securememos.settings.LoginDataOut;
import org.bradara.securememos.settings.WarningDataIn;

public final class PukLoginState implements Navigator {
    private final LoginDataIn loginData;
    private final LoginDataIn data;
    private final String name = "PukLogin";
    /**
     * Next navigator chosen by setState; it starts as this state, so navigate stays here until a
     * code has been processed.
     */
    private Navigator currentStep = this;
    private Coordinator coordinator;
    private StateListener actionListener;
    private AppParameterStore appParams;

    public PukLoginState(LoginDataIn loginDataIn) {
        loginData = loginDataIn;
        data = loginData;
    }

    @Override
    public Navigator navigate(Destination event) {
        if (event instanceof Destination.LoginSuccess) {
            return currentStep;
        }

        return this;
    }

    @Override
    public LoginDataIn getState() {
        return data;
    }

    @Override
    public void setState(Serializable data) {
        LoginDataOut input;
        HashSelector hashEngine;
        HashStrategy pukHashStrategy;
        int pukCurrentLoginAttempts;
        int pukMaximumLoginAttempts;
        String pukCodeHint;
        DialogInterface.OnClickListener clickListener;
        LoginDataIn loginDataIn;
        WarningDataIn warningData;
        int remainingAttempts;
        Parameter pukAttempts;
        Parameter pinAttempts;
        Parameter lifeCycle;

        // The parameter shadows the field of the same name, so this casts the submitted screen
        // data, which must be a LoginDataOut or a ClassCastException is thrown.
        input = (LoginDataOut) data;

        hashEngine = coordinator.getHashEngine();

        pukHashStrategy = hashEngine.select(appParams.getParameter("pukCode").getAlgorithm());

        // A PUK stored without an algorithm is tagged with the default hash algorithm
        if (appParams.getParameter("pukCode").getAlgorithm().equals("")) {
            appParams.setParameter("pukCode", Parameter.copyDefault(appParams.getParameter("pukCode"), null, "HF_Sha256_v1", 1, null));

            // A failed commit only shows a message; the in-memory parameter change is kept and the
            // flow goes on.
            if (!coordinator.getMemos().commit()) {
                coordinator.showMessage(coordinator.getResources().getString(R.string.error_commit_failed));
            }
        }

        // Both counters are stored as strings, and a non-numeric value throws
        // NumberFormatException here.
        pukCurrentLoginAttempts = Integer.parseInt(appParams.getParameter("pukCurrentLoginAttempts").getValue());

        pukMaximumLoginAttempts = Integer.parseInt(appParams.getParameter("pukMaximumLoginAttempts").getValue());

        // The entered code is joined with the app id and the integrity data, and that string is
        // checked against the stored PUK hash.
        if (pukHashStrategy.verify(new StringBuilder().append(input.getCode())
                .append(appParams.getParameter("appId").getValue())
                .append(appParams.getParameter("integrityData").getValue()).toString(), appParams.getParameter("pukCode").getValue())) {
            // A correct PUK is accepted only while the counter lies in 1 to maximum; a counter of
            // 0 or above the maximum leads to termination even with the right code.
            if ((pukCurrentLoginAttempts > 0) &
                (pukCurrentLoginAttempts <= pukMaximumLoginAttempts)) {
                // Copies the maximum parameter into the counter, so with a maximum of 3 and a
                // counter of 1 the counter becomes 3 again.
                appParams.setParameter("pukCurrentLoginAttempts", appParams.getParameter("pukMaximumLoginAttempts"));

                if (!coordinator.getMemos().commit()) {
                    coordinator.showMessage(coordinator.getResources().getString(R.string.error_commit_failed));
                }

                currentStep = new PersonalizationState();
            } else {
                String format = String.format(coordinator.getResources().getString(R.string.text_app_terminated), appParams.getParameter("appId").getValue());
                warningData = new WarningDataIn(format);
                currentStep = new TerminationState(warningData);
            }
        } else if (pukCurrentLoginAttempts <= 1) {
            // The PUK and PIN counters are set to 0 and lifeCycle to terminated, and all three
            // changes are saved by the single commit below.
            pukAttempts = appParams.getParameter("pukCurrentLoginAttempts");

            pukAttempts = Parameter.copyDefault(pukAttempts, "0", null, 2, null);
            appParams.setParameter("pukCurrentLoginAttempts", pukAttempts);

            pinAttempts = appParams.getParameter("pinCurrentLoginAttempts");

            pinAttempts = Parameter.copyDefault(pinAttempts, "0", null, 2, null);
            appParams.setParameter("pinCurrentLoginAttempts", pinAttempts);

            lifeCycle = appParams.getParameter("lifeCycle");

            lifeCycle = Parameter.copyDefault(lifeCycle, "terminated", null, 2, null);
            appParams.setParameter("lifeCycle", lifeCycle);

            if (!coordinator.getMemos().commit()) {
                coordinator.showMessage(coordinator.getResources().getString(R.string.error_commit_failed));
            }

            String format = String.format(coordinator.getResources().getString(R.string.text_app_terminated), appParams.getParameter("appId").getValue());
            warningData = new WarningDataIn(format);
            currentStep = new TerminationState(warningData);
        } else {
            // Otherwise one attempt is spent: a counter of 3 is stored as 2, and the subtitle
            // below then reports 2.
            remainingAttempts = pukCurrentLoginAttempts - 1;
            pukAttempts = appParams.getParameter("pukCurrentLoginAttempts");

            pukAttempts = Parameter.copyDefault(pukAttempts, "" + remainingAttempts, null, 2, null);

            appParams.setParameter("pukCurrentLoginAttempts", pukAttempts);

            if (!coordinator.getMemos().commit()) {
                coordinator.showMessage(coordinator.getResources().getString(R.string.error_commit_failed));
            }

            // The hint dialog appears only when a hint has been saved, and its button does
            // nothing.
            if (appParams.getParameter("pukCodeHint").getValue().length() > 0) {
                clickListener = NoOpClickListener.instance;
                String title = coordinator.getResources().getString(R.string.label_hint);
                pukCodeHint = appParams.getParameter("pukCodeHint").getValue();
                coordinator.showDialog(title, pukCodeHint, clickListener);
            }

            loginDataIn = this.loginData;
            // The counter is read after the write above, so the subtitle shows the reduced count.
            String format = String.format(coordinator.getResources().getString(R.string.text_remaining_login_attempts), appParams.getParameter("pukCurrentLoginAttempts").getValue(), appParams.getParameter("appId").getValue());
            loginDataIn.setSubtitle(format);

            // Pushes the same login data object, now carrying the new subtitle, so the screen
            // redraws for another try.
            actionListener.onResult(this.loginData);
            currentStep = this;
        }

        // A valid PUK also restores the PIN attempts and restarts personalization
        if (pukHashStrategy.verify(new StringBuilder().append(input.getCode())
                .append(appParams.getParameter("appId").getValue())
                .append(appParams.getParameter("integrityData").getValue()).toString(), appParams.getParameter("pukCode").getValue())) {
            // Runs after the branch above, under the same condition, so a counter of 0 or above
            // the maximum keeps the termination chosen there.
            if ((pukCurrentLoginAttempts > 0) &
                (pukCurrentLoginAttempts <= pukMaximumLoginAttempts)) {
                appParams.setParameter("pukCurrentLoginAttempts", appParams.getParameter("pukMaximumLoginAttempts"));

                appParams.setParameter("pinCurrentLoginAttempts", appParams.getParameter("pinMaximumLoginAttempts"));

                lifeCycle = appParams.getParameter("lifeCycle");

                lifeCycle = Parameter.copyDefault(lifeCycle, "personalization", null, 2, null);

                appParams.setParameter("lifeCycle", lifeCycle);

                // Second commit for the same valid PUK; it saves the counter reset from the first
                // branch again together with the PIN and life-cycle changes.
                if (!coordinator.getMemos().commit()) {
                    coordinator.showMessage(coordinator.getResources().getString(R.string.error_commit_failed));
                }

                // Replaces the PersonalizationState created in the first branch with a new one.
                currentStep = new PersonalizationState();
            }
        }
    }

    @Override
    public void subscribe(Coordinator coordinator, StateListener actionListener) {
        this.coordinator = coordinator;
        this.actionListener = actionListener;
        // setState reads every parameter through this store, so it fails with a null reference if
        // subscribe has not run.
        appParams = coordinator.getMemos().getAppParams();

        actionListener.onResult(loginData);
    }

    @Override
    public String getTag() {
        return name;
    }

    /**
     * Shared stateless listener that lets the hint dialog close without any action.
     */
    private static final class NoOpClickListener implements DialogInterface.OnClickListener {
        public static final NoOpClickListener instance = new NoOpClickListener();

        @Override
        public final void onClick(DialogInterface dialog, int which) {
        }
    }
}
