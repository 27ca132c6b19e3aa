package com.almefen.vcchanger.audioRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.almefen.vcchanger.R;
import com.almefen.vcchanger.audioEditor.VCAudioEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00", timer.getText().toString());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.imgPlayPause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", timer.getText().toString());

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
}
