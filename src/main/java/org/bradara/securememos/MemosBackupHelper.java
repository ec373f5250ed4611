/*
 * A FileBackupHelper that, before the superclass restores an entity, copies the entity's key into
 * the first slot of its own file list when that key is a bare file name.
 */
package org.bradara.securememos;

import android.app.backup.BackupDataInputStream;
import android.app.backup.FileBackupHelper;
import android.content.Context;

import java.io.File;

class MemosBackupHelper extends FileBackupHelper {

    private String[] backupFiles;

    MemosBackupHelper(Context ctx, String... files) {
        super(ctx, files);
        this.backupFiles = files;
    }

    // Takes the key of each restored entity as the first file name, when it names a file right
    // in the files dir; any other key is not restored
    @Override
    public void restoreEntity(BackupDataInputStream data) {
        String key = data.getKey();
        // getName() equals the key only when the key has no path separator. The names . and .. are
        // rejected separately because they name directories.
        if (key.equals(new File(key).getName()) && !key.equals(".") && !key.equals("..")) {
            backupFiles[0] = key;
        }
        super.restoreEntity(data);
    }
}
