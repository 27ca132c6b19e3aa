/*
 * Previews a recorded audio file with selectable voice effects and exports the chosen effect to a
 * new file, while showing a banner ad and an interstitial ad. On creation the activity reads the
 * recording path from the launching intent, prepares the output folder, and loads the effect list
 * from an asset on a background task. Once that list arrives, the first effect is selected, the
 * effect grid is built, the audio device and preview player are set up, and a 100 ms ticker drives
 * the seek bar and time labels. Picking an effect copies all its parameters onto the preview
 * player, and completion replays the preview. Saving asks for a file name, then a second player
 * renders the same parameters to disk in the background, after which the media scanner is told and
 * the creations screen opens.
 */
package com.almefen.vcchanger.audioEditor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.un4seen.bass.BASS;
import com.almefen.vcchanger.R;
import com.almefen.vcchanger.myCreation.VCMyCreation;
import com.almefen.vcchanger.utils.VCEffectPOJO;
import com.almefen.vcchanger.utils.VCJsonParsingUtils;
import com.almefen.vcchanger.utils.VCStaticVar;
import com.almefen.vcchanger.utils.VCUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class VCAudioEditor extends AppCompatActivity implements View.OnClickListener, VCOnAudioEffectClickListener, VCMediaListener {
    /**
     * Filled by LoadEffect and shared with the grid adapter, so playing flags set on these items
     * show up only after notifyDataSetChanged.
     */
    public ArrayList<VCEffectPOJO> arrayList;
    /**
     * The play state the user asked for, not what the player reports. It starts true because
     * instantiateAudioPlayer starts playback at once, and onPause leaves it alone so onResume can
     * honour it.
     */
    private boolean IS_PLAYING = true;
    private Context context;
    private ImageView audioButton;
    private ImageView back, done;
    private IndicatorSeekBar audioSeekBar;
    private TextView startTime, endTime;
    private VCAdapterAudioEditorEffect adapter;
    private Handler handler;
    private Runnable runnable;
    /**
     * Preview player; it stays null until LoadEffect finishes, which is why several callbacks
     * check for null first.
     */
    private VCMediaPlayer mDBMedia;
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    /**
     * Currently selected effect. Preview, custom dialog and export all read their parameters from
     * this one object; it is set to the first list item after loading.
     */
    private VCEffectPOJO saveEffectObject;
    /**
     * savePath is set only after the typed name passes the checks in saveDialogBox, and SaveAudio
     * reads it.
     */
    private String tempAudioPath, savePath;
    /**
     * Becomes true when an export starts and is never reset in this class; onResume reads it.
     */
    private boolean SAVE_OP = false;
    private File directory;
    /**
     * Keeps the leading dot, so it can be appended directly to a typed name.
     */
    private String fileExtension;
    private InterstitialAd interstitialAd;
    private AdView adView;



    /**
     * Adds a 50 dp banner to the layout container and starts loading it straight away.
     */
    void loadFacebookbannerads() {
        adView = new AdView(VCAudioEditor.this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Builds and loads an interstitial; dismissing one triggers a fresh load so another is ready
     * for the next save.
     */
    void loadFacebookInterstitial() {

        interstitialAd = new InterstitialAd(this, getString(R.string.full_fb));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                loadFacebookInterstitial();
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    /**
     * Shows the ad only when it is loaded and not invalidated; otherwise it does nothing and does
     * not retry.
     */
    void showFacebookInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            interstitialAd.show();

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_editor);
        loadFacebookbannerads();
        loadFacebookInterstitial();


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        tempAudioPath = getIntent().getStringExtra(VCStaticVar.TEMP_RECORDED_FILE);
        // Takes everything from the last dot on, e.g. "/rec/voice.m4a" gives ".m4a", so the
        // exported file keeps the recording's suffix.
        fileExtension = tempAudioPath.substring(tempAudioPath.lastIndexOf("."));
        Log.d(VCStaticVar.TAG, fileExtension);
        back = findViewById(R.id.back);
        back.setOnClickListener(view -> VCAudioEditor.this.onBackPressed());
        initView();

        // Output folder under the external storage root, named by a string resource; it is created
        // here if absent, before any save can target it.
        directory = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.mainDirectory));
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // The effect list and the player arrive asynchronously; all setup that needs them waits
        // for LoadEffect.onPostExecute.
        new LoadEffect().execute();
    }

    private void initView() {
        audioSeekBar = findViewById(R.id.seekBar);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        audioButton = findViewById(R.id.audio);
        audioButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        done = findViewById(R.id.done);
        done.setOnClickListener(this);

    }


    /**
     * Sets up the seek bar range, the end-time label and a 100 ms ticker, then starts playback
     * with the selected effect. Any failure along the way is only logged.
     */
    private void instantiateAudioPlayer() {

        handler = new Handler();
        try {
            audioSeekBar.setMax(mDBMedia.getDuration());

            // Date takes milliseconds, so the duration is treated as seconds: a duration of 75
            // gives Date(75000), formatted in UTC as "01:15". UTC keeps the local offset out of
            // the minutes.
            Date date = new Date(mDBMedia.getDuration() * 1000);
            DateFormat dateFormat = new SimpleDateFormat("mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String endTimeString = dateFormat.format(date);
            endTime.setText(endTimeString);

            // Ticker that mirrors the player position into the seek bar and the start-time label.
            runnable = () -> {
                audioSeekBar.setProgress(mDBMedia.getCurrentPosition());
                // Reposting first keeps the loop alive on every pass until onDestroy clears the
                // handler.
                handler.postDelayed(runnable, 100);
                Date date1 = new Date(mDBMedia.getCurrentPosition() * 1000);
                DateFormat dateFormat1 = new SimpleDateFormat("mm:ss");
                dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
                String startTimeString = dateFormat1.format(date1);
                startTime.setText(startTimeString);

            };

            audioSeekBar.setProgress(mDBMedia.getCurrentPosition());
            handler.postDelayed(runnable, 100);
            audioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

            // Applies the selected effect and starts audio, which is why the button already shows
            // the pause icon above.
            initMediaAuto();

            audioSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    if (mDBMedia != null) {
                        // Only user drags seek the player, so the ticker's own setProgress calls
                        // are not fed back as seeks.
                        if (seekParams.fromUser) {
                            mDBMedia.seekTo(seekParams.progress);
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the adapter needs arrayList, the audio device is initialised before the
     * player is built, and instantiateAudioPlayer reads the new player's duration.
     */
    private void setEffectRecyclerView() {
        adapter = new VCAdapterAudioEditorEffect(context, arrayList);
        adapter.setItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
        onInitAudioDevice();
        createDBMedia();
        instantiateAudioPlayer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio:
                // Toggles preview playback and keeps the icon in step with IS_PLAYING.
                if (IS_PLAYING) {
                    IS_PLAYING = false;
                    audioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    mDBMedia.pauseAudio();
                } else {
                    IS_PLAYING = true;
                    audioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    // Resuming goes through initMediaAuto, so all effect settings are re-applied
                    // before startAudio.
                    initMediaAuto();
                }
                break;
            case R.id.done:
                // Playback is paused and marked stopped before the save dialog opens, so onResume
                // will not restart it.
                IS_PLAYING = false;
                audioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                mDBMedia.pauseAudio();
                // Default name uses the millisecond clock, so each suggested name differs.
                saveDialogBox("AudioMix_" + System.currentTimeMillis(), directory);

                break;
        }
    }

    @Override
    public void onMediaCompletion() {
        // Active once initMediaAuto registers this activity as listener; restarting on completion
        // makes the preview loop with the current effect.
        initMediaAuto();
    }

    @Override
    public void onMediaError() {
        Toast.makeText(context, "Error while playing sound!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEffectClick(int position, VCEffectPOJO saveEffectObject) {
        this.saveEffectObject = saveEffectObject;
        if (saveEffectObject.getName().equals(VCStaticVar.CUSTOM)) {
            customEffectDialog();
        }
        // Clear every item's flag first so exactly the chosen effect is marked as playing.
        onResetState();
        saveEffectObject.setPlaying(true);
        if (mDBMedia != null) {
            mDBMedia.setReverse(saveEffectObject.isReverse());
            mDBMedia.setAudioPitch(saveEffectObject.getPitch());
            mDBMedia.setAudioRate(saveEffectObject.getRate());
            mDBMedia.setAudioReverb(saveEffectObject.getReverb());
            mDBMedia.setAudioEQ(saveEffectObject.getEq());
            mDBMedia.setFlangerEffect(saveEffectObject.isFlanger());
            mDBMedia.setAudioEcho(saveEffectObject.isEcho());
            mDBMedia.setMono(saveEffectObject.isMono());
            mDBMedia.set3D(saveEffectObject.isD3d());

            mDBMedia.setChorusEffect(saveEffectObject.getChorus());
            // Re-registers this activity so completion keeps looping the preview.
            mDBMedia.setOnDBMediaListener(this);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the selected effect to the preview player and starts it. It requires
     * saveEffectObject to be set, which LoadEffect does before this is first reached.
     */
    private void initMediaAuto() {
        onResetState();
        saveEffectObject.setPlaying(true);
        if (mDBMedia != null) {
            mDBMedia.setReverse(saveEffectObject.isReverse());
            mDBMedia.setAudioPitch(saveEffectObject.getPitch());
            mDBMedia.setAudioRate(saveEffectObject.getRate());
            mDBMedia.setAudioReverb(saveEffectObject.getReverb());
            mDBMedia.setAudioEQ(saveEffectObject.getEq());
            mDBMedia.setFlangerEffect(saveEffectObject.isFlanger());
            mDBMedia.setAudioEcho(saveEffectObject.isEcho());
            mDBMedia.setMono(saveEffectObject.isMono());
            mDBMedia.set3D(saveEffectObject.isD3d());

            mDBMedia.setChorusEffect(saveEffectObject.getChorus());
            mDBMedia.setOnDBMediaListener(this);

            // If already playing, playback jumps to the start, or to the end for reversed effects
            // since those play backwards, before startAudio.
            if (mDBMedia.isPlaying()) {
                if (!saveEffectObject.isReverse()) {
                    mDBMedia.seekTo(0);
                } else {
                    mDBMedia.seekTo(mDBMedia.getDuration());
                }
            }

            mDBMedia.startAudio();
        }
    }

    /**
     * Marks all effects as not playing; does nothing while the list is null or empty.
     */
    public void onResetState() {
        if (arrayList != null && arrayList.size() > 0) {
            for (VCEffectPOJO effectObj : arrayList) {
                effectObj.setPlaying(false);
            }
        }
    }


    /**
     * Dialog with pitch and speed sliders that edit the custom effect live. Each change is written
     * to saveEffectObject and pushed to the player at once.
     */
    private void customEffectDialog() {
        Dialog dialog = new Dialog(VCAudioEditor.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_custom_effect);


        ImageView close = dialog.findViewById(R.id.close);
        ImageView ok = dialog.findViewById(R.id.ok);

        IndicatorSeekBar pitchSeekBar = dialog.findViewById(R.id.sbPitch);
        IndicatorSeekBar speedSeekBar = dialog.findViewById(R.id.sbSpeed);

        ImageView resetPitch = dialog.findViewById(R.id.sbPitchReset);
        ImageView resetSpeed = dialog.findViewById(R.id.sbSpeedReset);

        // Reset sets the slider to 0 and, if the custom effect is still selected, stores and
        // applies 0 as pitch.
        resetPitch.setOnClickListener(view -> {
            pitchSeekBar.setProgress(0f);
            if (saveEffectObject.getName().equals(VCStaticVar.CUSTOM)) {
                saveEffectObject.setPitch(0);
                mDBMedia.setAudioPitch(saveEffectObject.getPitch());
            }
        });

        resetSpeed.setOnClickListener(view -> {
            speedSeekBar.setProgress(0f);
            if (saveEffectObject.getName().equals(VCStaticVar.CUSTOM)) {
                saveEffectObject.setRate(0);
                mDBMedia.setAudioRate(saveEffectObject.getRate());
            }
        });


        pitchSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only user drags count, and only while the custom effect is selected; otherwise
                // the slider moves without changing sound.
                if (seekParams.fromUser) {
                    if (saveEffectObject.getName().equals(VCStaticVar.CUSTOM)) {
                        saveEffectObject.setPitch(seekParams.progress);
                        mDBMedia.setAudioPitch(saveEffectObject.getPitch());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {


            }
        });

        speedSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    if (saveEffectObject.getName().equals(VCStaticVar.CUSTOM)) {
                        saveEffectObject.setRate(seekParams.progress);
                        mDBMedia.setAudioRate(saveEffectObject.getRate());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        close.setOnClickListener(v -> dialog.dismiss());
        // OK and close both just dismiss, because changes were applied while dragging and nothing
        // remains to commit.
        ok.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Asks for a file name and starts the export. Blank names and names already in the output
     * folder are refused with a toast, keeping the dialog open.
     */
    private void saveDialogBox(String name, File outputDirectory) {
        Dialog dialogTransparent = new Dialog(context, R.style.Theme_Dialog);
        // Not cancelable, so only close, cancel or a valid OK dismiss it.
        dialogTransparent.setCancelable(false);
        dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTransparent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogTransparent.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogTransparent.setContentView(R.layout.dialog_save_file);
        ImageView close = dialogTransparent.findViewById(R.id.close);
        TextView cancel = dialogTransparent.findViewById(R.id.cancel);
        ImageView ok = dialogTransparent.findViewById(R.id.ok);
        ImageView clear = dialogTransparent.findViewById(R.id.clear);
        EditText editText = dialogTransparent.findViewById(R.id.editText);
        TextView header = dialogTransparent.findViewById(R.id.header);
        header.setText("Save Audio");
        editText.setText(name);
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        close.setOnClickListener(v -> dialogTransparent.dismiss());
        clear.setOnClickListener(view -> {

            Typeface tf = ResourcesCompat.getFont(getApplicationContext(), R.font.lato_regular);

            editText.setText("");
            editText.setTypeface(tf);

        });
        cancel.setOnClickListener(v -> dialogTransparent.dismiss());
        ok.setOnClickListener(v -> {
            // The target is the typed text plus the recording's extension in the output folder,
            // e.g. "Mix" becomes "Mix.m4a".
            File file = new File(outputDirectory, editText.getText().toString() + fileExtension);

            if (editText.getText().toString().trim().isEmpty()) {
                Toast.makeText(VCAudioEditor.this, "Audio name can not be empty!", Toast.LENGTH_SHORT).show();

            } else if (file.exists()) {
                Toast.makeText(VCAudioEditor.this, "Audio with this name already exist, please choose different name!", Toast.LENGTH_LONG).show();
            } else {
                // savePath must be set before SaveAudio runs, since the task reads it. SAVE_OP
                // stops onResume from restarting the preview during and after the export.
                savePath = file.getAbsolutePath();
                VCStaticVar.hideKeyboardFrom(context, dialogTransparent.getWindow().getDecorView());
                dialogTransparent.dismiss();
                mDBMedia.pauseAudio();
                SAVE_OP = true;
                new SaveAudio().execute();
            }
        });
        // Asks for the soft keyboard to show with the dialog so the name can be edited at once.
        dialogTransparent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogTransparent.show();
    }


    /**
     * Guards against initialising the audio device more than once per activity instance.
     */
    private boolean isInit;


    /**
     * Starts the audio output at 44100 Hz on the default device, then loads the plugin libraries
     * from the app's native library folder by full path.
     */
    public void onInitAudioDevice() {
        if (!isInit) {
            isInit = true;
            if (!BASS.BASS_Init(-1, 44100, 0)) { // -1 : default device, 44100hz
                Exception e = new Exception("TAG Can't initialize device");
                e.printStackTrace();
                // Clearing the flag on failure lets a later call try again.
                isInit = false;
                return;
            }
            String libdir = getApplicationInfo().nativeLibraryDir;
            try {
                BASS.BASS_PluginLoad(libdir + "/libbass_fx.so", 0);
                BASS.BASS_PluginLoad(libdir + "/libbassenc.so", 0);
                BASS.BASS_PluginLoad(libdir + "/libbass_fx.so", 0);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds and prepares the preview player only when a recording path was passed in.
     */
    private void createDBMedia() {
        if (!VCUtils.isEmptyString(tempAudioPath)) {
            mDBMedia = new VCMediaPlayer(tempAudioPath);
            mDBMedia.prepareAudio();

            // Interim listener that clears the playing marks on completion; initMediaAuto replaces
            // it with this activity.
            mDBMedia.setOnDBMediaListener(new VCMediaListener() {
                @Override
                public void onMediaCompletion() {
                    onResetState();
                    adapter.notifyDataSetChanged();
                }


                @Override
                public void onMediaError() {
                }
            });
        }
    }

    /**
     * Clears the selection marks and pauses the player if it is playing.
     */
    private void resetStateAudio() {
        onResetState();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (mDBMedia != null) {
            if (mDBMedia.isPlaying())
                mDBMedia.pauseAudio();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mDBMedia != null) {
            if (mDBMedia.isPlaying()) {
                mDBMedia.pauseAudio();
                audioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a save has started, returning to the screen does not restart the preview.
        // IS_PLAYING still tells that the preview was playing when onPause paused it.
        if (!SAVE_OP) {
            if (mDBMedia != null) {
                if (IS_PLAYING) {
                    mDBMedia.resumeAudio();
                    audioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mDBMedia != null) {
            resetStateAudio();
            mDBMedia.releaseAudio();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        IS_PLAYING = false;
        audioButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        mDBMedia.pauseAudio();
        exitAlertDialog();

    }

    /**
     * Yes opens the save dialog with a fresh default name; No leaves without saving.
     */
    public void exitAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unsaved Editing");
        builder.setMessage("Do you want to save before closing?");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> saveDialogBox("AudioMix_" + System.currentTimeMillis(), directory));

        builder.setNegativeButton("No", (dialogInterface, i) -> {
            // Runs the normal back handling, then finish closes the activity.
            VCAudioEditor.super.onBackPressed();
            finish();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Buttons and text views exist only once the dialog is shown, so styling happens after
        // show(). The title and message are restyled only when the font loaded.
        Typeface tf = ResourcesCompat.getFont(getApplicationContext(), R.font.lato_regular);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(tf);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(tf);

        if (tf != null) {
            TextView alertTitle = alertDialog.findViewById(R.id.alertTitle);
            TextView alertMessage = alertDialog.findViewById(android.R.id.message);
            if (alertTitle != null) {
                alertTitle.setTypeface(tf, Typeface.BOLD);
            }

            if (alertMessage != null) {
                alertMessage.setTypeface(tf);
            }

        }
    }

    /**
     * Parses the effect list from an asset off the main thread behind a non-cancelable progress
     * dialog, then builds the screen on the main thread.
     */
    private class LoadEffect extends AsyncTask {

        public ArrayList<VCEffectPOJO> mListEffects;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, R.style.AppProgressDialogTheme);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            mListEffects = VCJsonParsingUtils.parsingListEffectObject(VCUtils.readStringFromAssets(context, "voice_parameters.dat"));
            if (mListEffects != null && mListEffects.size() > 0) {
                // arrayList is replaced only by a non-empty result.
                arrayList = mListEffects;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The first effect becomes the default selection, so the list must hold at least one
            // entry here.
            saveEffectObject = arrayList.get(0);
            setEffectRecyclerView();
            progressDialog.dismiss();
        }
    }

    /**
     * Exports the recording with the selected effect using its own player, so the preview player
     * is not disturbed.
     */
    private class SaveAudio extends AsyncTask {
        ProgressDialog progressDialog;
        /**
         * Created when the task object is constructed, before onPreExecute runs.
         */
        final VCMediaPlayer mDBExportMedia = new VCMediaPlayer(tempAudioPath);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, R.style.AppProgressDialogTheme);
            progressDialog.setMessage("Saving Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Answers whether the file was written: when initMediaToSave returns false, nothing is
            // written and onPostExecute reports the error.
            if (mDBExportMedia != null && mDBExportMedia.initMediaToSave()) {
                mDBExportMedia.setReverse(saveEffectObject.isReverse());
                mDBExportMedia.setAudioPitch(saveEffectObject.getPitch());
                mDBExportMedia.setAudioRate(saveEffectObject.getRate());
                mDBExportMedia.setAudioReverb(saveEffectObject.getReverb());
                mDBExportMedia.setFlangerEffect(saveEffectObject.isFlanger());
                mDBExportMedia.setAudioEcho(saveEffectObject.isEcho());
                mDBExportMedia.setAudioEQ(saveEffectObject.getEq());
                mDBExportMedia.setMono(saveEffectObject.isMono());
                mDBExportMedia.set3D(saveEffectObject.isD3d());

                mDBExportMedia.setChorusEffect(saveEffectObject.getChorus());

                // Writes the rendered audio to savePath, then frees the export player; true tells
                // onPostExecute the write went ahead.
                mDBExportMedia.saveToFile(savePath);
                mDBExportMedia.releaseAudio();
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // The background result is always a Boolean, so this cast holds.
            if (!(Boolean) o) {
                Toast.makeText(context, "Error while saving audio!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Registers the new file with the media scanner; only after the scan completes does
            // the creations screen open and the interstitial show.
            MediaScannerConnection.scanFile(context, new String[]{savePath}, null,
                    (path, uri) -> {
                        Intent intent = new Intent(context, VCMyCreation.class);
                        intent.putExtra(VCStaticVar.IS_SUPER_ENABLED, false);
                        startActivity(intent);
                        showFacebookInterstitial();
                    });
        }
    }
}
