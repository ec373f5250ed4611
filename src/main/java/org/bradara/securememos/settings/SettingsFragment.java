/*
 * Shows a settings form for biometric authentication, PIN and PUK values, filled from data
 * delivered through a coordinator, and sends the edited values back through it. The coordinator
 * arrives through visit and must be set before onViewCreated. onViewCreated registers a listener
 * whose onResult stores a SettingsDataIn and calls populateFields. Cancelling or pressing the left
 * button calls saveSettings, which reads every field into a SettingsDataOut and hands it to the
 * coordinator as a Destination.Settings event. Error messages in the incoming data are shown on
 * their fields and open the matching PIN or PUK section. View lookups go through a cache that is
 * emptied when the view is destroyed.
 */
package org.bradara.securememos.settings;

import android.os.Bundle;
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
import org.bradara.securememos.model.ExpandableView;
import org.bradara.securememos.model.ToggleView;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.ModelVisitor;

public final class SettingsFragment extends Fragment implements ModelVisitor {
    /**
     * Set by visit; while it is null, getCoordinator throws instead of returning it.
     */
    public Coordinator coordinator;
    /**
     * Latest data received through the listener's onResult; populateFields throws if it is still
     * null.
     */
    private SettingsDataIn settingsData;
    /**
     * Maps boxed view ids to found views, created on first lookup. It only holds views of the
     * current view hierarchy.
     */
    private HashMap viewCache;

