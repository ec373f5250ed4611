/*
 * Tests the first-run flow from the agreement screen through personalization. It reads the outcome
 * from the current fragment, the field errors and the values stored in params.xml. Accepting the
 * agreement leads to the personalization form, and rejecting or cancelling finishes the activity
 * with lifeCycle left at the stage it had reached. A valid form stores the PIN and PUK as salted
 * SHA-256 hashes and moves to PIN login, while an invalid form shows errors on its fields and
 * stores nothing.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.bradara.securememos.settings.LoginFragment;
import org.bradara.securememos.settings.PersonalizationFragment;
import org.junit.Test;

public class AgreementPersonalizationTest extends AppRunner {

    @Test
    public void acceptLeadsToPersonalization() throws Exception {
        start();
        click(ViewIds.button_accept);
        assertTrue(screen() instanceof PersonalizationFragment);
        // lifeCycle is already written as personalization once the agreement is accepted, before
        // any form is filled.
        assertEquals("personalization", param("lifeCycle"));
    }

    @Test
    public void rejectLeavesTheApp() throws Exception {
        start();
        click(ViewIds.button_reject);
        assertTrue(activity.isFinishing());
        // Rejecting leaves lifeCycle at its first stage, agreement.
        assertEquals("agreement", param("lifeCycle"));
    }

    @Test
    public void validPersonalizationStoresHashedCodesAndLeadsToPinLogin() throws Exception {
        startPersonalized();
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(activity.getString(R.string.text_enter_pin), text(ViewIds.text_title));
        assertEquals("pinLogin", param("lifeCycle"));
        // integrityData is kept encrypted in params.xml: its clear value is the app's, in memory.
        String salt = param("appId") + ((LoginFragment) screen()).getCoordinator().getMemos()
                .getAppParams().getParameter("integrityData").getValue();
        // The PIN is not stored as typed.
        assertNotEquals("1234", param("pinCode"));
        // The hash input is the PIN followed by the salt: SHA-256 of "1234" + appId +
        // integrityData, as unpadded URL-safe Base64, must equal the stored pinCode.
        assertEquals(sha256("1234" + salt), param("pinCode"));
        assertEquals("HF_Sha256_v1", algorithm("pinCode"));
        assertEquals(sha256("123456" + salt), param("pukCode"));
        assertEquals("HF_Sha256_v1", algorithm("pukCode"));
        assertEquals("pin hint", param("pinCodeHint"));
        // The attempt counter starts at the tries limit entered, 3, rather than at zero.
        assertEquals("3", param("pinCurrentLoginAttempts"));
        assertEquals("3", param("pukMaximumLoginAttempts"));
        // pinCodeLength stays empty because the PIN auto-submit toggle was not turned on;
        // LoginTest shows it holding the length when the toggle is on.
        assertEquals("", param("pinCodeLength"));
    }

    @Test
    public void emptyPinAndFiveCharacterPukShowErrorsOnTheirFields() throws Exception {
        start();
        click(ViewIds.button_accept);
        // An empty PIN is below the 4-character minimum and a 5-character PUK is below the
        // 6-character minimum, while 3 tries is within range, so only the tries field has no
        // error.
        personalize("", "12345", "3");
        assertTrue(screen() instanceof PersonalizationFragment);
        assertEquals(activity.getString(R.string.error_invalid_pin_code), error(ViewIds.edit_pin));
        assertEquals(activity.getString(R.string.error_invalid_puk_code), error(ViewIds.edit_puk));
        assertNull(error(ViewIds.edit_pin_tries));
        assertEquals("personalization", param("lifeCycle"));
        // A rejected form stores nothing, so pinCode stays empty.
        assertEquals("", param("pinCode"));
    }

    @Test
    public void cancelLeavesTheApp() throws Exception {
        start();
        click(ViewIds.button_accept);
        click(ViewIds.button_cancel);
        assertTrue(activity.isFinishing());
        assertEquals("personalization", param("lifeCycle"));
    }

    // Rules: PIN 4..32, PUK 6..32, hints up to 64, tries limits 3..16, confirmation equal to the code.
    @Test
    public void personalizationRulesShowTheirErrors() throws Exception {
        start();
        click(ViewIds.button_accept);
        String pin32 = repeat("1", 32);
        // Round one: PIN 123 is one short of 4, so the PIN and its confirmation both fail the
        // length rule. A 65-character hint and 2 tries are each one outside their ranges. The PUK
        // side uses the upper bounds 32, 64 and 16 and shows no error.
        fill("123", "123", repeat("h", 65), "2", pin32, pin32, repeat("h", 64), "16");
        assertEquals(activity.getString(R.string.error_invalid_pin_code), error(ViewIds.edit_pin));
        assertEquals(activity.getString(R.string.error_invalid_pin_code), error(ViewIds.edit_pin_confirm));
        assertEquals(activity.getString(R.string.error_invalid_pin_hint), error(ViewIds.edit_pin_hint));
        assertEquals(activity.getString(R.string.error_invalid_tries_limit), error(ViewIds.edit_pin_tries));
        assertNull(error(ViewIds.edit_puk));
        assertNull(error(ViewIds.edit_puk_hint));
        assertNull(error(ViewIds.edit_puk_tries));

        // Round two: all lengths are valid, so the mismatched confirmations report codes_not_equal
        // and the PIN confirmation is cleared. PUK tries 17 is one above 16.
        fill(pin32, "1234", "", "3", "123456", "654321", "", "17");
        assertNull(error(ViewIds.edit_pin));
        assertEquals(activity.getString(R.string.error_codes_not_equal), error(ViewIds.edit_pin_confirm));
        assertEquals("", text(ViewIds.edit_pin_confirm));
        assertNull(error(ViewIds.edit_pin_tries));
        assertNull(error(ViewIds.edit_puk));
        assertEquals(activity.getString(R.string.error_codes_not_equal), error(ViewIds.edit_puk_confirm));
        assertEquals(activity.getString(R.string.error_invalid_tries_limit), error(ViewIds.edit_puk_tries));

        String code33 = repeat("1", 33);
        // Round three: 33 characters is one over the 32 limit for both codes, and the form still
        // does not submit.
        fill(code33, code33, "", "3", code33, code33, "", "3");
        assertEquals(activity.getString(R.string.error_invalid_pin_code), error(ViewIds.edit_pin));
        assertEquals(activity.getString(R.string.error_invalid_puk_code), error(ViewIds.edit_puk));
        assertEquals("personalization", param("lifeCycle"));

        // Round four: PIN tries 16, the upper bound, is accepted and stored as
        // pinMaximumLoginAttempts.
        fill("1234", "1234", "", "16", pin32, pin32, "", "3");
        assertTrue(screen() instanceof LoginFragment);
        assertEquals("16", param("pinMaximumLoginAttempts"));
    }

    private static String repeat(String s, int n) {
        // The new char array holds n NUL characters and each is replaced by s, so the result is s
        // repeated n times; n of 0 gives the empty string.
        return new String(new char[n]).replace("\0", s);
    }

    private static String sha256(String text) throws Exception {
        // Hashes the UTF-8 bytes with SHA-256 and encodes the 32-byte digest as unpadded URL-safe
        // Base64, the form params.xml is expected to hold.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }
}
