package org.bradara.securememos.model;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.bradara.securememos.MainActivity;
import org.bradara.securememos.navigation.AppContainer.ApplicationFiles;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Central store managing application parameters, memo metadata, and application instance XML files.
 *
 * This class acts as a bridge between the application and persistent storage (XML files), providing methods to
 * load, modify, commit, export, and delete memos or parameters.
 *
 * The parameter, memo and instance files are managed here
 * along with individual memo content files.
 *
 * @param storage Provides access to the XML files and the internal memo root directory.
 *
 * @see ApplicationFiles
 * @see XmlMemoStore
 * @see AppParameterStore
 * @see AppInstanceXml
 *
 */
@SuppressWarnings("HardCodedStringLiteral")
public final class MemoStore {

    /**
     * Root for all memo paths and XML files. It may be null: load then returns right after
     * clearing, and findMemo returns EMPTY_MEMO. The other path builders put the text "null" in
     * front of the memo path.
     */
    private final ApplicationFiles storage;
    /**
     * These factory objects are created before the constructor assigns storage. Each factory reads
     * storage only inside invoke(), when its store is requested.
     */
    private final kotlin.Lazy appParams = kotlin.LazyKt.lazy(new AppParamsFactory());
    private final kotlin.Lazy appMemos = kotlin.LazyKt.lazy(new MemosParserFactory());
    private final kotlin.Lazy appInstance = kotlin.LazyKt.lazy(new AppInstanceFactory());
    /**
     * Last file written by exportMemo, kept so discardFile can delete it. Once set, it is never
     * reset to null.
     */
    private File currentFile;
    /**
     * Index that the memo last removed by commit held before its removal. stagePending queues it
     * with removedMemo so the memo goes back to the same place.
     */
    private int pendingIndex;
    private final ArrayList<Memo> pendingAdds;
    /**
     * Last memo removed by commit, or EMPTY_MEMO when there is nothing to restore.
     */
    private Memo removedMemo;
    /**
     * Entries queued by removeMemo. Each is the copy carrying its file text, so a restore can
     * rewrite the file after commit deletes it.
     */
    private final ArrayList<Memo> pendingRemovals;
    /**
     * restoredMemos and restoredIndexes are filled together by stagePending and read by commit.
     * Elements at the same position belong together.
     */
    private final ArrayList<Memo> restoredMemos;
    private final ArrayList<Integer> restoredIndexes;

    /**
     * The constructor sets this to NoOpAction.INSTANCE, so commit can call invoke() without checking
     * for null.
     */
    private kotlin.jvm.functions.Function0<kotlin.Unit> postProcessor;
    /**
     * Locale.US keeps the creation date digits in ASCII whatever the device locale is. Only load
     * uses this formatter.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Codes are listed at getStatus. The value is 0 until load, clear, commit or refreshFromDisk
     * sets it.
     */
    private int status;

    private final class MemosParserFactory
            extends kotlin.jvm.internal.Lambda<XmlMemoStore> implements kotlin.jvm.functions.Function0<XmlMemoStore> {

        public MemosParserFactory() {super(0);}


        @Override
        public XmlMemoStore invoke() {
            // With no storage the memo store gets a null file instead of failing here.
            return new XmlMemoStore(
                    storage == null ? null : storage.getMemosXmlFile()
            );
        }
    }

    private final class AppInstanceFactory
            extends kotlin.jvm.internal.Lambda<AppInstanceXml> implements kotlin.jvm.functions.Function0<AppInstanceXml> {

        public AppInstanceFactory() {super(0);}

        @Override
        public AppInstanceXml invoke() {
            return new AppInstanceXml(
                    storage == null ? null : storage.getInstanceXmlFile()
            );
        }
    }

    private final class AppParamsFactory
            extends kotlin.jvm.internal.Lambda<AppParameterStore> implements kotlin.jvm.functions.Function0<AppParameterStore> {

        public AppParamsFactory() {super(0);}

        @Override
        public AppParameterStore invoke() {
            return new AppParameterStore(
                    storage == null ? null : storage.getAppParamsXmlFile()
            );

        }
    }


    public interface KeyValueMap<K,V> {}

    public interface Storage<K,V> {}

    private static final Memo EMPTY_MEMO;

    /** Holds all metadata and content of a memo */
    public static final class Memo {
        public static final Companion Companion = new Companion(null);
        private final String id;
        private final String title;
        private final String date;
        /**
         * size and pinLength are kept as strings; nothing in this class parses them.
         */
        private final String size;
        private final String algorithm;
        private final String keyDerivation;
        private final String pin;
        private final String pinLength;
        private final String pinHint;
        private final String path;
        private final String content;

