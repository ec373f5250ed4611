/*
 * Warning screen that shows the text of a WarningDataIn and offers one button, which emits
 * Destination.Reset. The coordinator must be injected through visit() before onViewCreated. The
 * registered listener's onResult is the only code that fills warningData, and onViewCreated reads
 * that field right after registering the listener, so a result must have arrived by then or view
 * creation throws. Views come from a per-id cache that onDestroyView empties.
 */
package org.bradara.securememos.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.bradara.securememos.R;
import org.bradara.securememos.ViewIds;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.ModelVisitor;

public final class WarningFragment extends Fragment implements ModelVisitor {

    /**
     * Map from boxed view id to View, created lazily by findCachedView and cleared in
     * onDestroyView, so a recreated view is looked up again.
     */
    private HashMap viewCache;
    public Coordinator coordinator;
    /**
     * Stays null until the listener's onResult runs; only onViewCreated reads it.
     */
    private WarningDataIn warningData;

    /**
     * Looks up a view by id and memoizes it. When getView() yields null, nothing is stored and null is
     * returned.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every memoized view after super.onDestroyView() has run.
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Passes false for attachToRoot because the Fragment framework adds the returned view to
        // the container itself.
        return layoutInflater.inflate(R.layout.fragment_warning, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        getCoordinator().setListener(new Coordinator.StateListener() {
            @Override
            public void onNext() {
            }

            @Override
            public void onResult(Serializable data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // Casts without a type check, so a result of any other Serializable type throws
                // ClassCastException here.
                WarningFragment.this.warningData = (WarningDataIn) data;
            }

            @Override
            public void onCancel() {
            }
        });

        ((ImageButton) findCachedView(ViewIds.imageButton_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The submit button does not look at warningData; every click emits a Reset
                // destination.
                WarningFragment.this.getCoordinator().handleEvent(new Destination.Reset());
            }
        });
        TextView textView = (TextView) findCachedView(ViewIds.textView_warning);
        Intrinsics.checkExpressionValueIsNotNull(textView, "textView_warning");
        WarningDataIn warningDataIn = this.warningData;
        // Unless onResult has stored a WarningDataIn by this point, the else branch throws
        // UninitializedPropertyAccessException naming warningData.
        if (warningDataIn != null) {
            textView.setText(warningDataIn.getWarning());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("warningData");
            throw null;
        }
    }

    public Coordinator getCoordinator() {
        Coordinator coordinator = this.coordinator;
        if (coordinator != null) {
            return coordinator;
        }
        Intrinsics.throwUninitializedPropertyAccessException("coordinator");
        // Never reached, because the call above always throws; it only gives the method an ending
        // the Java language accepts without a return value.
        throw null;
    }

    @Override
    public void visit(Coordinator coordinator) {
        Intrinsics.checkParameterIsNotNull(coordinator, "<set-?>");
        this.coordinator = coordinator;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Asks the host to route options-menu callbacks to this fragment.
        setHasOptionsMenu(true);
    }
}
