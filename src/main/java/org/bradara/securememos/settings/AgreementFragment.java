/*
 * Agreement screen driven by a navigation Coordinator, which must be injected through visit()
 * before onViewCreated runs; every handler reaches it through getCoordinator(), which throws while
 * the field is unset. On view creation it registers a StateListener whose cancel path emits
 * Destination.Back and renders the text_agreement string as HTML. It wires accept to emit
 * Destination.Agreement with an AgreementDataOut carrying the app's "appId" parameter, and reject
 * to emit Destination.Back. Child views come from a per-id cache that onDestroyView empties.
 */
package org.bradara.securememos.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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

/**
 * Shows the agreement text as HTML, with accept and reject buttons. Back presses are handed to the
 * coordinator as the Back destination.
 */
public final class AgreementFragment extends Fragment implements ModelVisitor {

    /**
     * Public, so it can also be assigned directly; visit() sets it and getCoordinator() guards
     * every read.
     */
    public Coordinator coordinator;

    /**
     * Map from boxed view id to View, created on the first lookup and emptied when the view is
     * destroyed, so a recreated view hierarchy is looked up afresh.
     */
    private HashMap viewCache;

    /**
     * Looks up a view by id and memoizes it. When getView() yields null, nothing is stored and null is
     * returned. A stored null is looked up again on the next call.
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

    /**
     * Does nothing when no lookup has created the map yet.
     */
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
        return layoutInflater.inflate(R.layout.fragment_agreement, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Spanned spanned;
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // Only onCancel acts; onNext ignores its call, and onResult does nothing beyond rejecting
        // null data.
        getCoordinator().setListener(new Coordinator.StateListener() {
            @Override
            public void onNext() {
            }

            @Override
            public void onResult(Serializable data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
            }

            @Override
            public void onCancel() {
                AgreementFragment.this.getCoordinator().handleEvent(new Destination.Back());
            }
        });
        TextView textView;
        // The two-argument Html.fromHtml exists only from API level 24 (Build.VERSION_CODES.N), so
        // older devices fall back to the one-argument form. Compact mode separates block elements
        // with single line breaks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView = (TextView) findCachedView(ViewIds.agreement_text);
            // Throws, naming agreement_text, if the lookup returned null.
            Intrinsics.checkExpressionValueIsNotNull(textView, "agreement_text");
            spanned = Html.fromHtml(getCoordinator().getResources().getString(R.string.text_agreement), Html.FROM_HTML_MODE_COMPACT);
        } else {
            textView = (TextView) findCachedView(ViewIds.agreement_text);
            Intrinsics.checkExpressionValueIsNotNull(textView, "agreement_text");
            spanned = Html.fromHtml(getCoordinator().getResources().getString(R.string.text_agreement));
        }
        textView.setText(spanned);
        ((ImageButton) findCachedView(ViewIds.button_accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reads the "appId" app parameter at click time rather than when the view was
                // built. AgreementDataOut rejects a null value.
                AgreementFragment.this.getCoordinator().handleEvent(new Destination.Agreement(new AgreementDataOut(
                        AgreementFragment.this.getCoordinator().getMemos().getAppParams().getParameter("appId").getValue())));
            }
        });
        ((ImageButton) findCachedView(ViewIds.button_reject)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reject leads to the same Back destination as the listener's onCancel.
                AgreementFragment.this.getCoordinator().handleEvent(new Destination.Back());
            }
        });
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
        // A null coordinator is rejected, and the exception uses the label "<set-?>" rather than a
        // parameter name.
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
