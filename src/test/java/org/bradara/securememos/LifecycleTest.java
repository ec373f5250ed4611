/*
 * Tests how the app reacts to leaving and returning, to shaking and to rotation. Each test
 * personalizes and logs in with PIN 1234. It then drives the activity controller or a sensor and
 * checks whether PIN login reappears and what the memo list holds. Pausing and resuming must ask
 * for the PIN, and a memo still open when the app is left must already be in memos.xml. A rotation
 * must keep both the screen and a partly used login.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.recyclerview.widget.RecyclerView;

import org.bradara.securememos.settings.EditMemoFragment;
import org.bradara.securememos.settings.LoginFragment;
import org.bradara.securememos.settings.SecureAreaFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class LifecycleTest extends AppRunner {

    private void assertPinLogin() {
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(activity.getString(R.string.text_enter_pin), text(ViewIds.text_title));
    }

    /**
     * Reads the row count from the list's adapter, so it counts the memos bound to the list
     * whether they are visible or not.
     */
    private void assertMemoList(int rows) {
        assertTrue(screen() instanceof SecureAreaFragment);
        RecyclerView list = view(R.id.recycler_view);
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    private void openNewMemo(String title, String content) {
        click(ViewIds.button_add);
        assertTrue(screen() instanceof EditMemoFragment);
        type(ViewIds.edit_title, title);
        type(ViewIds.edit_content, content);
    }

    @Test
    public void leavingAsksForPinAndSavesOpenMemo() throws Exception {
        startPersonalized();
        enterCode("1234");
        assertMemoList(0);

        // A pause followed by a resume, as when the user leaves and returns, locks the app.
        controller.pause().resume();
        idle();
        assertPinLogin();

        enterCode("1234");
        openNewMemo("left open", "saved on leaving");
        // The memo is not saved by any button here; only the pause writes it.
        controller.pause();
        idle();
        assertTrue(read("memos.xml").contains("title=\"left open\""));
        controller.resume();
        idle();
        assertPinLogin();

        enterCode("1234");
        // After logging in again, the memo saved on leaving is the list's one row.
        assertMemoList(1);
    }

    @Test
    public void shakeAsksForPin() throws Exception {
        // The device accelerometer is stood in for by a Robolectric sensor registered with the
        // shadow SensorManager; MainActivity registers itself on it on resume as on a device.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        startPersonalized();
        enterCode("1234");
        // MainActivity must already be listening on this sensor, or the events below would reach
        // no one.
        assertTrue(shadowSensors.hasListener(activity, accelerometer));

        // 2.5 g is no shake: the list stays.
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 2.5f * SensorManager.GRAVITY_EARTH}).build());
        idle();
        assertMemoList(0);

        // (20, 15, 10) m/s² is about 2.75 g.
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {20f, 15f, 10f}).build());
        // The magnitude is the square root of 400 + 225 + 100 = 725, about 26.9 m/s², which is
        // over 2.5 g, so the shake threshold lies between the two events.
        idle();
        assertPinLogin();
    }

    private void rotate() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // activity is read again because the controller may hold a new instance after the change.
        controller.configurationChange(landscape);
        activity = controller.get();
        idle();
    }

    @Test
    public void rotationKeepsScreenAndAsksForNoPin() throws Exception {
        startPersonalized();
        enterCode("1234");
        openNewMemo("kept", "over rotation");
        click(ViewIds.button_left);
        assertMemoList(1);

        // Rotating does not count as leaving: the list shows without a PIN.
        rotate();
        assertMemoList(1);

        controller.pause().resume();
        idle();
        assertPinLogin();
        // A wrong PIN leaves 2 attempts, which the subtitle reports.
        enterCode("1");
        idle();
        String subtitle = text(ViewIds.text_subtitle);
        assertTrue(subtitle, subtitle.contains("2"));

        rotate();
        assertPinLogin();
        // The attempts count, and so the subtitle, survives the rotation.
        assertEquals(subtitle, text(ViewIds.text_subtitle));
        enterCode("1234");
        assertMemoList(1);
    }
}
