/*
 * Tests the memo list by tapping and swiping its RecyclerView rows, then reading memos.xml and the
 * memo files afterwards. A swipe is simulated in two steps. First the test fetches the
 * ItemTouchHelper callback the list installed and checks that the row's movement flags allow that
 * direction. Then it calls onSwiped directly, and Undo is pressed on the Snackbar that follows.
 * Several tests restart the activity and log in again, so the list is rebuilt from stored files
 * and sees a newly granted storage permission. Row positions follow the order of entries in
 * memos.xml.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.bradara.securememos.model.XmlMemoStore;
import org.bradara.securememos.settings.SecureAreaFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 10: the memo list, back, delete and export by swiping, each with Undo. */
public class MemoListTest extends MemoRunner {

    /** The list's swipe callback, as the fragment attached it to the RecyclerView. */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        // An ItemTouchHelper attaches itself to the RecyclerView as an item decoration, so
        // scanning the decorations finds it.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper keeps its callback in a private field with no getter, so the
                // field is read by reflection.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }

    /** Swipes a row as ItemTouchHelper does once the swipe ends: when its flags allow it, onSwiped. */
    private void swipe(int row, int direction) throws Exception {
        RecyclerView list = list();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(row));
        ItemTouchHelper.Callback callback = swipeCallback(list);
        // makeMovementFlags(0, direction) puts direction into the swipe bits for the idle state,
        // so masking the real flags with it checks that this swipe is allowed.
        int swipeFlags = ItemTouchHelper.Callback.makeMovementFlags(0, direction);
        assertEquals(swipeFlags, callback.getMovementFlags(list, holder) & swipeFlags);
        // The drag and settle animation is skipped; onSwiped is what the helper calls once a swipe
        // ends, so the list's own handling runs unchanged.
        callback.onSwiped(holder, direction);
        // idle runs the posted work, such as the Snackbar and the adapter updates, before the
        // caller's asserts.
        idle();
    }

    /** Presses the Undo action of the Snackbar shown in the activity. */
    private void undo() {
        // The Snackbar's views are found through Material's own ids in the window's decor view.
        View action = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.snack_memo_undo), ((TextView) action).getText().toString());
        action.performClick();
        idle();
    }

    private static String snackbarText(MainActivity activity) {
        return ((TextView) activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void listShowsEachMemoWithIconIdTitleDateAndSize() throws Exception {
        openList();
        addMemo("none", false, null, "shopping", "milk, bread");
        addMemo("pin", true, "5678", "bank", "account 12345678, code 0000");
        // The list as a later start shows it, read from the files.
        controller.pause().stop().destroy();
        start();
        enterCode("1234");

        List<Map<String, String>> memos = memos();
        RecyclerView list = list();
        assertEquals(2, list.getChildCount());
        // Expected drawable resource ids, compared with the resource each row's image was created
        // from.
        int[] icons = {2131230972, 2131230961}; // none "/excluded", pin "/"
        String[] titles = {"shopping", "bank"};
        String[] sizes = {"11 B", "27 B"};
        for (int row = 0; row < 2; row++) {
            assertEquals(icons[row], rowIcon(list, row));
            // The id column shows the entry's id in square brackets.
            assertEquals("[" + memos.get(row).get("id") + "]", rowText(list, row, ViewIds.memoId));
            assertEquals(titles[row], rowText(list, row, ViewIds.memoTitle));
            assertEquals(memos.get(row).get("date"), rowText(list, row, ViewIds.memoDate));
            // The date is shown as stored, in the form yyyy-MM-dd HH:mm:ss.
            assertTrue(rowText(list, row, ViewIds.memoDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            // "milk, bread" is 11 characters and "account 12345678, code 0000" is 27.
            assertEquals(sizes[row], rowText(list, row, ViewIds.memoSize));
        }
        assertEquals("/excluded", memos.get(0).get("path"));
        // backup false puts the file under the excluded directory.
        assertTrue(textFile(memos.get(0)).getPath().contains("/excluded/"));
        assertTrue(textFile(memos.get(0)).exists());
        assertTrue(textFile(memos.get(1)).exists());
    }

    @Test
    public void backOnceShowsExitHintTwiceLeaves() {
        openList();

        // The first back press only warns with a toast and keeps the list on screen.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.info_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(screen() instanceof SecureAreaFragment);

        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeLeftDeletesMemoAndUndoBringsItBack() throws Exception {
        openList();
        addMemo("internal", true, null, "first", "one");
        addMemo("pin", true, "5678", "second", "two");
        Map<String, String> second = memos().get(1);
        String text = readFile(textFile(second));

        // Row 1 is the pin memo; a left swipe removes its entry and its text file at once, not
        // when the Snackbar goes away.
        swipe(1, ItemTouchHelper.LEFT);
        assertEquals(activity.getString(R.string.snack_memo_deleted), snackbarText(activity));
        assertEquals(1, memos().size());
        assertFalse(textFile(second).exists());
        assertEquals(1, list().getChildCount());

        // Undo restores an identical entry at the same index and a file with the same bytes.
        undo();
        assertEquals(second, memos().get(1));
        assertEquals(text, readFile(textFile(second)));
        RecyclerView list = list();
        assertEquals(2, list.getChildCount());
        assertEquals("second", rowText(list, 1, ViewIds.memoTitle));
    }

    @Test
    public void swipeRightExportsPlainMemoAndUndoTakesItBack() throws Exception {
        // Permission is granted before the restart so the list has it when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openList();
        addMemo("none", true, null, "to share", "plain words");
        controller.pause().stop().destroy();
        start();
        enterCode("1234");
        Map<String, String> memo = memos().get(0);
        // The export target is <external files dir>/<id>.txt.
        File exported = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), memo.get("id") + ".txt");

        // Export moves the memo out of the app: its entry and internal file go, and the external
        // file holds the plain text.
        swipe(0, ItemTouchHelper.RIGHT);
        assertEquals(activity.getString(R.string.snack_memo_exported), snackbarText(activity));
        assertEquals("plain words", readFile(exported));
        assertTrue(memos().isEmpty());
        assertFalse(textFile(memo).exists());
        assertEquals(0, list().getChildCount());

        // Undo reverses all three steps: the exported file is deleted, and the entry and the
        // internal file return.
        undo();
        assertFalse(exported.exists());
        assertEquals(memo, memos().get(0));
        assertEquals("plain words", decoded(textFile(memo)));
        assertEquals("to share", rowText(list(), 0, ViewIds.memoTitle));
    }

    /** The rows' titles in the list, then in memos.xml. */
    private void assertRows(String... titles) throws Exception {
        RecyclerView list = list();
        assertEquals(titles.length, list.getChildCount());
        for (int row = 0; row < titles.length; row++) {
            assertEquals(titles[row], rowText(list, row, ViewIds.memoTitle));
            assertEquals(titles[row], memos().get(row).get("title"));
        }
    }

    @Test
    public void undoOnAMiddleRowShowsTheRowsTheStoreHolds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openList();
        for (String title : new String[] {"a", "b", "c", "d"}) addMemo("none", true, null, title, title);

        // After an undo on a middle row, that row must be back in its old place, not at the end,
        // in both the list and the store.
        swipe(1, ItemTouchHelper.LEFT);
        undo();
        assertRows("a", "b", "c", "d");
        swipe(2, ItemTouchHelper.RIGHT);
        undo();
        assertRows("a", "b", "c", "d");
        // A swipe then deletes the memo that its row shows.
        swipe(2, ItemTouchHelper.LEFT);
        // Row 2 still shows "c" after the undos, so deleting it leaves a, b, d.
        assertRows("a", "b", "d");
    }

    // Rule: the memo list marks a removed entry as a change, so its save writes the removal.
    @Test
    public void removedEntryIsWrittenByTheMemoListSave() throws Exception {
        openList();
        addMemo("none", true, null, "first", "one");
        controller.pause().stop().destroy();
        // A store opened straight on memos.xml once the activity is gone; removing index 0 and
        // saving must reach the file, which memos() then reads back as empty.
        XmlMemoStore store = new XmlMemoStore(file("memos.xml"));
        store.load();
        store.remove(0);
        store.save();
        assertEquals(0, memos().size());
    }

    @Test
    public void onlyPlainMemosMaySwipeRightAndOnlyWithStoragePermission() throws Exception {
        openList();
        addMemo("none", true, null, "plain", "a");
        addMemo("none", false, null, "plain, no backup", "b");
        addMemo("internal", true, null, "app key", "c");
        addMemo("pin", true, "5678", "pin", "d");
        addMemo("internalAndPin", false, "5678", "app key and pin", "e");
        // Flag values for a left-only swipe and for a left-or-right swipe in the idle state.
        int left = ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
        int both = ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        // Without storage permission every memo may only be deleted.
        RecyclerView list = list();
        for (int row = 0; row < 5; row++) {
            // Every row, whatever its key derivation, allows only a left swipe.
            assertEquals(left, swipeCallback(list).getMovementFlags(list, list.getChildViewHolder(list.getChildAt(row))));
        }

        // With it, checked when the app starts, the unencrypted ones may also be exported.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().stop().destroy();
        start();
        enterCode("1234");
        list = list();
        // Only the two "none" memos, with or without backup, may be exported.
        int[] expected = {both, both, left, left, left};
        for (int row = 0; row < 5; row++) {
            assertEquals(expected[row], swipeCallback(list).getMovementFlags(list, list.getChildViewHolder(list.getChildAt(row))));
        }
    }
}
