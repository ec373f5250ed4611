/*
 * A numeric PIN pad that gathers digits into a buffer, shows one star per digit, and hands the
 * code to the Coordinator as a Destination picked by the title on screen. The Coordinator must be
 * injected through visit before onViewCreated, because the listener registration and every
 * resource lookup go through getCoordinator(). The Coordinator's onResult supplies a LoginDataIn,
 * which is stored and then drives updateUi: title, subtitle, pin pad or biometric prompt,
 * background colour and submit-button state. Views are fetched through a per-fragment id cache
 * that is emptied in onDestroyView.
 */
package org.bradara.securememos.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.bradara.securememos.R;
import org.bradara.securememos.ViewIds;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.ModelVisitor;

public final class LoginFragment extends Fragment implements ModelVisitor {

    /**
     * Digits typed so far; the star text holds one star per digit, and the delete handler trims
     * both together. It is emptied after every submit.
     */
    private final StringBuffer password = new StringBuffer();

    /**
     * Set only through setLoginData from onResult. appendDigit and updateUi read it, so it must be
     * set before the first digit press or updateUi call.
     */
    private LoginDataIn loginDataIn;
    /**
     * Injected by visit; getCoordinator returns it unchanged.
     */
    public Coordinator coordinator;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here keeps a recreated view from being served views of the destroyed
        // hierarchy.
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onNext does nothing, onResult loads new input and redraws, and onCancel finishes the
        // hosting activity.
        getCoordinator().setListener(new Coordinator.StateListener() {
            @Override
            public void onNext() {
            }

            @Override
            public void onResult(Serializable data) {
                // The payload must be a LoginDataIn, or the cast throws ClassCastException.
                setLoginData(LoginFragment.this, (LoginDataIn) data);
                updateUi();
            }

            @Override
            public void onCancel() {
                getCoordinator().finishActivity();
            }
        });

        ((Button) findCachedView(ViewIds.button_0)).setOnClickListener(v -> addDigit(this, 0));

        ((Button) findCachedView(ViewIds.button_1)).setOnClickListener(v -> addDigit(this, 1));

        ((Button) findCachedView(ViewIds.button_2)).setOnClickListener(v -> addDigit(this, 2));

        ((Button) findCachedView(ViewIds.button_3)).setOnClickListener(v -> addDigit(this, 3));

        ((Button) findCachedView(ViewIds.button_4)).setOnClickListener(v -> addDigit(this, 4));

        ((Button) findCachedView(ViewIds.button_5)).setOnClickListener(v -> addDigit(this, 5));

        ((Button) findCachedView(ViewIds.button_6)).setOnClickListener(v -> addDigit(this, 6));

        ((Button) findCachedView(ViewIds.button_7)).setOnClickListener(v -> addDigit(this, 7));

        ((Button) findCachedView(ViewIds.button_8)).setOnClickListener(v -> addDigit(this, 8));

        ((Button) findCachedView(ViewIds.button_9)).setOnClickListener(v -> addDigit(this, 9));

        ((ImageButton) findCachedView(ViewIds.button_delete)).setOnClickListener(v -> {
            // On an empty buffer delete does nothing; otherwise the text is cut to length minus
            // one and the last digit is removed, which keeps the star count equal to the buffer
            // length.
            if (password.length() > 0) {
                ((TextView) findCachedView(ViewIds.text_password_stars)).setText(
                        ((TextView) findCachedView(ViewIds.text_password_stars)).getText()
                                                        .subSequence(
                                                                0,
                                                                ((TextView) findCachedView(ViewIds.text_password_stars)).length() - 1
                                                        ).toString()
                );
                password.deleteCharAt(password.length() - 1);
            }
        });

