/*
 * Robolectric tests of the recording screen and its stop watch, driven through the activity's
 * views and the main looper's fake clock. The first test taps play/pause without permission,
 * expecting a request for RECORD_AUDIO and no timing. It then grants the permissions and records,
 * expecting the third tap to hand the temp file to VCAudioEditor. The second test checks that the
 * timer freezes after teardown, and the third runs VCStopWatch alone against the shadow clock.
 */
package com.almefen.vcchanger.audioRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.almefen.vcchanger.R;
import com.almefen.vcchanger.audioEditor.VCAudioEditor;
import com.almefen.vcchanger.utils.VCStopWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VCAudioRecorderTest {

    @Test
    public void recordsOnlyWithPermissionAndHandsTheFileToTheEditor() {
        VCAudioRecorder activity = Robolectric.setupActivity(VCAudioRecorder.class);
        TextView timer = activity.findViewById(R.id.timer);

        activity.findViewById(R.id.imgPlayPause).performClick();
        // Two seconds pass on the fake clock before any permission is held; a running timer would
        // read 00:02 by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00", timer.getText().toString());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.imgPlayPause).performClick();
        // After 2.5 s the timer must read 00:02, so the partial second is dropped rather than
        // rounded up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", timer.getText().toString());

        // Back during recording must show a dialog titled Stop Recording?; it is dismissed
        // unanswered, so the next tap finishes the recording.
        activity.onBackPressed();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("Stop Recording?", title.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.imgPlayPause).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VCAudioEditor.class.getName(), editor.getComponent().getClassName());
        File expected = new File(Environment.getExternalStorageDirectory(), "VoiceChanger/temp/Recording_temp.amr");
        assertEquals(expected.getAbsolutePath(), editor.getStringExtra("TEMP_RECORDED_FILE"));
    }

    @Test
    public void leavingWhileRecordingStopsTheTimer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<VCAudioRecorder> controller = Robolectric.buildActivity(VCAudioRecorder.class).setup();
        TextView timer = controller.get().findViewById(R.id.timer);
        controller.get().findViewById(R.id.imgPlayPause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        controller.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The text is read only after teardown. Three more seconds must leave it unchanged, so no
        // callback still scheduled may update the timer.
        controller.pause().stop().destroy();
        String shown = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void aStopWhilePausedKeepsThePausedTime() {
        VCStopWatch watch = new VCStopWatch();
        watch.start();
        // Time passing after pause must not count: stop and elapsed both return the 5 s paused
        // value, not 7 s, and toString shows 00:05.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        long paused = watch.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(paused, watch.stop());
        assertEquals(paused, watch.elapsed());
        assertEquals("00:05", watch.toString());
    }
}
