/*
 * Writes PCM bytes to a new file named by timestamp in a per-day folder and registers that file
 * with PcmFileManager. Data always lands after a 44-byte region at the start of the file, the size
 * of a canonical WAV header. writeHeader can fill that region, and close writes the RIFF and data
 * chunk sizes into it from the running byte count. Callers must write data and then close, both on
 * the same instance.
 */
package com.tortafen.vr.recog.pcm;


import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 將 pcm bytes 寫入暫存檔中
 */
public class PcmWriter {
    private DataOutputStream dataOut = null;
    private FileOutputStream fileOut = null;
    /**
     * Counts the data bytes written so far; it sets the file position for the next chunk and the
     * sizes written on close.
     */
    private int bytesWritten = 0;

    public PcmWriter() throws FileNotFoundException {
        // One folder per day. mkdir makes only the last level, so /mnt/sdcard/velvalia/kw must
        // exist.
        String year_month_day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        String outFolder = "/mnt/sdcard/velvalia/kw/"+year_month_day+"/";
        if (!new File(outFolder).exists()) {
            try {
                new File(outFolder).mkdir();
            } catch (Exception e) {e.printStackTrace();
            }
        }

        String filename = String.valueOf(System.currentTimeMillis())+".pcm";
        String outPath = outFolder + filename;
        PcmFileManager.init(outFolder, filename);

        fileOut = new FileOutputStream(outPath);
        dataOut = new DataOutputStream(fileOut);
    }

    public void close() throws IOException {
        int contentSize = bytesWritten;
        updateHeaderSizes(contentSize);
        dataOut.flush();

        dataOut.close();
        fileOut.close();
    }

    public void writeHeader(int pcmEncodingBits, int channelCount, int samplePerSec,
                            boolean needHeader) throws IOException {
        fileOut.getChannel().position(0);

        // WAV stores integers little-endian while DataOutputStream writes them big-endian, hence
        // each reverseBytes call. For 16 kHz mono 16-bit audio the byte rate is 16000 * 1 * 16 / 8
        // = 32000 and the block align is 2.
        if (needHeader) {
            dataOut.writeByte('R');
            dataOut.writeByte('I');
            dataOut.writeByte('F');
            dataOut.writeByte('F');
            dataOut.writeInt(0); // we'll fill in the the Chunk Size later after recording is done
            dataOut.writeByte('W');
            dataOut.writeByte('A');
            dataOut.writeByte('V');
            dataOut.writeByte('E');
            dataOut.writeByte('f');
            dataOut.writeByte('m');
            dataOut.writeByte('t');
            dataOut.writeByte(' ');
            dataOut.writeInt(Integer.reverseBytes(16));
            dataOut.writeShort(Short.reverseBytes((short) 1));
            dataOut.writeShort(Short.reverseBytes((short) channelCount));
            dataOut.writeInt(Integer.reverseBytes(samplePerSec));
            dataOut.writeInt(Integer.reverseBytes(samplePerSec * channelCount * pcmEncodingBits / 8));
            dataOut.writeShort(Short.reverseBytes((short) (channelCount * pcmEncodingBits / 8)));
            dataOut.writeShort(Short.reverseBytes((short) pcmEncodingBits));
            dataOut.writeByte('d');
            dataOut.writeByte('a');
            dataOut.writeByte('t');
            dataOut.writeByte('a');
            dataOut.writeInt(0); // we'll fill in the the Chunk Size later after recording is done
        }
        dataOut.flush();
    }

    public void writeData(byte[] data) throws IOException {
        // Seeking the channel before each write places every chunk right after the earlier ones;
        // after 320 bytes, for example, the next chunk starts at offset 364.
        fileOut.getChannel().position(44 + bytesWritten);

        dataOut.write(data);
        dataOut.flush();

        bytesWritten += data.length;
    }

    private void updateHeaderSizes(int contentSize) throws IOException {
        fileOut.getChannel().position(4);
        // The RIFF size at offset 4 counts everything after its own 8-byte prefix, and the data
        // size sits at offset 40. With 32000 data bytes these come to 32036 and 32000.
        dataOut.writeInt(Integer.reverseBytes(44 + contentSize  - 8));
        dataOut.flush();

        fileOut.getChannel().position(44 - 4);
        dataOut.writeInt(Integer.reverseBytes(contentSize));
        dataOut.flush();
    }
}
