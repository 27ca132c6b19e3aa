/*
 * Static helpers: one reads a whole text asset into a single string, and one checks whether a
 * string is null or empty.
 */
package com.almefen.vcchanger.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VCUtils {
    public static String readStringFromAssets(Context context,String filename){
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(filename);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

// do reading, usually loop until end of file reading
            StringBuilder sb = new StringBuilder();
            String mLine = reader.readLine();
            while (mLine != null) {
                sb.append(mLine); // process line
                // readLine strips line endings, so every line gets one "\n" back, including the
                // last line, even if the file did not end with one.
                sb.append("\n");
                mLine = reader.readLine();
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, for example a missing asset, so callers must handle
        // null.
        return null;
    }

    public static boolean isEmptyString(String s){

        // A string of only whitespace is not treated as empty.
        if (s == null || s.equals(""))
            return true;
        return false;
    }
}
