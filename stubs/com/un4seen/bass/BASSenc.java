/*
 * Stand-in for the BASSenc add-on (see BASS): an encoder on a decoding channel writes the PCM that
 * BASS_ChannelGetData yields to a WAV file, whatever the flags ask for.
 */
package com.un4seen.bass;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class BASSenc {
    public static final int BASS_ENCODE_PCM = 64;

    /** Starts a WAV file at cmdline; the handle it returns is the channel's. */
    public static int BASS_Encode_Start(int handle, String cmdline, int flags, Object proc, Object user) {
        synchronized (BASS.class) {
            BASS.Channel channel = BASS.get(handle);
            if (channel == null) {
                return 0;
            }
            try {
                // cmdline is always opened as a WAV file path, and flags, proc and user are
                // ignored, whereas BASSenc runs cmdline as an encoder command unless
                // BASS_ENCODE_PCM is set.
                channel.encoder = new RandomAccessFile(cmdline, "rw");
                channel.encoder.setLength(0);
                channel.encoder.write(header(channel, 0));
            } catch (IOException e) {
                channel.encoder = null;
                return BASS.fail(BASS.BASS_ERROR_CREATE);
            }
            // Gives back the channel handle itself, unlike BASSenc, which returns a separate
            // encoder handle.
            return handle;
        }
    }

    /** Completes the WAV header and closes the file. */
    public static boolean BASS_Encode_Stop(int handle) {
        synchronized (BASS.class) {
            BASS.Channel channel = BASS.get(handle);
            if (channel == null || channel.encoder == null) {
                return BASS.fail(BASS.BASS_ERROR_HANDLE) != 0;
            }
            try (RandomAccessFile file = channel.encoder) {
                channel.encoder = null;
                file.seek(0);
                file.write(header(channel, file.length() - 44));
                return true;
            } catch (IOException e) {
                return BASS.fail(BASS.BASS_ERROR_CREATE) != 0;
            }
        }
    }

    static void write(BASS.Channel channel, int from, int count) {
        try {
            if (channel.encoder != null) {
                channel.encoder.write(channel.data, from, count);
            }
        } catch (IOException e) {
            channel.encoder = null;
        }
    }

    private static byte[] header(BASS.Channel channel, long dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataLength))
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channel.chans).putInt(channel.rate)
                .putInt(channel.rate * channel.block()).putShort((short) channel.block())
                .putShort((short) channel.bits)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        return header.array();
    }
}
