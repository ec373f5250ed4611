/*
 * Shows an update notice built from the text_update string resource and hands the user's choice to
 * a Coordinator. The coordinator arrives through visit and must be set before onViewCreated runs.
 * onViewCreated installs a listener where cancel finishes the activity, and the accept button
 * sends a Destination.Update event. Views are looked up once through a small id cache that is
 * emptied when the view is destroyed.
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

import java.io.Serializable;
import java.util.HashMap;

import org.bradara.securememos.R;
import org.bradara.securememos.ViewIds;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.ModelVisitor;

public final class UpdateFragment extends Fragment implements ModelVisitor {

    /**
     * Maps view ids to views of the current hierarchy; it is created lazily on the first lookup.
     */
    private HashMap viewCache;
    public Coordinator coordinator;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops a recreated view from being handed views of the destroyed
        // one.
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getCoordinator().setListener(new Coordinator.StateListener() {
            @Override
            public void onResult(Serializable data) {
                // Nothing to do
            }

            @Override
            public void onCancel() {
                getCoordinator().finishActivity();
            }

            @Override
            public void onNext() {
                // Nothing to do
            }
        });

        // The two-argument fromHtml with these flags exists only from API 24; older versions use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TextView update_text = (TextView) findCachedView(ViewIds.update_text);
            update_text.setText(Html.fromHtml(getCoordinator().getResources().getString(R.string.text_update), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_MODE_COMPACT));
        } else {
            TextView update_text = (TextView) findCachedView(ViewIds.update_text);
            update_text.setText(Html.fromHtml(getCoordinator().getResources().getString(R.string.text_update)));
        }

        ImageButton button_accept = (ImageButton) this.findCachedView(ViewIds.button_accept);
        button_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                getCoordinator().handleEvent(new Destination.Update());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A stored null counts as a miss, so an id that was not found is looked up again on the
        // next call.
        View cachedView = (View) this.viewCache.get(viewId);
        if (cachedView == null) {
            View parentView = this.getView();
            // Without a current view there is nothing to search, and nothing is cached.
            if (parentView == null) return null;
            cachedView = parentView.findViewById(viewId);
            this.viewCache.put(viewId, cachedView);
        }
        return cachedView;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void visit(Coordinator coordinator) {
        this.coordinator = coordinator;
    }

    public Coordinator getCoordinator() {
        return this.coordinator;
    }
}
