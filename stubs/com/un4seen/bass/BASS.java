/*
 * Stand-in for the BASS audio engine, which no registry serves and which is not rebuilt: only the
 * members that this app calls. It opens PCM WAV files by their header and plays to no device. It
 * applies no effect to the sound: tempo and reverse streams (BASS_FX) pass their source's sound on
 * unchanged, and attributes and effect parameters are only kept per handle. A playing channel's
 * position follows android.os.SystemClock.uptimeMillis at normal speed; passing the end stops it
 * and calls its END syncs. A decoding channel hands its PCM to BASS_ChannelGetData and to a BASSenc
 * encoder on it. Plug-ins are not loaded: BASS_FX and BASSenc are classes beside this one.
 */
package com.un4seen.bass;

import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_ILLPARAM = 20;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_CREATE = 33;
    public static final int BASS_ERROR_DECODE = 38;
    public static final int BASS_ERROR_FILEFORM = 41;
    public static final int BASS_ERROR_ENDED = 45;

    public static final int BASS_STREAM_PRESCAN = 0x20000;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_FX_DX8_CHORUS = 0;
    public static final int BASS_FX_DX8_ECHO = 3;
    public static final int BASS_FX_DX8_FLANGER = 4;
    public static final int BASS_FX_DX8_PARAMEQ = 7;
    public static final int BASS_FX_DX8_REVERB = 8;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class FloatValue {
        public float value;
    }

    public static class BASS_DX8_CHORUS {
        public float fWetDryMix, fDepth, fFeedback, fFrequency;
        public int lWaveform;
        public float fDelay;
        public int lPhase;
    }

    public static class BASS_DX8_ECHO {
        public float fWetDryMix, fFeedback, fLeftDelay, fRightDelay;
        public boolean lPanDelay;
    }

    public static class BASS_DX8_FLANGER {
        public float fWetDryMix, fDepth, fFeedback, fFrequency;
        public int lWaveform;
        public float fDelay;
        public int lPhase;
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter, fBandwidth, fGain;
    }

    public static class BASS_DX8_REVERB {
        public float fInGain, fReverbMix, fReverbTime, fHighFreqRTRatio;
    }

    /** A stream: PCM bytes data[offset, offset + length) and where it stands in them. */
    static class Channel {
        int rate, chans, bits, flags, offset;
        long length, pos, playedAt;
        byte[] data;
        int state = BASS_ACTIVE_STOPPED;
        int source;
        RandomAccessFile encoder;
        final Map<Integer, Float> attributes = new HashMap<>();
        final Set<Integer> effects = new HashSet<>();
        final List<Runnable> endSyncs = new ArrayList<>();

        int block() {
            return chans * bits / 8;
        }

        long position() {
            if (state != BASS_ACTIVE_PLAYING) {
                return pos;
            }
            long played = (SystemClock.uptimeMillis() - playedAt) * rate / 1000 * block();
            return Math.min(length, pos + played);
        }
    }

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Object> effectParameters = new HashMap<>();
    private static int nextHandle = 1;
    private static int error;
    private static boolean initialized;

    /** The channel of a handle, brought up to date; null sets BASS_ERROR_HANDLE. */
    static synchronized Channel get(int handle) {
        Channel channel = channels.get(handle);
        error = channel == null ? BASS_ERROR_HANDLE : BASS_OK;
        if (channel != null && channel.state == BASS_ACTIVE_PLAYING && channel.position() >= channel.length) {
            channel.pos = channel.length;
            channel.state = BASS_ACTIVE_STOPPED;
            for (Runnable sync : new ArrayList<>(channel.endSyncs)) {
                sync.run();
            }
        }
        return channel;
    }

    static synchronized int fail(int code) {
        error = code;
        return 0;
    }

    static synchronized int add(Channel channel) {
        channels.put(nextHandle, channel);
        return nextHandle++;
    }

    /** A stream over a decoding source, as BASS_FX's tempo and reverse streams are. */
    static synchronized int wrap(int handle, int flags) {
        Channel source = get(handle);
        if (source == null) {
            return 0;
        }
        if ((source.flags & BASS_STREAM_DECODE) == 0) {
            return fail(BASS_ERROR_DECODE);
        }
        Channel channel = new Channel();
        channel.rate = source.rate;
        channel.chans = source.chans;
        channel.bits = source.bits;
        channel.data = source.data;
        channel.offset = source.offset;
        channel.length = source.length;
        channel.flags = flags;
        channel.source = handle;
        return add(channel);
    }

    public static synchronized int BASS_ErrorGetCode() {
        return error;
    }

    /**
     * Opens no output and ignores device, freq and flags, whereas BASS starts output on the chosen
     * device.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) {
            return fail(BASS_ERROR_ALREADY) != 0;
        }
        initialized = true;
        error = BASS_OK;
        return true;
    }

    public static synchronized int BASS_PluginLoad(String file, int flags) {
        return fail(BASS_ERROR_FILEOPEN);
    }

    /**
     * offset and length are ignored and the whole file is read, whereas BASS starts at offset and
     * reads length bytes.
     */
    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        if (!initialized) {
            return fail(BASS_ERROR_INIT);
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get(file));
        } catch (IOException | RuntimeException e) {
            return fail(BASS_ERROR_FILEOPEN);
        }
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(bytes, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            return fail(BASS_ERROR_FILEFORM);
        }
        Channel channel = new Channel();
        int format = 0;
        for (int at = 12; at + 8 <= bytes.length; ) {
            String id = new String(bytes, at, 4, StandardCharsets.US_ASCII);
            int size = header.getInt(at + 4);
            if (id.equals("fmt ") && size >= 16 && at + 24 <= bytes.length) {
                format = header.getShort(at + 8);
                channel.chans = header.getShort(at + 10);
                channel.rate = header.getInt(at + 12);
                channel.bits = header.getShort(at + 22);
            } else if (id.equals("data")) {
                channel.offset = at + 8;
                channel.length = Math.min(size & 0xFFFFFFFFL, bytes.length - channel.offset);
                break;
            }
            if (size < 0) {
                break;
            }
            at += 8 + size + (size & 1);
        }
        if (format != 1 || channel.offset == 0 || channel.rate <= 0 || channel.block() <= 0) {
            return fail(BASS_ERROR_FILEFORM);
        }
        channel.length -= channel.length % channel.block();
        channel.data = bytes;
        channel.flags = flags;
        return add(channel);
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        channels.remove(handle);
        channel.effects.forEach(effectParameters::remove);
        if ((channel.flags & BASS_FX.BASS_FX_FREESOURCE) != 0) {
            BASS_StreamFree(channel.source);
        }
        return true;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        if ((channel.flags & BASS_STREAM_DECODE) != 0) {
            return fail(BASS_ERROR_DECODE) != 0;
        }
        if (restart) {
            channel.pos = 0;
        }
        channel.state = BASS_ACTIVE_PLAYING;
        channel.playedAt = SystemClock.uptimeMillis();
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        if (channel.state != BASS_ACTIVE_PLAYING) {
            return fail(BASS_ERROR_NOPLAY) != 0;
        }
        channel.pos = channel.position();
        channel.state = BASS_ACTIVE_PAUSED;
        return true;
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Channel channel = get(handle);
        return channel == null ? BASS_ACTIVE_STOPPED : channel.state;
    }

    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = get(handle);
        return channel == null ? -1 : channel.length;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = get(handle);
        return channel == null ? -1 : channel.position();
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        if (pos < 0 || pos > channel.length) {
            return fail(BASS_ERROR_POSITION) != 0;
        }
        channel.pos = pos - pos % channel.block();
        channel.playedAt = SystemClock.uptimeMillis();
        return true;
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Channel channel = get(handle);
        return channel == null ? -1 : (double) pos / channel.block() / channel.rate;
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Channel channel = get(handle);
        return channel == null ? -1 : (long) (pos * channel.rate) * channel.block();
    }

    /**
     * Any attrib is kept unchecked, whereas BASS rejects an attribute the channel lacks with
     * BASS_ERROR_ILLTYPE.
     */
    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel channel = get(handle);
        if (channel != null) {
            channel.attributes.put(attrib, value);
        }
        return channel != null;
    }

    /**
     * An attribute never set fails with BASS_ERROR_ILLPARAM, whereas BASS gives its current value,
     * such as the default volume of 1.
     */
    public static synchronized boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        if (!channel.attributes.containsKey(attrib)) {
            return fail(BASS_ERROR_ILLPARAM) != 0;
        }
        value.value = channel.attributes.get(attrib);
        return true;
    }

    /** Only END syncs are ever called. */
    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = get(handle);
        if (channel == null) {
            return 0;
        }
        int sync = nextHandle++;
        if (type == BASS_SYNC_END) {
            channel.endSyncs.add(() -> proc.SYNCPROC(sync, handle, 0, user));
        }
        return sync;
    }

    /**
     * type and priority are ignored, so any type gets a handle, whereas BASS rejects an unknown
     * type.
     */
    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        Channel channel = get(handle);
        if (channel == null) {
            return 0;
        }
        int fx = nextHandle++;
        channel.effects.add(fx);
        effectParameters.put(fx, null);
        return fx;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        if (!channel.effects.remove(fx)) {
            return fail(BASS_ERROR_HANDLE) != 0;
        }
        effectParameters.remove(fx);
        return true;
    }

    public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
        if (!effectParameters.containsKey(handle)) {
            return fail(BASS_ERROR_HANDLE) != 0;
        }
        effectParameters.put(handle, params);
        error = BASS_OK;
        return true;
    }

    /** Copies up to length bytes of a decoding channel's PCM to buffer; -1 once it has ended. */
    public static synchronized int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Channel channel = get(handle);
        if (channel == null) {
            return -1;
        }
        if ((channel.flags & BASS_STREAM_DECODE) == 0) {
            fail(BASS_ERROR_DECODE);
            return -1;
        }
        int count = (int) Math.min(Math.min(length, buffer.capacity()), channel.length - channel.pos);
        count -= count % channel.block();
        if (count <= 0) {
            fail(BASS_ERROR_ENDED);
            return -1;
        }
        int from = channel.offset + (int) channel.pos;
        buffer.clear();
        buffer.put(channel.data, from, count);
        BASSenc.write(channel, from, count);
        channel.pos += count;
        return count;
    }
}
