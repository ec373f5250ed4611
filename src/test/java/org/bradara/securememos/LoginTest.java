/*
 * Tests PIN and PUK login after personalization with PIN 1234, PUK 123456 and 3 tries each. A
 * wrong PIN costs an attempt and shows its hint. After the last wrong PIN the screen turns into a
 * red PUK login, where a right PUK restores both counters and reopens personalization, and running
 * out terminates the app for good. Further tests cover auto-submit at the stored code length, the
 * pinpad's 32-digit cap, biometric login and the tries limit chosen in personalization; counts and
 * stages are read back from params.xml.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import org.bradara.securememos.model.AppParameterStore;
import org.bradara.securememos.model.Parameter;
import org.bradara.securememos.settings.LoginFragment;
import org.bradara.securememos.settings.PersonalizationFragment;
import org.bradara.securememos.settings.SecureAreaFragment;
import org.bradara.securememos.settings.SettingsFragment;
import org.bradara.securememos.settings.WarningFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppRunner {

    private String attemptsLeft(String count) throws Exception {
        // The subtitle formats the remaining count together with appId, so the expected text is
        // built from the stored appId.
        return activity.getString(R.string.text_remaining_login_attempts, count, param("appId"));
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown, as after a wrong code with no stored hint.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private void exhaustPin() {
        // Three wrong PINs use up the 3 tries set by personalize.
        enterCode("1111");
        enterCode("1111");
        enterCode("1111");
    }

    @Test
    public void rightPinOpensMemoList() throws Exception {
        startPersonalized();
        enterCode("1234");
        assertTrue(screen() instanceof SecureAreaFragment);
        // A right PIN on the first try leaves the counter at its maximum.
        assertEquals("3", param("pinCurrentLoginAttempts"));
    }

    @Test
    public void wrongPinCostsAnAttemptAndShowsHintAndCount() throws Exception {
        startPersonalized();
        enterCode("1111");
        assertTrue(screen() instanceof LoginFragment);
        // 3 tries minus one wrong entry leaves 2.
        assertEquals("2", param("pinCurrentLoginAttempts"));
        assertEquals("pin hint", dialogMessage());
        assertEquals(attemptsLeft("2"), text(ViewIds.text_subtitle));
    }

    @Test
    public void lastWrongPinSwitchesToPukLogin() throws Exception {
        startPersonalized();
        exhaustPin();
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(activity.getString(R.string.text_enter_puk), text(ViewIds.text_title));
        assertEquals(attemptsLeft("3"), text(ViewIds.text_subtitle));
        // The PUK screen's background is the red background color.
        assertEquals(ContextCompat.getColor(activity, R.color.redBackground),
                ((ColorDrawable) screen().requireView().getBackground()).getColor());
        assertEquals("pukLogin", param("lifeCycle"));
        // The PIN counter ends at 0.
        assertEquals("0", param("pinCurrentLoginAttempts"));
    }

    @Test
    public void pinAutoSubmitsAtTheStoredLength() throws Exception {
        start();
        click(ViewIds.button_accept);
        // Auto-submit is switched on before personalizing, so the PIN's length is stored along
        // with the codes.
        toggle(ViewIds.toggle_pin_auto_submit);
        personalize("1234", "123456", "3");
        assertEquals("4", param("pinCodeLength"));
        // With auto-submit on, the submit button is disabled, and entering the fourth digit
        // submits the code.
        assertFalse(view(ViewIds.button_submit).isEnabled());
        press("1234");
        assertTrue(screen() instanceof SecureAreaFragment);
    }

    @Test
    public void fingerprintSuccessOpensMemoList() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is made secure and USE_BIOMETRIC is granted before the app starts, so both
        // hold when the settings toggle and the login prompt are used.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        startPersonalized();
        enterCode("1234");
        click(ViewIds.button_settings);
        assertTrue(screen() instanceof SettingsFragment);
        toggle(ViewIds.toggle_biometric_authentication);
        click(ViewIds.button_left);
        // Leaving settings asks for confirmation, and its positive button applies the change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("AppPinOrFingerprint", param("authenticationMethod"));
        // The app is restarted so that login opens with the biometric prompt.
        controller.pause().stop().destroy();

        start();
        assertTrue(screen() instanceof LoginFragment);
        // The sensor: androidx BiometricPrompt shows the platform prompt on API 35, whose success
        // Robolectric's ShadowBiometricPrompt delivers; androidx hands it to the app's callback on
        // the app's own executor thread, so the screen is awaited.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Polls at most 250 times at 20 ms, about 5 seconds, idling the main looper each time so
        // the work posted by the callback runs.
        for (int i = 0; i < 250 && !(screen() instanceof SecureAreaFragment); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(screen() instanceof SecureAreaFragment);
        // Biometric success leaves the PIN counter untouched.
        assertEquals("3", param("pinCurrentLoginAttempts"));

        // The user cancels the prompt: the pinpad stays, and the app PIN on it opens the memo list.
        controller.pause().stop().destroy();
        start();
        // Cancelling is delivered to the current prompt as ERROR_USER_CANCELED.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_USER_CANCELED, "cancelled");
        idle();
        assertTrue(view(ViewIds.pinpad).isShown());
        enterCode("1234");
        assertTrue(screen() instanceof SecureAreaFragment);
    }

    @Test
    public void wrongPukCostsAnAttemptAndRightPukRestoresAttemptsAndLeadsToPersonalization() throws Exception {
        startPersonalized();
        exhaustPin();
        enterCode("111111");
        // A wrong PUK costs one of its own 3 attempts.
        assertEquals("2", param("pukCurrentLoginAttempts"));
        assertEquals("puk hint", dialogMessage());
        assertEquals(attemptsLeft("2"), text(ViewIds.text_subtitle));

        enterCode("123456");
        assertTrue(screen() instanceof PersonalizationFragment);
        assertEquals("personalization", param("lifeCycle"));
        // A right PUK resets both counters to their limit of 3.
        assertEquals("3", param("pukCurrentLoginAttempts"));
        assertEquals("3", param("pinCurrentLoginAttempts"));
    }

    @Test
    public void lastWrongPukTerminatesTheApp() throws Exception {
        startPersonalized();
        exhaustPin();
        enterCode("111111");
        enterCode("111111");
        enterCode("111111");
        // The third wrong PUK shows the warning screen and marks the app terminated.
        assertTrue(screen() instanceof WarningFragment);
        assertEquals("terminated", param("lifeCycle"));
        assertEquals("0", param("pukCurrentLoginAttempts"));
        String warning = activity.getString(R.string.text_app_terminated, param("appId"));
        assertEquals(warning, text(ViewIds.textView_warning));
        // The warning's button finishes the activity.
        click(ViewIds.imageButton_submit);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        start();
        // After a restart the terminated app still opens on the warning, with the same text.
        assertEquals(warning, text(ViewIds.textView_warning));
    }

    // Rule: a right PUK counts only while PUK attempts are left; with none it does not personalize.
    @Test
    public void rightPukWithNoAttemptsLeftDoesNotPersonalize() throws Exception {
        startPersonalized();
        exhaustPin();
        controller.pause().stop().destroy();
        // The file is edited through the app's own AppParameterStore while the app is stopped, so
        // the PUK counter reaches 0 without using the UI.
        AppParameterStore params = new AppParameterStore(file("params.xml"));
        params.load();
        params.setParameter("pukCurrentLoginAttempts", new Parameter("0"));
        params.save();

        start();
        enterCode("123456");
        // The right PUK leads to the warning, and lifeCycle stays pukLogin rather than moving to
        // personalization or terminated.
        assertTrue(screen() instanceof WarningFragment);
        assertEquals("pukLogin", param("lifeCycle"));
    }

    // Rules: the pinpad holds at most 32 digits and delete drops the last one.
    @Test
    public void pinpadCodeLengths() throws Exception {
        startPersonalized();
        // 32 digits, the maximum the pad holds.
        press("11111111111111111111111111111111");
        press("1");
        // A 33rd digit is refused with a toast naming the limit, and the stars stay at 32.
        assertEquals(activity.getString(R.string.error_code_exceeds, 32), ShadowToast.getTextOfLatestToast());
        assertEquals(32, text(ViewIds.text_password_stars).length());
        click(ViewIds.button_submit);
        // A 32-digit code is still submitted, and because it is wrong it costs an attempt.
        assertEquals("2", param("pinCurrentLoginAttempts"));

        press("12345");
        // Delete drops the 5, leaving 1234, the right PIN.
        click(ViewIds.button_delete);
        assertEquals("****", text(ViewIds.text_password_stars));
        click(ViewIds.button_submit);
        assertTrue(screen() instanceof SecureAreaFragment);
    }

    @Test
    public void pukAutoSubmitsAtItsStoredLength() throws Exception {
        start();
        click(ViewIds.button_accept);
        toggle(ViewIds.toggle_puk_auto_submit);
        personalize("1234", "123456", "3");
        // PUK auto-submit stores the PUK's length, 6.
        assertEquals("6", param("pukCodeLength"));
        exhaustPin();
        // Once the PIN attempts are used up, the PUK pad also has submit disabled, and the sixth
        // digit submits.
        assertFalse(view(ViewIds.button_submit).isEnabled());
        press("123456");
        assertTrue(screen() instanceof PersonalizationFragment);
    }

    // Rules: the tries limit set in personalization bounds the PIN attempts, a wrong PIN without a
    // stored hint shows no dialog, and a right PIN after wrong ones restores the attempts.
    @Test
    public void pinAttemptsCounting() throws Exception {
        start();
        click(ViewIds.button_accept);
        // Empty hints and PIN tries 4: three wrong PINs leave 1 attempt and show no hint dialog.
        fill("1234", "1234", "", "4", "123456", "123456", "", "3");
        enterCode("1111");
        enterCode("1111");
        enterCode("1111");
        assertEquals("1", param("pinCurrentLoginAttempts"));
        assertEquals(attemptsLeft("1"), text(ViewIds.text_subtitle));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        enterCode("1234");
        assertTrue(screen() instanceof SecureAreaFragment);
        // The right PIN resets the counter to the limit of 4.
        assertEquals("4", param("pinCurrentLoginAttempts"));
    }
}
