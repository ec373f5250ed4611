/*
 * Shows and edits one memo: a title, its content, a choice among four security types, PIN fields
 * and two toggles. Once the view exists, onViewCreated registers a listener on the Coordinator.
 * When the Coordinator delivers memo data through onResult, populateForm fills the form and wires
 * the selector buttons, the menu and the focus handlers. Changing the security type takes two
 * steps: a selector button records a pending type and asks for a confirmation dialog, and only a
 * positive answer commits it and reshapes the PIN fields. saveMemo reads every field plus the
 * committed type and hands an EditMemoDataOut to the Coordinator. Views are reached through
 * findView, which caches them by id.
 */
package org.bradara.securememos.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.bradara.securememos.R;
import org.bradara.securememos.ViewIds;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.ModelVisitor;
import org.bradara.securememos.model.ExpandableView;
import org.bradara.securememos.model.ToggleView;

/**
 * Edit screen for one memo. The Coordinator must be supplied through visit() before the view is
 * created, and memo data must arrive through onResult before saveMemo runs, since both are
 * dereferenced without null checks.
 */
public final class EditMemoFragment extends Fragment implements ModelVisitor {
    /**
     * Maps Integer view ids to the Views found for them. findView creates it lazily, and
     * onDestroyView empties it so views from a destroyed hierarchy are not handed out again.
     */
    private HashMap viewCache;
    public static final Companion Companion = new Companion(null);
    /**
     * The last data delivered through onResult. populateForm reads it to fill the form, saveMemo
     * reads the memo's id, date, size and algorithm from it, and the confirm listener reads the
     * auto-submit flag from it.
     */
    private EditMemoDataIn editMemoData;
    /**
     * The committed security type: "none", "internal", "pin" or "internalAndPin" are the values
     * this class acts on. populateForm sets it from the memo's key derivation, and a positive
     * confirm answer sets it from the pending type. saveMemo sends it unchanged.
     */
    private String securityType;
    /**
     * The type chosen by a selector button while its confirm dialog is open. A negative answer
     * resets it to empty, and a positive one copies it into securityType.
     */
    private String pendingSecurityType;
    public Coordinator coordinator;

    public final String getSecurityType() {
        return this.securityType;
    }

    public final void setSecurityType(String str) {
        this.securityType = str;
    }

    public final void setEditMemoData(EditMemoDataIn editMemoDataIn) {
        this.editMemoData = editMemoDataIn;
    }

    public final EditMemoDataIn getEditMemoData() {
        return this.editMemoData;
    }

    public final void setPendingSecurityType(String str) {
        this.pendingSecurityType = str;
    }

