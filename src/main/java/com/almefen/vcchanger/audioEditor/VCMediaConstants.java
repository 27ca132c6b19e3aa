/*
 * Holds file extension strings for audio types, from mp3 to mid, as shared constants for the audio
 * editor.
 */
package com.almefen.vcchanger.audioEditor;

public interface VCMediaConstants {

    public static final String TYPE_MP3 = "mp3";
    public static final String TYPE_AMR = "amr";
    public static final String TYPE_WAV = "wav";
    public static final String TYPE_OGG = "ogg";
    public static final String TYPE_FLAC = "flac";
    public static final String TYPE_WMA = "wma";
    public static final String TYPE_MIDI = "mid";
}
