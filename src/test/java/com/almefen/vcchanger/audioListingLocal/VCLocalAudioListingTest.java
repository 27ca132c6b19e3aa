/*
 * Tests VCLocalAudioListing against a fake MediaStore. The rows list every returned file, a .wav
 * row opens the editor with its path, other file types are refused with a toast on tap, and an
 * empty result shows the no-data views and a banner ad.
 */
package com.almefen.vcchanger.audioListingLocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almefen.vcchanger.R;
import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.ads.AdView;
import com.almefen.vcchanger.audioEditor.VCAudioEditor;
import com.almefen.vcchanger.utils.VCStaticVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VCLocalAudioListingTest {

    private static void mediaStoreWith(String... paths) {
        // This replaces the MediaStore provider for this test. The query ignores selection and
        // sort order and returns every given path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // The cursor uses the listing's own projection, and addRow needs one value per
                // column, so this assumes a path column followed by a name column. For example,
                // "/sdcard/notes.txt" gives the name "notes.txt".
                MatrixCursor cursor = new MatrixCursor(projection);
                for (String path : paths) {
                    cursor.addRow(new Object[]{path, path.substring(path.lastIndexOf('/') + 1)});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** A tap on a row's MaterialRippleLayout reaches its child, as the ripple hands it on. */
    static void tap(View row) {
        ((MaterialRippleLayout) row.findViewById(R.id.ripple)).getChildView().performClick();
    }

    @Test
    public void rowsOpenTheEditorOrRefuseTheFormat() {
        mediaStoreWith("/sdcard/Music/song.wav", "/sdcard/notes.txt");
        VCLocalAudioListing activity = Robolectric.setupActivity(VCLocalAudioListing.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Idling lets loading and layout finish before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Both files are listed; the file-type check happens only when a row is tapped.
        assertEquals(2, list.getChildCount());
        View wav = list.getChildAt(0);
        assertEquals("song.wav", ((TextView) wav.findViewById(R.id.text)).getText().toString());
        // The listing shows "00:00" as the duration for this path.
        assertEquals("00:00", ((TextView) wav.findViewById(R.id.duration)).getText().toString());

        tap(wav);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VCAudioEditor.class.getName(), editor.getComponent().getClassName());
        // The path reaches the editor unchanged under TEMP_RECORDED_FILE.
        assertEquals("/sdcard/Music/song.wav", editor.getStringExtra(VCStaticVar.TEMP_RECORDED_FILE));

        tap(list.getChildAt(1));
        // Null means no activity was started for the .txt row.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("File format not supported!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAudioShowsTheNoDataViews() {
        // With no paths, the query returns an empty cursor.
        mediaStoreWith();
        VCLocalAudioListing activity = Robolectric.setupActivity(VCLocalAudioListing.class);
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoData).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        // Even with no audio, the banner container's first child is an AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
