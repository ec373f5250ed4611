/*
 * Shared steps for the memo tests: they drive the editor and the list through their views and read
 * what those screens store. A test calls openList first, then addMemo or open. addMemo depends on
 * fill, which needs the editor to be open and uses confirm for the dialog that follows a security
 * change. memos, textFile and decoded read the stored files directly, so a test can compare the
 * screen with the storage.
 */
package org.bradara.securememos;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The memo screens driven as a user would: the list, the editor, and the memo files they leave. */
public abstract class MemoRunner extends AppRunner {

    /** Starts fresh, personalizes with PIN 1234 and logs in: the memo list. */
    protected void openList() {
        startPersonalized();
        enterCode("1234");
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the dialog's click handling before the caller goes on.
        idle();
    }

    /** The editor's security button for a key derivation ("internal" is a new memo's own). */
    protected static int securityButton(String keyDerivation) {
        // Any other value, including "internalAndPin", maps to button_sel_b.
        switch (keyDerivation) {
            case "none": return ViewIds.button_sel_r;
            case "internal": return ViewIds.button_sel_a;
            case "pin": return ViewIds.button_sel_g;
            default: return ViewIds.button_sel_b;
        }
    }

    /** Fills the open editor (key derivation, backup toggle, PIN fields when pin is given, title, content). */
    protected void fill(String keyDerivation, boolean backup, String pin, String title, String content) {
        // A new memo starts on internal, so no button is pressed for it; any other choice opens a
        // dialog that confirm accepts.
        if (!"internal".equals(keyDerivation)) {
            click(securityButton(keyDerivation));
            confirm();
        }
        // Backups start switched on, so the toggle is tapped only to turn them off.
        if (!backup) {
            click(ViewIds.toggle_backups);
        }
        if (pin != null) {
            // The same PIN goes into both fields, so the confirmation passes; tests that need a
            // mismatch retype the confirm field afterwards.
            type(ViewIds.edit_pin, pin);
            type(ViewIds.edit_pin_confirm, pin);
        }
        type(ViewIds.edit_title, title);
        type(ViewIds.edit_content, content);
    }

    /** Adds a memo through the list's add button and the editor's back button. */
    protected void addMemo(String keyDerivation, boolean backup, String pin, String title, String content) {
        click(ViewIds.button_add);
        fill(keyDerivation, backup, pin, title, content);
        click(ViewIds.button_left);
    }

    @Override
    protected void click(int id) {
        View v = view(id);
        // A ToggleView takes its taps on its inner row.
        (v.findViewById(ViewIds.toggle_all) != null ? v.findViewById(ViewIds.toggle_all) : v).performClick();
        idle();
    }

    /** The memo list after a layout pass, as the screen draws it. */
    protected RecyclerView list() {
        RecyclerView list = view(R.id.recycler_view);
        // A RecyclerView makes its row views during layout, so without this pass getChildAt and
        // getChildCount would find no rows; 1080 by 1920 is enough height for the few rows the
        // tests add.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    protected static int rowIcon(RecyclerView list, int row) {
        ImageView icon = list.getChildAt(row).findViewById(ViewIds.memoImg);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Taps a row of the list. */
    protected void open(int row) {
        list().getChildAt(row).performClick();
        idle();
    }

    /** The memo entries of memos.xml, each as its attributes. */
    protected static List<Map<String, String>> memos() throws IOException {
        List<Map<String, String>> memos = new ArrayList<>();
        // Only self-closing Memo elements are matched, and attribute values are kept as written in
        // the file.
        Matcher memo = Pattern.compile("<Memo ([^>]*)/>").matcher(read("memos.xml"));
        while (memo.find()) {
            Map<String, String> attributes = new HashMap<>();
            Matcher a = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(memo.group(1));
            while (a.find()) {
                // One HashMap per entry lets tests compare whole entries with equals, whatever the
                // attribute order.
                attributes.put(a.group(1), a.group(2));
            }
            memos.add(attributes);
        }
        return memos;
    }

    /** A memo's text file: {@code <files dir><path>/<id>.txt}. */
    protected static File textFile(Map<String, String> memo) {
        // The path attribute is joined to the files directory as a string: "/" gives the files
        // directory itself, "/excluded" its excluded subdirectory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir() + memo.get("path"), memo.get("id") + ".txt");
    }

    protected static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A memo text file's content, Base64 (URL-safe, unpadded) decoded. */
    protected static String decoded(File file) throws IOException {
        // The URL-safe decoder expects - and _ in place of + and /.
        return new String(Base64.getUrlDecoder().decode(readFile(file)), StandardCharsets.UTF_8);
    }
}
