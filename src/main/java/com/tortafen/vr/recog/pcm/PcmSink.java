/*
 * Streams audio chunks into one raw recording file at a time through a shared static PcmWriter.
 * The first writeChunk, and the first one after stopWriting, creates a new writer. stopWriting
 * closes the writer and clears the field, so the next chunk opens a new file.
 */
package com.tortafen.vr.recog.pcm;


import java.io.FileNotFoundException;
import java.io.IOException;

public class PcmSink {
    static PcmWriter writer;

    public static void writeChunk(byte[] chunk) {
        if(null==writer) {
            try {
                writer = new PcmWriter();
                writer.writeHeader(16, 1, 16000, false);
            } catch (FileNotFoundException e) {e.printStackTrace();
            } catch (IOException e) {e.printStackTrace();}
        }

        try {
            if(writer != null)
                writer.writeData(chunk);
        } catch (IOException e) {e.printStackTrace();}
    }

    public static void stopWriting() {
        if(writer != null) {
            try {
                writer.close();
                writer = null;
            } catch (IOException e) {e.printStackTrace();}
        }
    }
}