        ((ImageButton) findCachedView(ViewIds.button_submit)).setOnClickListener(v -> {
            submitPassword();
        });
    }

    /**
     * Accepts at most 32 digits. When the length reaches the expected code length the code submits
     * itself; for example, with an expected length of 4 the fourth press calls submitPassword. An
     * expected length of 0 never matches, because the length is at least 1 after an append, so the
     * user must press submit.
     */
    private void appendDigit(int digit) {
        if (password.length() < 32) {
            password.append(digit);
            ((TextView) findCachedView(ViewIds.text_password_stars)).append("*");

            if (password.length() == loginDataIn.getExpectedCodeLength()) {
                submitPassword();
            }
        } else {
            // A 33rd digit is refused and the error text is formatted with the limit of 32.
            getCoordinator().showMessage(
                    String.format(
                            getCoordinator().getResources().getString(R.string.error_code_exceeds),
                            32)
            );
        }
    }

    @Override
    public void visit(Coordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The kind of code is taken from the title text: the PIN prompt gives Login with "AppPin", the
     * PUK prompt gives LoginSuccess with "AppPuk", and the memo PIN prompt gives LoginRetry with
     * "MemoPin".
     */
    private void submitPassword() {
        CharSequence title = ((TextView) findCachedView(ViewIds.text_title)).getText();
        Destination destination;
        if (title.equals(getCoordinator().getResources().getString(R.string.text_enter_pin))) {
            destination = new Destination.Login(new LoginDataOut(password.toString(), "AppPin"));
        } else if (title.equals(getCoordinator().getResources().getString(R.string.text_enter_puk))) {
            destination = new Destination.LoginSuccess(new LoginDataOut(password.toString(), "AppPuk"));
        } else if (title.equals(getCoordinator().getResources().getString(R.string.text_enter_memo_pin))) {
            destination = new Destination.LoginRetry(new LoginDataOut(password.toString(), "MemoPin"));
        } else {
            // Any other title throws the checked Exception unchecked. sneakyThrow throws before it
            // returns, so the outer throw only lets the compiler treat this branch as ending.
            throw sneakyThrow(new Exception(getCoordinator().getResources().getString(R.string.error_unsupported_option)));
        }

        getCoordinator().handleEvent(destination);
        // The buffer is emptied after the event is handed over. The star text is reset only by
        // updateUi.
        password.delete(0, password.length());
    }

    public final void updateUi() {
        ((TextView) findCachedView(ViewIds.text_password_stars)).setText("");
        ((TextView) findCachedView(ViewIds.text_title)).setText(loginDataIn.getTitle());
        ((TextView) findCachedView(ViewIds.text_subtitle)).setText(loginDataIn.getSubtitle());
        // "AppPinOrFingerprint" opens the biometric prompt in place of the pad. Every other value
        // makes the pin pad visible.
        switch (loginDataIn.getOptionalData()) {
            case "AppPinOrFingerprint":
                // The authentication callbacks below run on this single-thread executor, not on
                // the main thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                BiometricPrompt biometricPrompt = new BiometricPrompt(
                        this,
                        executor,
                        new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                // Pressing the Cancel button of the prompt leads to Exit, and any
                                // other error leads to Help.
                                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                                    getCoordinator().handleEvent(new Destination.Exit());
                                } else {
                                    getCoordinator().handleEvent(new Destination.Help());
                                }
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                getCoordinator().handleEvent(new Destination.Help());
                            }

                            @Override
                            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                // A successful fingerprint sends LoginPrompt with an empty code
                                // and the "Fingerprint" tag.
                                getCoordinator().handleEvent(new Destination.LoginPrompt(new LoginDataOut("", "Fingerprint")));
                            }
                        });
                // BiometricPrompt requires negative-button text when the prompt offers no
                // device-credential fallback. Here that text is the cancel label.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getCoordinator().getResources().getString(R.string.application_name))
                        .setSubtitle("")
                        .setDescription("")
                        .setNegativeButtonText(getCoordinator().getResources().getString(R.string.label_cancel))
                        .build();
                biometricPrompt.authenticate(promptInfo);
                break;
            default:
                ((ConstraintLayout) findCachedView(ViewIds.pinpad)).setVisibility(View.VISIBLE);
                break;
        }

        // Reads the title set a few lines above, so the red background appears only on the PUK
        // prompt.
        if (((TextView) findCachedView(ViewIds.text_title)).getText().equals(
                getCoordinator().getResources().getString(R.string.text_enter_puk))) {
            getView().setBackgroundColor(
                    ContextCompat.getColor(getView().getContext(), R.color.redBackground)
            );
        } else {
            getView().setBackgroundColor(
                    ContextCompat.getColor(getView().getContext(), R.color.backgroundColor)
            );
        }

        // A positive expected length means appendDigit submits on its own, so the submit button is
        // disabled and dimmed to alpha 70 of 255. At 0 it is fully enabled.
        if (loginDataIn.getExpectedCodeLength() > 0) {
            ((ImageButton) findCachedView(ViewIds.button_submit)).setEnabled(false);
            ((ImageButton) findCachedView(ViewIds.button_submit)).setImageAlpha(70);
        } else {
            ((ImageButton) findCachedView(ViewIds.button_submit)).setEnabled(true);
            ((ImageButton) findCachedView(ViewIds.button_submit)).setImageAlpha(255);
        }
    }


    // Cache of views looked up by id
    private HashMap viewCache;

    public Coordinator getCoordinator() {
        return this.coordinator;
    }

    /**
     * Creates the map on first use. On a miss it looks the id up under the root view and stores
     * the result. It returns null when the fragment has no view, and callers cast and dereference
     * the result, so it may only be used while the view exists.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    public static final StringBuffer getPassword(LoginFragment fragment) {
        return fragment.password;
    }

    /**
     * The digit listeners route through here to appendDigit.
     */
    public static final void addDigit(LoginFragment fragment, int digit) {
        fragment.appendDigit(digit);
    }

    /**
     * Only stores the input; updateUi must follow for the screen to reflect it.
     */
    public static final void setLoginData(LoginFragment fragment, LoginDataIn loginDataIn) {
        fragment.loginDataIn = loginDataIn;
    }

    public static final void triggerSubmit(LoginFragment fragment) {
        fragment.submitPassword();
    }
}
