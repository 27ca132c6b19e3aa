/*
 * Lists every audio file path the device's media store reports, in a RecyclerView fed by
 * VCAdapterLocalAudioLibrary with this activity as the row click listener. onCreate sets the
 * layout, loads a banner ad into banner_container and then fills the list once. An empty result
 * hides the list and shows the no-data image and text instead. A tapped path whose extension
 * matches a supported type is sent to VCAudioEditor under VCStaticVar.TEMP_RECORDED_FILE, and any
 * other path shows a toast.
 */
package com.almefen.vcchanger.audioListingLocal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.almefen.vcchanger.R;
import com.almefen.vcchanger.audioEditor.VCAudioEditor;
import com.almefen.vcchanger.audioEditor.VCMediaConstants;
import com.almefen.vcchanger.utils.VCStaticVar;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class VCLocalAudioListing extends AppCompatActivity implements VCOnLocalLibraryClickListener, VCMediaConstants {

    private Toolbar toolbar;
    private Context context;
    private ArrayList<String> audioList;
    private RecyclerView recyclerView;
    private VCAdapterLocalAudioLibrary adapter;
    private LinearLayoutManager linearLayoutManager;
    private ImageView imgNoData;
    private TextView txtNoData;
    private ProgressBar progressBar;
    private ImageView back;

    private AdView adView;

    /**
     * Needs the layout set first, since the ad view is added to the banner_container found in it.
     */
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
    protected void onDestroy(){

        // The banner is released before the activity's own teardown; the null check covers a
        // destroy that comes before the ad view was created.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_audio_listing);

        loadFacebookbannerads();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context=this;
        back = findViewById(R.id.back);
        back.setOnClickListener(v -> onBackPressed());
        imgNoData = findViewById(R.id.imgNoData);
        txtNoData = findViewById(R.id.txtNoData);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        setRecyclerView();
    }

    /**
     * Starts from an empty list so a failing query still leaves a list to show, in which case the
     * empty-state views appear. The empty or filled state is chosen only here, once, from the list
     * as it is when the adapter is built.
     */
    private void setRecyclerView(){
        audioList = new ArrayList<>();
        try{
            audioList = getAllAudios(context);}
        catch (Exception ex) {

        }
        recyclerView = findViewById(R.id.recyclerView);
        txtNoData = findViewById(R.id.txtNoData);
        imgNoData = findViewById(R.id.imgNoData);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        if(audioList.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
            imgNoData.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            imgNoData.setVisibility(View.GONE);
        }
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VCAdapterLocalAudioLibrary(context, audioList);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(String path) {
//Intent to edit Activity here with TEMP_RECORDED_FILE
        if(path.toLowerCase(Locale.getDefault()).endsWith(TYPE_MP3) || path.toLowerCase(Locale.getDefault()).endsWith(TYPE_WAV) || path.toLowerCase(Locale.getDefault()).endsWith(TYPE_OGG) || path.toLowerCase(Locale.getDefault()).endsWith(TYPE_FLAC) || path.toLowerCase(Locale.getDefault()).endsWith(TYPE_AMR)) {
            Intent intent = new Intent(context, VCAudioEditor.class);
            intent.putExtra(VCStaticVar.TEMP_RECORDED_FILE, path);
            startActivity(intent);
        }
        else{
            Toast.makeText(context, "File format not supported!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so it needs only a Context for the content resolver; rows come back in the
     * provider's default order, since no sort order is passed.
     */
    public static ArrayList<String> getAllAudios(Context context) {
        ArrayList<String> links = new ArrayList<>();

        // DISPLAY_NAME is requested, but only the DATA column, the file path, is read below.
        String[] mediaProjection = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME };

        Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaProjection, null, null, null);
        try {

            // Any exception while reading, such as from a null cursor, is caught and printed, so
            // the method returns the paths gathered before it, possibly none.
            audioCursor.moveToFirst();
            do {
                String path = audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                links.add(new File(path).getAbsolutePath());
            } while (audioCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether reading finished or failed.
            if (audioCursor != null) {
                audioCursor.close();
            }
        }
        return links;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
