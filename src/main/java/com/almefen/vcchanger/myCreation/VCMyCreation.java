/*
 * Lists the audio files saved in the app's folder on external storage, newest first, and lets the
 * user play, delete or share each one while Facebook banner and interstitial ads are loaded.
 * setRecyclerView builds the list with AudioList and hands that same list to VCAdapterMyCreation.
 * Row actions come back to onItemClick as codes 0, 1 and 2. Playback runs in a dialog that shares
 * one MediaPlayer, one Runnable and one Handler with the activity, and onPause, onResume and
 * onDestroy use these fields too. An intent extra decides whether leaving the screen finishes it
 * with an interstitial or goes through the rating prompt.
 */
package com.almefen.vcchanger.myCreation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.almefen.vcchanger.R;
import com.almefen.vcchanger.VCAppRater;
import com.almefen.vcchanger.VCMainActivity;
import com.almefen.vcchanger.utils.VCStaticVar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class VCMyCreation extends AppCompatActivity implements VCOnItemClickListener {

    private RecyclerView recyclerView;
    private ArrayList<String> audioList;
    private VCAdapterMyCreation adapter;
    private LinearLayoutManager linearLayoutManager;
    private ImageView back;
    private ImageView imgNoData;
    private TextView txtNoData;

    private ProgressBar progressBar;

    Dialog dialogTransparent;


    private Context context;
    /**
     * Read from the VCStaticVar.IS_SUPER_ENABLED extra, defaulting to true. It decides whether
     * back finishes this screen or goes through rateDialog.
     */
    private boolean isFromMain = true;

    /**
     * Frees the ads, cancels pending seek-bar updates so the Runnable no longer touches the
     * dialog's views, and releases the player. The player exists only after a clip has been
     * played, so each of these is null-checked.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    private AdView adView;

    /**
     * The banner is added to banner_container before it loads, so it appears there once an ad
     * arrives.
     */
    void loadFacebookbannerads() {
        adView = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }


    private InterstitialAd interstitialAd;

    /**
     * Each call creates a new interstitial and replaces the field. On dismissal the listener calls
     * this method again, so a fresh ad is loading for the next back press; errors and other events
     * are ignored.
     */
    void loadFacebookInterstitial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.full_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                loadFacebookInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }


    /**
     * Shows the ad only when one has loaded, and otherwise returns silently, so leaving the screen
     * never waits for an ad.
     */
    void showFacebookInterstitial() {


        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        // Do not show the ad if it is expired or invalidated
        if (interstitialAd.isAdInvalidated()) {
            return;
        }
        // Show the ad
        interstitialAd.show();

    }

    /**
     * Shared by the playback dialog, onPause/onResume and onDestroy; each new dialog releases the
     * previous player before creating its own.
     */
    MediaPlayer player;
    /**
     * Set when onPause paused a playing clip, so that onResume plays it on.
     */
    private boolean pausedByScreen;
    SeekBar seek_bar;
    private TextView track_name, txt_total_time;
    TextView txt_run_time;
    /**
     * These views belong to the most recently opened playback dialog and stay null until playAud
     * runs, which is why onPause and onResume check play_pause_button.
     */
    ImageView play_pause_button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        loadFacebookbannerads();
        loadFacebookInterstitial();

        this.context = this;
        isFromMain = getIntent().getBooleanExtra(VCStaticVar.IS_SUPER_ENABLED, true);
        back = findViewById(R.id.back);
        // The toolbar arrow goes through onBackPressed, so it gets the same ad or rating handling
        // as the system back key.
        back.setOnClickListener(view -> {
            onBackPressed();
        });

        imgNoData = findViewById(R.id.imgNoData);
        txtNoData = findViewById(R.id.txtNoData);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);

        setRecyclerView();
    }

    private void setRecyclerView() {
        // The list starts empty, so if AudioList throws, the assignment below never happens and
        // the screen falls back to the no-data views.
        audioList = new ArrayList<>();
        try {
            audioList = AudioList();
        } catch (Exception ex) {

        }
        recyclerView = findViewById(R.id.recyclerView);
        txtNoData = findViewById(R.id.txtNoData);
        imgNoData = findViewById(R.id.imgNoData);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // Either the list or the no-data image and text is visible, not both; deleteDialog repeats
        // this check after each removal.
        if (audioList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
            imgNoData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            imgNoData.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(context));
        // The adapter gets this same list object, so removals in deleteDialog appear after
        // notifyDataSetChanged.
        adapter = new VCAdapterMyCreation(context, audioList);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks in the mainDirectory folder under the external storage root and returns the absolute
     * paths of non-empty files whose names end in .mp3, .wav, .ogg or .amr. The match is
     * case-sensitive, so "clip.MP3" is left out. A missing folder, or a path that is not a
     * directory, gives an empty list.
     */
    public ArrayList<String> AudioList() {

        ArrayList<String> tempList = new ArrayList<String>();

        String totalPath = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString(R.string.mainDirectory);

        File f = new File(totalPath);
        if ((f.exists()) && (f.isDirectory())) {
            // listFiles returns null on an I/O error; the sort below then throws, and
            // setRecyclerView catches it.
            File file[] = f.listFiles();

            // newest files first
            Arrays.sort(file, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));

            for (File audioFile : file) {
                // Zero-length files are skipped before their names are checked.
                if (audioFile.length() > 0) {
                    String name = audioFile.getPath().substring(audioFile.getPath().lastIndexOf("/") + 1);

                    if (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".ogg") || name.endsWith(".amr")) {
                        tempList.add(audioFile.getAbsolutePath());
                    }
                }
            }
        }
        return tempList;
    }

    /**
     * pos is the adapter's action code: 0 plays the file, 1 asks before deleting, 2 shares it; any
     * other value does nothing.
     */
    @Override
    public void onItemClick(String path, int pos) {
        if (pos == 0) {
            playAud(new File(path));
        } else if (pos == 1) {
            deleteDialog(path);
        } else if (pos == 2) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The file is shared as a FileProvider content URI under this authority, and the
            // read-permission flag lets the chosen app open it. getUriForFile throws if the file
            // lies outside the provider's configured paths.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                    "com.almefen.vcchanger.provider", new File(path)));
            shareIntent.setType("audio/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Audio..."));
        }
    }

    /**
     * Only a clip that is actually playing gets paused and flagged, so a clip the user paused
     * stays paused when the screen comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
            pausedByScreen = true;
            if (play_pause_button != null) {
                play_pause_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before starting, so a later onResume without a pause in between does
        // not restart playback.
        if (player != null && pausedByScreen) {
            pausedByScreen = false;
            player.start();
            if (play_pause_button != null) {
                play_pause_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            }

        }
    }

    /**
     * With isFromMain the activity finishes and then shows an interstitial if one has loaded;
     * otherwise rateDialog decides between the rating prompt and VCMainActivity.
     */
    @Override
    public void onBackPressed() {
        if (isFromMain) {
            super.onBackPressed();
            showFacebookInterstitial();
        } else {
            rateDialog();
        }
    }

    /**
     * The list entry is removed only after the file is actually deleted, so a failed delete keeps
     * the row and shows a toast. If the file no longer exists, pressing "Yes" does nothing.
     */
    private void deleteDialog(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Delete audio?");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> {
            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    audioList.remove(path);
                    adapter.notifyDataSetChanged();

                    if (audioList.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                        imgNoData.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        txtNoData.setVisibility(View.GONE);
                        imgNoData.setVisibility(View.GONE);
                    }

                    // The media scanner is given the deleted path so the system media index can
                    // update; its completion callback does nothing.
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                            null, (path1, uri) -> {

                            });
                } else {
                    Toast.makeText(context, "Error while deleting file!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("No", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons are styled after show() because AlertDialog creates its buttons only when
        // shown, and getButton returns null before that.
        Typeface font = ResourcesCompat.getFont(context, R.font.lato_regular);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(font);

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(font);

        // The title and message get the font only when it loaded, whereas the buttons above are
        // given it even when it is null.
        if (font != null) {
            TextView titleTV = dialog.findViewById(R.id.alertTitle);
            TextView messageTV = dialog.findViewById(android.R.id.message);

            if (titleTV != null) {
                titleTV.setTypeface(font, Typeface.BOLD);
            }
            if (messageTV != null) {
                messageTV.setTypeface(font);
            }
        }
    }

    /**
     * The prompt appears when first_launch_date_time is still 0, or when at least a day has passed
     * since launch_date_time and the counters are within limits (total_launch_count at most 5,
     * never_count at most 1, rate_count at most 2). Missing counters read as 1. For example, a
     * last launch 23 hours ago skips the prompt. When no prompt is shown, the screen is left:
     * through the superclass's onBackPressed when isFromMain is true, otherwise by opening
     * VCMainActivity.
     */
    private void rateDialog() {
        SharedPreferences sp = getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        int total_launch_count = sp.getInt("total_launch_count", 1);
        int never_count = sp.getInt("never_count", 1);
        int rate_count = sp.getInt("rate_count", 1);
        Long first_launch_date_time = sp.getLong("first_launch_date_time", 0);
        Long lastlaunch_date_time = sp.getLong("launch_date_time", 0);
        if (first_launch_date_time == 0) {
            VCAppRater.app_launched(VCMyCreation.this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
        } else {
            if (System.currentTimeMillis() >= lastlaunch_date_time + DateUtils.DAY_IN_MILLIS && total_launch_count <= 5 && never_count <= 1 && rate_count <= 2) {
                VCAppRater.app_launched(VCMyCreation.this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
            } else {
                if (isFromMain) {
                    super.onBackPressed();

                } else {
                    Intent intent = new Intent(this, VCMainActivity.class);
                    // CLEAR_TOP removes the activities above an existing VCMainActivity in the
                    // task, this one included, instead of stacking another copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Updates the seek bar and reschedules itself on seekHandler. Removing its callbacks and
     * setting seekHandler to null is what stops the loop.
     */
    private Runnable run;
    Handler seekHandler = new Handler();

    /**
     * Opens a dialog with a seek bar, elapsed and total time and a play/pause button, and starts
     * playing the file at once. Any exception during setup ends in the "Unable to play file!"
     * toast, including a file MediaPlayer.create cannot open, since create then returns null.
     */
    void playAud(File file) {
        try {

            View itemLayoutView = LayoutInflater.from(context)
                    .inflate(R.layout.activity_my_creation_audio, null);


            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            android.app.AlertDialog alertDialog = builder.create();

            alertDialog.setView(itemLayoutView);
            alertDialog.setCancelable(true);
            // Cancelling stops playback and the update loop, but the player stays allocated until
            // the next playAud or onDestroy releases it.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }
                    if (seekHandler != null) {
                        seekHandler.removeCallbacksAndMessages(null);
                    }
                }
            });
            alertDialog.show();

            // Views are looked up after show() because the dialog's content view is in place only
            // once the dialog is shown.
            seek_bar = alertDialog.findViewById(R.id.seek_bar_aud);
            play_pause_button = alertDialog.findViewById(R.id.img_play_pause);
            track_name = alertDialog.findViewById(R.id.txt_track_name);
            track_name.setText(file.getAbsolutePath().substring
                    (file.getAbsolutePath().lastIndexOf("/") + 1));
            // A marquee needs a single line and the selected state, so long file names scroll
            // instead of being cut off.
            track_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            track_name.setSelected(true);
            track_name.setSingleLine(true);
            // The duration in ms becomes the seek-bar maximum, so bar progress equals playback
            // position in ms. The player of an earlier dialog is released first.
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(context, Uri.fromFile(file));
            // The end of the clip moves the bar to its maximum, where playback ends below.
            player.setOnCompletionListener(mp -> seek_bar.setProgress(seek_bar.getMax()));
            seek_bar.setMax(player.getDuration());

            txt_run_time = alertDialog.findViewById(R.id.txt_run_time);
            txt_total_time = alertDialog.findViewById(R.id.txt_total_time);

            // The duration in ms is formatted as a UTC time so that no time-zone offset is added:
            // 125000 ms becomes "02:05". Since "mm" holds only minutes within the hour, clips of
            // an hour or more wrap.
            Date date = new Date(player.getDuration());
            DateFormat formatter = new SimpleDateFormat("mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateFormatted = formatter.format(date);
            txt_total_time.setText(dateFormatted);


            // updates the seek bar and the elapsed time every 10 ms
            run = () -> {
                seek_bar.setProgress(player.getCurrentPosition());
                if (seekHandler != null) {
                    seekHandler.postDelayed(run, 10);
                }
                Date date1 = new Date(player.getCurrentPosition());
                DateFormat formatter1 = new SimpleDateFormat("mm:ss");
                formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
                String dateFormatted1 = formatter1.format(date1);
                txt_run_time.setText(dateFormatted1);

            };
            seek_bar.setProgress(player.getCurrentPosition());
            // A new Handler replaces one that an earlier pause or end of clip set to null.
            seekHandler = new Handler();
            seekHandler.postDelayed(run, 10);
            player.start();
            play_pause_button.animate();
            play_pause_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            // Pausing removes the pending update and nulls seekHandler, and resuming creates a new
            // Handler, so the loop runs only while the clip plays.
            play_pause_button.setOnClickListener(view -> {
                if (player != null) {
                    if (player.isPlaying()) {
                        play_pause_button.animate();
                        play_pause_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));

                        player.pause();
                        seekHandler.removeCallbacksAndMessages(null);
                        seekHandler = null;

                    } else {
                        player.start();
                        seekHandler = new Handler();
                        seekHandler.postDelayed(run, 10);
                        play_pause_button.animate();
                        play_pause_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

                    }
                } else {
                    // With no player, the file is opened again and played from the start.
                    player = MediaPlayer.create(context, Uri.fromFile(file));
                    player.start();
                    seekHandler = new Handler();
                    seekHandler.postDelayed(run, 10);
                    play_pause_button.animate();
                    play_pause_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                }
            });

            seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player; otherwise every update from the loop would
                    // seek to the position it had just read.
                    if (player != null && fromUser) {
                        player.seekTo(progress);
                    }
                    Log.d(VCStaticVar.TAG, seek_bar.getMax() + "---" + progress + "---" + seek_bar.getProgress());
                    try {
                        // The end is reached when the progress reaches the maximum: at the end of
                        // the clip, or when the user drags the bar there. The player is then paused
                        // at 0, so the next tap on play starts the clip over.
                        if (progress == seek_bar.getMax() && !fromUser) {

                            play_pause_button.animate();
                            play_pause_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                            seekBar.setProgress(seek_bar.getMax());
                            // Setting 0 calls this listener again with progress 0, which matches
                            // neither branch, so it only moves the bar back to the start.
                            seekBar.setProgress(0);
                            player.pause();
                            player.seekTo(0);
                            seekHandler.removeCallbacksAndMessages(null);
                            seekHandler = null;
                            new Handler().postDelayed(() -> {
                                txt_run_time.setText(getResources().getString(R.string._00_00));
                            }, 500);
                        } else if (progress == seek_bar.getMax() && fromUser) {
                            play_pause_button.animate();
                            play_pause_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));

                            seekBar.setProgress(seek_bar.getMax());
                            player.pause();
                            player.seekTo(0);
                            seekHandler.removeCallbacksAndMessages(null);
                            seekHandler = null;
                        }
                    } catch (Exception s) {

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (Exception e) {
            Toast.makeText(context, "Unable to play file!", Toast.LENGTH_SHORT).show();
        }
    }
}