    /**
     * Static setter used by the anonymous listener to store incoming data before populateFields
     * reads it.
     */
    public static final void setSettingsData(SettingsFragment fragment, SettingsDataIn data) {
        fragment.settingsData = data;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops findCachedView from returning views of a destroyed
        // hierarchy after the view is recreated.
        this.clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // getCoordinator throws here if visit has not supplied a coordinator yet.
        this.getCoordinator().setListener(new Coordinator.StateListener() {
            @Override
            public void onResult(Serializable data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // The payload must be a SettingsDataIn, otherwise the cast throws
                // ClassCastException. It is stored before populateFields runs, because
                // populateFields reads settingsData.
                SettingsFragment.setSettingsData(SettingsFragment.this, (SettingsDataIn) data);
                SettingsFragment.this.populateFields();
            }

            @Override
            public void onCancel() {
                // Cancelling saves the form the same way the left button does, while the form's
                // view exists.
                if (SettingsFragment.this.getView() != null) {
                    SettingsFragment.this.saveSettings();
                }
            }

            @Override
            public void onNext() {
            }
        });
        ((ImageButton) this.findCachedView(ViewIds.button_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsFragment.this.saveSettings();
            }
        });
    }

    @Override
    public void visit(Coordinator coordinator) {
        // Throws if the coordinator is null, so a non-null value is what getCoordinator later
        // returns.
        Intrinsics.checkParameterIsNotNull(coordinator, "<set-?>");
        this.coordinator = coordinator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests options-menu callbacks for this fragment.
        this.setHasOptionsMenu(true);
    }

    /**
     * Returns the view with the given id from the current root view, or null when the fragment has
     * no view. A hit is served from the cache. A miss is looked up with findViewById and stored,
     * even if the result is null.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                // Nothing is cached in this case, so a later call made once the view exists still
                // finds the view.
                return null;
            }
            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public Coordinator getCoordinator() {
        Coordinator coordinator = this.coordinator;
        if (coordinator == null) {
            // Throws, so a coordinator is always returned when the method completes normally.
            Intrinsics.throwUninitializedPropertyAccessException("coordinator");
            throw null;
        } else {
            return coordinator;
        }
    }

    /**
     * Requires the fragment's view to exist, because findCachedView returns null without it and
     * the field reads below would then fail; onCancel checks getView for this reason.
     */
    public final void saveSettings() {
        FragmentActivity activity = this.getActivity();
        // getActivity is null once the fragment is detached. In that case the keyboard is not
        // hidden.
        if (activity != null) {
            this.getCoordinator().hideKeyboard(activity);
        }
        Coordinator coordinator = this.getCoordinator();
        // Toggle states and field texts are read as they are now, so unsaved edits are included.
        boolean biometricAuthEnabled = ((ToggleView) this.findCachedView(ViewIds.toggle_biometric_authentication)).getToggledOn();
        EditText editCurrentPin = (EditText) this.findCachedView(ViewIds.edit_current_pin);
        Intrinsics.checkExpressionValueIsNotNull(editCurrentPin, "edit_current_pin");
        String currentPin = editCurrentPin.getText().toString();
        boolean pinAutoSubmitEnabled = ((ToggleView) this.findCachedView(ViewIds.toggle_pin_auto_submit)).getToggledOn();
        EditText editNewPin = (EditText) this.findCachedView(ViewIds.edit_new_pin);
        Intrinsics.checkExpressionValueIsNotNull(editNewPin, "edit_new_pin");
        String editNewPinText = editNewPin.getText().toString();
        EditText editNewPinConfirm = (EditText) this.findCachedView(ViewIds.edit_new_pin_confirm);
        Intrinsics.checkExpressionValueIsNotNull(editNewPinConfirm, "edit_new_pin_confirm");
        String editNewPinConfirmText = editNewPinConfirm.getText().toString();
        EditText editNewPinHint = (EditText) this.findCachedView(ViewIds.edit_new_pin_hint);
        Intrinsics.checkExpressionValueIsNotNull(editNewPinHint, "edit_new_pin_hint");
        String newPinHint = editNewPinHint.getText().toString();
        EditText editPinTries = (EditText) this.findCachedView(ViewIds.edit_pin_tries);
        Intrinsics.checkExpressionValueIsNotNull(editPinTries, "edit_pin_tries");
        String pinTries = editPinTries.getText().toString();
        EditText editCurrentPuk = (EditText) this.findCachedView(ViewIds.edit_current_puk);
        Intrinsics.checkExpressionValueIsNotNull(editCurrentPuk, "edit_current_puk");
        String editCurrentPukText = editCurrentPuk.getText().toString();
        boolean pukAutoSubmitEnabled = ((ToggleView) this.findCachedView(ViewIds.toggle_puk_auto_submit)).getToggledOn();
        EditText editNewPuk = (EditText) this.findCachedView(ViewIds.edit_new_puk);
        Intrinsics.checkExpressionValueIsNotNull(editNewPuk, "edit_new_puk");
        String editNewPukText = editNewPuk.getText().toString();
        EditText editNewPukConfirm = (EditText) this.findCachedView(ViewIds.edit_new_puk_confirm);
        Intrinsics.checkExpressionValueIsNotNull(editNewPukConfirm, "edit_new_puk_confirm");
        String editNewPukConfirmText = editNewPukConfirm.getText().toString();
        EditText editNewPukHint = (EditText) this.findCachedView(ViewIds.edit_new_puk_hint);
        Intrinsics.checkExpressionValueIsNotNull(editNewPukHint, "edit_new_puk_hint");
        String newPukHint = editNewPukHint.getText().toString();
        EditText editPukTries = (EditText) this.findCachedView(ViewIds.edit_puk_tries);
        Intrinsics.checkExpressionValueIsNotNull(editPukTries, "edit_puk_tries");
        // Arguments are positional, so their order must match SettingsDataOut's constructor:
        // biometric flag, then the PIN group, then the PUK group. The last one is the PUK tries
        // text read inline.
        SettingsDataOut settings = new SettingsDataOut(
                biometricAuthEnabled,
                currentPin, pinAutoSubmitEnabled,
                editNewPinText,
                editNewPinConfirmText,
                newPinHint,
                pinTries,
                editCurrentPukText,
                pukAutoSubmitEnabled,
                editNewPukText,
                editNewPukConfirmText,
                newPukHint,
                editPukTries.getText().toString());

        // The collected values leave the fragment only through this event, wrapped in a
        // Destination.Settings.
        coordinator.handleEvent(new Destination.Settings(settings));
    }

    // Fills the form from settingsData; a field with an error message expands its PIN or PUK section.
    public final void populateFields() {
        // The biometric toggle is made available, and its state set from settingsData, only when
        // the device is secure. Otherwise it is marked unavailable and keeps whatever on state it had.
        if (this.getCoordinator().isSecureDeviceAvailable()) {
            ((ToggleView) this.findCachedView(ViewIds.toggle_biometric_authentication)).setEnabledState(true);
            ToggleView biometricToggle = (ToggleView) this.findCachedView(ViewIds.toggle_biometric_authentication);
            SettingsDataIn biometricData = settingsData;
            if (biometricData != null) {
                biometricToggle.setToggledOn(biometricData.getBiometricAuthenticationEnabled());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("settingsData");
                throw null;
            }
        } else {
            ((ToggleView) this.findCachedView(ViewIds.toggle_biometric_authentication)).setEnabledState(false);
        }

        // Each field below is refilled by clearing its text and appending the incoming value,
        // which replaces the old content instead of adding to it.
        EditText editCurrentPin = (EditText) this.findCachedView(ViewIds.edit_current_pin);
        Intrinsics.checkExpressionValueIsNotNull(editCurrentPin, "edit_current_pin");
        editCurrentPin.getText().clear();

        // Checked here as well, because the secure-device branch above does not run on every
        // device.
        SettingsDataIn data = settingsData;
        if (data == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settingsData");
            throw null;
        }
        editCurrentPin.getText().append(data.getEditCurrentPin());
        // An empty message removes any earlier error on the field. A non-empty message is shown on
        // the field and also opens the PIN section, so the error is visible.
        if (data.getEditCurrentPinError().length() == 0) {
            editCurrentPin.setError(null);
        } else {
            editCurrentPin.setError(data.getEditCurrentPinError());
            // Passing true, which is expand's default, animates the opening.
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_pin_settings)).expand(true);
        }

        ToggleView pinAutoSubmitToggle = (ToggleView) this.findCachedView(ViewIds.toggle_pin_auto_submit);
        // The PIN auto-submit toggle has no error message, so it never opens the section.
        pinAutoSubmitToggle.setToggledOn(data.getPinAutoSubmitEnabled());

        EditText editNewPin = (EditText) this.findCachedView(ViewIds.edit_new_pin);
        Intrinsics.checkExpressionValueIsNotNull(editNewPin, "edit_new_pin");
        editNewPin.getText().clear();
        editNewPin.getText().append(data.getEditNewPin());
        // Same error rule as the current-PIN field. Several fields with errors each call expand on
        // the same section.
        if (data.getEditNewPinError().length() == 0) {
            editNewPin.setError(null);
        } else {
            editNewPin.setError(data.getEditNewPinError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_pin_settings)).expand(true);
        }

        EditText editNewPinConfirm = (EditText) this.findCachedView(ViewIds.edit_new_pin_confirm);
        Intrinsics.checkExpressionValueIsNotNull(editNewPinConfirm, "edit_new_pin_confirm");
        editNewPinConfirm.getText().clear();
        editNewPinConfirm.getText().append(data.getEditNewPinConfirmed());
        // The confirm field is filled from getEditNewPinConfirmed, with its own error string.
        if (data.getEditNewPinConfirmedError().length() == 0) {
            editNewPinConfirm.setError(null);
        } else {
            editNewPinConfirm.setError(data.getEditNewPinConfirmedError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_pin_settings)).expand(true);
        }

        EditText editNewPinHint = (EditText) this.findCachedView(ViewIds.edit_new_pin_hint);
        Intrinsics.checkExpressionValueIsNotNull(editNewPinHint, "edit_new_pin_hint");
        editNewPinHint.getText().clear();
        editNewPinHint.getText().append(data.getEditNewPinHint());
        ((EditText) this.findCachedView(ViewIds.edit_new_pin_hint)).setSelection(0);
        if (data.getEditNewPinHintError().length() == 0) {
            editNewPinHint.setError(null);
        } else {
            editNewPinHint.setError(data.getEditNewPinHintError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_pin_settings)).expand(true);
        }

        EditText editPinTries = (EditText) this.findCachedView(ViewIds.edit_pin_tries);
        Intrinsics.checkExpressionValueIsNotNull(editPinTries, "edit_pin_tries");
        editPinTries.getText().clear();
        // The tries limit is appended as text, just like the other fields.
        editPinTries.getText().append(data.getEditPinTriesLimit());
        if (data.getEditPinTriesLimitError().length() == 0) {
            editPinTries.setError(null);
        } else {
            editPinTries.setError(data.getEditPinTriesLimitError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_pin_settings)).expand(true);
        }

        // PUK fields follow the same pattern as the PIN fields but open the PUK section instead.
        EditText editCurrentPuk = (EditText) this.findCachedView(ViewIds.edit_current_puk);
        Intrinsics.checkExpressionValueIsNotNull(editCurrentPuk, "edit_current_puk");
        editCurrentPuk.getText().clear();
        editCurrentPuk.getText().append(data.getEditCurrentPuk());
        if (data.getEditCurrentPukError().length() == 0) {
            editCurrentPuk.setError(null);
        } else {
            editCurrentPuk.setError(data.getEditCurrentPukError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_puk_settings)).expand(true);
        }

        ToggleView pukAutoSubmitToggle = (ToggleView) this.findCachedView(ViewIds.toggle_puk_auto_submit);
        // Like the PIN toggle, it has no error and does not expand anything.
        pukAutoSubmitToggle.setToggledOn(data.getPukAutoSubmitEnabled());

        EditText editNewPuk = (EditText) this.findCachedView(ViewIds.edit_new_puk);
        Intrinsics.checkExpressionValueIsNotNull(editNewPuk, "edit_new_puk");
        editNewPuk.getText().clear();
        editNewPuk.getText().append(data.getEditNewPuk());
        if (data.getEditNewPukError().length() == 0) {
            editNewPuk.setError(null);
        } else {
            editNewPuk.setError(data.getEditNewPukError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_puk_settings)).expand(true);
        }

        EditText editNewPukConfirm = (EditText) this.findCachedView(ViewIds.edit_new_puk_confirm);
        Intrinsics.checkExpressionValueIsNotNull(editNewPukConfirm, "edit_new_puk_confirm");
        editNewPukConfirm.getText().clear();
        editNewPukConfirm.getText().append(data.getEditNewPukConfirmed());
        if (data.getEditNewPukConfirmedError().length() == 0) {
            editNewPukConfirm.setError(null);
        } else {
            editNewPukConfirm.setError(data.getEditNewPukConfirmedError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_puk_settings)).expand(true);
        }

        EditText editNewPukHint = (EditText) this.findCachedView(ViewIds.edit_new_puk_hint);
        Intrinsics.checkExpressionValueIsNotNull(editNewPukHint, "edit_new_puk_hint");
        editNewPukHint.getText().clear();
        editNewPukHint.getText().append(data.getEditNewPukHint());
        ((EditText) this.findCachedView(ViewIds.edit_new_puk_hint)).setSelection(0);
        if (data.getEditNewPukHintError().length() == 0) {
            editNewPukHint.setError(null);
        } else {
            editNewPukHint.setError(data.getEditNewPukHintError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_puk_settings)).expand(true);
        }

        EditText editPukTries = (EditText) this.findCachedView(ViewIds.edit_puk_tries);
        Intrinsics.checkExpressionValueIsNotNull(editPukTries, "edit_puk_tries");
        editPukTries.getText().clear();
        editPukTries.getText().append(data.getEditPukTriesLimit());
        // Last field; after it, each field holds the incoming text and its error state.
        if (data.getEditPukTriesLimitError().length() == 0) {
            editPukTries.setError(null);
        } else {
            editPukTries.setError(data.getEditPukTriesLimitError());
            ((ExpandableView) this.findCachedView(ViewIds.expandableView_puk_settings)).expand(true);
        }
    }
}
