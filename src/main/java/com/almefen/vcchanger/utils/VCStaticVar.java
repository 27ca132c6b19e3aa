/*
 * Shared string constants: sound effect labels, a log tag and two preference keys, plus one static
 * helper that hides the soft keyboard for a given view.
 */
package com.almefen.vcchanger.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class VCStaticVar {

    //Sound
    public final static String NORMAL = "Normal";
    /**
     * The labels are matched as exact strings, and their casing is not uniform ("ORC" is upper
     * case, "karaoke" is lower case), so any comparison must use these constants rather than
     * retyped text.
     */
    public final static String ALIEN = "Alien";
    public final static String BEE = "Bee";
    public final static String BABY_ROBOT = "Baby Robot";
    public final static String CHIPMUNK = "Chipmunk";
    public final static String DEVIL = "Devil";
    public final static String OLD_MAN = "Old Man";
    public final static String PHONOGRAPH = "Phonograph";
    public final static String ROBOT = "Robot";
    public final static String WOMEN = "Women";
    public final static String CHILD = "Child";
    public final static String CONCERT = "Concert";
    public final static String CHORUS = "Chorus";
    public final static String THEATRE = "Theatre";
    public final static String ORC = "ORC";
    public final static String CUSTOM = "Custom";
    public final static String KARAOKE = "karaoke";
    public final static String STUDIO = "Studio";

    //Sound

    //DEBUGGING VARS
    public static final String TAG = "TAG";


    //EDITTEXT KEYBOARD HIDE
    public static void hideKeyboardFrom(Context context, View view) {
        // The view's window token tells the input method service which window's keyboard to hide;
        // the flag value 0 passes no extra hide options.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    //EDITTEXT KEYBOARD HIDE

    //PREF STRINGS
    public static final String TEMP_RECORDED_FILE = "TEMP_RECORDED_FILE";
    /**
     * Each preference key's value is the same as its constant name.
     */
    public static final String IS_SUPER_ENABLED = "IS_SUPER_ENABLED";
    //PREF STRINGS

}
