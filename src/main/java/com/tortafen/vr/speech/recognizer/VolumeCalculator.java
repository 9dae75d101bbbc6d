/*
 * Turns a buffer of signed PCM audio into a volume level from 0 to 10. toSampleArray splits the
 * bytes into 8-bit or little-endian 16-bit samples, and calculateVolume puts their standard
 * deviation, relative to the largest sample value, on a log scale.
 */
package com.tortafen.vr.speech.recognizer;

final class VolumeCalculator {
    /**
     * Any sampleSize other than 8 or 16, or a buffer too short for one sample, gives 0. For
     * example, at 16 bits maxValue is 32767, and a standard deviation of 3276.7 gives 10*1.414*0.1
     * = 1.414 and log10(2.414) = 0.38, so the level is 3. A constant signal gives 0.
     */
    public static int calculateVolume(byte[] audioData, int sampleSize) {
        int avg = 0;
        int[] sample = toSampleArray(audioData, sampleSize);
        if (sample != null && sample.length != 0) {
            // average of square of each value
            float meanOfSqr = 0;
            for (int i = 0; i < sample.length; i++)
                meanOfSqr += sample[i] * sample[i];
            meanOfSqr /= sample.length;

            // average of all values
            float mean = 0;
            for (int i = 0; i < sample.length; i++)
                mean += sample[i];
            mean /= sample.length;

            // biggest positive value, under signed int
            int maxValue = (int) (Math.pow(2, sampleSize - 1) - 1);
            // volume = 10 * lg( 10 * sqrt(2) * sqrt(meanOfSqr - mean^2) / maxValue + 1 ), clamped to 0..10
            avg = (int) (10 * Math.log10(10 * Math.sqrt(meanOfSqr - mean * mean) * Math.sqrt(2) / maxValue + 1));
            if (avg < 0) avg = 0;
            if (avg > 10) avg = 10;
        }
        return avg;
    }

    /**
     * Little-endian: low byte 0x34 and high byte 0x12 give 0x1234 (4660). The short cast makes a
     * high byte of 0x80 or above negative; for example, 0xFF and 0xFF give -1.
     */
    private static short combineBytes(byte lowByte, byte highByte) {
        int lo;
        int hi;
        int t = 0;
        if (lowByte < 0)
            lo = lowByte + 256;
        else
            lo = lowByte;
        if (highByte < 0)
            hi = highByte + 256;
        else
            hi = highByte;
        return (short) (lo + t + (short) (hi << 8));

    }

    /**
     * Uses the whole array length, and with 16 bits an odd last byte is dropped. Returns null for
     * any other sampleSize.
     */
    private static int[] toSampleArray(byte[] audioData, int sampleSize) {
        int[] sampleArray = null;
        int length = audioData.length;
        if (sampleSize == 8) {
            sampleArray = new int[length];
            for (int i = 0; i < length; i++)
                sampleArray[i] = audioData[i];
        } else if (sampleSize == 16) {
            sampleArray = new int[length / 2];
            for (int i = 0; i < sampleArray.length; i++)
                sampleArray[i] = combineBytes(audioData[2 * i], audioData[2 * i + 1]);
        }
        return sampleArray;
    }
}
