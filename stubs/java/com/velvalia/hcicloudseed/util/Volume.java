// Replacement for the speech SDK sample's volume meter: RMS level of 16-bit PCM on a 0-100 scale.
package com.velvalia.hcicloudseed.util;

public class Volume {
    public static int calculateVolume(byte[] buffer, int bits) {
        if (buffer == null || bits != 16 || buffer.length < 2) return 0;
        double sum = 0;
        int samples = buffer.length / 2;
        for (int i = 0; i < samples; i++) {
            int s = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        return (int) Math.min(100, rms * 100 / 32768);
    }
}
