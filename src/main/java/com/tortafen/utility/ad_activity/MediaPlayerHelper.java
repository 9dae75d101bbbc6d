/*
 * Plays a byte range of a local file through one MediaPlayer. The two-argument constructor records
 * the path and fetches the shared AdLogWriter. play resets the player, opens the file, passes its
 * descriptor with the offset and length, closes the stream, then prepares synchronously and
 * starts. The no-argument constructor leaves sourcePath and logWriter null.
 */
package com.tortafen.utility.ad_activity;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaPlayerHelper {
    private MediaPlayer player = new MediaPlayer();
    private String sourcePath;
    private Context context;
    private AdLogWriter logWriter;

    public MediaPlayerHelper() {
    }

    public MediaPlayerHelper(String path, Context context) {
        this.context = context;

        logWriter = logWriter.getInstance(context);
        logWriter.write("MediaPlayer() : sourcePath = " + path);
        sourcePath = path;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void play(long offset, long length) throws IOException {
        // reset returns the player to the idle state, so setDataSource is allowed again after an
        // earlier playback.
        player.reset();

        FileInputStream fis = openStream();
        if (fis == null) {
            logWriter.write("MediaPlayer.play() : getFileDescriptor() == null");
            return;
        }

        // MediaPlayer.setDataSource lets the caller close the descriptor once the call returns.
        // The stream is therefore closed in finally, which also runs if setDataSource throws.
        try {
            player.setDataSource(fis.getFD(), offset, length);
        } finally {
            fis.close();
        }
        // prepare blocks the calling thread until the player is ready. Failures reach the caller
        // as IOException.
        player.prepare();
        player.start();
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * A missing file becomes null, so play can log and return instead of throwing.
     */
    private FileInputStream openStream() {
        try {
            return new FileInputStream(sourcePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the file cannot be opened or its descriptor cannot be read.
     */
    public FileDescriptor getFileDescriptor() {
        FileDescriptor fd = null;
        try {
            FileInputStream fis = new FileInputStream(sourcePath);
            fd = fis.getFD();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fd;
    }
}
