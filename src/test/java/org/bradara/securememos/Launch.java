/*
 * Runs the app once as a command-line program and prints the screen it lands on. The order
 * matters: saved files are copied into Robolectric's files dir before MainActivity is built, and
 * copied back only after the activity is destroyed. This lets the app read the state at creation
 * and have written its own state before the copy back.
 */
package org.bradara.securememos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app: MainActivity under Robolectric (its host), on a fresh files dir or on the one
 * named by -Dapp.dir (so that a second start resumes), and prints the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        // Runs the start test through JUnit so that Robolectric's runner sets up the Android
        // environment, then prints the stack trace of each failure.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric's main looper thread never ends by itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        String named = System.getProperty("app.dir");
        // Without app.dir a new temporary directory is used, so the run starts as a fresh install;
        // with it, the directory is created if missing.
        Path dir = named == null ? Files.createTempDirectory("securememos") : Files.createDirectories(Path.of(named));
        Path files = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        // Copied in before the activity is built so that the app reads the saved state when it is
        // created.
        copy(dir, files);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.view_container);
        System.out.println("Files dir: " + dir);
        System.out.println("Screen: " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
        if (fragment != null) print(fragment.getView(), "  ");
        // Pausing through destroying lets the app save before the files are copied back.
        controller.pause().stop().destroy();
        copy(files, dir);
    }

    static void print(View view, String indent) {
        // A hidden view is skipped together with everything below it.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        // Views without an id print no name; the others print #entryName.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + id + ": " + text.getText()
                    + (text.getHint() == null ? "" : " (hint: " + text.getHint() + ")"));
        } else if (!(view instanceof ViewGroup) || !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before files are copied into it.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Maps each path below from to the same relative place below to.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