    public final String getPendingSecurityType() {
        return this.pendingSecurityType;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the cache is cleared, views from the old hierarchy are gone, and findView looks
        // each one up again after a new view is created.
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_editmemo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // onNext and onCancel both save, so leaving the screen either way submits the current
        // form. onResult casts the payload to EditMemoDataIn, so any other type throws, and it
        // repopulates the whole form each time data arrives.
        getCoordinator().setListener(new Coordinator.StateListener() {
            @Override
            public void onNext() {
                saveMemo();
            }

            @Override
            public void onResult(Serializable data) {
                setEditMemoData((EditMemoDataIn) data);
                populateForm();
            }

            @Override
            public void onCancel() {
                saveMemo();
            }
        });
        ((ImageButton) findView(ViewIds.button_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button saves the same way as the Coordinator's next and cancel events.
                saveMemo();
            }
        });
    }

    public EditMemoFragment() {
        // Both types start empty, which matches none of the known security types, until
        // populateForm reads the memo's key derivation.
        this.securityType = "";
        this.pendingSecurityType = "";
    }

    @Override
    public void visit(Coordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Opts this fragment into options-menu callbacks from its host activity.
        setHasOptionsMenu(true);
    }

    /**
     * Returns the cached view for id, or looks it up in the current view and caches it. It returns
     * null when the fragment has no view, and every caller casts and dereferences the result, so
     * calls must happen while the view exists. A null from findViewById is stored but reads back
     * as a miss, so that lookup is retried on the next call.
     */
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View result = (View) this.viewCache.get(Integer.valueOf(id));
        if (result == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            result = view.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), result);
        }
        return result;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public Coordinator getCoordinator() {
        return this.coordinator;
    }

    /**
     * Hides the keyboard when attached to an activity, then snapshots the form. The PIN texts are
     * sent as typed, so after a switch to "none" or "internal" they are empty, because the confirm
     * listener cleared them.
     */
    public final void saveMemo() {
        FragmentActivity it = getActivity();
        if (it != null) {
            getCoordinator().hideKeyboard(it);
        }
        Coordinator coordinator = getCoordinator();
        String memoId = this.editMemoData.getMemoId();
        String title = ((EditText) findView(ViewIds.edit_title)).getText().toString();
        String created = this.editMemoData.getMemoDate();
        String modified = this.editMemoData.getMemoSize();
        String cipher = this.editMemoData.getMemoAlgorithm();
        // The committed type is sent, not the pending one, so an unanswered dialog does not change
        // what is saved.
        String confirmedSecurityType = this.securityType;
        String pin = ((EditText) findView(ViewIds.edit_pin)).getText().toString();
        String pinConfirm = ((EditText) findView(ViewIds.edit_pin_confirm)).getText().toString();
        String pinHint = ((EditText) findView(ViewIds.edit_pin_hint)).getText().toString();
        boolean backupEnabled = ((ToggleView) findView(ViewIds.toggle_backups)).getToggledOn();
        boolean pinAutoSubmitEnabled = ((ToggleView) findView(ViewIds.toggle_pin_auto_submit)).getToggledOn();
        String content = ((EditText) findView(ViewIds.edit_content)).getText().toString();
        // The Destination.EditMemo event is the only way data leaves this screen. What the
        // Coordinator does with it, such as validation, is decided there.
        coordinator.handleEvent(new Destination.EditMemo(new EditMemoDataOut(memoId, title, created, modified, cipher, confirmedSecurityType, pin, pinConfirm, pinHint, backupEnabled, pinAutoSubmitEnabled, content)));
    }

    /**
     * Must run after editMemoData is set. It reinstalls every listener on each call, and
     * setOnClickListener replaces any earlier one, so repeated results do not stack handlers. It
     * then loads the title, content, memo id label, security selection and PIN fields.
     */
    public final void populateForm() {
        // Applies the pending security type once the user confirms the change
        final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A negative answer discards the pending choice and leaves securityType and the
                // buttons unchanged. Any other non-positive button value returns without touching
                // even the pending type.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    setPendingSecurityType("");
                    return;
                }
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // Commits the pending type. Alpha 255 highlights the chosen button and 70 dims the
                // others. For example, pending "pin" gives button g 255 and buttons r, a and b 70,
                // then breaks to the code after the switch, which enables the PIN fields and
                // restores auto-submit from the memo data.
                setSecurityType(getPendingSecurityType());
                String selected = getSecurityType();
                switch (selected) {
                    case "internalAndPin":
                        ((ImageButton) findView(ViewIds.button_sel_r)).setImageAlpha(70);
                        ((ImageButton) findView(ViewIds.button_sel_a)).setImageAlpha(70);
                        ((ImageButton) findView(ViewIds.button_sel_g)).setImageAlpha(70);
                        ((ImageButton) findView(ViewIds.button_sel_b)).setImageAlpha(255);
                        break;
                    case "pin":
                        ((ImageButton) findView(ViewIds.button_sel_r)).setImageAlpha(70);
                        ((ImageButton) findView(ViewIds.button_sel_a)).setImageAlpha(70);
                        ((ImageButton) findView(ViewIds.button_sel_g)).setImageAlpha(255);
                        ((ImageButton) findView(ViewIds.button_sel_b)).setImageAlpha(70);
                        break;
                    case "none":
                    case "internal":
                        // "none" highlights r and "internal" highlights a. Both clear the PIN
                        // texts and errors, switch auto-submit off and disable it, and disable the
                        // PIN fields. They return early so the enabling code after the switch does
                        // not run.
                        if ("none".equals(selected)) {
                            ((ImageButton) findView(ViewIds.button_sel_r)).setImageAlpha(255);
                            ((ImageButton) findView(ViewIds.button_sel_a)).setImageAlpha(70);
                        } else {
                            ((ImageButton) findView(ViewIds.button_sel_r)).setImageAlpha(70);
                            ((ImageButton) findView(ViewIds.button_sel_a)).setImageAlpha(255);
                        }
                        ((ImageButton) findView(ViewIds.button_sel_g)).setImageAlpha(70);
                        ((ImageButton) findView(ViewIds.button_sel_b)).setImageAlpha(70);
                        ((EditText) findView(ViewIds.edit_pin)).setError(null);
                        ((EditText) findView(ViewIds.edit_pin_confirm)).setError(null);
                        ((EditText) findView(ViewIds.edit_pin_hint)).setError(null);
                        ((ToggleView) findView(ViewIds.toggle_pin_auto_submit)).setToggledOn(false);
                        ((ToggleView) findView(ViewIds.toggle_pin_auto_submit)).setEnabledState(false);
                        ((EditText) findView(ViewIds.edit_pin)).getText().clear();
                        ((EditText) findView(ViewIds.edit_pin_confirm)).getText().clear();
                        ((EditText) findView(ViewIds.edit_pin)).setEnabled(false);
                        ((EditText) findView(ViewIds.edit_pin_confirm)).setEnabled(false);
                        ((EditText) findView(ViewIds.edit_pin_hint)).getText().clear();
                        ((EditText) findView(ViewIds.edit_pin_hint)).setEnabled(false);
                        return;
                    default:
                        // For an unrecognised type, securityType has already been overwritten but
                        // the buttons and fields stay as they were.
                        return;
                }
                ((ToggleView) findView(ViewIds.toggle_pin_auto_submit)).setEnabledState(true);
                ((ToggleView) findView(ViewIds.toggle_pin_auto_submit)).setToggledOn(getEditMemoData().isPinAutoSubmitEnabled());
                ((EditText) findView(ViewIds.edit_pin)).setEnabled(true);
                ((EditText) findView(ViewIds.edit_pin_confirm)).setEnabled(true);
                ((EditText) findView(ViewIds.edit_pin_hint)).setEnabled(true);
            }
        };
        ((ImageButton) findView(ViewIds.button_sel_r)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button r selects "none". If that is already current, no dialog appears. The
                // dialog title is empty and the question text comes from resources. The other
                // three selector buttons follow the same pattern with their own type and question.
                if (!"none".equals(getSecurityType())) {
                    setPendingSecurityType("none");
                    Coordinator coordinator = getCoordinator();
                    String question = getCoordinator().getResources().getString(R.string.question_change_to_sec_R);
                    coordinator.showConfirmDialog("", question, confirmListener);
                }
            }
        });
        ((ImageButton) findView(ViewIds.button_sel_a)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button a selects "internal".
                if (!"internal".equals(getSecurityType())) {
                    setPendingSecurityType("internal");
                    Coordinator coordinator = getCoordinator();
                    String question = getCoordinator().getResources().getString(R.string.question_change_to_sec_A);
                    coordinator.showConfirmDialog("", question, confirmListener);
                }
            }
        });
        ((ImageButton) findView(ViewIds.button_sel_g)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button g selects "pin".
                if (!"pin".equals(getSecurityType())) {
                    setPendingSecurityType("pin");
                    Coordinator coordinator = getCoordinator();
                    String question = getCoordinator().getResources().getString(R.string.question_change_to_sec_G);
                    coordinator.showConfirmDialog("", question, confirmListener);
                }
            }
        });
        ((ImageButton) findView(ViewIds.button_sel_b)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button b selects "internalAndPin".
                if (!"internalAndPin".equals(getSecurityType())) {
                    setPendingSecurityType("internalAndPin");
                    Coordinator coordinator = getCoordinator();
                    String question = getCoordinator().getResources().getString(R.string.question_change_to_sec_B);
                    coordinator.showConfirmDialog("", question, confirmListener);
                }
            }
        });
        ToggleView toggleView = (ToggleView) findView(ViewIds.toggle_backups);
        // The backup toggle is loaded for every security type, while auto-submit is set per type
        // below.
        toggleView.setToggledOn(this.editMemoData.isBackupEnabled());
        ((ImageButton) findView(ViewIds.button_menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the expandable menu. Opening hides the keyboard, takes focus off the
                // title and content, and gives focus to the menu. Closing only hides the keyboard.
                if (!((ExpandableView) findView(ViewIds.expandable_menu)).getViewExpanded()) {
                    FragmentActivity it = getActivity();
                    if (it != null) {
                        getCoordinator().hideKeyboard(it);
                    }
                    ((EditText) findView(ViewIds.edit_title)).clearFocus();
                    ((EditText) findView(ViewIds.edit_content)).clearFocus();
                    // Passing true, which is expand's default, animates the opening.
                    ((ExpandableView) findView(ViewIds.expandable_menu)).expand(true);
                    ((ExpandableView) findView(ViewIds.expandable_menu)).requestFocus();
                } else {
                    FragmentActivity it = getActivity();
                    if (it != null) {
                        getCoordinator().hideKeyboard(it);
                    }
                    ((ExpandableView) findView(ViewIds.expandable_menu)).collapse(true);
                }
            }
        });
        ((EditText) findView(ViewIds.edit_title)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the title collapses the menu so it does not cover the field being typed
                // in.
                if (hasFocus) {
                    ((ExpandableView) findView(ViewIds.expandable_menu)).collapse(true);
                }
            }
        });
        ((EditText) findView(ViewIds.edit_content)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the content collapses the menu, just as focusing the title does.
                if (hasFocus) {
                    ((ExpandableView) findView(ViewIds.expandable_menu)).collapse(true);
                }
            }
        });
        Context context = getContext();
        // getContext() is null when the fragment is detached, and then the scrolling setup is
        // skipped. Otherwise at most 128 lines show and the rest of the content scrolls inside the
        // field.
        if (context != null) {
            ((EditText) findView(ViewIds.edit_content)).setScroller(new Scroller(context));
            ((EditText) findView(ViewIds.edit_content)).setMaxLines(128);
            ((EditText) findView(ViewIds.edit_content)).setVerticalFadingEdgeEnabled(true);
            ((EditText) findView(ViewIds.edit_content)).setMovementMethod(new ScrollingMovementMethod());
        }
        ((EditText) findView(ViewIds.edit_title)).getText().clear();
        ((EditText) findView(ViewIds.edit_title)).getText().append(this.editMemoData.getMemoTitle());
        ((EditText) findView(ViewIds.edit_content)).getText().clear();
        ((EditText) findView(ViewIds.edit_content)).getText().append(this.editMemoData.getMemoContent());
        // The memo's key derivation replaces any earlier selection. All four buttons are dimmed
        // first, and then only the matching one is raised to 255.
        String keyDerivationVal = this.editMemoData.getMemoKeyDerivation();
        this.securityType = keyDerivationVal;
        ((ImageButton) findView(ViewIds.button_sel_r)).setImageAlpha(70);
        ((ImageButton) findView(ViewIds.button_sel_a)).setImageAlpha(70);
        ((ImageButton) findView(ViewIds.button_sel_g)).setImageAlpha(70);
        ((ImageButton) findView(ViewIds.button_sel_b)).setImageAlpha(70);
        TextView memoIdView = (TextView) findView(ViewIds.memo_id);
        // label_memo_id is used as a format string with one argument, the memo id.
        String format = String.format(getCoordinator().getResources().getString(R.string.label_memo_id), Arrays.copyOf(new Object[]{getEditMemoData().getMemoId()}, 1));
        memoIdView.setText(format);
        // Pin types enable the PIN inputs and set auto-submit from the data. "none" and "internal"
        // disable them, but unlike the confirm listener they do not clear the text. Any other
        // value leaves all buttons dimmed and the fields' enabled state unchanged.
        switch (keyDerivationVal) {
            case "internalAndPin":
            case "pin":
                if ("pin".equals(keyDerivationVal)) {
                    ((ImageButton) findView(ViewIds.button_sel_g)).setImageAlpha(255);
                } else {
                    ((ImageButton) findView(ViewIds.button_sel_b)).setImageAlpha(255);
                }
                ((EditText) findView(ViewIds.edit_pin)).setEnabled(true);
                ((EditText) findView(ViewIds.edit_pin_confirm)).setEnabled(true);
                ((EditText) findView(ViewIds.edit_pin_hint)).setEnabled(true);
                ((ToggleView) findView(ViewIds.toggle_pin_auto_submit)).setEnabledState(true);
                ((ToggleView) findView(ViewIds.toggle_pin_auto_submit)).setToggledOn(this.editMemoData.isPinAutoSubmitEnabled());
                break;
            case "none":
            case "internal":
                if ("none".equals(keyDerivationVal)) {
                    ((ImageButton) findView(ViewIds.button_sel_r)).setImageAlpha(255);
                } else {
                    ((ImageButton) findView(ViewIds.button_sel_a)).setImageAlpha(255);
                }
                ((EditText) findView(ViewIds.edit_pin)).setEnabled(false);
                ((EditText) findView(ViewIds.edit_pin_confirm)).setEnabled(false);
                ((EditText) findView(ViewIds.edit_pin_hint)).setEnabled(false);
                ((ToggleView) findView(ViewIds.toggle_pin_auto_submit)).setEnabledState(false);
                break;
            default:
                break;
        }
        // PIN texts and errors load only for PIN types. Each non-empty error message is shown on
        // its field and expands the menu so the error is visible. For example, a PIN error with an
        // empty confirm error marks the PIN field, clears the confirm field's error and opens the
        // menu. The error getters must not return null, since length() is called on them.
        if ("pin".equals(keyDerivationVal) || "internalAndPin".equals(keyDerivationVal)) {
            ((EditText) findView(ViewIds.edit_pin)).getText().clear();
            ((EditText) findView(ViewIds.edit_pin)).getText().append(this.editMemoData.getMemoPin());
            if (this.editMemoData.getMemoPinError().length() == 0) {
                ((EditText) findView(ViewIds.edit_pin)).setError(null);
            } else {
                ((EditText) findView(ViewIds.edit_pin)).setError(this.editMemoData.getMemoPinError());
                ((ExpandableView) findView(ViewIds.expandable_menu)).expand(true);
            }
            ((EditText) findView(ViewIds.edit_pin_confirm)).getText().clear();
            ((EditText) findView(ViewIds.edit_pin_confirm)).getText().append(this.editMemoData.getMemoPinConfirmed());
            // The confirm field follows the same rule: an empty message clears its error, and any
            // other message marks the field and expands the menu.
            if (this.editMemoData.getMemoPinConfirmedError().length() == 0) {
                ((EditText) findView(ViewIds.edit_pin_confirm)).setError(null);
            } else {
                ((EditText) findView(ViewIds.edit_pin_confirm)).setError(this.editMemoData.getMemoPinConfirmedError());
                ((ExpandableView) findView(ViewIds.expandable_menu)).expand(true);
            }
            ((EditText) findView(ViewIds.edit_pin_hint)).getText().clear();
            ((EditText) findView(ViewIds.edit_pin_hint)).getText().append(this.editMemoData.getMemoPinHint());
            // The hint field follows the same rule as the two PIN fields above.
            if (this.editMemoData.getMemoPinHintError().length() == 0) {
                ((EditText) findView(ViewIds.edit_pin_hint)).setError(null);
            } else {
                ((EditText) findView(ViewIds.edit_pin_hint)).setError(this.editMemoData.getMemoPinHintError());
                ((ExpandableView) findView(ViewIds.expandable_menu)).expand(true);
            }
        }
    }
}
