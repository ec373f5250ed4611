/*
 * Drives the memo editor the way a user would and checks the result in two places: the editor's
 * fields and errors on screen, and the memos.xml entries and text files on disk. Each test starts
 * from a logged-in memo list, adds or opens memos, and then checks which screen follows each save.
 * When a check fails, the editor stays open; when a save succeeds, the list is shown again. The
 * PIN tests together mark out the accepted range: 4 to 32 digits, a matching confirmation, and a
 * hint that is rejected at 65 characters. The last test calls the size formatter directly.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.List;
import java.util.Map;

import org.bradara.securememos.edit.EditExistingMemoPresenter;
import org.bradara.securememos.settings.EditMemoFragment;
import org.bradara.securememos.settings.LoginFragment;
import org.bradara.securememos.settings.SecureAreaFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: new memos, opening, editing and saving them. */
public class MemoEditTest extends MemoRunner {

    @Test
    public void newMemoWithEachKeyDerivationIsStored() throws Exception {
        openList();
        // The two arrays run in step: index i gives a key derivation and whether it needs a PIN,
        // so entries 2 and 3 get PIN 5678 and entries 0 and 1 get none.
        String[] derivations = {"none", "internal", "pin", "internalAndPin"};
        boolean[] withPin = {false, false, true, true};
        for (int i = 0; i < 4; i++) {
            addMemo(derivations[i], true, withPin[i] ? "5678" : null, "title " + derivations[i], "text of " + derivations[i]);
            // Every successful save returns to the list, so the next addMemo starts from its add
            // button.
            assertTrue(screen() instanceof SecureAreaFragment);
        }

        // Entries come back in the order they were added, which is what lets index i be checked
        // against derivations[i].
        List<Map<String, String>> memos = memos();
        assertEquals(4, memos.size());
        for (int i = 0; i < 4; i++) {
            Map<String, String> memo = memos.get(i);
            assertEquals(derivations[i], memo.get("keyDerivation"));
            assertEquals("title " + derivations[i], memo.get("title"));
            assertEquals("/", memo.get("path"));
            // The size is the length of the typed text: "text of pin" has 11 characters and gives
            // "11 B", whatever the file itself holds.
            assertEquals(String.format("%d B", ("text of " + derivations[i]).length()), memo.get("size"));
            // A memo PIN is kept only as a hash, never as typed.
            assertEquals(withPin[i], !memo.get("pin").isEmpty());
            assertFalse(memo.get("pin").contains("5678"));
            // Only "none" leaves the text readable in its file.
            assertEquals(i == 0, decoded(textFile(memo)).contains("text of"));
        }
        // For "none" the decoded file is exactly the typed text, with nothing added around it.
        assertEquals("text of none", decoded(textFile(memos.get(0))));
        assertEquals(4, list().getChildCount());
    }

