/*
 * Holds one BASS stream chain for a single file path and lets the editor drive it. prepareAudio or
 * initMediaToSave builds the chain into channel, the effect setters change it in place, the start,
 * pause and seek calls move it, and releaseAudio frees it. Effect handles and the reverse flag are
 * kept between calls, so a setter can replace its earlier effect and playback or saving can start
 * from the right end. Calls made before a chain is built, or after it is released, act on handle
 * 0.
 */
package com.almefen.vcchanger.audioEditor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.almefen.vcchanger.utils.VCStaticVar;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSenc;
import com.un4seen.bass.BASS_FX;

import java.nio.ByteBuffer;

/**
 * Plays one file through BASS with a preset's effects, or decodes it with them into a file. The
 * chain is file, then reverse and tempo streams of BASS_FX; the effects sit on the tempo stream and
 * each setter takes effect at once, null or false removing the effect. Durations and positions are
 * whole seconds. BASS must be initialised first (VCAudioEditor.onInitAudioDevice).
 */
public class VCMediaPlayer {
    private final String path;
    /**
     * The end sync fires on a BASS thread, so completion is posted through this handler to reach
     * the listener on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VCMediaListener listener;
    /**
     * This is the tempo stream, the top of the chain: it is played, saved, seeked and carries
     * every effect. It is 0 when none is open.
     */
    private int channel;
    /**
     * This is the middle stage of the chain; the playback direction is an attribute of this
     * stream, not of channel.
     */
    private int reverseChannel;
    /**
     * Remembered so that startAudio and saveToFile begin at the end of the file when playing
     * backwards.
     */
    private boolean reverse;
    /**
     * These are effect handles on channel; 0 means the effect is off, and setEffect replaces the
     * old handle instead of adding a new one.
     */
    private int reverbFX, eqFX, flangerFX, echoFX, monoFX, d3dFX, chorusFX;

    public VCMediaPlayer(String path) {
        this.path = path;
    }

