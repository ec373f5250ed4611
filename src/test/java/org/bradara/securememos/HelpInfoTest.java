/*
 * Tests the help and info screens reached from the memo list. Each help TextView must show its
 * string resource rendered from HTML. The info screen must show the instance data from
 * excluded/instance.xml together with device values. Both screens must return to the list through
 * button_left and through the back key.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bradara.securememos.settings.HelpFragment;
import org.bradara.securememos.settings.InfoFragment;
import org.bradara.securememos.settings.SecureAreaFragment;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * At xhdpi, 320 dpi, one dp is 2 pixels, so 360 by 640 dp gives the 720 x 1280 resolution checked
 * below.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpInfoTest extends AppRunner {

    private String html(int stringId) {
        // Renders the string's HTML to plain text in compact mode, so it compares equal to a
        // TextView showing the same string as HTML.
        return Html.fromHtml(activity.getString(stringId), Html.FROM_HTML_MODE_COMPACT).toString();
    }

    private static String instanceInfo(String name) throws Exception {
        // Reads a value from the instance file the app keeps under excluded/, failing the test
        // when the name is missing.
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(read("excluded/instance.xml"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void helpShowsItsTextsAndLeadsBackToTheList() {
        startPersonalized();
        enterCode("1234");
        click(ViewIds.button_help);
        assertTrue(screen() instanceof HelpFragment);
        int[][] texts = {
            {ViewIds.textView_add_memo, R.string.text_adding_memos},
            {ViewIds.textView_delete_memo, R.string.text_deleting_memos},
            {ViewIds.textView_export_memo, R.string.text_exporting_memos},
            {ViewIds.textView_memos_categories, R.string.text_memos_categories},
            {ViewIds.textView_crypto_algorithm_used, R.string.text_crypto_algorithms_used},
            {ViewIds.textView_backups, R.string.text_backups},
            {ViewIds.textView_auto_submit, R.string.text_auto_submit},
            {ViewIds.textView_auth_methods, R.string.text_authentication_methods},
        };
        for (int[] t : texts) {
            // t[0] is the view id and t[1] the string id.
            assertEquals(html(t[1]), text(t[0]));
        }
        click(ViewIds.button_left);
        assertTrue(screen() instanceof SecureAreaFragment);

        click(ViewIds.button_help);
        // The back key must also return to the list rather than leave the app.
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof SecureAreaFragment);
    }

    @Test
    public void infoShowsInstallAndDeviceAndLeadsBackToTheList() throws Exception {
        startPersonalized();
        enterCode("1234");
        click(ViewIds.button_info);
        assertTrue(screen() instanceof InfoFragment);
        assertEquals("newInstallation", instanceInfo("instanceType"));
        assertEquals(activity.getString(R.string.text_install_info, instanceInfo("creationDate")),
                text(ViewIds.textView_installInfo));
        // The version shown is the one recorded in the instance file.
        assertEquals("Secure Memos - v" + instanceInfo("instanceVersion"), text(ViewIds.textView_application));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, text(ViewIds.textView_phone_name));
        // 35 is the API level this test expects of the Robolectric device.
        assertEquals("35", text(ViewIds.textView_phone_api));
        assertEquals("720 x 1280", text(ViewIds.textView_phone_resolution));
        assertEquals("320", text(ViewIds.textView_phone_dpi));
        assertEquals(html(R.string.text_agreement), text(ViewIds.agreement_text));
        click(ViewIds.button_left);
        assertTrue(screen() instanceof SecureAreaFragment);

        click(ViewIds.button_info);
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof SecureAreaFragment);
    }
}
