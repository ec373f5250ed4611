/*
 * Gives the Android backup framework a file helper for the app's internal files directory. On
 * backup it parses memos.xml to build the file list: always params.xml and memos.xml, plus one
 * .txt file per qualifying Memo entry. It then registers a MemosBackupHelper for that list and
 * lets BackupAgentHelper run it. On restore the helper lists only params.xml. Both callbacks hold
 * the lock from MainActivity.Companion.getLock() for the whole operation.
 */
package org.bradara.securememos;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class which implements a backup agent.
 *
 * A backup adds a helper for params.xml, memos.xml and the memo text files named in
 * memos.xml. A restore adds a helper for params.xml only.
 *
 * Backup and restore use synchronized() with a global lock object being a companion
 * member of the MainActivity class.
 */
public final class FileBackupAgent extends BackupAgentHelper {

    // Companion object for static methods and properties according to Kotlin
    public static final class Companion {
        private Companion() {
        }
    }
    private static final Companion companion = new Companion();
    /**
     * Method the adds a new helper for backing up or restoring a set of files.
     */
    private void addBackupHelper(String[] entities) {
        // Key is hard coded here. Only a single helper gets defined at a time.
        addHelper("secureMemosBackup", new MemosBackupHelper(this, Arrays.copyOf(entities, entities.length)));
    }

    /**
     * Walks memos.xml with a pull parser. Every Memos start tag must carry exactly one attribute,
     * named version, and every other start tag must be Memo; otherwise the method throws. A Memo
     * counts only when it has exactly ten attributes and the tenth has the value "/". Then the
     * first attribute's value plus ".txt" is added, and other Memo entries are skipped silently.
     * Example: one such Memo whose first attribute is a1 gives {params.xml, memos.xml, a1.txt}.
     */
    private String[] readBackupFiles() throws IOException {
        try {
            ArrayList<String> entities = new ArrayList<>();
            entities.add("params.xml");
            entities.add("memos.xml");
            // A missing memos.xml throws FileNotFoundException here, which escapes to onBackup
            // before any helper is added.
            File file = new File(getFilesDir().getAbsolutePath(), "memos.xml");
            FileInputStream file_in = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(file_in, null);
            int event = parser.getEventType();
            String name, attributeName;
            while (event != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (event){
                    case XmlPullParser.START_TAG:
                        if (name == null) {
                            throw new Exception("Unsupported tag in Memos");
                        }
                        switch (name) {
                        case "Memos":
                            if (parser.getAttributeCount() != 1) {
                                throw new Exception("Unsupported attributes number in Memos");
                            }
                            attributeName = parser.getAttributeName(0);
                            if (! "version".equals(attributeName)) {
                                throw new Exception("Unsupported attribute in Memos");
                            }
                            break;
                        case "Memo":
                            if (parser.getAttributeCount() == 10) {
                                String path = parser.getAttributeValue(9);
                                if ("/".equals(path)) {
                                    entities.add(parser.getAttributeValue(0) + ".txt");
                                }
                            }
                            break;
                        default:
                            throw new Exception("Unsupported tag in Memos");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name != null) {
                            switch (name) {
                                case "Memos":
                                    break;
                                case "Memo":
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
                event = parser.next();
            }
            file_in.close();
            int length = entities.size();
            String[] files = new String[length];
            for (int i=0; i<length; i++) {
                files[i] = "";
            }
            // toArray fills the exact-sized array in list order and returns it, so the first two
            // names are always params.xml and memos.xml.
            return entities.toArray(files);
        } catch (Throwable thrown) {
            // Any Throwable, including the plain Exception used for format errors, leaves
            // unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        // Reading the list and running the superclass backup under one hold of the lock keeps
        // other holders of that lock from running between the two steps.
        synchronized (MainActivity.Companion.getLock()) {
            // The helper has to be registered before super.onBackup, which dispatches to the
            // helpers added so far.
            addBackupHelper(readBackupFiles());
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        synchronized (MainActivity.Companion.getLock()) {
            // MemosBackupHelper.restoreEntity decides, for each restored entity, which name goes
            // into the first slot of this one-element list.
            addBackupHelper(new String[]{"params.xml"});
            super.onRestore(data, appVersionCode, newState);
        }
    }

    // Rethrows any exception unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception is thrown as is, without
        // wrapping. The return type only lets callers write throw rethrow(...), because the method
        // never returns.
        throw (T) thrown;
    }

}
