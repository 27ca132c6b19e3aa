/*
 * Robolectric tests of the saved-creations screen. It lists audio files from the VoiceChanger
 * folder on external storage and plays one in a dialog. A row's popup menu deletes or shares a
 * file, and back may ask for a rating before returning to VCMainActivity. save registers each
 * file's duration with the shadow metadata retriever and media player, and menu drives a row's
 * popup. The main looper is idled after actions so posted work runs before each assertion.
 */
package com.almefen.vcchanger.myCreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.almefen.vcchanger.R;
import com.almefen.vcchanger.VCMainActivity;
import com.balysv.materialripple.MaterialRippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VCMyCreationTest {

    /**
     * Writes bytes zeros to the named file and registers a duration of 125 000 ms for its path
     * with both media shadows. The list row and the player dialog therefore read 02:05 for it.
     */
    private static File save(String name, int bytes, long modified) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "VoiceChanger");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        // The modification time is set only after the stream closes, since writing the bytes would
        // overwrite it.
        file.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        return file;
    }

    /**
     * getChildAt returns laid-out child views, so a row number matches a list position only while
     * the short list sits unscrolled.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text)).getText().toString();
    }

    /** Picks an entry of the row's popup menu, as a tap on it does. */
    private static void menu(RecyclerView list, int row, int entry) {
        list.getChildAt(row).findViewById(R.id.menu).performClick();
        // The latest popup's content view is taken as the ListView of menu entries; entry serves
        // as both the clicked position and its id.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, entry, entry);
        // Idling runs whatever the menu choice posted, such as showing a dialog, before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedFilesPlayDeleteAndShare() throws IOException {
        File older = save("older.wav", 100, 1_000_000L);
        File newer = save("newer.mp3", 100, 2_000_000L);
        save("empty.wav", 0, 3_000_000L);
        save("notes.txt", 100, 4_000_000L);
        // unread.ogg is written directly, so no duration is registered for it, and it is the
        // oldest of the five files.
        File unread = new File(older.getParent(), "unread.ogg");
        Files.write(unread.toPath(), new byte[100]);
        unread.setLastModified(500_000L);
        VCMyCreation activity = Robolectric.setupActivity(VCMyCreation.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Five files give three rows: newer.mp3 above older.wav, and a third row with no known
        // duration, which shows 00:00.
        assertEquals(3, list.getChildCount());
        assertEquals("newer.mp3", name(list, 0));
        assertEquals("older.wav", name(list, 1));
        assertEquals("02:05", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());
        assertEquals("00:00", ((TextView) list.getChildAt(2).findViewById(R.id.duration)).getText().toString());

        ((MaterialRippleLayout) list.getChildAt(0).findViewById(R.id.ripple)).getChildView().performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("newer.mp3", ((TextView) player.findViewById(R.id.txt_track_name)).getText().toString());
        assertEquals("02:05", ((TextView) player.findViewById(R.id.txt_total_time)).getText().toString());
        player.cancel();

        // Entry 1 of the second row's menu asks for confirmation; its positive button must delete
        // older.wav from disk and from the adapter.
        menu(list, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        // Entry 2 of the first row shares the file. The chooser wraps an intent whose stream is a
        // content URI from the app's provider, and the file stays on disk.
        menu(list, 0, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.almefen.vcchanger.provider", stream.getAuthority());
        assertTrue(newer.exists());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void thePlayerPlaysToTheEndPlaysAgainAndIsReleased() throws IOException {
        File clip = save("clip.wav", 100, 1_000_000L);
        // A second registration for the same data source replaces the 125 000 ms one, so this clip
        // lasts 800 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(clip)),
                new ShadowMediaPlayer.MediaInfo(800, 0));
        // A player call in a state that a device refuses fails the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ActivityController<VCMyCreation> controller = Robolectric.buildActivity(VCMyCreation.class).setup();
        VCMyCreation activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((MaterialRippleLayout) list.getChildAt(0).findViewById(R.id.ripple)).getChildView();

        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView button = dialog.findViewById(R.id.img_play_pause);
        // The activity's player field is read directly, so each MediaPlayer can be followed
        // through its states.
        MediaPlayer first = activity.player;
        idle(500);
        assertTrue(first.isPlaying());
        // By 1500 ms the 800 ms clip has ended, and the button must have switched back to ic_play.
        idle(1000);
        assertFalse(first.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Pausing and resuming the activity must not restart a clip that has already finished.
        controller.pause().resume();
        assertFalse(first.isPlaying());
        button.performClick();
        assertTrue(first.isPlaying());

        // The button pauses the player before the dialog is cancelled. Tapping the row again must
        // release the first player, leaving it in END, and store a new one.
        button.performClick();
        dialog.cancel();
        idle(0);
        row.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = activity.player;
        idle(100);
        assertTrue(second.isPlaying());
        // Activity pause and resume must pause and resume the playing clip, and destroy must
        // release the player.
        controller.pause();
        assertFalse(second.isPlaying());
        controller.resume();
        assertTrue(second.isPlaying());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void backAfterASaveAsksForARating() {
        VCMyCreation activity = Robolectric.buildActivity(VCMyCreation.class,
                new Intent().putExtra("IS_SUPER_ENABLED", false)).setup().get();
        // Every getInt below defaults to 1 rather than the expected 2, so each assertion proves a
        // value was actually stored.
        SharedPreferences prefs = activity.getSharedPreferences("app_rater", 0);

        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertTrue(prefs.getLong("first_launch_date_time", 0) > 0);
        assertEquals(2, prefs.getInt("total_launch_count", 1));
        rate.findViewById(R.id.never).performClick();
        assertEquals(2, prefs.getInt("never_count", 1));

        // After never is chosen, back must open VCMainActivity with exactly
        // FLAG_ACTIVITY_CLEAR_TOP and no dialog.
        activity.onBackPressed();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(VCMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());

        // Two days later the latest dialog is still the same rating dialog, so no new one is shown
        // and back goes straight to main.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        activity.onBackPressed();
        assertEquals(rate, ShadowDialog.getLatestDialog());
        assertEquals(VCMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
