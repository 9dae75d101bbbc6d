/*
 * Reads a Motion-JPEG stream over HTTP on its own thread and hands each frame to a listener as a
 * 480×360 bitmap. run() gives the thread a Looper and a Handler, and work proceeds as a chain of
 * messages. MSG_START_CONNECTING opens the connection if none is open; MSG_GET_STREMING reads,
 * decodes and delivers one frame and then queues MSG_START_CONNECTING again; MSG_QUIT closes the
 * stream and ends the loop. An IO failure reaches the listener through onConnectError, and any
 * failure while reading ends in MSG_QUIT. The static threadId is shared by all instances, so only
 * the decoder that connected last keeps reading.
 */
package com.tortafen.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;


import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class MjpegDecoder extends Thread {
    /**
     * If you want, you can use android log to debug.
     */
    static class StreamLog {
        /**
         * Logging is off by default, so log() does nothing until this flag is switched on.
         */
        static boolean logEnabled = false;

        static int logLimit = 1000;

        /**
         * Logging method.
         */
        public static void log(String msg) {
            if (logEnabled) {
                String from = "TID:" + Thread.currentThread().getId();
                Log.v("Streaming", from + "," + msg);
            }
        }
    }

    public interface StreamListener {
        /**
         * Called on the decoder thread, with needRetry always true, whenever connecting or reading
         * fails with an IOException.
         */
        public void onConnectError(boolean needRetry);

        /**
         * It calls after received first frame.
         */
        public void onFirstFrame(String from);

        /**
         * Receive frame.
         */
        public void onFrame(Bitmap bitmap);
    }

    /**
     * Soi of jpeg
     */
    private final static byte[] JPEG_START_MARKER = {(byte) 0xFF,
            (byte) 0xD8};

    /**
     * Eoi of jpeg
     */
    private final static byte[] JPEG_END_MARKER = {(byte) 0xFF, (byte) 0xD9};

    private String url = "";

    /**
     * Number of whole frames discarded before each frame that is kept; at 0, as initialised, every
     * frame is decoded.
     */
    private int skipFrameCount = 0;

    /**
     * Content length of the last frame read, reset to -1 each time a new connection is opened.
     */
    private int frameLength = -1;

    /**
     * Makes onFirstFrame fire once per connection; connect() clears it whenever it opens a new
     * stream.
     */
    private boolean firstFrameReceived = false;

    private StreamListener listener;

    /**
     * Static, so every MjpegDecoder shares it. It holds the id of the thread that opened the most
     * recent connection, and isCurrentThread() compares against it.
     */
    private static long threadId;

    protected DataInputStream stream = null;

    protected URLConnection connection = null;

    /**
     * Checked by readBytes between reads; a true value stops filling the frame buffer early.
     */
    private boolean stopped = false;

    //*** Message type
    private static final int MSG_START_CONNECTING = 0;
    private static final int MSG_GET_STREMING = 1;
    private static final int MSG_QUIT = 2;

    /**
     * Created in run() on the decoder thread and set to null by closeStream(), after which
     * sendMessage() drops messages.
     */
    private Handler handler;

    /**
     * Constructor of mjpeg decoder
     *
     * @param url_
     * @param listener_ implement StreamListener interface
     */
    public MjpegDecoder(String url_, StreamListener listener_) {
        setName("MJPGDecoder");
        url = url_;
        listener = listener_;
    }

    public void setListener(StreamListener listener_)
    {
        listener = listener_;
    }

    @Override
    public void run() {
        StreamLog.log("run- prepare()");
        // Looper.prepare() must come before new Handler(), because the no-argument constructor
        // binds to the current thread's Looper.
        Looper.prepare();

        // If a handler from an earlier run is still set, its Looper is quit so that it stops
        // handling messages.
        if ((handler != null) && (handler.getLooper() != null))
        {
            Looper currGuestLooper = handler.getLooper();
            currGuestLooper.quit();
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_CONNECTING:
                        try
                        {
                            connect();
                        }
                        catch (IOException e)
                        {
                            StreamLog.log("MSG_START_CONNECTING in handle - IOException");
                            listener.onConnectError(true);
                            e.printStackTrace();
                            // A failed connection still queues MSG_QUIT, so the stream is closed
                            // and the Looper ends; no retry happens here.
                            MjpegDecoder.this.sendMessage(MSG_QUIT);
                        }
                        break;

                    case MSG_GET_STREMING:
                        readFrame();
                        break;

                    case MSG_QUIT:
                        closeStream();
                        break;

                    default:
                        break;
                }
            }
        };

        // The first message is queued before loop() starts and is handled once the loop runs.
        // loop() blocks until closeStream() quits it.
        sendMessage(MSG_START_CONNECTING);
        Looper.loop();
        StreamLog.log("run- loop() finish");
    }

    /**
     * Connect to http server.
     * Contain two main process, first build http connect, second goto get
     * streming
     *
     * @throws java.io.IOException
     */
    private void connect() throws IOException {
        // A connection is opened only when none is open. Later MSG_START_CONNECTING messages skip
        // this block and go straight to reading the next frame.
        if (connection == null || stream == null)
        {
            // Recording this thread's id here makes every other decoder instance fail its
            // isCurrentThread() check and quit.
            threadId = Thread.currentThread().getId();
            StreamLog.log("MSG_START_CONNECTING - URL:"+url+" threadID="+threadId);

            frameLength = -1;
            firstFrameReceived = false;

            URL target = new URL(url);
            connection = target.openConnection();
            // A read that stalls this long throws an IOException, which readFrame reports through
            // onConnectError and turns into MSG_QUIT.
            connection.setReadTimeout(20000); //20秒Time out
            connection.connect();
            // Start streaming
            stream = new DataInputStream(connection.getInputStream());
        }

        // If another instance has taken over the shared threadId, this decoder quits instead of
        // reading.
        if (isCurrentThread())
            sendMessage(MSG_GET_STREMING);
        else
        {
            StreamLog.log("MSG_START_CONNECTING - isNotCurrentThread");
            sendMessage(MSG_QUIT);
        }
    }

    /**
     * Get streaming.
     */
    private void readFrame() {
        // Starts as true, so any exception below ends the stream; only a completed frame read on
        // the owning thread clears it.
        boolean needQuit = true;
        try {
            int availableSize = stream.available();
            StreamLog.log("MSG_GET_STREMING - available=" + availableSize);

            boolean quitAfterRead = true;
            if (isCurrentThread())
            {
                skipFrames(stream);
                frameLength = readContentLength(stream);
                byte[] rawData = readBytes(stream, frameLength, false, true);

                // Checked again after the blocking read: the frame is dropped and the decoder
                // quits if another instance connected meanwhile.
                if (isCurrentThread())
                {
                    Bitmap bitmap = decodeFrame(rawData);
                    deliverFrame(bitmap);
                    // Cleared even when decoding gave null, so an undecodable frame is skipped
                    // without ending the stream.
                    quitAfterRead = false;
                }
            }

            // When available() reported -1, waits 100 ms before the next cycle is queued.
            if (availableSize == -1)
            {
                Thread.sleep(100);
                StreamLog.log("MSG_GET_STREMING - sleep 1000ms");
            }
            needQuit = quitAfterRead;
        } catch (IOException e) {
            StreamLog.log("Exception - Url is not found @" + url);
            e.printStackTrace();
            // Only IO failures reach the listener; the other caught exceptions end the stream
            // without a callback.
            listener.onConnectError(true);
        } catch (ArrayIndexOutOfBoundsException e) {
            StreamLog.log("Exception - ArrayIndexOutOfBoundsException");
				e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
            StreamLog.log("Exception - NullPointerEception");
				e.printStackTrace();
        } catch (InterruptedException e) {
            StreamLog.log("Exception - InterruptedException");
				e.printStackTrace();
        }

        // Success queues MSG_START_CONNECTING, which finds the connection open and goes straight
        // back to reading. Frames are therefore read one per message round.
        if (needQuit)
            sendMessage(MSG_QUIT);
        else
            sendMessage(MSG_START_CONNECTING);
    }

    /**
     * Callback the onFirstFrame and onFrame
     *
     * @param bitmap
     */
    private void deliverFrame(Bitmap bitmap) {
        // A null bitmap, from an empty or undecodable frame, is dropped without calling the
        // listener.
        if (bitmap == null || bitmap.getHeight() == -1)
            return;

        if (!firstFrameReceived) {
            StreamLog.log("MSG_GET_STREMING - got first frame");
            firstFrameReceived = true;
            listener.onFirstFrame(url);
        }
        listener.onFrame(bitmap);
    }

    /**
     * Convert bitmap
     *
     * @param data
     * @return Bitmap
     */
    private Bitmap decodeFrame(byte[] data) {
        Bitmap bitmap = null;
        if (data == null)
            return bitmap;
        try {
            // Each frame is scaled to 480×360 without filtering, whatever its source size or
            // aspect ratio. Any error while decoding or scaling, including running out of memory,
            // is logged and yields null.
            Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
            //convert to scaled bitmap
            bitmap = Bitmap.createScaledBitmap(source, 480, 360, false);
        } catch (OutOfMemoryError e) {
            StreamLog.log("Exception - OutOfMemoryError");
				e.printStackTrace();
        } catch (Exception e) {
            StreamLog.log("Exception - e");
				e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Skip specify frames.
     *
     * @param input
     * @throws java.io.IOException
     */
    private void skipFrames(DataInputStream input) throws IOException {
        // Each skipped frame still needs its Content-Length header read, so the right number of
        // body bytes can be passed over.
        for (int i = 1; i <= skipFrameCount; i++)
            readBytes(input, readContentLength(input), true, true);
    }

    /**
     * Close http connection
     */
    private void closeStream() {
        StreamLog.log("MSG_QUIT - quit");
        try {
            // Stream and connection are cleared after both a normal and a failed close, so a later
            // connect() opens a fresh connection.
            if (stream != null) {
                stream.close();
                stream = null;
                connection = null;
            }
        } catch (IOException e) {
				e.printStackTrace();
            stream = null;
            connection = null;
        }

        // Quitting the Looper makes Looper.loop() in run() return, which ends the thread.
        handler.getLooper().quit();
        handler = null;
    }

    private boolean isCurrentThread()
    {
        // True only on the thread whose id connect() last stored in the shared threadId.
        return (Thread.currentThread().getId() == threadId);
    }

    /**
     * Send a message to the handler. what type of message
     * MSG_START_CONNECTING, MSG_GET_STREMING, MSG_QUIT
     *
     * @param what message type
     */
    public void sendMessage(int what) {
        // Does nothing while the handler is unset, so messages sent before run() creates it or
        // after MSG_QUIT clears it are lost.
        try {
            if (handler != null) {
                Message msg = Message.obtain(handler, what, 0, 0);
                handler.sendMessage(msg);
            }
        } catch (java.lang.NullPointerException e) {
				e.printStackTrace();
        } catch (Exception e) {
				e.printStackTrace();
        }
    }

    /**
     * Lets other threads post the same message codes, for example 2 to request MSG_QUIT.
     */
    public void control(int what) {
        sendMessage(what);
    }

    /**
     * Get content length from http head.
     *
     * @param input
     * @return int - content length
     * @throws java.io.IOException
     */
    int readContentLength(DataInputStream input) throws IOException {
        String header = "";
        int contentLength = -1;

        // Reads lines until one starts with "Content-Length: ". readLine returns null at end of
        // stream, which keeps the loop going until the counter throws once 10,002 lines have been
        // read without a match.
        for (int i = 0; header == null
                || !header.startsWith("Content-Length: "); i++) {
            header = input.readLine();
            if (i > 10000) {
                throw new IOException("Can't read length...");
            }
        }
        // Skips two bytes, which assumes the length header is directly followed by the CRLF blank
        // line ending the part headers, so the JPEG body comes next.
        input.skipBytes(2);

        try {
            // "Content-Length: 34512" gives 34512. Text that is not an integer, or a negative
            // value, becomes an IOException, so readFrame treats it like a stream failure.
            contentLength = Integer.parseInt(header.replace("Content-Length: ", "").trim());
        } catch (NumberFormatException e) {
            throw new IOException("Invalid content length: " + header);
        }
        if (contentLength < 0) {
            throw new IOException("Invalid content length: " + contentLength);
        }
        return contentLength;
    }

    /**
     * Read bytes from stream.
     *
     * @param input
     * @param length
     * @param skip
     * @param readFully
     * @return byte[]
     * @throws java.io.IOException
     */
    byte[] readBytes(DataInputStream input, int length, boolean skip,
                     boolean readFully) throws IOException {
        byte[] buffer = null;

        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }

        if (skip) {
            if (readFully) {
                // One skipBytes call may skip fewer bytes than asked, so it is repeated until the
                // whole length has been passed over.
                for (int count = length; count > 0; ) {
                    int onceCount = input.skipBytes(count);
                    count -= onceCount;
                }
            } else {
                // A non-full skip makes a single skipBytes call, which may pass over fewer than
                // length bytes.
                input.skipBytes(length);
            }
        } else {
            buffer = new byte[length];

            if (readFully) {
                int count = length;
                int offset = 0;
                // read() may return fewer bytes than asked, so the loop advances offset until the
                // buffer is full, and end of stream before that throws EOFException. If stopped
                // becomes true, the rest of the buffer stays zero.
                while (count > 0 && !stopped) {
                    int read = input.read(buffer, offset, count);
                    if (read < 0) {
                        throw new java.io.EOFException("Stream ended before frame was complete");
                    }
                    count -= read;
                    offset += read;
                }
            } else {
                // A single read call fills only as much of the buffer as it gets and leaves the
                // rest zero.
                input.read(buffer);
            }
        }

        return buffer;
    }
}