        /**
         * Represents a memo with its content and metadata,
         * including algorithm, key derivation and PIN settings
         * and its storage path.
         *
         * @see Companion.empty Creates an empty memo instance.
         */
        public Memo(String id,
             String title,
             String date,
             String size,
             String algorithm,
             String keyDerivation,
             String pin,
             String pinLength,
             String pinHint,
             String path,
             String content) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(date, "date");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(size, "size");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(algorithm, "algorithm");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyDerivation, "keyDerivation");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pin, "pin");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pinLength, "pinLength");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pinHint, "pinHint");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(content, "content");
            this.id = id;
            this.title = title;
            this.date = date;
            this.size = size;
            this.algorithm = algorithm;
            this.keyDerivation = keyDerivation;
            this.pin = pin;
            this.pinLength = pinLength;
            this.pinHint = pinHint;
            this.path = path;
            this.content = content;
        }

        /**
         * Returns a copy of the given memo. Every field whose bit is set in {@code mask}
         * (bit 0 for the id up to bit 10 for the content) keeps the memo's current value,
         * the other fields take the given values.
         */
        public static Memo copyDefault(Memo memo,
                            String id,
                            String title,
                            String date,
                            String size,
                            String algorithm,
                            String keyDerivation,
                            String pin,
                            String pinLength,
                            String pinHint,
                            String path,
                            String content,
                            int mask,
                            Object marker) {
            // Mask 1023 (0x3FF, bits 0 to 9) keeps every field but content, so only the new
            // content is taken. Mask 1 keeps only the id and takes everything else from the
            // arguments. The marker argument is never read.
            return memo.copy(
                    (mask & 1) != 0 ? memo.id : id,
                    (mask & 2) != 0 ? memo.title : title,
                    (mask & 4) != 0 ? memo.date : date,
                    (mask & 8) != 0 ? memo.size : size,
                    (mask & 0x10) != 0 ? memo.algorithm : algorithm,
                    (mask & 0x20) != 0 ? memo.keyDerivation : keyDerivation,
                    (mask & 0x40) != 0 ? memo.pin : pin,
                    (mask & 0x80) != 0 ? memo.pinLength : pinLength,
                    (mask & 0x100) != 0 ? memo.pinHint : pinHint,
                    (mask & 0x200) != 0 ? memo.path : path,
                    (mask & 0x400) != 0 ? memo.content : content
            );
        }

        /** Returns the encryption algorithm used for the memo content */
        @SuppressWarnings("unused")
        public String getAlgorithm() {
            return this.algorithm;
        }

        /**
         * Returns a new memo built from the given fields.
         *
         * @param id           New ID
         * @param title        New title
         * @param date         New saved date
         * @param size         New content size
         * @param algorithm    New encryption algorithm
         * @param keyDerivation    New key derivation
         * @param pin          New PIN
         * @param pinLength    New PIN length
         * @param pinHint      New PIN hint
         * @param path         New file path
         * @param content      New memo content
         * @return             A memo with the given fields
         */
        @SuppressWarnings("unused")
        public Memo copy(String id,
                            String title,
                            String date,
                            String size,
                            String algorithm,
                            String keyDerivation,
                            String pin,
                            String pinLength,
                            String pinHint,
                            String path,
                            String content) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(date, "date");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(size, "size");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(algorithm, "algorithm");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyDerivation, "keyDerivation");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pin, "pin");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pinLength, "pinLength");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pinHint, "pinHint");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(content, "content");
            return new Memo(
                    id,
                    title,
                    date,
                    size,
                    algorithm,
                    keyDerivation,
                    pin,
                    pinLength,
                    pinHint,
                    path,
                    content
            );
        }

        /** Returns the memo content */
        @SuppressWarnings("unused")
        public String getContent() {
            return this.content;
        }

        /** Returns the date when the memo was saved */
        @SuppressWarnings("unused")
        public String getDate() {
            return this.date;
        }

        /** Returns the unique identifier for the memo */
        @SuppressWarnings("unused")
        public String getId() {
            return this.id;
        }

        /** Returns the parameters needed for key derivation */
        @SuppressWarnings("unused")
        public String getKeyDerivation() {
            return this.keyDerivation;
        }

        /**
         * Two memos are equal when all their fields are equal.
         */
        @Override
        public boolean equals(Object other) {
            // Content and pin take part in the comparison. So a list entry and a copy of it
            // carrying file content are not equal, which is why commit matches memos by id.
            if (this == other) return true;
            if (!(other instanceof Memo)) return false;
            Memo that = (Memo) other;
            return kotlin.jvm.internal.Intrinsics.areEqual(this.id, that.id)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.title, that.title)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.date, that.date)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.size, that.size)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.algorithm, that.algorithm)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.keyDerivation, that.keyDerivation)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.pin, that.pin)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.pinLength, that.pinLength)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.pinHint, that.pinHint)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.path, that.path)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.content, that.content);
        }

        /** Returns the relative path where the memo is stored */
        @SuppressWarnings("unused")
        public String getPath() {
            return this.path;
        }

        /** Returns the PIN associated with the memo */
        @SuppressWarnings("unused")
        public String getPin() {
            return this.pin;
        }

        /** Returns the hint for the memo's PIN */
        @SuppressWarnings("unused")
        public String getPinHint() {
            return this.pinHint;
        }

        /**
         * Returns a hash code based on all properties.
         */
        @Override
        public int hashCode() {
            // Fields are folded in declaration order with factor 31, and null counts as 0. These
            // are the same fields equals compares. Overflow wraps in int arithmetic.
            int hashCode = this.id == null ? 0 : this.id.hashCode();
            hashCode = hashCode * 31 + (title == null ? 0 : title.hashCode());
            hashCode = hashCode * 31 + (date == null ? 0 : date.hashCode());
            hashCode = hashCode * 31 + (size == null ? 0 : size.hashCode());
            hashCode = hashCode * 31 + (algorithm == null ? 0 : algorithm.hashCode());
            hashCode = hashCode * 31 + (keyDerivation == null ? 0 : keyDerivation.hashCode());
            hashCode = hashCode * 31 + (pin == null ? 0 : pin.hashCode());
            hashCode = hashCode * 31 + (pinLength == null ? 0 : pinLength.hashCode());
            hashCode = hashCode * 31 + (pinHint == null ? 0 : pinHint.hashCode());
            hashCode = hashCode * 31 + (path == null ? 0 : path.hashCode());
            hashCode = hashCode * 31 + (content == null ? 0 : content.hashCode());
            return hashCode;
        }

        /** Returns the length of the memo PIN */
        @SuppressWarnings("unused")
        public String getPinLength() {
            return this.pinLength;
        }

        /** Returns the size of the memo content */
        @SuppressWarnings("unused")
        public String getSize() {
            return this.size;
        }

        /** Returns the memo title */
        @SuppressWarnings("unused")
        public String getTitle() {
            return this.title;
        }

        @Override
        public String toString() {
            return String.format(
                    "Memo(id=%s, title=%s, date=%s, size=%s, " +
                            "algorithm=%s, keyDerivation=%s, " +
                            "pin=%s, pinLength=%s, pinHint=%s, " +
                            "path=%s, content=%s)",
                    id, title, date, size,
                    algorithm, keyDerivation,
                    pin, pinLength, pinHint,
                    path, content
            );
        }

        public static final class Companion {
            private Companion() {}

            public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }

            /** Companion factory for creating empty memos */
            public Memo empty() {
                // Each call builds a new instance. commit uses such a fresh empty memo as its "id
                // not found" value.
                return new Memo(
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                );
            }
        }

    }

    public MemoStore(ApplicationFiles storage) {
        this.storage = storage;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        this.pendingAdds = new ArrayList<>();
        this.pendingRemovals = new ArrayList<>();
        this.restoredMemos = new ArrayList<>();
        this.restoredIndexes = new ArrayList<>();
        // The static initializer has already set EMPTY_MEMO, because it runs before any
        // constructor.
        this.removedMemo = EMPTY_MEMO;
        this.postProcessor = NoOpAction.INSTANCE;
    }

    /**
     * Reloads persisted state, commits if any store was modified and drops memos
     * whose content file is missing.
     *
     * @return true if loading succeeded, false on a parse or I/O error
     * @throws Exception if an unrecoverable error occurs
     */
    private boolean refreshFromDisk()
            throws Exception {

        // This is set only once commit has run, so the catch can tell whether the error came after
        // changes were written.
        boolean hasChanges = false;

        try {
           // commit takes the same lock from inside this block. Java monitors are reentrant, so if
           // getLock returns the same object the nested synchronized does not block.
           synchronized (MainActivity.Companion.getLock()) {
                getAppParams().load();
                getAppMemos().load();
                getAppInstance().load();

                // The non-short-circuit | calls isModified on all three stores before deciding to
                // commit.
                if(getAppParams().isModified() |
                        getAppMemos().isModified() |
                        getAppInstance().isModified()) {
                    hasChanges = true;
                    // The commit runs before the loop below. Memos dropped for a missing file are
                    // therefore removed only from the loaded list and are not written by this
                    // commit. A failed commit ends the refresh as a failed load.
                    if (!commit()) throw new IOException("Commit failed");
                }

                for (Iterator<Memo> iterator = getAppMemos().iterator();
                     iterator.hasNext();) {
                    Memo memo = iterator.next();
                    // No separator is added; the memo path is appended straight to the root. For
                    // example, root "/r/files" and path "/memos" give "/r/files/memos", and the
                    // file is "<id>.txt" inside it. A null root becomes the text "null".
                    String targetPath = String.format(
                            "%s%s",
                            storage == null || storage.getInternalRootDir() == null
                                    ? null
                                    : storage.getInternalRootDir().getAbsolutePath(),
                            memo.getPath()
                    );
                    File targetFile = new File(targetPath, memo.getId() + ".txt");
                    if (!targetFile.exists()) {
                        // Removing through the iterator keeps the loop valid; later memos shift
                        // down one index.
                        iterator.remove();
                    }
                }
            }
            // 1 means loaded and committed, 5 means loaded without changes.
            status = hasChanges ? 1 : 5;
        } catch (XmlPullParserException | IOException e) {
            // Without a prior commit the status keeps its previous value. load follows a false
            // result with clear, which sets status 3.
            if(hasChanges) status = 2;
            return false;
        }
        return true;
    }

    /**
     * Returns the memo at the given index.
     * Returns {@link #EMPTY_MEMO} if the index is out of bounds.
     */

    public Memo getMemo(int index) {

        if(index < getAppMemos().size()) {
            return getAppMemos().get(index);
        }
        return EMPTY_MEMO;
    }

    /**
     * Searches for a memo by its unique ID and returns a copy of it including the content read from its file.
     *
     * @param memoId Unique ID of the memo
     * @return A copy of the memo, or EMPTY_MEMO if not found
     */

    public final Memo findMemo(String memoId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(memoId, "memoId");

        // Checked before the loop because the content path below dereferences storage.
        if(storage == null) return EMPTY_MEMO;

        int counter = getAppMemos().size();

        for (int index = 0; index < counter; index++) {
            Memo memo = getAppMemos().get(index);
            // The first memo with a matching id wins. Its content is read from
            // "<root><path>/<id>.txt" and replaces the stored content (mask 1023).
            if (kotlin.jvm.internal.Intrinsics.areEqual(getAppMemos().get(index).getId(), memoId)) {
                return Memo.copyDefault(
                        getAppMemos().get(index),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        kotlin.io.FilesKt.readText(
                                new File(String.format("%s%s",
                                        storage.getInternalRootDir().getAbsolutePath(),
                                        memo.getPath()),
                                        String.format("%s.txt", memoId)
                                ), kotlin.text.Charsets.UTF_8),
                        1023,
                        null
                );
            }
        }
        return EMPTY_MEMO;
    }


    /**
     * Clears all pending data and resets the parameter, memo and instance stores.
     */

    public void clear() {
        // restoredMemos and restoredIndexes are left as they are, so a restore staged before clear
        // is still applied by the next commit.
        this.pendingAdds.clear();
        this.pendingRemovals.clear();
        this.removedMemo = EMPTY_MEMO;
        this.pendingIndex = 0;
        getAppParams().resetToDefaults();
        getAppMemos().clear();
        getAppInstance().reset();
        // Status 3 also ends every failed load, because load calls clear after a failed refresh.
        this.status = 3;
    }

    /**
     * Sets a callback to be invoked after a successful commit() operation. Defaults to a no-op action.
     * @param postProcessor Callback to be executed on successful commit
     */

    public final void setPostProcessor(kotlin.jvm.functions.Function0<kotlin.Unit> postProcessor) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(postProcessor, "postProcessor");
        this.postProcessor = postProcessor;
    }

    /*
     *Returns the number of memos currently stored.
     */
    @SuppressWarnings("unused")
    public int getMemoCount() {
        return this.getAppMemos().size();
    }

    /**
     * Adds a new memo to the list of memos waiting to be committed.
     * The memo is not added immediately to the persistent store;
     * it will be added when {@link #commit()} is called.
     *
     * @param memo The memo to add to the store.
     */

    public void addMemo(Memo memo) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(memo, "memo");
        // Duplicate ids are not checked here. On commit, a pending memo whose id is already in the
        // list replaces that entry in place instead of being added again.
        pendingAdds.add(memo);
    }

    /**
     * Exports a memo to a file and then marks it for removal.
     * If {@code justExport} is {@code true}, the decoded content is written to the file;
     * otherwise the stored memo file is copied as it is.
     *
     * @param index The index of the memo to export
     * @param fileDir The directory where the exported file will be saved
     * @param justExport If true, the decoded content is written; if false, the stored file is copied
     * @return true if the memo was exported, false if the index was out of bounds
     * @throws IOException If an I/O error occurs during file writing
     *
     */

    public boolean exportMemo(int index,File fileDir, boolean justExport) throws IOException {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileDir, "fileDir");

        // An index at or above the memo count exports nothing and leaves the store unchanged.
        if(index < getAppMemos().size()) {
            String fileName = String.format(
                    "%s%s",
                    getAppMemos().get(index).getId(),
                    ".txt"
            );
            // The export file takes the stored file's name, <id>.txt, inside fileDir. It is kept
            // in the field so discardFile can remove it.
            this.currentFile = new File(fileDir, fileName);
            if (justExport) {
                File currentFile = this.currentFile;
                if (currentFile != null) {
                    // createNewFile returns false and does nothing when the file already exists.
                    currentFile.createNewFile();
                    // The stored content is Base64 text; the decoded bytes are turned back into a
                    // string before writing.
                    kotlin.io.FilesKt.writeText(
                            currentFile,
                            new String(
                                    Base64Utils.Companion.decodeBase64(loadContent(index).getContent()),
                                    kotlin.text.Charsets.UTF_8), kotlin.text.Charsets.UTF_8);
                }
            } else {
                File currentFile = this.currentFile;
                if (currentFile != null) {
                    currentFile.createNewFile();
                    String rootPath = null;
                    if (this.storage != null) {
                        File rootDir = this.storage.getInternalRootDir();
                        if (rootDir != null) {
                            rootPath = rootDir.getAbsolutePath();
                        }
                    }
                    String targetPath = String.format(
                            "%s%s",
                            rootPath,
                            getAppMemos().get(index).getPath()
                    );
                    File targetFile = new File(targetPath, fileName);
                    // The stored file at "<root><path>/<id>.txt" is the source and currentFile is
                    // the target.
                    kotlin.io.FilesKt.copyTo(targetFile, currentFile, true, kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE);
                }

            }
            // Export always queues the memo for removal. The entry is swapped for a
            // content-carrying copy, and the next commit deletes it from the list and from disk.
            // After that commit, discardFile undoes the removal.
            removeMemo(index);
            return true;
        }
        return false;
    }

    /**
     * Loads a memo's content from its file.
     *
     *
     * @param index The index of the memo to load
     * @return A memo copy including its content, or EMPTY_MEMO if the index is out of bounds
     */

    public Memo loadContent(int index) {
        if(index < getAppMemos().size()) {
            Memo memo = getAppMemos().get(index);
            String fileName = String.format(
                    "%s%s",
                    memo.getId(),
                    ".txt"
            );
            String targetPath = String.format(
                    "%s%s",
                    storage == null || storage.getInternalRootDir() == null
                            ? null
                            : storage.getInternalRootDir().getAbsolutePath(),
                    memo.getPath()
            );
            // Same path rule as elsewhere: root plus memo path with no separator, then "<id>.txt".
            // Content is read from this file, not from the list entry.
            File targetFile = new File(targetPath,fileName);
            return Memo.copyDefault(
                    memo,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    kotlin.io.FilesKt.readText(targetFile, kotlin.text.Charsets.UTF_8),
                    1023,
                    null
            );
        }
        return EMPTY_MEMO;
    }

    /**
     * Commits all pending additions, deletions, and parameter changes to the persistent store.
     * If any operation fails, the pending operations are cleared and the commit returns false.
     *
     * @return true if all operations were successfully committed, false if an error occurred
     */

    public boolean commit() {

        try {
            // One counter serves both the add loop and the removal loop; it is reset to 0 before
            // the removal loop.
            int i = 0;
            synchronized (MainActivity.Companion.getLock()) {
                if(!restoredMemos.isEmpty()) {
                    // A restore runs before adds and removals, so the index recorded at staging
                    // time still points at the memo's old place.
                    getAppMemos().insert(
                            restoredIndexes.get(0),
                            restoredMemos.get(0)
                    );

                    String fileName = String.format(
                            "%s.txt",
                            restoredMemos.get(0).getId()
                    );
                    String path = storage == null || storage.getInternalRootDir() == null
                                    ? null
                                    : storage.getInternalRootDir().getAbsolutePath();

                    String targetPath = String.format(
                            "%s%s",
                            path,
                            restoredMemos.get(0).getPath()
                    );
                    File memoFile = new File(targetPath,fileName);

                    // The restored memo carries the text that removeMemo read, so writing it
                    // recreates the file an earlier commit deleted.
                    kotlin.io.FilesKt.writeText(
                            memoFile,
                            restoredMemos.get(0).getContent(), kotlin.text.Charsets.UTF_8);
                    getAppMemos().save();

                    restoredMemos.clear();
                    restoredIndexes.clear();
                }
                if(!pendingAdds.isEmpty()) {
                    int sizeAdded = pendingAdds.size();

                    while (i < sizeAdded) {
                        int memoIndex;
                        // A fresh empty memo means the id is not in the list; memoIndex 0 is then
                        // never used.
                        Memo currentMemo = Memo.Companion.empty();
                        int size = getAppMemos().size();
                        int index = 0;
                        while (true) {

                            if (index >= size) {
                                memoIndex = 0;
                                break;
                            }
                            String memoId = getAppMemos().get(index).getId();
                            String addedMemoId = pendingAdds.get(i).getId();
                            if (kotlin.jvm.internal.Intrinsics.areEqual(memoId, addedMemoId)) {
                                currentMemo = getAppMemos().get(index);
                                memoIndex = index;
                                break;
                            }
                            index++;
                        }
                        String fileName = String.format(
                                "%s%s",
                                pendingAdds.get(i).getId(),
                                ".txt"
                        );
                        if (!kotlin.jvm.internal.Intrinsics.areEqual(currentMemo, Memo.Companion.empty())) {

                            // When the path changed, the old file under the previous path is
                            // deleted. The new file is written below.
                            if (!kotlin.jvm.internal.Intrinsics.areEqual(
                                    currentMemo.getPath(),
                                    pendingAdds.get(i).getPath()
                            )) {
                                String rootPath = null;
                                if (storage != null) {
                                    File rootDir = storage.getInternalRootDir();
                                    if (rootDir != null) {
                                        rootPath = rootDir.getAbsolutePath();
                                    }
                                }
                                String targetPath = String.format(
                                        "%s%s",
                                        rootPath,
                                        currentMemo.getPath()
                                );
                                File targetFile = new File(targetPath,fileName);
                                targetFile.delete();
                            }
                            // The entry is replaced in place, keeping its position and its id
                            // (mask 1). All other fields come from the pending memo.
                            getAppMemos().remove(memoIndex);
                            getAppMemos().insert(
                                memoIndex,
                                Memo.copyDefault(currentMemo,
                                        null,
                                        pendingAdds.get(i).getTitle(),
                                        pendingAdds.get(i).getDate(),
                                        pendingAdds.get(i).getSize(),
                                        pendingAdds.get(i).getAlgorithm(),
                                        pendingAdds.get(i).getKeyDerivation(),
                                        pendingAdds.get(i).getPin(),
                                        pendingAdds.get(i).getPinLength(),
                                        pendingAdds.get(i).getPinHint(),
                                        pendingAdds.get(i).getPath(),
                                        pendingAdds.get(i).getContent(),
                                        1,
                                        null
                                )
                            );
                        } else {
                            // A new id is appended at the end of the list.
                            getAppMemos().insert(getAppMemos().size(), pendingAdds.get(i));
                        }
                        String rootPath = storage == null || storage.getInternalRootDir() == null
                                            ? null
                                            : storage.getInternalRootDir().getAbsolutePath();
                        String targetPath = String.format(
                                    "%s%s",
                                    rootPath,
                                pendingAdds.get(i).getPath()
                        );
                        File saveFile = new File(targetPath,fileName);
                        // The content file is written for both new and updated memos, under the
                        // pending memo's path.
                        kotlin.io.FilesKt.writeText(
                                saveFile,
                                pendingAdds.get(i).getContent(), kotlin.text.Charsets.UTF_8);
                        i++;
                    }
                    // The list is saved once after all adds, and only then is the queue cleared.
                    getAppMemos().save();
                    pendingAdds.clear();
                }
                if (!pendingRemovals.isEmpty()) {
                    int sizeRemoved = pendingRemovals.size();
                    i = 0;
                    while (i < sizeRemoved) {
                        int memoIndex;
                        Memo currentMemo = Memo.Companion.empty();
                        int size = getAppMemos().size();

                        int index = 0;
                        while (true) {
                            if (index >= size) {
                                memoIndex = 0;
                                break;
                            }
                            String memoId = getAppMemos().get(index).getId();
                            String removedMemoId = pendingRemovals.get(i).getId();
                            if (kotlin.jvm.internal.Intrinsics.areEqual(memoId, removedMemoId)) {
                                currentMemo = getAppMemos().get(index);
                                memoIndex = index;
                                break;
                            }
                            index++;
                        }

                        String fileName = String.format(
                                "%s%s",
                                pendingRemovals.get(i).getId(),
                                ".txt"
                        );
                        // Ids no longer in the list are skipped, and their files are left alone.
                        if (!kotlin.jvm.internal.Intrinsics.areEqual(currentMemo, Memo.Companion.empty())) {
                            // This is overwritten on each match. After several removals, only the
                            // last memo found and its index can be staged by stagePending.
                            removedMemo = pendingRemovals.get(i);
                            pendingIndex = memoIndex;
                            // The index comes from this pass over the current list, not from when
                            // removeMemo queued the memo, because the adds above may have shifted
                            // entries.
                            getAppMemos().remove(pendingIndex);
                            String rootPath = null;
                            if (storage != null) {
                                File rootDir = storage.getInternalRootDir();
                                if (rootDir != null) {
                                    rootPath = rootDir.getAbsolutePath();
                                }
                            }
                            String deleteFilePath = String.format(
                                "%s%s",
                                rootPath,
                                pendingRemovals.get(i).getPath()
                            );
                            File deleteFile = new File(deleteFilePath,fileName);
                            // The file is deleted under the queued memo's path. From here on, the
                            // memo text survives only in removedMemo.
                            deleteFile.delete();
                        }
                        i++;
                    }
                    getAppMemos().save();
                    pendingRemovals.clear();
                }

                // Stores not handled by the steps above are saved only when marked modified.
                if(getAppParams().isModified()) getAppParams().save();
                if(getAppInstance().isModified()) getAppInstance().save();
                if(getAppMemos().isModified()) getAppMemos().save();
            }

        } catch (IOException ignored) {
            // Any IOException drops all queues. Steps already saved before the failure stay on
            // disk. Status and postProcessor are left untouched.
            pendingAdds.clear();
            pendingRemovals.clear();
            restoredMemos.clear();
            restoredIndexes.clear();
            return false;
        }
        // Runs only on success, after the lock has been released.
        this.postProcessor.invoke();
        this.status = 4;
        return true;
    }
    /**
     * Returns the memo metadata store.
     * Lazily initializes it if needed.
     */

    private XmlMemoStore getAppMemos() {
        return (XmlMemoStore) appMemos.getValue();
    }


    /**
     * Replaces the memo at the given index by a copy holding its file content
     * and queues it for removal on the next commit.
     */
    @SuppressWarnings({"SpellCheckingInspection", "unused", "UnusedReturnValue"})
    public boolean removeMemo(int index) {
        // The memo stays in the list until commit. Only its entry is swapped for a copy holding
        // the file text (mask 1023), so the text is still available after the file is deleted.
        if (index < getAppMemos().size()) {
            String fileName = String.format(
                    "%s%s",
                    getAppMemos().get(index).getId(),
                    ".txt"
            );
            String rootPath = null;
            if (this.storage != null) {
                File rootDir = this.storage.getInternalRootDir();
                if (rootDir != null) {
                    rootPath = rootDir.getAbsolutePath();
                }
            }
            String targetPath = String.format(
                    "%s%s",
                    rootPath,
                    getAppMemos().get(index).getPath()
            );
            // This is the directory only; the file name is added when reading.
            File removePath = new File(targetPath);
            Memo memo = getAppMemos().get(index);
            getAppMemos().remove(index);
            getAppMemos().insert(
                    index,
                    Memo.copyDefault(
                            memo,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            kotlin.io.FilesKt.readText(
                                    new File(removePath,fileName), kotlin.text.Charsets.UTF_8),
                            1023,
                            null
                    )
            );
            // The queued object is the copy just inserted, not the original entry.
            pendingRemovals.add(getAppMemos().get(index));
            return true;
        }
        return false;
    }

    /**
     * Returns the application parameters store (AppParameterStore).
     * Lazily initializes it if needed.
     */

    public final AppParameterStore getAppParams() {
        return (AppParameterStore) appParams.getValue();
        
    }

    /**
     * Returns the ApplicationFiles helper for managing storage paths.
     */

    public final ApplicationFiles getStorage() {
        return this.storage;
    }

    /**
     * Returns the application instance metadata (AppInstanceXml).
     * Lazily initializes it if needed.
     */

    public final AppInstanceXml getAppInstance() {
        return (AppInstanceXml) appInstance.getValue();

    }

    /**
     * Returns the current status of the MemoStore.
     *
     * The status is an internal integer used to represent the last relevant event or system state.
     * It can be used to determine which event was triggered, or whether an action was completed successfully.
     *
     *
     * @return An integer status code:
     *         1: loaded and committed | 2: loading failed after a commit | 3: cleared |
     *         4: committed | 5: loaded without changes
     *
     */

    public final int getStatus() {
        return this.status;
    }

    /**
     * Loads all application data from persistent storage, creating missing files if needed.
     *
     * @throws Exception if file access or parsing fails
     */

    public void load() throws Exception {
        // clear runs first, so every path through load starts from reset stores and status 3.
        clear();
        if(storage == null) return;
        // The non-short-circuit & checks all three files every time.
        if((storage.getAppParamsXmlFile().exists()) &
                (storage.getMemosXmlFile().exists()) &
                (storage.getInstanceXmlFile().exists())) {
            // All three files exist, so this is a normal start. refreshFromDisk commits only when
            // a store reports changes.
            if (!refreshFromDisk()) {
                this.clear();
            }
        }
        else {
            // Status 1 from the refresh below (old files upgraded) outlasts the commit at the end.
            int loadStatus = 3;
            // Parameters and memos exist but the instance file is gone, which is treated as a
            // reinstall over existing data.
            if((storage.getAppParamsXmlFile().exists()) &
                    (storage.getMemosXmlFile().exists()) &
                    ((!storage.getInstanceXmlFile().exists()))) {
                // An empty instance file is created first so the refresh below finds all three
                // files.
                storage.getInstanceXmlFile().createNewFile();
                if (!refreshFromDisk()) {
                    this.clear();
                }
                loadStatus = status;
                getAppInstance().setInfo("instanceType", "reInstalled");
                String creationDate = dateFormat.format(new Date());
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(creationDate, "simpleDateFormat.format(Date())");
                getAppInstance().setInfo("creationDate", creationDate);
                getAppInstance().setInfo("instanceVersion", "1.4");
                // A "terminated" lifeCycle is moved to "pukLogin", with pukCurrentLoginAttempts
                // set to "1".
                if(kotlin.jvm.internal.Intrinsics.areEqual(
                        getAppParams().getParameter("lifeCycle").getValue(),
                        "terminated")
                ) {
                    getAppParams().setParameter("pukCurrentLoginAttempts",
                            new Parameter("1", ""));
                    getAppParams().setParameter(
                            "lifeCycle",
                            new Parameter("pukLogin", "")
                    );
                }
            }
            else {
                // Any other combination of files counts as a new installation. Missing files are
                // created, then the stores go through release and initialize.
                if(!storage.getAppParamsXmlFile().exists())
                    storage.getAppParamsXmlFile().createNewFile();
                if(!storage.getMemosXmlFile().exists())
                    storage.getMemosXmlFile().createNewFile();
                if(!storage.getInstanceXmlFile().exists())
                    storage.getInstanceXmlFile().createNewFile();
                getAppMemos().release();
                getAppParams().initialize();
                getAppInstance().release();
                getAppInstance().setInfo("instanceType", "newInstallation");
                String creationDate = dateFormat.format(new Date());
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(creationDate, "simpleDateFormat.format(Date())");
                getAppInstance().setInfo("creationDate", creationDate);
                getAppInstance().setInfo("instanceVersion", "1.4");
            }
            // Writes the changes from either branch above; the all-files-present branch does not
            // reach this call. A failed commit fails the load.
            if (!this.commit()) throw new IOException("Commit failed");
            if (loadStatus == 1) this.status = 1;
        }
    }

    /**
     * Queues the last removed memo, if any, to be put back at its index on the next commit.
     */
    public final void stagePending()
    {
        // Does nothing when removedMemo is EMPTY_MEMO. Otherwise the memo and its old index are
        // queued for the next commit.
        if(!kotlin.jvm.internal.Intrinsics.areEqual(this.removedMemo, EMPTY_MEMO)) {
            this.restoredMemos.add(this.removedMemo);
            this.restoredIndexes.add(pendingIndex);
        }
        // Reset in both cases, so a second call stages nothing.
        this.removedMemo = EMPTY_MEMO;
        this.pendingIndex = 0;
    }

    /**
     * Stages the last removed memo for restoring and deletes the last exported file.
     */
    public final void discardFile()
    {
        // Staging happens first, and the exported file is deleted whether or not a memo was
        // staged. currentFile is not cleared afterwards.
        stagePending();
        if(this.currentFile != null)
            this.currentFile.delete();
    }

    static final kotlin.reflect.KProperty[] delegates;
    static {
        kotlin.reflect.KProperty[] property = new kotlin.reflect.KProperty[3];
        kotlin.jvm.internal.PropertyReference1Impl paramsProperty = new kotlin.jvm.internal.PropertyReference1Impl(
                kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(MemoStore.class),
                "appParams",
                "getAppParams()Lorg/bradara/securememos/model/AppParamsParser;"
        );
        kotlin.jvm.internal.Reflection.property1(paramsProperty);
        property[0] = paramsProperty;
        kotlin.jvm.internal.PropertyReference1Impl memosProperty = new kotlin.jvm.internal.PropertyReference1Impl(
                kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(MemoStore.class),
                "appMemos",
                "getAppMemos()Lorg/bradara/securememos/model/MemosParser;"
        );
        kotlin.jvm.internal.Reflection.property1(memosProperty);
        property[1] = memosProperty;
        kotlin.jvm.internal.PropertyReference1Impl instanceProperty = new kotlin.jvm.internal.PropertyReference1Impl(
                kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(MemoStore.class),
                "appInstance",
                "getAppInstance()Lorg/bradara/securememos/model/AppInstanceParser;"
        );
        kotlin.jvm.internal.Reflection.property1(instanceProperty);
        property[2] = instanceProperty;
        delegates = property;
        new Companion(null);
        // Assigned at the end of the static initializer. Class initialization finishes before any
        // instance exists, so constructors and lookups always see it set.
        EMPTY_MEMO = Memo.Companion.empty();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
