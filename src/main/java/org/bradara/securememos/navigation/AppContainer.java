/*
 * Holds the app's single MemoStore, which is created lazily on the first getApplicationData call.
 * The initializer requires an external files directory and creates an excluded subdirectory under
 * the internal files directory. It bundles params.xml and memos.xml from the internal root, plus
 * instance.xml from excluded, into an ApplicationFiles value that it passes to MemoStore. An
 * IOException from that step yields a MemoStore built with null instead. Any other failure
 * propagates unchanged through rethrow.
 */
package org.bradara.securememos.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.bradara.securememos.model.MemoStore;

public final class AppContainer {

    // Companion object for static methods and properties according to Kotlin
    public static final class Companion {
        private Companion() {
        }
    }
    public static final Companion companion = new Companion();

    /**
     * An immutable value holding the five file locations given to MemoStore. Equality, hashing and
     * the text form all cover the five fields in constructor order.
     */
    public static final class ApplicationFiles {
        private final File appParamsXmlFile;
        private final File memosXmlFile;
        private final File instanceXmlFile;
        private final File internalRootDir;
        private final File externalRootDir;

        public ApplicationFiles(@NonNull File appParamsXmlFile,
                                @NonNull File memosXmlFile,
                                @NonNull File instanceXmlFile,
                                @NonNull File internalRootDir,
                                @NonNull File externalRootDir) {
            this.appParamsXmlFile = appParamsXmlFile;
            this.memosXmlFile = memosXmlFile;
            this.instanceXmlFile = instanceXmlFile;
            this.internalRootDir = internalRootDir;
            this.externalRootDir = externalRootDir;
        }

        public File getAppParamsXmlFile() {
            return appParamsXmlFile;
        }
        public File getExternalRootDir() {
            return externalRootDir;
        }
        public File getInstanceXmlFile() {
            return instanceXmlFile;
        }
        public File getInternalRootDir() {
            return internalRootDir;
        }
        public File getMemosXmlFile() {
            return memosXmlFile;
        }

        public boolean equals(Object other) {
            if (this == other) return true;
            if (other instanceof ApplicationFiles) {
                ApplicationFiles o = (ApplicationFiles) other;
                return Objects.equals(this.appParamsXmlFile, o.appParamsXmlFile) &&
                        Objects.equals(this.memosXmlFile, o.memosXmlFile) &&
                        Objects.equals(this.instanceXmlFile, o.instanceXmlFile) &&
                        Objects.equals(this.internalRootDir, o.internalRootDir) &&
                        Objects.equals(this.externalRootDir, o.externalRootDir);
            }
            return false;
        }

        public int hashCode() {
            // A fold with multiplier 31 in which a null field counts as 0, so instances with equal
            // paths hash alike, consistent with equals.
            int result = appParamsXmlFile != null ? appParamsXmlFile.hashCode() : 0;
            result = 31 * result + (memosXmlFile != null ? memosXmlFile.hashCode() : 0);
            result = 31 * result + (instanceXmlFile != null ? instanceXmlFile.hashCode() : 0);
            result = 31 * result + (internalRootDir != null ? internalRootDir.hashCode() : 0);
            result = 31 * result + (externalRootDir != null ? externalRootDir.hashCode() : 0);
            return result;
        }

        public String toString() {
            return "ApplicationFiles(appParamsXmlFile=" + this.appParamsXmlFile + ", " +
                    "memosXmlFile=" + this.memosXmlFile + ", " +
                    "instanceXmlFile=" + this.instanceXmlFile + ", " +
                    "internalRootDir=" + this.internalRootDir + ", " +
                    "externalRootDir=" + this.externalRootDir + ")";
        }

    }

    private final Context context;
    /**
     * A Kotlin Lazy that builds the MemoStore on the first getValue and returns the same instance
     * afterwards. LazyKt.lazy is synchronized by default, so concurrent first calls produce one
     * store.
     */
    private final Lazy applicationData;

    public AppContainer(Context context) {
        super();
        this.context = context;
        this.applicationData = LazyKt.lazy(new Function0<MemoStore>() {
            @Override
            public MemoStore invoke() {
                try {
                    MemoStore memoStore;
                    try {
                        // getExternalFilesDir returns null when shared storage is unavailable. The
                        // resulting IllegalStateException is not an IOException, so it bypasses
                        // the null-store fallback and reaches the caller.
                        File externalRootDir = context.getExternalFilesDir(null);
                        if (externalRootDir == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        File internalRootDir = context.getFilesDir();
                        String excludedPath = internalRootDir.getAbsolutePath() + "/excluded";
                        File excludedDir = new File(excludedPath);
                        // The directory is created only when absent. A failed mkdirs throws a
                        // plain Exception, which is not caught below and so propagates.
                        if (!excludedDir.exists()) {
                            if (! excludedDir.mkdirs()) {
                                throw new Exception("Unable to create excludedDir");
                            }
                        }
                        if (! new File(internalRootDir.getAbsolutePath()).exists()) {
                            throw new Exception("Directory internalRootDir does not exist");
                        }
                        File params_xml = new File(internalRootDir.getAbsolutePath(),"params.xml");
                        File memos_xml = new File(internalRootDir.getAbsolutePath(),"memos.xml");
                        // instance.xml lives under excluded, not the internal root. It is
                        // therefore never among the bare names FileBackupAgent lists for backup.
                        File instance_xml = new File(excludedDir.getAbsolutePath(),"instance.xml");
                        ApplicationFiles applicationFiles = new ApplicationFiles(
                                params_xml, memos_xml, instance_xml, internalRootDir, externalRootDir);
                        memoStore = new MemoStore(applicationFiles);
                    } catch (IOException ignored) {
                        memoStore = new MemoStore(null);
                    }
                    return memoStore;
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }
        });
    }

    public MemoStore getApplicationData() {
        // The raw Lazy needs a cast. If the initializer throws, that exception surfaces here, and
        // a later call runs the initializer again.
        return (MemoStore) applicationData.getValue();
    }

    // Rethrows any exception unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
