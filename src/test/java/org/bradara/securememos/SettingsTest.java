/*
 * Drives the settings screen through the running activity: each test personalizes the app with PIN
 * 1234 and PUK 123456, logs in, opens the settings, edits fields and presses the left button to
 * save. Results are read from the screen then shown, the error on each field, the latest toast and
 * alert dialog, and the stored parameters. Tests that restart tear the controller down with pause,
 * stop and destroy before start, so the next login sees only what was saved.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import org.bradara.securememos.model.ToggleView;
import org.bradara.securememos.settings.LoginFragment;
import org.bradara.securememos.settings.SecureAreaFragment;
import org.bradara.securememos.settings.SettingsFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppRunner {

    /** Personalizes with distinct PIN and PUK values (PUK auto-submit on), logs in and opens the settings. */
    private void openSettings() {
        start();
        click(ViewIds.button_accept);
        // Only PUK auto-submit is switched on here, which is why the settings later show PIN
        // auto-submit off and PUK auto-submit on.
        toggle(ViewIds.toggle_puk_auto_submit);
        // The values go new PIN, confirmation, hint and tries limit, then the same four for the
        // PUK; later tests rely on PIN 1234 with 4 tries and PUK 123456 with 5 tries.
        fill("1234", "1234", "pin hint", "4", "123456", "123456", "puk hint", "5");
        loginAndOpenSettings();
    }

    /**
     * Also used alone after a restart, when the app is already personalized and starts at the PIN
     * login.
     */
    private void loginAndOpenSettings() {
        enterCode("1234");
        click(ViewIds.button_settings);
        assertTrue(screen() instanceof SettingsFragment);
    }

    private boolean toggledOn(int id) {
        return ((ToggleView) view(id)).getToggledOn();
    }

    /**
     * Reads the enabled state of the inner toggle_all child, not of the toggle view itself.
     */
    private boolean offered(int id) {
        return ((View) view(id)).findViewById(ViewIds.toggle_all).isEnabled();
    }

    /** Saves the form and answers the confirm dialog. */
    private void saveAndAnswer(int button) {
        click(ViewIds.button_left);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message makes sure the dialog answered is the save question and not some
        // other dialog.
        assertEquals(activity.getString(R.string.question_save_settings), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Lets queued work finish so the screen and stored values are settled before the test
        // asserts.
        idle();
    }

    @Test
    public void openedFromListShowsStoredValues() {
        openSettings();
        assertEquals("pin hint", text(ViewIds.edit_new_pin_hint));
        assertEquals("4", text(ViewIds.edit_pin_tries));
        assertFalse(toggledOn(ViewIds.toggle_pin_auto_submit));
        assertEquals("puk hint", text(ViewIds.edit_new_puk_hint));
        assertEquals("5", text(ViewIds.edit_puk_tries));
        assertTrue(toggledOn(ViewIds.toggle_puk_auto_submit));
        assertFalse(toggledOn(ViewIds.toggle_biometric_authentication));
        // The current PIN field starts empty and is never filled from stored data.
        assertEquals("", text(ViewIds.edit_current_pin));
    }

    @Test
    public void newPinConfirmedIsTakenByTheNextLogin() {
        openSettings();
        type(ViewIds.edit_current_pin, "1234");
        type(ViewIds.edit_new_pin, "5678");
        type(ViewIds.edit_new_pin_confirm, "5678");
        saveAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof SecureAreaFragment);

        controller.pause().stop().destroy();
        start();
        enterCode("1234");
        // After the change the old PIN no longer logs in and the login screen stays.
        assertTrue(screen() instanceof LoginFragment);
        enterCode("5678");
        assertTrue(screen() instanceof SecureAreaFragment);
    }

    @Test
    public void wrongCurrentPinShowsItsError() {
        openSettings();
        type(ViewIds.edit_current_pin, "9999");
        type(ViewIds.edit_new_pin, "5678");
        type(ViewIds.edit_new_pin_confirm, "5678");
        click(ViewIds.button_left);
        assertEquals(activity.getString(R.string.error_invalid_current_pin), error(ViewIds.edit_current_pin));
        // No dialog means a failed check stops the save before the confirm question is asked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(screen() instanceof SettingsFragment);
    }

    @Test
    public void nothingChangedShowsNotSavedAndLeavesByDeviceBack() {
        openSettings();
        // Leaving with nothing changed asks nothing and only shows the not-saved toast.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.info_settings_not_saved), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(screen() instanceof SecureAreaFragment);
    }

    @Test
    public void fingerprintOfferedOnlyWithSecureLockAndPermission() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // The lock screen is secure, but USE_BIOMETRIC is not yet granted, so the option must stay
        // disabled.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        openSettings();
        assertFalse(offered(ViewIds.toggle_biometric_authentication));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        // Restarting opens the settings anew with the permission in place.
        controller.pause().stop().destroy();
        start();
        loginAndOpenSettings();
        assertTrue(offered(ViewIds.toggle_biometric_authentication));
        toggle(ViewIds.toggle_biometric_authentication);
        saveAndAnswer(DialogInterface.BUTTON_POSITIVE);
        // Choosing fingerprint is stored as the authentication method AppPinOrFingerprint.
        assertEquals("AppPinOrFingerprint", param("authenticationMethod"));

        // With the lock no longer secure the option is disabled again, even though the permission
        // is still held.
        shadowOf(keyguard).setIsKeyguardSecure(false);
        controller.pause().stop().destroy();
        start();
        loginAndOpenSettings();
        assertFalse(offered(ViewIds.toggle_biometric_authentication));
    }

    @Test
    public void eachRuleShowsItsErrorOnItsField() {
        openSettings();
        // PIN: changes without the current PIN, new PIN too short, confirmation differs, hint too long, limit too low
        type(ViewIds.edit_new_pin, "12");
        type(ViewIds.edit_new_pin_confirm, "1299");
        // Builds a hint of 65 'h' characters, one text too long for the hint field.
        type(ViewIds.edit_new_pin_hint, new String(new char[65]).replace('\0', 'h'));
        type(ViewIds.edit_pin_tries, "2");
        // PUK: wrong current PUK, new PUK equal to it, no confirmation, limit too high
        type(ViewIds.edit_current_puk, "654321");
        type(ViewIds.edit_new_puk, "654321");
        type(ViewIds.edit_puk_tries, "17");
        click(ViewIds.button_left);

        // The current PIN field is left empty, and changing PIN values without it is reported on
        // that field.
        assertEquals(activity.getString(R.string.error_invalid_pin_code), error(ViewIds.edit_current_pin));
        assertEquals(activity.getString(R.string.error_invalid_pin_code), error(ViewIds.edit_new_pin));
        assertEquals(activity.getString(R.string.error_codes_not_equal), error(ViewIds.edit_new_pin_confirm));
        assertEquals(activity.getString(R.string.error_invalid_pin_hint), error(ViewIds.edit_new_pin_hint));
        assertEquals(activity.getString(R.string.error_invalid_tries_limit), error(ViewIds.edit_pin_tries));
        assertEquals(activity.getString(R.string.error_invalid_current_puk), error(ViewIds.edit_current_puk));
        assertEquals(activity.getString(R.string.error_new_puk_no_differ), error(ViewIds.edit_new_puk));
        // An empty confirmation gets the invalid-PUK error, not the codes-not-equal error used for
        // the PIN.
        assertEquals(activity.getString(R.string.error_invalid_puk_code), error(ViewIds.edit_new_puk_confirm));
        assertEquals(activity.getString(R.string.error_invalid_tries_limit), error(ViewIds.edit_puk_tries));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the form sent again with the stored values is accepted
        type(ViewIds.edit_current_pin, "1234");
        type(ViewIds.edit_new_pin, "");
        type(ViewIds.edit_new_pin_confirm, "");
        type(ViewIds.edit_new_pin_hint, "pin hint");
        type(ViewIds.edit_pin_tries, "4");
        type(ViewIds.edit_current_puk, "");
        type(ViewIds.edit_new_puk, "");
        type(ViewIds.edit_puk_tries, "5");
        click(ViewIds.button_left);
        // Values equal to the stored ones count as no change: no dialog, only the not-saved toast
        // and a return to the secure area.
        assertEquals(activity.getString(R.string.info_settings_not_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof SecureAreaFragment);
    }

    @Test
    public void confirmedChangesAreStoredAndNoStoresNothing() throws Exception {
        openSettings();
        type(ViewIds.edit_current_pin, "1234");
        type(ViewIds.edit_new_pin_hint, "new hint");
        saveAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        // Answering no keeps the old hint.
        assertEquals("pin hint", param("pinCodeHint"));

        click(ViewIds.button_settings);
        type(ViewIds.edit_current_pin, "1234");
        type(ViewIds.edit_new_pin_hint, "new hint");
        type(ViewIds.edit_pin_tries, "7");
        toggle(ViewIds.toggle_pin_auto_submit);
        type(ViewIds.edit_current_puk, "123456");
        toggle(ViewIds.toggle_puk_auto_submit);
        saveAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("new hint", param("pinCodeHint"));
        assertEquals("7", param("pinMaximumLoginAttempts"));
        // Saving a new tries limit also resets the current attempts counter to it, here 7.
        assertEquals("7", param("pinCurrentLoginAttempts"));
        // PIN auto-submit now on stores the length of the current PIN 1234, so 4; PUK auto-submit
        // now off clears its stored length.
        assertEquals("4", param("pinCodeLength"));
        assertEquals("", param("pukCodeLength"));
        assertEquals("5", param("pukMaximumLoginAttempts"));
    }

    @Test
    public void autoSubmitLengthsFollowTheCodesThatAreKept() throws Exception {
        openSettings();
        type(ViewIds.edit_current_pin, "1234");
        toggle(ViewIds.toggle_pin_auto_submit);
        saveAndAnswer(DialogInterface.BUTTON_POSITIVE);
        // Switching PIN auto-submit on stores the length of the PIN that is kept: 1234 gives 4.
        assertEquals("4", param("pinCodeLength"));

        // A new PUK of another length needs no current PIN: the PIN keeps its length.
        click(ViewIds.button_settings);
        type(ViewIds.edit_current_puk, "123456");
        type(ViewIds.edit_new_puk, "1234567");
        type(ViewIds.edit_new_puk_confirm, "1234567");
        saveAndAnswer(DialogInterface.BUTTON_POSITIVE);
        // PUK auto-submit is still on from personalization, so the seven-digit new PUK stores a
        // length of 7.
        assertEquals("7", param("pukCodeLength"));
        assertEquals("4", param("pinCodeLength"));
    }

    @Test
    public void emptiedTriesLimitsAreRejectedAndThePinStillLogsIn() throws Exception {
        openSettings();
        type(ViewIds.edit_current_pin, "1234");
        type(ViewIds.edit_pin_tries, "");
        type(ViewIds.edit_puk_tries, "");
        click(ViewIds.button_left);
        assertEquals(activity.getString(R.string.error_invalid_tries_limit), error(ViewIds.edit_pin_tries));
        assertEquals(activity.getString(R.string.error_invalid_tries_limit), error(ViewIds.edit_puk_tries));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The rejected form stores nothing: the attempt counter and PUK limit keep their
        // personalized values 4 and 5.
        assertEquals("4", param("pinCurrentLoginAttempts"));
        assertEquals("5", param("pukMaximumLoginAttempts"));

        // Restart to show the stored PIN still logs in after the rejected save.
        controller.pause().stop().destroy();
        start();
        enterCode("1234");
        assertTrue(screen() instanceof SecureAreaFragment);
    }
}
