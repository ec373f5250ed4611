/*
 * Builds files in the older formats under a personalized app, then starts the activity and checks
 * what it shows and how it rewrites the parameter, memo and instance files. writeOldFiles needs
 * startPersonalized first, because the old parameters and the memo PIN are built from the stored
 * values, and it rewrites the files only after the controller is torn down. encrypt uses the app's
 * own cipher classes, so old data decrypts after the upgrade, and openOldPinMemo then proves both
 * the app PIN and the memo PIN still work. Further tests cover a deleted instance file, a
 * hand-edited life cycle and an instance save that failed.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.text.Html;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bradara.securememos.model.AppInstanceXml;
import org.bradara.securememos.model.Base64Utils;
import org.bradara.securememos.model.CipherSelector;
import org.bradara.securememos.model.CipherStrategy;
import org.bradara.securememos.model.HashSalts;
import org.bradara.securememos.model.KeyBytes;
import org.bradara.securememos.settings.EditMemoFragment;
import org.bradara.securememos.settings.LoginFragment;
import org.bradara.securememos.settings.SecureAreaFragment;
import org.bradara.securememos.settings.UpdateFragment;
import org.bradara.securememos.settings.WarningFragment;
import org.junit.Test;

/** Old files, a reinstall over old data, and hand-altered parameters, each met on a start. */
public class UpgradeTest extends AppRunner {

    /**
     * The order matters: writeParams11 joins the values in exactly this order to build the text
     * its integrity value is bound to.
     */
    private static final String[] PARAMS = {"appId", "lifeCycle", "pinCode", "pinCodeLength", "pinCodeHint",
            "pukCode", "pukCodeLength", "pukCodeHint", "pinCurrentLoginAttempts", "pukCurrentLoginAttempts",
            "pinMaximumLoginAttempts", "pukMaximumLoginAttempts"};

