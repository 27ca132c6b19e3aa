/*
 * Starts each feature screen from its button on the launcher layout, passing only the target
 * class.
 */
package com.almefen.vcchanger;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.almefen.vcchanger.audioListingLocal.VCLocalAudioListing;
import com.almefen.vcchanger.audioRecorder.VCAudioRecorder;
import com.almefen.vcchanger.myCreation.VCMyCreation;

/**
 * Launcher screen: one entry per screen. My creations opens without extras, so back there behaves
 * as from the main screen.
 */
public class VCMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or the findViewById calls below return null.
        setContentView(R.layout.activity_main);
        // Inside these lambdas, this is the activity, which serves as the Intent's context.
        findViewById(R.id.record).setOnClickListener(v -> startActivity(new Intent(this, VCAudioRecorder.class)));
        findViewById(R.id.audio_files).setOnClickListener(v -> startActivity(new Intent(this, VCLocalAudioListing.class)));
        findViewById(R.id.my_creations).setOnClickListener(v -> startActivity(new Intent(this, VCMyCreation.class)));
    }
}
