/*
 * Stand-in for the BASS_FX add-on (see BASS): tempo and reverse streams wrap a decoding source and
 * pass its sound on unchanged; tempo, pitch, direction and the BFX effects are only kept.
 */
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_ATTRIB_TEMPO = 0x10000;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_ATTRIB_REVERSE_DIR = 0x11000;
    public static final int BASS_FX_RVS_REVERSE = -1;
    public static final int BASS_FX_RVS_FORWARD = 1;

    public static final int BASS_FX_BFX_ROTATE = 0x10000;
    public static final int BASS_FX_BFX_MIX = 0x10007;
    public static final int BASS_BFX_CHANALL = -1;
    public static final int BASS_BFX_CHAN1 = 1;
    public static final int BASS_BFX_CHAN2 = 2;

    public static class BASS_BFX_ROTATE {
        public float fRate;
        public int lChannel;
    }

    public static class BASS_BFX_MIX {
        public int[] lChannel;
    }

    public static int BASS_FX_TempoCreate(int chan, int flags) {
        return BASS.wrap(chan, flags);
    }

    /**
     * dec_block is ignored and the stream plays its source forward, whereas BASS_FX starts it
     * playing backward.
     */
    public static int BASS_FX_ReverseCreate(int chan, float dec_block, int flags) {
        return BASS.wrap(chan, flags);
    }
}