    /**
     * Builds the chain for playback. Reaching the end is reported to the listener on the main
     * thread.
     */
    public void prepareAudio() {
        // Flags of 0 make the top stream playable rather than decode-only.
        channel = createChannel(0);
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, (sync, handle, data, user) ->
                handler.post(() -> {
                    if (listener != null) {
                        listener.onMediaCompletion();
                    }
                }), null);
    }

    /**
     * Builds the same chain as a decoding stream for saveToFile; false when the file can't be
     * opened.
     */
    public boolean initMediaToSave() {
        channel = createChannel(BASS.BASS_STREAM_DECODE);
        return channel != 0;
    }

    private int createChannel(int flags) {
        // The source is always decode-only because it only feeds the reverse stream. PRESCAN scans
        // the file so that its length and seek positions are exact.
        int source = BASS.BASS_StreamCreateFile(path, 0, 0, BASS.BASS_STREAM_DECODE | BASS.BASS_STREAM_PRESCAN);
        if (source == 0) {
            Log.e(VCStaticVar.TAG, "BASS error " + BASS.BASS_ErrorGetCode() + " opening " + path);
            return 0;
        }
        // 2f is the decoding block length in seconds. FREESOURCE makes freeing a stream also free
        // the one below it, so freeing channel tears down the whole chain.
        reverseChannel = BASS_FX.BASS_FX_ReverseCreate(source, 2f, BASS.BASS_STREAM_DECODE | BASS_FX.BASS_FX_FREESOURCE);
        // The caller's flags apply only here, so the saving path gets a decode-only top stream
        // while the lower stages stay the same.
        return BASS_FX.BASS_FX_TempoCreate(reverseChannel, flags | BASS_FX.BASS_FX_FREESOURCE);
    }

    public void setOnDBMediaListener(VCMediaListener listener) {
        this.listener = listener;
    }

    /**
     * A stopped stream starts from its beginning, the end for reverse; a paused one goes on.
     */
    public void startAudio() {
        // A stream is stopped before its first play and after it reaches the end. Seeking here
        // restarts it, for example at second 2 of a 2-second file when reversed.
        if (BASS.BASS_ChannelIsActive(channel) == BASS.BASS_ACTIVE_STOPPED) {
            seekTo(reverse ? getDuration() : 0);
        }
        // Only this call reports a failed play; resumeAudio ignores the result.
        if (!BASS.BASS_ChannelPlay(channel, false) && listener != null) {
            listener.onMediaError();
        }
    }

    public void pauseAudio() {
        BASS.BASS_ChannelPause(channel);
    }

    public void resumeAudio() {
        BASS.BASS_ChannelPlay(channel, false);
    }

    public boolean isPlaying() {
        return BASS.BASS_ChannelIsActive(channel) == BASS.BASS_ACTIVE_PLAYING;
    }

    public int getDuration() {
        // The cast truncates, so a 2.9 s stream reports 2.
        return (int) BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetLength(channel, BASS.BASS_POS_BYTE));
    }

    public int getCurrentPosition() {
        return (int) BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE));
    }

    public void seekTo(int seconds) {
        // Because positions are whole seconds, a seek can only land on a second boundary.
        BASS.BASS_ChannelSetPosition(channel, BASS.BASS_ChannelSeconds2Bytes(channel, seconds), BASS.BASS_POS_BYTE);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        BASS.BASS_ChannelSetAttribute(reverseChannel, BASS_FX.BASS_ATTRIB_REVERSE_DIR,
                reverse ? BASS_FX.BASS_FX_RVS_REVERSE : BASS_FX.BASS_FX_RVS_FORWARD);
    }

    public void setAudioPitch(int semitones) {
        // For example, a preset pitch of 9 raises the sound by 9 semitones.
        BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, semitones);
    }

    public void setAudioRate(int percent) {
        // The value is a percent change in tempo, so 25 plays 25% faster and 0 leaves the speed
        // unchanged.
        BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO, percent);
    }

    public void setAudioReverb(float[] reverb) {
        BASS.BASS_DX8_REVERB params = null;
        if (reverb != null) {
            params = new BASS.BASS_DX8_REVERB();
            // The reverb array must have at least 2 entries: [0] is the mix and [1] is the time.
            params.fReverbMix = reverb[0];
            params.fReverbTime = reverb[1];
            params.fHighFreqRTRatio = 0.001f;
        }
        reverbFX = setEffect(reverbFX, BASS.BASS_FX_DX8_REVERB, params);
    }

    public void setAudioEQ(float[] eq) {
        BASS.BASS_DX8_PARAMEQ params = null;
        if (eq != null) {
            params = new BASS.BASS_DX8_PARAMEQ();
            // The eq array must have at least 3 entries: centre, bandwidth and gain, in that
            // order.
            params.fCenter = eq[0];
            params.fBandwidth = eq[1];
            params.fGain = eq[2];
        }
        eqFX = setEffect(eqFX, BASS.BASS_FX_DX8_PARAMEQ, params);
    }

    public void setFlangerEffect(boolean on) {
        BASS.BASS_DX8_FLANGER params = null;
        if (on) {
            params = new BASS.BASS_DX8_FLANGER();
            params.fWetDryMix = 50;
            params.fDepth = 100;
            params.fFeedback = -50;
            params.fFrequency = 0.25f;
            params.lWaveform = 1;
            params.fDelay = 2;
            params.lPhase = 2;
        }
        flangerFX = setEffect(flangerFX, BASS.BASS_FX_DX8_FLANGER, params);
    }

    public void setAudioEcho(boolean on) {
        BASS.BASS_DX8_ECHO params = null;
        if (on) {
            params = new BASS.BASS_DX8_ECHO();
            params.fWetDryMix = 40;
            params.fFeedback = 40;
            params.fLeftDelay = 250;
            params.fRightDelay = 250;
        }
        echoFX = setEffect(echoFX, BASS.BASS_FX_DX8_ECHO, params);
    }

    public void setMono(boolean on) {
        BASS_FX.BASS_BFX_MIX params = null;
        if (on) {
            params = new BASS_FX.BASS_BFX_MIX();
            // Each of the two output channels takes both input channels, so left and right carry
            // the same mix.
            int both = BASS_FX.BASS_BFX_CHAN1 | BASS_FX.BASS_BFX_CHAN2;
            params.lChannel = new int[]{both, both};
        }
        monoFX = setEffect(monoFX, BASS_FX.BASS_FX_BFX_MIX, params);
    }

    public void set3D(boolean on) {
        BASS_FX.BASS_BFX_ROTATE params = null;
        if (on) {
            params = new BASS_FX.BASS_BFX_ROTATE();
            params.fRate = 0.2f;
            // The rotation is applied across all channels of the stream.
            params.lChannel = BASS_FX.BASS_BFX_CHANALL;
        }
        d3dFX = setEffect(d3dFX, BASS_FX.BASS_FX_BFX_ROTATE, params);
    }

    public void setChorusEffect(float[] chorus) {
        BASS.BASS_DX8_CHORUS params = null;
        if (chorus != null) {
            params = new BASS.BASS_DX8_CHORUS();
            // The chorus array must have at least 5 entries; index 4 is the delay, and waveform
            // and phase are fixed.
            params.fWetDryMix = chorus[0];
            params.fDepth = chorus[1];
            params.fFeedback = chorus[2];
            params.fFrequency = chorus[3];
            params.lWaveform = 1;
            params.fDelay = chorus[4];
            params.lPhase = 3;
        }
        chorusFX = setEffect(chorusFX, BASS.BASS_FX_DX8_CHORUS, params);
    }

    /**
     * Replaces the effect handle fx with a new one of type and params; null params leave it off.
     */
    private int setEffect(int fx, int type, Object params) {
        // The old effect is removed first, so repeated calls replace it instead of stacking a
        // second copy.
        if (fx != 0) {
            BASS.BASS_ChannelRemoveFX(channel, fx);
        }
        if (params == null) {
            return 0;
        }
        // Priority 0 is passed for every effect type.
        fx = BASS.BASS_ChannelSetFX(channel, type, 0);
        BASS.BASS_FXSetParameters(fx, params);
        return fx;
    }

    /**
     * Decodes the whole stream through an encoder that writes it to outputPath as PCM WAV; returns
     * when the file is complete.
     */
    public void saveToFile(String outputPath) {
        // Saving starts from the same end that startAudio would use.
        seekTo(reverse ? getDuration() : 0);
        BASSenc.BASS_Encode_Start(channel, outputPath, BASSenc.BASS_ENCODE_PCM, null, null);
        ByteBuffer buffer = ByteBuffer.allocateDirect(65536);
        // Each read decodes up to 64 KiB through the effects and feeds the attached encoder. The
        // loop ends when BASS returns 0 or -1, at the end of the stream or on an error.
        while (BASS.BASS_ChannelGetData(channel, buffer, buffer.capacity()) > 0) {
            // the encoder takes each block as it is decoded
        }
        // Stopping the encoder finishes and closes the output file.
        BASSenc.BASS_Encode_Stop(channel);
    }

    public void releaseAudio() {
        // Because of FREESOURCE, this frees the whole chain, and the effects go with it.
        BASS.BASS_StreamFree(channel);
        // Resetting the handle to 0 means later calls act on no stream rather than on a freed
        // handle.
        channel = 0;
    }
}