    /**
     * Replaces the whole file, creating it when absent.
     */
    private static void write(String name, String text) throws IOException {
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the first value of the named attribute in the element text, or null when it is
     * absent.
     */
    private static String attribute(String element, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(element);
        return m.find() ? m.group(1) : null;
    }

    private static String memoElement(String id) throws IOException {
        // The id goes into the pattern as it is; the ids used here are plain words.
        Matcher m = Pattern.compile("<Memo id=\"" + id + "\"[^>]*>").matcher(read("memos.xml"));
        assertTrue(m.find());
        return m.group();
    }

    /**
     * Rewrites the app's params.xml as version 1.1 wrote it: no authenticationMethod, whose empty
     * value then closes the text the integrity value is bound to.
     */
    private static void writeParams11() throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AppParameters version=\"1.1\">");
        StringBuilder bound = new StringBuilder();
        for (String name : PARAMS) {
            // Values are joined with no separator, for example the appId immediately followed by
            // the life cycle.
            String value = param(name);
            bound.append(value);
            // Each parameter keeps the algorithm attribute the current file gives it, so only the
            // version and the integrity entry differ.
            Matcher m = Pattern.compile("name=\"" + name + "\" value=\"[^\"]*\" algorithm=\"([^\"]*)\"").matcher(read("params.xml"));
            assertTrue(m.find());
            xml.append("<AppParameter name=\"").append(name).append("\" value=\"").append(value)
                    .append("\" algorithm=\"").append(m.group(1)).append("\"/>");
        }
        // The integrity value is the generated secret encrypted under the generated key, with the
        // joined values as associated data.
        String integrity = encrypt(new String(KeyBytes.generateKey(), StandardCharsets.UTF_8),
                new String(HashSalts.generateSecret(), StandardCharsets.UTF_8), bound.toString());
        // The integrity entry comes last and has an empty algorithm.
        xml.append("<AppParameter name=\"integrityData\" value=\"").append(integrity)
                .append("\" algorithm=\"\"/></AppParameters>");
        write("params.xml", xml.toString());
    }

    /** Base64 of the cipher text of a text under a key, as the app's cipher makes it. */
    private static String encrypt(String key, String text, String associatedData) {
        // The selector's own key plays no part in the result, because the cipher is rekeyed with
        // the given key next.
        CipherStrategy cipher = new CipherSelector(KeyBytes.generateKey()).select("AES_128_GCM_NoPadding");
        // The key is the UTF-8 bytes of the key text, so the same text always gives the same key.
        cipher.rekey(key.getBytes(StandardCharsets.UTF_8));
        return Base64Utils.encodeBase64(cipher.encrypt(text.getBytes(StandardCharsets.UTF_8),
                associatedData.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Leaves a personalized app's files as version 1.1 wrote them, with a plain memo and a "pin"
     * memo: its PIN kept encrypted under the app's values and the memo id, its text under the PIN,
     * bound to its eight attributes. Returns the old memo PIN.
     */
    private String writeOldFiles() throws Exception {
        startPersonalized();
        // The controller must be down before the files are overwritten, so the next start reads
        // them fresh.
        controller.pause().stop().destroy();

        String secret = new String(HashSalts.generateSecret(), StandardCharsets.UTF_8);
        // The memo PIN 4711 is encrypted under the appId, the secret and the memo id joined, with
        // empty associated data.
        String oldPin = encrypt(param("appId") + secret + "locked", "4711", "");
        // The memo text is encrypted under the PIN itself; its associated data joins the memo's
        // attribute values in order with no separators.
        String lockedText = encrypt("4711", "secret text",
                "lockedsecret2019-01-02 10:00:0011 BAES_128_GCM_NoPaddingpin/excluded");
        // Runs after oldPin is built because it rewrites params.xml, though it keeps the same
        // appId.
        writeParams11();
        // Memos version 1.0 gives each memo eight attributes; the locked memo keeps its PIN and
        // points to the excluded path.
        write("memos.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Memos version=\"1.0\">"
                + "<Memo id=\"open\" title=\"plain\" date=\"2019-01-01 10:00:00\" size=\"5 B\" algorithm=\"AES_128_GCM_NoPadding\" keyDerivation=\"none\" pin=\"\" path=\"/\"/>"
                + "<Memo id=\"locked\" title=\"secret\" date=\"2019-01-02 10:00:00\" size=\"11 B\" algorithm=\"AES_128_GCM_NoPadding\" keyDerivation=\"pin\" pin=\"" + oldPin + "\" path=\"/excluded\"/>"
                + "</Memos>");
        // The plain memo's file is the Base64 of the 5 bytes of "hello", which matches its size of
        // 5 B.
        write("open.txt", Base64Utils.encodeBase64("hello".getBytes(StandardCharsets.UTF_8)));
        write("excluded/locked.txt", lockedText);
        return oldPin;
    }

    /** The app PIN opens the list of two memos, and the rehashed memo PIN opens the "pin" memo. */
    private void openOldPinMemo() {
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(activity.getString(R.string.text_enter_pin), text(ViewIds.text_title));
        enterCode("1234");
        assertTrue(screen() instanceof SecureAreaFragment);
        RecyclerView list = view(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // Position 1 must be the pin memo, since the next screen asks for a memo PIN.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(activity.getString(R.string.text_enter_memo_pin), text(ViewIds.text_title));
        enterCode("4711");
        assertTrue(screen() instanceof EditMemoFragment);
        assertEquals("secret text", text(ViewIds.edit_content));
    }

    @Test
    public void olderFilesAreRewrittenAndUpgradeScreenLeadsToStart() throws Exception {
        String oldPin = writeOldFiles();
        String lockedText = read("excluded/locked.txt");
        // Instance format 1.0 with version 1.2 marks an older install, so this start runs the
        // upgrade.
        write("excluded/instance.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><InstanceInfos version=\"1.0\">"
                + "<Info name=\"creationDate\" value=\"2019-01-01 09:00:00\"/>"
                + "<Info name=\"instanceType\" value=\"newInstallation\"/>"
                + "<Info name=\"instanceVersion\" value=\"1.2\"/></InstanceInfos>");

        start();
        assertTrue(screen() instanceof UpdateFragment);
        assertEquals(Html.fromHtml(activity.getString(R.string.text_update), Html.FROM_HTML_MODE_COMPACT).toString(),
                text(ViewIds.update_text));

        assertTrue(read("params.xml").contains("<AppParameters version=\"1.2\""));
        // The upgrade adds authenticationMethod with AppPin.
        assertEquals("AppPin", param("authenticationMethod"));
        assertTrue(read("memos.xml").contains("<Memos version=\"1.1\""));
        // Counting the ="" pieces counts attributes: ten attributes split into eleven pieces, so
        // the rewritten memo has two more than the eight written.
        assertEquals(10, memoElement("open").split("=\"").length - 1);
        assertEquals("", attribute(memoElement("open"), "pin"));
        // The memo PIN is re-encrypted, while the memo text file stays byte for byte the same.
        assertNotEquals(oldPin, attribute(memoElement("locked"), "pin"));
        assertEquals(lockedText, read("excluded/locked.txt"));
        String instance = read("excluded/instance.xml");
        assertTrue(instance.contains("<InstanceInfos version=\"1.1\""));
        // The version is raised to 1.4 while the creation date is kept.
        assertTrue(instance.contains("name=\"instanceVersion\" value=\"1.4\""));
        assertTrue(instance.contains("name=\"creationDate\" value=\"2019-01-01 09:00:00\""));

        click(ViewIds.button_accept);
        openOldPinMemo();
    }

    @Test
    public void missingInstanceFileComesUpAsReinstalled() throws Exception {
        startPersonalized();
        controller.pause().stop().destroy();
        assertTrue(file("excluded/instance.xml").delete());

        // The first and the second start are normal starts, and Info names the version.
        for (int i = 0; i < 2; i++) {
            start();
            String instance = read("excluded/instance.xml");
            // Passing the file text as the message shows it when the check fails.
            assertTrue(instance, instance.contains("name=\"instanceType\" value=\"reInstalled\""));
            assertTrue(instance, instance.contains("name=\"instanceVersion\" value=\"1.4\""));
            assertTrue(screen() instanceof LoginFragment);
            assertEquals(activity.getString(R.string.text_enter_pin), text(ViewIds.text_title));
            enterCode("1234");
            assertTrue(screen() instanceof SecureAreaFragment);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void reinstallOverOldFilesShowsUpgradeAndRehashesMemoPins() throws Exception {
        String oldPin = writeOldFiles();
        // With no instance file, the old formats alone must still bring the update screen and the
        // rehash.
        assertTrue(file("excluded/instance.xml").delete());

        start();
        assertTrue(screen() instanceof UpdateFragment);
        assertNotEquals(oldPin, attribute(memoElement("locked"), "pin"));
        click(ViewIds.button_accept);
        openOldPinMemo();
    }

    @Test
    public void terminatedAppReinstalledComesBackToPukLoginWithOneAttempt() throws Exception {
        startPersonalized();
        // Three wrong PINs move the login to the PUK, and three wrong PUKs then terminate the app.
        enterCode("1111");
        enterCode("1111");
        enterCode("1111");
        assertEquals(activity.getString(R.string.text_enter_puk), text(ViewIds.text_title));
        enterCode("111111");
        enterCode("111111");
        enterCode("111111");
        assertEquals("terminated", param("lifeCycle"));
        controller.pause().stop().destroy();
        assertTrue(file("excluded/instance.xml").delete());

        // The start after a reinstall turns the terminated state into a PUK login with exactly one
        // attempt.
        start();
        assertEquals("pukLogin", param("lifeCycle"));
        assertEquals("1", param("pukCurrentLoginAttempts"));
        assertTrue(read("excluded/instance.xml").contains("name=\"instanceType\" value=\"reInstalled\""));
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(activity.getString(R.string.text_enter_puk), text(ViewIds.text_title));
        // The subtitle gives that single attempt together with the appId.
        assertEquals(String.format(activity.getString(R.string.text_remaining_login_attempts), "1", param("appId")),
                text(ViewIds.text_subtitle));
        enterCode("123456");
        // The right PUK resets the app to personalization.
        assertEquals("personalization", param("lifeCycle"));
    }

    @Test
    public void handAlteredLifeCycleShowsMemoryAccessError() throws Exception {
        startPersonalized();
        controller.pause().stop().destroy();
        // Only the stored life cycle changes from pinLogin to personalization, and that alone is
        // enough for the memory-access warning.
        write("params.xml", read("params.xml").replace("value=\"pinLogin\"", "value=\"personalization\""));

        start();
        assertTrue(screen() instanceof WarningFragment);
        assertEquals(activity.getString(R.string.error_memory_access_permission), text(ViewIds.textView_warning));
    }

    // Rule: an instance file whose save failed is written by the next save.
    @Test
    public void instanceSaveThatFailedIsWrittenByTheNextSave() throws Exception {
        File instanceFile = file("instance.xml");
        // A directory at the file's path makes the first save throw IOException.
        assertTrue(instanceFile.mkdirs());
        AppInstanceXml instance = new AppInstanceXml(instanceFile);
        instance.setInfo("instanceType", "reInstalled");
        assertThrows(IOException.class, instance::save);
        // Removing the empty directory lets the second save write the info set before the failure.
        assertTrue(instanceFile.delete());
        instance.save();
        assertTrue(read("instance.xml").contains("reInstalled"));
    }
}
