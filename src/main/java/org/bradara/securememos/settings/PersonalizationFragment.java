/*
 * Shows a form of two switches and eight text fields, fills it from data the coordinator delivers,
 * and sends the edited values onward. visit stores the coordinator; onViewCreated then registers a
 * listener on it and wires the done and cancel buttons. When a result arrives, onResult stores it
 * and bindPersonalizationData copies each value and error message into the widgets. Pressing done
 * runs submitPersonalization, which reads every widget and hands a new PersonalizationDataOut to
 * the coordinator, while cancel asks the coordinator to go back. Widget lookups go through a
 * per-fragment cache that onDestroyView empties.
 */
package org.bradara.securememos.settings;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.bradara.securememos.R;
import org.bradara.securememos.ViewIds;
import org.bradara.securememos.model.ToggleView;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.ModelVisitor;

/**
 * Screen for editing PIN and PUK settings. Incoming PersonalizationDataIn is copied into the form,
 * and on done the form is read back into a PersonalizationDataOut. A coordinator must be supplied
 * through visit before the view is created.
 */
public final class PersonalizationFragment extends Fragment implements ModelVisitor {
    /**
     * Stores the coordinator through which every later navigation call in this fragment goes; a
     * second call replaces the stored reference.
     */
    @Override
    public void visit(Coordinator coordinator) {
        // "<set-?>" is the name reported when a null coordinator is passed; the check then throws
        // and the field keeps its previous value.
        Intrinsics.checkParameterIsNotNull(coordinator, "<set-?>");
        this.coordinator = coordinator;
    }

