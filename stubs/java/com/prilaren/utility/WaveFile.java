// Replacement for the local speech SDK's wave dump file: writes 16-bit PCM as a RIFF/WAVE file in
// the app's files folder.
package com.prilaren.utility;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WaveFile {
    private final RandomAccessFile file;
    private int bits = 16, channels = 1, sampleRate = 16000;
    private int dataLength;

    public WaveFile(Context context, String name) throws FileNotFoundException {
        file = new RandomAccessFile(new File(context.getFilesDir(), name), "rw");
    }

    public void setFormat(int bits, int channels, int sampleRate) throws IOException {
        setFormat(bits, channels, sampleRate, true);
    }

    public void setFormat(int bits, int channels, int sampleRate, boolean header) throws IOException {
        this.bits = bits;
        this.channels = channels;
        this.sampleRate = sampleRate;
        if (header) writeHeader();
    }

    public void writeData(short[] samples) throws IOException {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        writeData(bytes);
    }

    public void writeData(byte[] bytes) throws IOException {
        file.seek(44 + dataLength);
        file.write(bytes);
        dataLength += bytes.length;
    }

    public void close() throws IOException {
        writeHeader();
        file.close();
    }

    private void writeHeader() throws IOException {
        int byteRate = sampleRate * channels * bits / 8;
        file.seek(0);
        file.writeBytes("RIFF");
        file.writeInt(Integer.reverseBytes(36 + dataLength));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) channels));
        file.writeInt(Integer.reverseBytes(sampleRate));
        file.writeInt(Integer.reverseBytes(byteRate));
        file.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
        file.writeShort(Short.reverseBytes((short) bits));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataLength));
    }
}
