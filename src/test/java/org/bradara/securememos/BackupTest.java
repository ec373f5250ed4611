/*
 * Tests FileBackupAgent end to end. Memos are made through the UI, the agent backs up into a
 * Robolectric BackupDataOutput, the files dir is wiped, and the captured entities are restored
 * through a built BackupDataInput. A shadow of FileBackupHelperBase replaces the native file copy
 * so that real bytes flow both ways. A second test checks that saving a memo notifies the
 * BackupManager, both before and after the activity is recreated.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.os.ParcelFileDescriptor;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupManager;

/**
 * Registers the shadow for every test in this class, so the agent's helpers run it instead of the
 * native steps.
 */
@Config(shadows = BackupTest.ShadowFileBackupHelperBase.class)
public class BackupTest extends AppRunner {

    /**
     * FileBackupHelper reads and writes the files in native code (performBackup_native, writeFile_native), which
     * Robolectric leaves empty: this shadow stands in for those two steps, writing each file whole as one entity
     * into Robolectric's BackupDataOutput and each restored entity into its file; the agent, its helper, the
     * framework's BackupHelperDispatcher and Robolectric's BackupDataOutput/BackupDataInput run for real.
     */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {
        /**
         * files and keys are parallel arrays: files[i] is stored under keys[i]. oldState and
         * newState are not read, so every file is written on every backup.
         */
        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                ParcelFileDescriptor newState, String[] files, String[] keys) {
            try {
                for (int i = 0; i < files.length; i++) {
                    // Each file is read whole, so the size given in the header equals the number
                    // of bytes written next.
                    byte[] bytes = Files.readAllBytes(Paths.get(files[i]));
                    data.writeEntityHeader(keys[i], bytes.length);
                    data.writeEntityData(bytes, bytes.length);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Implementation
        protected boolean writeFile(File file, BackupDataInputStream in) {
            try {
                // in.size() is the entity's length, so the buffer is exactly as large as the
                // restored file.
                byte[] bytes = new byte[in.size()];
                for (int n = 0; n < bytes.length; ) {
                    // read may return fewer bytes than asked for, so the loop continues from
                    // offset n until the buffer is full.
                    n += in.read(bytes, n, bytes.length - n);
                }
                // Creates any missing parent directories, since the restore runs after the files
                // dir was emptied.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
                return true;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Adds a memo from the list. When backup is false, the memo's backups toggle is flipped off
     * before button_left saves the memo and returns to the list.
     */
    private void newMemo(String title, boolean backup) {
        click(ViewIds.button_add);
        type(ViewIds.edit_title, title);
        type(ViewIds.edit_content, "text of " + title);
        if (!backup) {
            ((View) view(ViewIds.toggle_backups)).findViewById(ViewIds.toggle_all).performClick();
        }
        click(ViewIds.button_left);
    }

    private static String memoId(String title) throws IOException {
        // Returns the id of the first memo with that title in memos.xml; the title is put into the
        // pattern unescaped.
        Matcher m = Pattern.compile("<Memo id=\"([^\"]+)\" title=\"" + title + "\"").matcher(read("memos.xml"));
        assertTrue(m.find());
        return m.group(1);
    }

    private static ParcelFileDescriptor newState() throws IOException {
        // The same state file serves both backup and restore, and it lives in the cache dir,
        // outside the files dir, so deleteAll leaves it in place.
        File state = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup.state");
        return ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    private static void deleteAll(File dir) {
        // Deletes children depth first so that each directory is empty before its own delete; the
        // directory passed in is kept.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) deleteAll(f);
            assertTrue(f.delete());
        }
    }

    @Test
    public void backsUpParamsMemosAndBackupMemoTextAndRestoresThem() throws Exception {
        startPersonalized();
        enterCode("1234");
        newMemo("kept", true);
        newMemo("left", false);
        // The app is shut down first. The memo with backups off is then expected under excluded/,
        // outside what the agent backs up.
        controller.pause().stop().destroy();
        String kept = memoId("kept") + ".txt";
        assertTrue(file("excluded/" + memoId("left") + ".txt").exists());

        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // onBackup gets null as the old state, as on a first backup.
        BackupAgentController.of(new FileBackupAgent()).create().get().onBackup(null, out, newState());
        List<BackupDataEntity> entities = shadowOf(out).getEntities();
        List<String> keys = new ArrayList<>();
        for (BackupDataEntity e : entities) {
            keys.add(e.key());
        }
        String[] names = {"params.xml", "memos.xml", kept};
        // Keys are the file names prefixed with secureMemosBackup:, in the order params, memos,
        // then the kept memo's text; the excluded memo does not appear.
        assertEquals(List.of("secureMemosBackup:params.xml", "secureMemosBackup:memos.xml", "secureMemosBackup:" + kept),
                keys);
        byte[][] saved = new byte[names.length][];
        for (int i = 0; i < names.length; i++) {
            saved[i] = Files.readAllBytes(file(names[i]).toPath());
            assertArrayEquals(saved[i], entities.get(i).data());
        }

        // file("") is the files dir itself, so this empties it before the restore.
        deleteAll(file(""));
        BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity e : entities) {
            in.addEntity(e);
        }
        // A key naming a file below the files dir's top, as the excluded instance file, is not restored.
        in.addEntity(BackupDataEntity.create("secureMemosBackup:excluded/instance.xml", "<InstanceInfos/>"));
        BackupDataInput data = in.build();
        // 1 is the app version code handed to onRestore.
        BackupAgentController.of(new FileBackupAgent()).create().get().onRestore(data, 1, newState());
        for (int i = 0; i < names.length; i++) {
            assertArrayEquals(saved[i], Files.readAllBytes(file(names[i]).toPath()));
        }
        // The excluded key wrote nothing, not even its directory.
        assertFalse(file("excluded").exists());
    }

    @Test
    public void commitTellsTheBackupManagerThatDataChanged() {
        startPersonalized();
        enterCode("1234");
        // The shadow counts dataChanged calls, so the test compares counts before and after
        // instead of expecting an exact number.
        ShadowBackupManager backupManager = shadowOf(new BackupManager(activity));
        int before = backupManager.getDataChangedCount();
        newMemo("kept", true);
        assertTrue(backupManager.getDataChangedCount() > before);

        // Also after a rotation, which restores the app from its saved state.
        controller.recreate();
        activity = controller.get();
        idle();
        before = backupManager.getDataChangedCount();
        newMemo("after rotation", true);
        assertTrue(backupManager.getDataChangedCount() > before);
    }
}
