package org.bradara.securememos;

import android.app.backup.BackupDataInputStream;
import android.app.backup.FileBackupHelper;
import android.content.Context;

class MemosBackupHelper extends FileBackupHelper {

    private String[] backupFiles;

    MemosBackupHelper(Context ctx, String... files) {
        super(ctx, files);
        this.backupFiles = files;
    }

    // Takes the key of each restored entity as the first file name
    @Override
    public void restoreEntity(BackupDataInputStream data) {
        backupFiles[0] = data.getKey();
        super.restoreEntity(data);
    }
}
