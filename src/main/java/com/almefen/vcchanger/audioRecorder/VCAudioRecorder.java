/*
 * Records microphone audio to a temporary file under the external storage root and hands it to
 * VCAudioEditor. A single button drives the flow: the first tap asks for storage and recording
 * permissions and, once granted, starts MediaRecorder and a VCStopWatch, whose time a Handler
 * writes to the screen every 100 ms. A later tap goes through pausePlayRecording, which resumes or
 * ends the take. Ending a take that has audio opens the editor with the file path under
 * VCStaticVar.TEMP_RECORDED_FILE and closes this screen. The boolean fields carry the state
 * between taps, and a back press during a take asks for confirmation.
 */
package com.almefen.vcchanger.audioRecorder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.almefen.vcchanger.R;
import com.almefen.vcchanger.audioEditor.VCAudioEditor;
import com.almefen.vcchanger.utils.VCStaticVar;
import com.almefen.vcchanger.utils.VCStopWatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VCAudioRecorder extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Context context;
    private TextView timer;
    private MediaRecorder recorder;
    /**
     * RECORD_OPERATION chooses in pausePlayRecording between resuming (true) and stopping (false);
     * INITIATE_RECORDING is true while the next tap should start a new take.
     */
    private boolean RECORD_OPERATION = true;
    private boolean INITIATE_RECORDING = true;
    private VCStopWatch stopWatch;
    private Handler handlerstopWatch;
    private ImageView imgPlayPause;
    /**
     * True from the start of a take until it is dropped; it decides whether back asks for
     * confirmation and whether stopping opens the editor.
     */
    private boolean IS_RECORDING = false;
    private File tempRecordedFile;
    private ImageView back;

    private AdView adView;

    void loadFacebookbannerads() {
        // Instantiate an AdView object.
        // This example uses a standard size banner.
        adView = new AdView(this,  getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad.
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);

        loadFacebookbannerads();

        context=this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        back = findViewById(R.id.back);
        back.setOnClickListener(v -> onBackPressed());
        stopWatch = new VCStopWatch();
        timer = findViewById(R.id.timer);
        imgPlayPause = findViewById(R.id.imgPlayPause);
        imgPlayPause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgPlayPause:
                if(INITIATE_RECORDING)
                    startRecording();

                else
                    pausePlayRecording();

                break;
        }
    }

    private void startRecording() {

        // Storage permission is needed to write the file and the microphone permission to record.
        final String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };

        Permissions.Options permissionOptions = new Permissions.Options()
                .setRationaleDialogTitle("Info")
                .setSettingsDialogTitle("Warning");

        Permissions.check(context, permissions, "Please allow Permissions for Recording Audio."
                , permissionOptions, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        //Permissions granted
                        File sdCardDirectory = new File(Environment.getExternalStorageDirectory().toString()
                                + File.separator
                                + getResources().getString(R.string.mainDirectory)
                                + File.separator
                                + getResources().getString(R.string.tempDirectory));
                        // The directory tree is created if missing, and any previous temp file is
                        // deleted so every take starts with a fresh file at the same path.
                        if(!sdCardDirectory.exists())
                            sdCardDirectory.mkdirs();
                        tempRecordedFile = new File(sdCardDirectory.getAbsolutePath() + File.separator + "Recording_temp" + ".amr");
                        if(tempRecordedFile.exists()){
                            tempRecordedFile.delete();
                        }
                        imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.record_pause));
                        recorder = new MediaRecorder();
                        // MediaRecorder needs this order: audio source, then output format, then
                        // output file and encoder, then prepare before start.
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setOutputFile(tempRecordedFile.getAbsolutePath());
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        try {
                            recorder.prepare();
                        } catch (IOException e) {
                            Log.e(VCStaticVar.TAG, "prepare() failed");
                            // Nothing can be recorded: the recorder is dropped and the next tap
                            // tries again.
                            recorder.release();
                            recorder = null;
                            imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.record));
                            Toast.makeText(context, "Unable to record audio!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both flags go false before start, so the next tap reaches
                        // pausePlayRecording and, with RECORD_OPERATION false, ends the take.
                        RECORD_OPERATION = false;
                        INITIATE_RECORDING = false;
                        recorder.start();
                        IS_RECORDING = true;
                        // The stopwatch starts together with the recorder so the shown time
                        // matches the take.
                        stopWatch.start();
                        //Display time of StopWatch
                        if(stopWatch.isRunning()){
                            stopWatchHandler(true);
                        }
                    }

                    // On denial nothing changes: INITIATE_RECORDING stays true, so the next tap
                    // asks again.
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        //Permissions not granted
                    }
                });
    }

    private void pausePlayRecording() {
        // With RECORD_OPERATION true, the recorder and stopwatch resume and the icon switches to
        // pause; otherwise the take is ended.
        if(RECORD_OPERATION){
            RECORD_OPERATION = false;
            imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.record_pause));
            recorder.resume();
            stopWatch.resume();
        }
        else{
            stopRecording();
        }
    }

    private void stopRecording() {
        if(recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio was captured yet, as after a quick second tap: the
                // empty take is dropped and the screen waits for a new recording.
                tempRecordedFile.delete();
                IS_RECORDING = false;
                imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.record));
            }
            // Whether or not stop succeeded, the recorder is released and both flags reset, so the
            // next tap starts a new take through startRecording.
            recorder.release();
            recorder = null;
            RECORD_OPERATION = true;
            INITIATE_RECORDING = true;
            stopWatch.stop();
            stopWatchHandler(false);
            // IS_RECORDING is false here only when stop failed above; the screen then stays open
            // instead of opening the editor.
            if (!IS_RECORDING) {
                return;
            }

            //Intent to edit Activity here with TEMP_RECORDED_FILE
            Intent intent = new Intent(context, VCAudioEditor.class);
            intent.putExtra(VCStaticVar.TEMP_RECORDED_FILE, tempRecordedFile.getAbsolutePath());
            startActivity(intent);
            // finish closes the recorder screen, so going back from the editor does not return
            // here.
            finish();
        }
    }

    @Override
    protected void onDestroy(){
        // Leaving the screen mid-take releases the held recorder and cancels the pending timer
        // ticks, so no posted task writes to the timer view after destroy.
        super.onDestroy();
        if(recorder != null) {
            recorder.release();
            recorder = null;
        }
        stopWatchHandler(false);

        if (adView != null) {
            adView.destroy();
        }
    }

    private void stopWatchHandler(boolean status){
        if(status) {
            // A new Handler bound to the current thread's looper; the first tick runs after 100
            // ms, writes the stopwatch text and hands over to loopHandler.
            handlerstopWatch = new Handler();
            handlerstopWatch.postDelayed(() -> {
                timer.setText(stopWatch.toString());
                loopHandler();
            },100);
        }
        else {
            // Removing pending ticks and setting the handler to null ends the loop, because
            // loopHandler stops rescheduling once it sees null.
            if (handlerstopWatch != null) {
                //remove all tasks of handler if any
                handlerstopWatch.removeCallbacksAndMessages(null);
                handlerstopWatch = null;
            }
        }
    }

    /**
     * Reschedules itself every 100 ms, about ten timer refreshes per second, for as long as
     * handlerstopWatch is set.
     */
    private void loopHandler() {
        if(handlerstopWatch != null) {
            handlerstopWatch.postDelayed(() -> {
                timer.setText(stopWatch.toString());
                loopHandler();
            },100);
        }
    }

    @Override
    public void onBackPressed(){
        // During a take, back asks for confirmation instead of leaving.
        if(IS_RECORDING){
            exitAlertDialog();
        }
        else
            super.onBackPressed();
    }

    public void exitAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stop Recording?");
        builder.setPositiveButton("Yes",(dialog, which) -> {
            // This super.onBackPressed is the parent activity's, so it skips the IS_RECORDING
            // check in this class's override; onDestroy then releases the recorder.
            super.onBackPressed();
            finish();
        });
        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();

        // The dialog's buttons exist only after show(), so the styling comes after it.
        Typeface face = ResourcesCompat.getFont(getApplicationContext(),R.font.lato_regular);

        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTypeface(face);
        alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTypeface(face);



        // The title and message get the font only if it loaded; the message view can be absent
        // since no message is set, hence the null checks.
        if (face != null)
        {
            TextView title = alert.findViewById(R.id.alertTitle);
            TextView msg = alert.findViewById(android.R.id.message);

            if (title != null)
            {
                title.setTypeface(face,Typeface.BOLD);
            }

            if (msg != null)
            {
                msg.setTypeface(face);
            }
        }

    }
}
