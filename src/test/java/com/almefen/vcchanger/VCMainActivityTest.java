/*
 * Checks from the manifest inward that the launcher activity starts, renders its first frame to a
 * PNG on disk, and hands each feature button's click to the right screen with a bare intent.
 */
package com.almefen.vcchanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.almefen.vcchanger.audioListingLocal.VCLocalAudioListing;
import com.almefen.vcchanger.audioRecorder.VCAudioRecorder;
import com.almefen.vcchanger.myCreation.VCMyCreation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: resolves the launcher from the manifest, starts it, writes target/start-screen.png
 * and opens each screen from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VCMainActivityTest {

    @Test
    public void launcherStartsAndOpensEachScreen() throws Exception {
        // setPackage limits resolution to this app, so only its own launcher entry can match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(VCMainActivity.class.getName(), info.activityInfo.name);

        // The activity is built from the resolved name rather than a class literal, so the test
        // uses what the manifest declares. setup runs create through resume, which lays the window
        // out.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        View window = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so this line depends on the layout done by
        // setup.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + png);

        int[] entries = {R.id.record, R.id.audio_files, R.id.my_creations};
        Class<?>[] screens = {VCAudioRecorder.class, VCLocalAudioListing.class, VCMyCreation.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Null extras mean the button sent a bare intent.
            assertEquals(null, started.getExtras());
        }
    }
}