    /**
     * Copies personalizationData into the form in a fixed order: first switch, then the three
     * first-group fields (value, confirmation, hint), second switch, the three second-group
     * fields, and finally the two tries fields. Each text field is cleared and refilled, and its
     * error is set from the matching error string, where an empty string means no error. Every
     * read of personalizationData is null-checked, and a null leads to a throw; called before
     * onResult, the method fails at the first check without changing any widget.
     */
    public final void bindPersonalizationData() {
        // The view hierarchy must exist: with no root view findCachedView returns null, and
        // setToggledOn on that null, or the not-null checks on the text fields, throw.
        ToggleView pinToggle = (ToggleView) findCachedView(ViewIds.toggle_pin_auto_submit);
        PersonalizationDataIn pinToggleData = this.personalizationData;
        if (pinToggleData != null) {
            pinToggle.setToggledOn(pinToggleData.getPinAutoSubmitEnabled());
            EditText pinFieldToClear = (EditText) findCachedView(ViewIds.edit_pin);
            Intrinsics.checkExpressionValueIsNotNull(pinFieldToClear, "edit_pin");
            // Clearing and then appending replaces the text inside the same Editable. Without the
            // clear, the new value would be tacked onto what was already shown, for example "12"
            // plus "1234" giving "121234".
            pinFieldToClear.getText().clear();
            EditText pinFieldToFill = (EditText) findCachedView(ViewIds.edit_pin);
            Intrinsics.checkExpressionValueIsNotNull(pinFieldToFill, "edit_pin");
            Editable pinText = pinFieldToFill.getText();
            PersonalizationDataIn pinData = this.personalizationData;
            if (pinData != null) {
                // The same widget is looked up again for each step, but after the first lookup the
                // cache returns the stored instance, so repeated lookups do not search the
                // hierarchy again.
                pinText.append(pinData.getEditPin());
                PersonalizationDataIn pinCheckData = this.personalizationData;
                if (pinCheckData != null) {
                    // An empty error string counts as no error, and setError(null) removes any
                    // message left from an earlier bind. For example, if a previous result flagged
                    // this field and the new one carries "", the old message disappears; any
                    // non-empty string is shown as the field's error text.
                    if (pinCheckData.getEditPinError().length() == 0) {
                        EditText pinFieldWithoutError = (EditText) findCachedView(ViewIds.edit_pin);
                        Intrinsics.checkExpressionValueIsNotNull(pinFieldWithoutError, "edit_pin");
                        pinFieldWithoutError.setError(null);
                    } else {
                        EditText pinFieldWithError = (EditText) findCachedView(ViewIds.edit_pin);
                        Intrinsics.checkExpressionValueIsNotNull(pinFieldWithError, "edit_pin");
                        PersonalizationDataIn pinErrorData = this.personalizationData;
                        if (pinErrorData != null) {
                            pinFieldWithError.setError(pinErrorData.getEditPinError());
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                            throw null;
                        }
                    }
                    // The confirmation field goes through the same clear, append and error steps
                    // as the field above, with its own error string.
                    EditText pinConfirmFieldToClear = (EditText) findCachedView(ViewIds.edit_pin_confirm);
                    Intrinsics.checkExpressionValueIsNotNull(pinConfirmFieldToClear, "edit_pin_confirm");
                    pinConfirmFieldToClear.getText().clear();
                    EditText pinConfirmFieldToFill = (EditText) findCachedView(ViewIds.edit_pin_confirm);
                    Intrinsics.checkExpressionValueIsNotNull(pinConfirmFieldToFill, "edit_pin_confirm");
                    Editable pinConfirmText = pinConfirmFieldToFill.getText();
                    PersonalizationDataIn pinConfirmData = this.personalizationData;
                    if (pinConfirmData != null) {
                        pinConfirmText.append(pinConfirmData.getEditPinConfirmed());
                        PersonalizationDataIn pinConfirmCheckData = this.personalizationData;
                        if (pinConfirmCheckData != null) {
                            if (pinConfirmCheckData.getEditPinConfirmedError().length() == 0) {
                                EditText pinConfirmFieldWithoutError = (EditText) findCachedView(ViewIds.edit_pin_confirm);
                                Intrinsics.checkExpressionValueIsNotNull(pinConfirmFieldWithoutError, "edit_pin_confirm");
                                pinConfirmFieldWithoutError.setError(null);
                            } else {
                                EditText pinConfirmFieldWithError = (EditText) findCachedView(ViewIds.edit_pin_confirm);
                                Intrinsics.checkExpressionValueIsNotNull(pinConfirmFieldWithError, "edit_pin_confirm");
                                PersonalizationDataIn pinConfirmErrorData = this.personalizationData;
                                if (pinConfirmErrorData != null) {
                                    pinConfirmFieldWithError.setError(pinConfirmErrorData.getEditPinConfirmedError());
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                    throw null;
                                }
                            }
                            // Hint field: same three steps, with the error taken from
                            // getEditPinHintError.
                            EditText pinHintFieldToClear = (EditText) findCachedView(ViewIds.edit_pin_hint);
                            Intrinsics.checkExpressionValueIsNotNull(pinHintFieldToClear, "edit_pin_hint");
                            pinHintFieldToClear.getText().clear();
                            EditText pinHintFieldToFill = (EditText) findCachedView(ViewIds.edit_pin_hint);
                            Intrinsics.checkExpressionValueIsNotNull(pinHintFieldToFill, "edit_pin_hint");
                            Editable pinHintText = pinHintFieldToFill.getText();
                            PersonalizationDataIn pinHintData = this.personalizationData;
                            if (pinHintData != null) {
                                pinHintText.append(pinHintData.getEditPinHint());
                                PersonalizationDataIn pinHintCheckData = this.personalizationData;
                                if (pinHintCheckData != null) {
                                    if (pinHintCheckData.getEditPinHintError().length() == 0) {
                                        EditText pinHintFieldWithoutError = (EditText) findCachedView(ViewIds.edit_pin_hint);
                                        Intrinsics.checkExpressionValueIsNotNull(pinHintFieldWithoutError, "edit_pin_hint");
                                        pinHintFieldWithoutError.setError(null);
                                    } else {
                                        EditText pinHintFieldWithError = (EditText) findCachedView(ViewIds.edit_pin_hint);
                                        Intrinsics.checkExpressionValueIsNotNull(pinHintFieldWithError, "edit_pin_hint");
                                        PersonalizationDataIn pinHintErrorData = this.personalizationData;
                                        if (pinHintErrorData != null) {
                                            pinHintFieldWithError.setError(pinHintErrorData.getEditPinHintError());
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                            throw null;
                                        }
                                    }
                                    // The second group starts with its own switch, set before its
                                    // text fields just as the first switch was.
                                    ToggleView pukToggle = (ToggleView) findCachedView(ViewIds.toggle_puk_auto_submit);
                                    PersonalizationDataIn pukToggleData = this.personalizationData;
                                    if (pukToggleData != null) {
                                        pukToggle.setToggledOn(pukToggleData.getPukAutoSubmitEnabled());
                                        // Second-group value field: cleared, refilled from
                                        // getEditPuk, then given or cleared of its error.
                                        EditText pukFieldToClear = (EditText) findCachedView(ViewIds.edit_puk);
                                        Intrinsics.checkExpressionValueIsNotNull(pukFieldToClear, "edit_puk");
                                        pukFieldToClear.getText().clear();
                                        EditText pukFieldToFill = (EditText) findCachedView(ViewIds.edit_puk);
                                        Intrinsics.checkExpressionValueIsNotNull(pukFieldToFill, "edit_puk");
                                        Editable pukText = pukFieldToFill.getText();
                                        PersonalizationDataIn pukData = this.personalizationData;
                                        if (pukData != null) {
                                            pukText.append(pukData.getEditPuk());
                                            PersonalizationDataIn pukCheckData = this.personalizationData;
                                            if (pukCheckData != null) {
                                                if (pukCheckData.getEditPukError().length() == 0) {
                                                    EditText pukFieldWithoutError = (EditText) findCachedView(ViewIds.edit_puk);
                                                    Intrinsics.checkExpressionValueIsNotNull(pukFieldWithoutError, "edit_puk");
                                                    pukFieldWithoutError.setError(null);
                                                } else {
                                                    EditText pukFieldWithError = (EditText) findCachedView(ViewIds.edit_puk);
                                                    Intrinsics.checkExpressionValueIsNotNull(pukFieldWithError, "edit_puk");
                                                    PersonalizationDataIn pukErrorData = this.personalizationData;
                                                    if (pukErrorData != null) {
                                                        pukFieldWithError.setError(pukErrorData.getEditPukError());
                                                    } else {
                                                        Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                        throw null;
                                                    }
                                                }
                                                // Second-group confirmation field, handled exactly
                                                // like the first group's confirmation.
                                                EditText pukConfirmFieldToClear = (EditText) findCachedView(ViewIds.edit_puk_confirm);
                                                Intrinsics.checkExpressionValueIsNotNull(pukConfirmFieldToClear, "edit_puk_confirm");
                                                pukConfirmFieldToClear.getText().clear();
                                                EditText pukConfirmFieldToFill = (EditText) findCachedView(ViewIds.edit_puk_confirm);
                                                Intrinsics.checkExpressionValueIsNotNull(pukConfirmFieldToFill, "edit_puk_confirm");
                                                Editable pukConfirmText = pukConfirmFieldToFill.getText();
                                                PersonalizationDataIn pukConfirmData = this.personalizationData;
                                                if (pukConfirmData != null) {
                                                    pukConfirmText.append(pukConfirmData.getEditPukConfirmed());
                                                    PersonalizationDataIn pukConfirmCheckData = this.personalizationData;
                                                    if (pukConfirmCheckData != null) {
                                                        if (pukConfirmCheckData.getEditPukConfirmedError().length() == 0) {
                                                            EditText pukConfirmFieldWithoutError = (EditText) findCachedView(ViewIds.edit_puk_confirm);
                                                            Intrinsics.checkExpressionValueIsNotNull(pukConfirmFieldWithoutError, "edit_puk_confirm");
                                                            pukConfirmFieldWithoutError.setError(null);
                                                        } else {
                                                            EditText pukConfirmFieldWithError = (EditText) findCachedView(ViewIds.edit_puk_confirm);
                                                            Intrinsics.checkExpressionValueIsNotNull(pukConfirmFieldWithError, "edit_puk_confirm");
                                                            PersonalizationDataIn pukConfirmErrorData = this.personalizationData;
                                                            if (pukConfirmErrorData != null) {
                                                                pukConfirmFieldWithError.setError(pukConfirmErrorData.getEditPukConfirmedError());
                                                            } else {
                                                                Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                throw null;
                                                            }
                                                        }
                                                        // Second-group hint field; after it, only the two
                                                        // tries fields remain.
                                                        EditText pukHintFieldToClear = (EditText) findCachedView(ViewIds.edit_puk_hint);
                                                        Intrinsics.checkExpressionValueIsNotNull(pukHintFieldToClear, "edit_puk_hint");
                                                        pukHintFieldToClear.getText().clear();
                                                        EditText pukHintFieldToFill = (EditText) findCachedView(ViewIds.edit_puk_hint);
                                                        Intrinsics.checkExpressionValueIsNotNull(pukHintFieldToFill, "edit_puk_hint");
                                                        Editable pukHintText = pukHintFieldToFill.getText();
                                                        PersonalizationDataIn pukHintData = this.personalizationData;
                                                        if (pukHintData != null) {
                                                            pukHintText.append(pukHintData.getEditPukHint());
                                                            PersonalizationDataIn pukHintCheckData = this.personalizationData;
                                                            if (pukHintCheckData != null) {
                                                                if (pukHintCheckData.getEditPukHintError().length() == 0) {
                                                                    EditText pukHintFieldWithoutError = (EditText) findCachedView(ViewIds.edit_puk_hint);
                                                                    Intrinsics.checkExpressionValueIsNotNull(pukHintFieldWithoutError, "edit_puk_hint");
                                                                    pukHintFieldWithoutError.setError(null);
                                                                } else {
                                                                    EditText pukHintFieldWithError = (EditText) findCachedView(ViewIds.edit_puk_hint);
                                                                    Intrinsics.checkExpressionValueIsNotNull(pukHintFieldWithError, "edit_puk_hint");
                                                                    PersonalizationDataIn pukHintErrorData = this.personalizationData;
                                                                    if (pukHintErrorData != null) {
                                                                        pukHintFieldWithError.setError(pukHintErrorData.getEditPukHintError());
                                                                    } else {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                        throw null;
                                                                    }
                                                                }
                                                                // The tries fields come last. They hold plain text,
                                                                // so a value such as "3" is shown as given, and
                                                                // nothing here checks that it is a number.
                                                                EditText pinTriesFieldToClear = (EditText) findCachedView(ViewIds.edit_pin_tries);
                                                                Intrinsics.checkExpressionValueIsNotNull(pinTriesFieldToClear, "edit_pin_tries");
                                                                pinTriesFieldToClear.getText().clear();
                                                                EditText pinTriesFieldToFill = (EditText) findCachedView(ViewIds.edit_pin_tries);
                                                                Intrinsics.checkExpressionValueIsNotNull(pinTriesFieldToFill, "edit_pin_tries");
                                                                Editable pinTriesText = pinTriesFieldToFill.getText();
                                                                PersonalizationDataIn pinTriesData = this.personalizationData;
                                                                if (pinTriesData != null) {
                                                                    pinTriesText.append(pinTriesData.getEditPinTries());
                                                                    PersonalizationDataIn pinTriesCheckData = this.personalizationData;
                                                                    if (pinTriesCheckData != null) {
                                                                        if (pinTriesCheckData.getEditPinTriesError().length() == 0) {
                                                                            EditText pinTriesFieldWithoutError = (EditText) findCachedView(ViewIds.edit_pin_tries);
                                                                            Intrinsics.checkExpressionValueIsNotNull(pinTriesFieldWithoutError, "edit_pin_tries");
                                                                            pinTriesFieldWithoutError.setError(null);
                                                                        } else {
                                                                            EditText pinTriesFieldWithError = (EditText) findCachedView(ViewIds.edit_pin_tries);
                                                                            Intrinsics.checkExpressionValueIsNotNull(pinTriesFieldWithError, "edit_pin_tries");
                                                                            PersonalizationDataIn pinTriesErrorData = this.personalizationData;
                                                                            if (pinTriesErrorData != null) {
                                                                                pinTriesFieldWithError.setError(pinTriesErrorData.getEditPinTriesError());
                                                                            } else {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                                throw null;
                                                                            }
                                                                        }
                                                                        // Last field bound; its branches end the method with
                                                                        // return instead of falling through to further
                                                                        // steps.
                                                                        EditText pukTriesFieldToClear = (EditText) findCachedView(ViewIds.edit_puk_tries);
                                                                        Intrinsics.checkExpressionValueIsNotNull(pukTriesFieldToClear, "edit_puk_tries");
                                                                        pukTriesFieldToClear.getText().clear();
                                                                        EditText pukTriesFieldToFill = (EditText) findCachedView(ViewIds.edit_puk_tries);
                                                                        Intrinsics.checkExpressionValueIsNotNull(pukTriesFieldToFill, "edit_puk_tries");
                                                                        Editable pukTriesText = pukTriesFieldToFill.getText();
                                                                        PersonalizationDataIn pukTriesData = this.personalizationData;
                                                                        if (pukTriesData != null) {
                                                                            pukTriesText.append(pukTriesData.getEditPukTries());
                                                                            PersonalizationDataIn pukTriesCheckData = this.personalizationData;
                                                                            if (pukTriesCheckData != null) {
                                                                                // Empty error on the last field: the error is
                                                                                // cleared and binding is complete.
                                                                                if (pukTriesCheckData.getEditPukTriesError().length() == 0) {
                                                                                    EditText pukTriesFieldWithoutError = (EditText) findCachedView(ViewIds.edit_puk_tries);
                                                                                    Intrinsics.checkExpressionValueIsNotNull(pukTriesFieldWithoutError, "edit_puk_tries");
                                                                                    pukTriesFieldWithoutError.setError(null);
                                                                                    return;
                                                                                }
                                                                                // Non-empty error on the last field: it is shown,
                                                                                // and the method returns from inside the null check.
                                                                                EditText pukTriesFieldWithError = (EditText) findCachedView(ViewIds.edit_puk_tries);
                                                                                Intrinsics.checkExpressionValueIsNotNull(pukTriesFieldWithError, "edit_puk_tries");
                                                                                PersonalizationDataIn pukTriesErrorData = this.personalizationData;
                                                                                if (pukTriesErrorData != null) {
                                                                                    pukTriesFieldWithError.setError(pukTriesErrorData.getEditPukTriesError());
                                                                                    return;
                                                                                } else {
                                                                                    Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                                    throw null;
                                                                                }
                                                                            } else {
                                                                                // Each trailing else below pairs with one null check
                                                                                // above, innermost first, and each throws the same
                                                                                // exception naming personalizationData.
                                                                                Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                                throw null;
                                                                            }
                                                                        } else {
                                                                            Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                            throw null;
                                                                        }
                                                                    } else {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                        throw null;
                                                                    }
                                                                } else {
                                                                    Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                    throw null;
                                                                }
                                                            } else {
                                                                Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                                throw null;
                                                            }
                                                        } else {
                                                            Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                            throw null;
                                                        }
                                                    } else {
                                                        Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("personalizationData");
            throw null;
        }
    }

    /**
     * Inflates with attachToRoot false because the fragment framework adds the returned view to
     * the container itself; attaching it here as well would conflict with that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_personalization, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views cached for the destroyed hierarchy must not be reused. After clearing, the next
        // lookup in a recreated view searches the new hierarchy instead of returning a widget from
        // the old one.
        clearViewCache();
    }

    /**
     * Runs after onCreateView, so getView is set and findCachedView can reach the buttons.
     * getCoordinator throws here if visit has not run, before any button is wired.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The anonymous listener holds a reference to this fragment and reaches its fields and
        // methods through PersonalizationFragment.this.
        getCoordinator().setListener(new Coordinator.StateListener() {
            // A next-step notification needs no action on this screen.
            @Override
            public void onNext() {
            }

            @Override
            public void onResult(Serializable data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // The cast throws ClassCastException if anything other than PersonalizationDataIn
                // arrives. The data is stored before binding because bindPersonalizationData reads
                // it from the field.
                PersonalizationFragment.this.personalizationData = (PersonalizationDataIn) data;
                PersonalizationFragment.this.bindPersonalizationData();
            }

            // A cancellation reported by the coordinator leads to the same Back event as the
            // cancel button.
            @Override
            public void onCancel() {
                PersonalizationFragment.this.getCoordinator().handleEvent(new Destination.Back());
            }
        });
        ((ImageButton) findCachedView(ViewIds.button_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Submitting reads the widgets as they are at click time, including any edits made
                // since the last bind.
                PersonalizationFragment.this.submitPersonalization();
            }
        });
        ((ImageButton) findCachedView(ViewIds.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Goes back without reading the form, so edits made since the last bind are not
                // sent anywhere.
                PersonalizationFragment.this.getCoordinator().handleEvent(new Destination.Back());
            }
        });
    }

    /**
     * Reads both switches and all eight text fields and sends them as one PersonalizationDataOut
     * inside a Destination.Personalization event. Values go out exactly as typed, with no trimming
     * or checks here; the error strings that bindPersonalizationData later shows arrive through
     * onResult.
     */
    private final void submitPersonalization() {
        // getActivity is null when the fragment is not attached; the keyboard step is then skipped
        // and submission still goes ahead.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            getCoordinator().hideKeyboard(activity);
        }
        Coordinator coordinator = getCoordinator();
        // Assumes the view exists: with no root view, findCachedView returns null and reading the
        // switch throws.
        boolean pinAutoSubmitEnabled = ((ToggleView) findCachedView(ViewIds.toggle_pin_auto_submit)).getToggledOn();
        EditText pinField = (EditText) findCachedView(ViewIds.edit_pin);
        Intrinsics.checkExpressionValueIsNotNull(pinField, "edit_pin");
        // toString copies the Editable's current contents into an immutable String, so later
        // typing does not change values already captured.
        String pin = pinField.getText().toString();
        EditText pinConfirmField = (EditText) findCachedView(ViewIds.edit_pin_confirm);
        Intrinsics.checkExpressionValueIsNotNull(pinConfirmField, "edit_pin_confirm");
        String pinConfirmed = pinConfirmField.getText().toString();
        EditText pinHintField = (EditText) findCachedView(ViewIds.edit_pin_hint);
        Intrinsics.checkExpressionValueIsNotNull(pinHintField, "edit_pin_hint");
        String pinHint = pinHintField.getText().toString();
        boolean pukAutoSubmitEnabled = ((ToggleView) findCachedView(ViewIds.toggle_puk_auto_submit)).getToggledOn();
        EditText pukField = (EditText) findCachedView(ViewIds.edit_puk);
        Intrinsics.checkExpressionValueIsNotNull(pukField, "edit_puk");
        String puk = pukField.getText().toString();
        EditText pukConfirmField = (EditText) findCachedView(ViewIds.edit_puk_confirm);
        Intrinsics.checkExpressionValueIsNotNull(pukConfirmField, "edit_puk_confirm");
        String pukConfirmed = pukConfirmField.getText().toString();
        EditText pukHintField = (EditText) findCachedView(ViewIds.edit_puk_hint);
        Intrinsics.checkExpressionValueIsNotNull(pukHintField, "edit_puk_hint");
        String pukHint = pukHintField.getText().toString();
        EditText pinTriesField = (EditText) findCachedView(ViewIds.edit_pin_tries);
        Intrinsics.checkExpressionValueIsNotNull(pinTriesField, "edit_pin_tries");
        String pinTries = pinTriesField.getText().toString();
        EditText pukTriesField = (EditText) findCachedView(ViewIds.edit_puk_tries);
        Intrinsics.checkExpressionValueIsNotNull(pukTriesField, "edit_puk_tries");
        // The ten values are passed in the order they were read, which matches the constructor's
        // parameter order; the last tries value is read inline in the call.
        coordinator.handleEvent(new Destination.Personalization(new PersonalizationDataOut(pinAutoSubmitEnabled, pin, pinConfirmed, pinHint, pukAutoSubmitEnabled, puk, pukConfirmed, pukHint, pinTries, pukTriesField.getText().toString())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the framework that this fragment takes part in the options menu, so the host
        // includes it in menu callbacks.
        setHasOptionsMenu(true);
    }

    /**
     * Returns the stored coordinator, or throws UninitializedPropertyAccessException naming
     * "coordinator" when none is set; the throw null after that call is never reached, because the
     * library call always throws.
     */
    public Coordinator getCoordinator() {
        Coordinator current = this.coordinator;
        if (current != null) {
            return current;
        }
        Intrinsics.throwUninitializedPropertyAccessException("coordinator");
        throw null;
    }

    /**
     * Looks up a widget by id, searching the fragment's root view only on a miss and storing what
     * it finds, so later calls return the stored widget. With no root view yet it returns null and
     * stores nothing, so a call made too early does not fill the cache with a stale entry.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The int id is boxed to an Integer map key. A missing key and a stored null both read as
        // null, so an id absent from the layout is searched again on every call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null result is stored too, but the check above treats it as a miss, so it is
            // overwritten as soon as a later search finds the view.
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Empties the map but keeps it, so the next lookup refills it; does nothing when no lookup
     * ever created the map.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Created lazily by the first lookup and keyed by view id; its entries belong only to the
     * current view hierarchy.
     */
    private HashMap viewCache;
    /**
     * Being public and non-final, the field can also be assigned directly, which skips the null
     * check in visit; getCoordinator treats null as not yet set.
     */
    public Coordinator coordinator;

    /**
     * Null until the first onResult call; binding before then throws.
     */
    private PersonalizationDataIn personalizationData;
}
