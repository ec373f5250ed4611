/*
 * Renders a static help screen: each section comes from an HTML string resource and is shown in a
 * text view, and a back button leaves the screen. A Coordinator must be handed in through visit
 * before the view is built, because onViewCreated registers a state listener on it and reads
 * resources through it. Views are found once through getCachedView and kept in a map until
 * onDestroyView empties it. The back button and the coordinator's cancel signal both go through
 * goBack, which hides the keyboard and sends a Destination.Info event.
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

public final class HelpFragment extends Fragment implements ModelVisitor {

    /**
     * Raw map from boxed view id to the View found for it. It is created lazily on the first
     * getCachedView call and emptied by clearViewCache.
     */
    private HashMap viewCache;
    /**
     * Set by visit. Reads go through getCoordinator, so a missing value fails with an error that
     * names the property instead of a later null dereference.
     */
    public Coordinator coordinator;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached View objects belong to the layout being destroyed. A later onCreateView
        // inflates new views, and without this step the map would keep handing back the old ones.
        clearViewCache();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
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

            }

            @Override
            public void onCancel() {
                // A cancel from the coordinator leaves the screen the same way the back button
                // does.
                goBack();
            }
        });

        // Html.fromHtml with a flags argument exists only from API 24 (N), where
        // FROM_HTML_MODE_COMPACT separates block elements with single line breaks; older devices
        // use the one-argument form. Both branches set the same eight views from the same eight
        // resources, so a new help section must be added to each.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)this.getCachedView(ViewIds.textView_add_memo)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_adding_memos), Html.FROM_HTML_MODE_COMPACT));
            ((TextView)this.getCachedView(ViewIds.textView_delete_memo)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_deleting_memos), Html.FROM_HTML_MODE_COMPACT));
            ((TextView)this.getCachedView(ViewIds.textView_export_memo)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_exporting_memos), Html.FROM_HTML_MODE_COMPACT));
            ((TextView)this.getCachedView(ViewIds.textView_memos_categories)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_memos_categories), Html.FROM_HTML_MODE_COMPACT));
            ((TextView)this.getCachedView(ViewIds.textView_crypto_algorithm_used)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_crypto_algorithms_used), Html.FROM_HTML_MODE_COMPACT));
            ((TextView)this.getCachedView(ViewIds.textView_backups)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_backups), Html.FROM_HTML_MODE_COMPACT));
            ((TextView)this.getCachedView(ViewIds.textView_auto_submit)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_auto_submit), Html.FROM_HTML_MODE_COMPACT));
            ((TextView)this.getCachedView(ViewIds.textView_auth_methods)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_authentication_methods), Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView)this.getCachedView(ViewIds.textView_add_memo)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_adding_memos)));
            ((TextView)this.getCachedView(ViewIds.textView_delete_memo)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_deleting_memos)));
            ((TextView)this.getCachedView(ViewIds.textView_export_memo)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_exporting_memos)));
            ((TextView)this.getCachedView(ViewIds.textView_memos_categories)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_memos_categories)));
            ((TextView)this.getCachedView(ViewIds.textView_crypto_algorithm_used)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_crypto_algorithms_used)));
            ((TextView)this.getCachedView(ViewIds.textView_backups)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_backups)));
            ((TextView)this.getCachedView(ViewIds.textView_auto_submit)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_auto_submit)));
            ((TextView)this.getCachedView(ViewIds.textView_auth_methods)).setText(Html.fromHtml(this.getCoordinator().getResources().getString(R.string.text_authentication_methods)));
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
        // A miss falls through to a fresh lookup. This includes a stored null for an id that
        // findViewById could not find.
        if (view == null) {
            View root = this.getView();
            // Before onCreateView has returned a view, or after it is gone, getView() is null, so
            // the result is null and nothing is cached.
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
            // This Kotlin intrinsic always throws UninitializedPropertyAccessException, so the
            // return below is reached only when visit has run.
            Intrinsics.throwUninitializedPropertyAccessException("coordinator");
        }
        return this.coordinator;
    }

    public final void goBack() {
        // getActivity() is null once the fragment is detached. The keyboard step is then skipped,
        // but the navigation event is still sent.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            this.getCoordinator().hideKeyboard(activity);
        }

        this.getCoordinator().handleEvent(new Destination.Info());
    }
}