    @Test
    public void emptyMemoIsNotSaved() throws Exception {
        openList();
        // An empty title and empty content together; addMemo still presses back, which here
        // discards the memo instead of saving it.
        addMemo("internal", true, null, "", "");

        assertTrue(screen() instanceof SecureAreaFragment);
        assertEquals(activity.getString(R.string.info_memo_not_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(memos().isEmpty());
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void pinShorterThanFourShowsItsError() throws Exception {
        openList();
        addMemo("pin", true, "123", "title", "text");

        // A rejected PIN keeps the editor open, with both PIN fields marked and the typed title
        // and text left in place.
        assertTrue(screen() instanceof EditMemoFragment);
        assertEquals(activity.getString(R.string.error_invalid_pin_code), String.valueOf(error(ViewIds.edit_pin)));
        assertEquals(activity.getString(R.string.error_invalid_pin_code), String.valueOf(error(ViewIds.edit_pin_confirm)));
        assertEquals("title", text(ViewIds.edit_title));
        assertEquals("text", text(ViewIds.edit_content));
        assertTrue(memos().isEmpty());
    }

    @Test
    public void noneAndInternalMemosOpenAtOnce() throws Exception {
        openList();
        addMemo("none", true, null, "plain", "plain text");
        addMemo("internal", false, null, "app key", "secret text");

        // Neither memo asks for a code: the tap goes straight to the editor with the text
        // readable.
        open(0);
        assertTrue(screen() instanceof EditMemoFragment);
        assertEquals("plain", text(ViewIds.edit_title));
        assertEquals("plain text", text(ViewIds.edit_content));
        // Back with no change closes the editor, so the list is on screen again for the second
        // open.
        click(ViewIds.button_left);

        open(1);
        assertTrue(screen() instanceof EditMemoFragment);
        assertEquals("app key", text(ViewIds.edit_title));
        assertEquals("secret text", text(ViewIds.edit_content));
        // The id label is the format string filled with the entry's id attribute, which ties the
        // open editor to entry 1 of memos.xml.
        assertEquals(String.format(activity.getString(R.string.label_memo_id), memos().get(1).get("id")), text(ViewIds.memo_id));
    }

    @Test
    public void pinMemoOpensAfterItsPin() throws Exception {
        openList();
        click(ViewIds.button_add);
        // fill is used instead of addMemo so the hint can be typed before the save.
        fill("pin", true, "5678", "locked", "behind a pin");
        type(ViewIds.edit_pin_hint, "five to eight");
        click(ViewIds.button_left);

        open(0);
        // A pin memo first shows the code entry screen, titled for a memo PIN.
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(activity.getString(R.string.text_enter_memo_pin), text(ViewIds.text_title));

        // A wrong code on a memo that has a hint shows the hint in a dialog and goes back to the
        // list instead of opening the memo.
        enterCode("1111");
        AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("five to eight", String.valueOf(shadowOf(hint).getMessage()));
        assertTrue(screen() instanceof SecureAreaFragment);

        open(0);
        enterCode("5678");
        assertTrue(screen() instanceof EditMemoFragment);
        assertEquals("locked", text(ViewIds.edit_title));
        assertEquals("behind a pin", text(ViewIds.edit_content));
    }

    @Test
    public void editedMemoIsSavedAndUnchangedOneIsNotRewritten() throws Exception {
        openList();
        addMemo("internal", true, null, "title", "first");
        Map<String, String> saved = memos().get(0);
        // Raw file bytes are kept, not decoded text, so any rewrite of the file shows up.
        String stored = readFile(textFile(saved));

        open(0);
        // Leaving without edits must leave both the entry's attributes and the file exactly as
        // they were.
        click(ViewIds.button_left);
        assertEquals(saved, memos().get(0));
        assertEquals(stored, readFile(textFile(saved)));

        open(0);
        type(ViewIds.edit_content, "second, longer");
        click(ViewIds.button_left);
        assertTrue(screen() instanceof SecureAreaFragment);
        // "second, longer" has 14 characters, hence "14 B" both in memos.xml and in the row.
        assertNotEquals(stored, readFile(textFile(memos().get(0))));
        assertEquals("14 B", memos().get(0).get("size"));
        assertEquals("14 B", rowText(list(), 0, ViewIds.memoSize));

        open(0);
        assertEquals("second, longer", text(ViewIds.edit_content));
        // Leaving backups moves the text file to the excluded place.
        click(ViewIds.toggle_backups);
        click(ViewIds.button_left);
        assertEquals("/excluded", memos().get(0).get("path"));
        // saved still holds the old path "/", so textFile(saved) names the file from before the
        // move, and that file must be gone.
        assertFalse(textFile(saved).exists());
        assertTrue(textFile(memos().get(0)).exists());
    }

    @Test
    public void memoPinRulesShowTheirErrors() throws Exception {
        openList();
        String pinError = activity.getString(R.string.error_invalid_pin_code);
        String notEqual = activity.getString(R.string.error_codes_not_equal);
        click(ViewIds.button_add);
        // internalAndPin needs a PIN but none is given, so the first save fails on the empty
        // fields.
        fill("internalAndPin", true, null, "title", "text");

        click(ViewIds.button_left); // no PIN
        assertEquals(pinError, String.valueOf(error(ViewIds.edit_pin)));
        assertEquals(pinError, String.valueOf(error(ViewIds.edit_pin_confirm)));

        type(ViewIds.edit_pin, "123456789012345678901234567890123"); // 33 digits
        type(ViewIds.edit_pin_confirm, "123456789012345678901234567890123");
        click(ViewIds.button_left);
        // 33 digits fail with the same error as an empty PIN, which sets the upper limit.
        assertEquals(pinError, String.valueOf(error(ViewIds.edit_pin)));

        type(ViewIds.edit_pin, "1234");
        type(ViewIds.edit_pin_confirm, "1235");
        click(ViewIds.button_left);
        // The PIN itself now passes, so only the confirmation field is marked.
        assertNull(error(ViewIds.edit_pin));
        assertEquals(notEqual, String.valueOf(error(ViewIds.edit_pin_confirm)));
        assertEquals("", text(ViewIds.edit_pin_confirm)); // to be typed again

        type(ViewIds.edit_pin_confirm, "1234");
        type(ViewIds.edit_pin_hint, "12345678901234567890123456789012345678901234567890123456789012345"); // 65
        click(ViewIds.button_left);
        // A hint that is too long blocks the save just as a bad PIN does, so nothing has reached
        // memos.xml yet.
        assertEquals(activity.getString(R.string.error_invalid_pin_hint), String.valueOf(error(ViewIds.edit_pin_hint)));
        assertTrue(memos().isEmpty());

        // 32 digits is the longest PIN the save accepts, and an empty hint is allowed.
        type(ViewIds.edit_pin, "12345678901234567890123456789012"); // 32 digits
        type(ViewIds.edit_pin_confirm, "12345678901234567890123456789012");
        type(ViewIds.edit_pin_hint, "");
        click(ViewIds.button_left);
        assertTrue(screen() instanceof SecureAreaFragment);
        assertEquals(1, memos().size());

        // The same rules hold when an existing memo is saved; a wrong PIN without a hint shows an error.
        open(0);
        enterCode("1111");
        // A toast takes the place of the hint dialog seen in pinMemoOpensAfterItsPin.
        assertEquals(activity.getString(R.string.error_invalid_memo_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof SecureAreaFragment);
        open(0);
        enterCode("12345678901234567890123456789012");
        assertEquals("text", text(ViewIds.edit_content));
        // The same 4-digit minimum applies when the PIN of an existing memo is changed, so the
        // editor stays open.
        type(ViewIds.edit_pin, "99");
        type(ViewIds.edit_pin_confirm, "99");
        click(ViewIds.button_left);
        assertTrue(screen() instanceof EditMemoFragment);
        assertEquals(pinError, String.valueOf(error(ViewIds.edit_pin)));
    }

    @Test
    public void editSavedAfterACorrectedConfirmationIsWritten() throws Exception {
        openList();
        addMemo("pin", true, "5678", "title", "text");
        open(0);
        enterCode("5678");
        type(ViewIds.edit_title, "new title");
        // The title and the PIN change in one save, and the mismatched confirmation blocks the
        // whole save.
        type(ViewIds.edit_pin, "4321");
        type(ViewIds.edit_pin_confirm, "4320");
        click(ViewIds.button_left);
        assertEquals(activity.getString(R.string.error_codes_not_equal), String.valueOf(error(ViewIds.edit_pin_confirm)));

        // Only the confirmation is retyped; the title and new PIN from before the failed save are
        // still in their fields and are written now.
        type(ViewIds.edit_pin_confirm, "4321");
        click(ViewIds.button_left);
        assertTrue(screen() instanceof SecureAreaFragment);
        assertEquals("new title", memos().get(0).get("title"));
        open(0);
        // The content opens with the new PIN, so the saved text is now reached through it.
        enterCode("4321");
        assertEquals("text", text(ViewIds.edit_content));
    }

    @Test
    public void newMemoKeepsItsTogglesAfterACorrectedConfirmation() throws Exception {
        openList();
        click(ViewIds.button_add);
        fill("internalAndPin", false, "31415", "title", "text");
        click(ViewIds.toggle_pin_auto_submit);
        // Retyping the confirmation overwrites what fill typed, so the two fields no longer match.
        type(ViewIds.edit_pin_confirm, "31451");
        click(ViewIds.button_left);
        assertEquals(activity.getString(R.string.error_codes_not_equal), String.valueOf(error(ViewIds.edit_pin_confirm)));

        type(ViewIds.edit_pin_confirm, "31415");
        click(ViewIds.button_left);
        assertTrue(screen() instanceof SecureAreaFragment);
        // The toggles set before the failed save still apply: backup off shows as the /excluded
        // path, and pinLength records the 5 digits of 31415.
        assertEquals("/excluded", memos().get(0).get("path"));
        assertEquals("5", memos().get(0).get("pinLength"));
    }

    @Test
    public void sizeTextCountsBytesKilobytesAndMegabytes() {
        EditExistingMemoPresenter.Companion sizes = EditExistingMemoPresenter.Companion;
        assertEquals("0 B", sizes.formatSize(0));
        assertEquals("1023 B", sizes.formatSize(1023));
        // From 1024 bytes the size is shown in kilobytes with one decimal: 1536 / 1024 = 1.5.
        assertEquals("1.0 kB", sizes.formatSize(1024));
        assertEquals("1.5 kB", sizes.formatSize(1536));
        assertEquals("1.0 MB", sizes.formatSize(1024 * 1024));
        // 5 * 512 * 1024 = 2621440 bytes, which is 2.5 times 1048576.
        assertEquals("2.5 MB", sizes.formatSize(5 * 512 * 1024));
    }
}
