/*
 * Drives VCAudioEditor under Robolectric with a real BASS stream. The tests cover previewing
 * presets, the custom pitch slider, saving with name checks, an unreadable input, and malformed
 * preset JSON. Each test starts from a freshly written silent WAV and an editor opened on it. BASS
 * attributes are read straight from the player's private channel to see what the UI changed.
 */
package com.almefen.vcchanger.audioEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.almefen.vcchanger.R;
import com.almefen.vcchanger.utils.VCJsonParsingUtils;
import com.balysv.materialripple.MaterialRippleLayout;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VCAudioEditorTest {
    /**
     * These are adapter positions in the preset grid, which holds 18 entries.
     */
    private static final int NORMAL = 0, CHIPMUNK = 4, CUSTOM = 15;
    /**
     * The editor writes saved files to this folder.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "VoiceChanger");
    /**
     * Kept so that saved output can be compared with the input byte for byte.
     */
    private byte[] wav;
    private ActivityController<VCAudioEditor> controller;
    private VCAudioEditor activity;

    /** Writes a 2 s mono 16-bit 8 kHz WAV and opens the editor on it. */
    @Before
    public void openEditor() throws IOException {
        // AsyncTask work runs inline, so a save finishes within the click and the following idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // At 8000 samples/s × 2 bytes × 1 channel the byte rate is 16000, and 2 s gives 32000 data
        // bytes after the 44-byte header. The RIFF size of 36 + 32000 counts everything after its
        // first 8 bytes, and the data bytes stay zero.
        ByteBuffer header = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(32000);
        wav = header.array();
        File input = new File(Environment.getExternalStorageDirectory(), "voice.wav");
        Files.write(input.toPath(), wav);
        // The editor reads its input path from the TEMP_RECORDED_FILE extra.
        controller = Robolectric.buildActivity(VCAudioEditor.class,
                new Intent().putExtra("TEMP_RECORDED_FILE", input.getAbsolutePath())).setup();
        activity = controller.get();
        // Running posted work here lets the preview start before any test begins.
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        // This advances the paused main looper's clock and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Private fields are read by reflection, so renaming mDBMedia or channel breaks these tests.
     */
    private int channel() throws ReflectiveOperationException {
        Field player = VCAudioEditor.class.getDeclaredField("mDBMedia");
        player.setAccessible(true);
        Field channel = VCMediaPlayer.class.getDeclaredField("channel");
        channel.setAccessible(true);
        return channel.getInt(player.get(activity));
    }

    private static float attribute(int channel, int attribute) {
        BASS.FloatValue value = new BASS.FloatValue();
        // Asserting success makes a bad handle fail the test instead of reading 0.
        assertTrue(BASS.BASS_ChannelGetAttribute(channel, attribute, value));
        return value.value;
    }

    private View effect(int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // RecyclerView binds only rows on screen, so the grid scrolls and idles first; otherwise
        // high positions such as 15 have no view holder.
        grid.scrollToPosition(position);
        idle(Duration.ZERO);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapEffect(int position) {
        ((MaterialRippleLayout) effect(position).findViewById(R.id.ripple)).getChildView().performClick();
        idle(Duration.ZERO);
    }

    private int playButtonIcon() {
        // The drawable's source resource tells the play icon from the pause icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.audio)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewPlaysThroughTheChosenPreset() throws ReflectiveOperationException {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(18, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, effect(NORMAL).findViewById(R.id.effectButtonSelected).getVisibility());
        // "00:02" is the 2-second input length in whole seconds.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.endTime)).getText().toString());
        int channel = channel();
        // Preview starts playing as soon as the editor opens, with the Normal preset selected.
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(channel));

        tapEffect(CHIPMUNK);
        assertEquals(View.VISIBLE, effect(CHIPMUNK).findViewById(R.id.effectButtonSelected).getVisibility());
        assertEquals(View.GONE, effect(NORMAL).findViewById(R.id.effectButtonSelected).getVisibility());
        // The Chipmunk preset's values reach the tempo stream directly: pitch 9 semitones and
        // tempo +25%.
        assertEquals(9f, attribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 0);
        assertEquals(25f, attribute(channel, BASS_FX.BASS_ATTRIB_TEMPO), 0);

        // The audio button toggles between pause and play, and its icon shows the action the next
        // tap will take.
        activity.findViewById(R.id.audio).performClick();
        assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(channel));
        assertEquals(R.drawable.ic_play, playButtonIcon());
        activity.findViewById(R.id.audio).performClick();
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(channel));
        assertEquals(R.drawable.ic_pause, playButtonIcon());

        // The looper clock moves past the 2 s length, yet the stream is still playing and its byte
        // position stays below 32000.
        idle(Duration.ofSeconds(3));
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(channel));
        assertTrue(BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE) < 32000);

        activity.onBackPressed();
        AlertDialog unsaved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unsaved Editing", ((TextView) unsaved.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button discards the edit and finishes the editor.
        unsaved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // -1 is BASS's error result, which shows the stream was freed when the activity was
        // destroyed.
        assertEquals(-1, BASS.BASS_ChannelGetLength(channel, BASS.BASS_POS_BYTE));
    }

    @Test
    public void customSlidersSetPitchAndResetIt() throws ReflectiveOperationException {
        tapEffect(CUSTOM);
        Dialog custom = ShadowDialog.getLatestDialog();
        IndicatorSeekBar pitch = custom.findViewById(R.id.sbPitch);
        // One right-arrow step moves the pitch slider by 1, and the new value is stored in the
        // custom preset and applied to the stream at once.
        pitch.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, activity.arrayList.get(CUSTOM).getPitch());
        assertEquals(1f, attribute(channel(), BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 0);

        // Reset sets the slider, the preset and the stream's pitch back to 0.
        custom.findViewById(R.id.sbPitchReset).performClick();
        assertEquals(0, pitch.getProgress());
        assertEquals(0, activity.arrayList.get(CUSTOM).getPitch());
        assertEquals(0f, attribute(channel(), BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 0);
    }

    @Test
    public void saveRefusesBadNamesAndWritesTheFile() throws IOException {
        File taken = new File(saved, "taken.wav");
        // A file already in the folder under the chosen name triggers the duplicate check.
        Files.write(taken.toPath(), wav);
        activity.findViewById(R.id.done).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.editText);

        // A name of only spaces is refused as empty.
        name.setText(" ");
        save.findViewById(R.id.ok).performClick();
        assertEquals("Audio name can not be empty!", ShadowToast.getTextOfLatestToast());
        name.setText("taken");
        save.findViewById(R.id.ok).performClick();
        assertEquals("Audio with this name already exist, please choose different name!", ShadowToast.getTextOfLatestToast());
        // The refused names wrote nothing, so the folder still holds only the pre-existing file.
        assertArrayEquals(new String[]{"taken.wav"}, saved.list());

        name.setText("mix");
        save.findViewById(R.id.ok).performClick();
        idle(Duration.ZERO);
        File mix = new File(saved, "mix.wav");
        // With the Normal preset, the saved WAV equals the input byte for byte.
        assertArrayEquals(wav, Files.readAllBytes(mix.toPath()));
        // The finished file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mix.getAbsolutePath()));

        // Deleting the input makes the next save fail: an error toast appears and the missing file
        // is not scanned.
        new File(Environment.getExternalStorageDirectory(), "voice.wav").delete();
        activity.findViewById(R.id.done).performClick();
        save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.editText)).setText("lost");
        save.findViewById(R.id.ok).performClick();
        idle(Duration.ZERO);
        assertEquals("Error while saving audio!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(new File(saved, "lost.wav").getAbsolutePath()));
    }

    @Test
    public void anUnplayableFileIsReported() throws IOException {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp3");
        // Text in a file named .mp3 cannot be opened as audio, so the editor shows an error toast.
        Files.write(broken.toPath(), "not audio".getBytes());
        Robolectric.buildActivity(VCAudioEditor.class,
                new Intent().putExtra("TEMP_RECORDED_FILE", broken.getAbsolutePath())).setup();
        idle(Duration.ZERO);
        assertEquals("Error while playing sound!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedPresetsGiveNone() {
        // Truncated JSON makes the parser return null rather than an empty list.
        assertNull(VCJsonParsingUtils.parsingListEffectObject("[{\"name\": "));
    }
}
