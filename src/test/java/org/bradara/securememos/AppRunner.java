/*
 * Base class for the app-level tests. start() builds and resumes MainActivity, and every view
 * helper then works on the fragment in the view container, so start() must be called first. Clicks
 * drain the main looper so that fragment changes and posted work finish before the next assertion;
 * typing alone does not. State checks read the files the app wrote under the application's files
 * dir, chiefly params.xml, through regular expressions.
 */
package org.bradara.securememos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a user would: MainActivity started through Robolectric on the app's files
 * dir, its screens read and pressed through their views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
    /**
     * Set by start() and reassigned by tests that recreate the activity, since the helpers reach
     * the current screen through activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle that follows runs the work it posted on the way up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Robolectric's paused main looper runs posted tasks only when told to, so screens change
        // only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    protected static String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** A stored app parameter, as params.xml holds it. */
    protected static String param(String name) throws IOException {
        // Matches the first element with exactly that name: the closing quote keeps "pinCode" from
        // matching "pinCodeHint". The group is the text between the value quotes, and null is
        // returned when the name is absent. The name is put into the pattern unescaped, so it must
        // hold no regex characters.
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(read("params.xml"));
        return m.find() ? m.group(1) : null;
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
    }

    protected <T extends View> T view(int id) {
        // requireView throws when the current fragment has no view, and the id is looked up only
        // inside that fragment.
        return screen().requireView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        // Idling after the click lets a submit's screen change complete before the caller checks
        // screen().
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected CharSequence error(int id) {
        return ((TextView) view(id)).getError();
    }

    /** Fills every field of the personalization form, then presses done. */
    protected void fill(String pin, String pinConfirm, String pinHint, String pinTries,
                        String puk, String pukConfirm, String pukHint, String pukTries) {
        type(ViewIds.edit_pin, pin);
        type(ViewIds.edit_pin_confirm, pinConfirm);
        type(ViewIds.edit_pin_hint, pinHint);
        type(ViewIds.edit_pin_tries, pinTries);
        type(ViewIds.edit_puk, puk);
        type(ViewIds.edit_puk_confirm, pukConfirm);
        type(ViewIds.edit_puk_hint, pukHint);
        type(ViewIds.edit_puk_tries, pukTries);
        // Done is pressed with every field set, so each call has the whole form validated again.
        click(ViewIds.button_done);
    }

    /** Fills the personalization form with matching codes and hints, and submits it. */
    protected void personalize(String pin, String puk, String tries) {
        fill(pin, pin, "pin hint", tries, puk, puk, "puk hint", tries);
    }

    /** Starts fresh, accepts the agreement and personalizes with PIN 1234 and PUK 123456. */
    protected void startPersonalized() {
        start();
        click(ViewIds.button_accept);
        personalize("1234", "123456", "3");
    }

    /** Taps a ToggleView on the current screen. */
    protected void toggle(int toggleId) {
        // The click goes to the toggle_all view inside the ToggleView, not to the ToggleView
        // itself.
        view(toggleId).findViewById(ViewIds.toggle_all).performClick();
        idle();
    }

    /** Presses pinpad digits, without submit. */
    protected void press(String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit is mapped to a button id by resource name, so '7' looks up button_7 in
            // the app's package.
            click(activity.getResources().getIdentifier("button_" + digit, "id", activity.getPackageName()));
        }
    }

    /** Presses the digits of a code on the pinpad, then submit. */
    protected void enterCode(String code) {
        press(code);
        click(ViewIds.button_submit);
    }

    /** The algorithm a stored app parameter is marked with in params.xml. */
    protected static String algorithm(String name) throws IOException {
        // Requires the algorithm attribute to follow the value attribute directly; returns null
        // for parameters stored without one.
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"[^\"]*\" algorithm=\"([^\"]*)\"").matcher(read("params.xml"));
        return m.find() ? m.group(1) : null;
    }
}
