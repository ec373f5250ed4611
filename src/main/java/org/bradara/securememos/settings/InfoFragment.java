/*
 * Shows application and device details plus an HTML agreement text. The detail fields are filled
 * only when the coordinator delivers an InfoDataIn through its state listener's onResult. A
 * Coordinator must be injected through visit before onViewCreated, which registers that listener,
 * renders the agreement and wires the back button. View lookups go through a per-view map that
 * onDestroyView empties. Back navigation, from the button or a cancel, hides the keyboard and
 * sends Destination.Legal.
 */
package org.bradara.securememos.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.bradara.securememos.R;
import org.bradara.securememos.ViewIds;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.ModelVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InfoFragment extends Fragment implements ModelVisitor {

    private HashMap viewCache;
    public Coordinator coordinator;

    /**
     * Stays null until onResult stores the coordinator's payload. populateInfo reads it without a
     * check, so it must run only after that assignment.
     */
    private InfoDataIn infoData;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed layout so a re-created view is looked up afresh.
        clearViewCache();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getCoordinator().setListener(new Coordinator.StateListener() {
            @Override
            public void onNext() {

            }

            @Override
            public void onResult(@NotNull Serializable data) {
                // The payload must be an InfoDataIn; any other Serializable makes this cast throw
                // ClassCastException.
                InfoFragment.this.infoData = (InfoDataIn) data;
                populateInfo();
            }

            @Override
            public void onCancel() {
                goBack();
            }
        });

        // Html.fromHtml(String, int) needs API 24 (N), so earlier releases use the one-argument
        // form. Both render the same agreement resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)this.getCachedView(ViewIds.agreement_text)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_agreement), Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView)this.getCachedView(ViewIds.agreement_text)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_agreement)));
        }

        ((ImageButton)this.getCachedView(ViewIds.button_left)).setOnClickListener(view1 -> goBack());
    }

    @Override
    public void visit(@NotNull Coordinator coordinator) {
        this.coordinator = coordinator;
    }

    // Looks up a view of this fragment's layout and caches it by id.
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A miss, or a cached null from an id not found in the layout, triggers a new
        // findViewById.
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                view = null;
            } else {
                view = root.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;

    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public Coordinator getCoordinator() {
        if (this.coordinator == null) {
            // Throws UninitializedPropertyAccessException when visit has not run, so the return is
            // reached only with a coordinator set.
            Intrinsics.throwUninitializedPropertyAccessException("coordinator");
        }
        return this.coordinator;
    }

    public final void goBack() {
        FragmentActivity activity = this.getActivity();
        // Skips hiding the keyboard when the fragment has no activity, but still sends the
        // navigation event.
        if (activity != null) {
            this.getCoordinator().hideKeyboard(activity);
        }

        this.getCoordinator().handleEvent(new Destination.Legal());
    }

    /**
     * Copies each of the six InfoDataIn getters into its matching view. A view id missing from
     * fragment_info yields null here, and its setText call then throws.
     */
    public final void populateInfo() {
        ((TextView)this.getCachedView(ViewIds.textView_installInfo)).setText(infoData.getInstallInfo());
        ((TextView)this.getCachedView(ViewIds.textView_application)).setText(infoData.getApplication());
        ((TextView)this.getCachedView(ViewIds.textView_phone_name)).setText(infoData.getPhoneName());
        ((TextView)this.getCachedView(ViewIds.textView_phone_api)).setText(infoData.getPhoneApi());
        ((TextView)this.getCachedView(ViewIds.textView_phone_resolution)).setText(infoData.getPhoneResolution());
        ((TextView)this.getCachedView(ViewIds.textView_phone_dpi)).setText(infoData.getPhoneDpi());
    }
}
