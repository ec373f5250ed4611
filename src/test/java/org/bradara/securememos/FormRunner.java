package org.bradara.securememos;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** AppRunner with the personalization form filled field by field and a toggle pressed. */
public abstract class FormRunner extends AppRunner {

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
        click(ViewIds.button_done);
    }

    /** Taps a ToggleView on the current screen. */
    protected void toggle(int toggleId) {
        view(toggleId).findViewById(ViewIds.toggle_all).performClick();
        idle();
    }

    /** Presses pinpad digits, without submit. */
    protected void press(String digits) {
        for (char digit : digits.toCharArray()) {
            click(activity.getResources().getIdentifier("button_" + digit, "id", activity.getPackageName()));
        }
    }

    /** The algorithm a stored app parameter is marked with in params.xml. */
    protected static String algorithm(String name) throws IOException {
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"[^\"]*\" algorithm=\"([^\"]*)\"").matcher(read("params.xml"));
        return m.find() ? m.group(1) : null;
    }
}
