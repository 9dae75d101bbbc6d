/*
 * Forwards the progress codes that FileCopyTask posts through postProgress to a Handler. The
 * Handler turns 5, 10 and 12 into the copy, replace and delete callbacks of the TaskCallback and
 * ignores other codes.
 */
package com.tortafen.utility;

import android.app.Service;
import android.os.Handler;
import android.os.Message;

public class ServiceHandler extends FileCopyTask {

    Handler messageHandler;

    public ServiceHandler(Service theService, String src, String dest, String backup, TaskCallback listener) {
        super(theService, src, dest, backup, listener);

        // The no-argument Handler binds to the constructing thread's Looper, so this must be built
        // on such a thread; the callbacks run there.
        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 5:
                        ServiceHandler.this.listener.onCopyStarted();
                        break;

                    case 10:
                        ServiceHandler.this.listener.onReplaceStarted();
                        break;
                    case 12:
                        ServiceHandler.this.listener.onDeleteStarted();
                        break;
                }
            }

        };

        this.sourcePath = src;
        this.targetPath = dest;
        this.backupPath = backup;
        this.listener = listener;
    }

    @Override
    void postProgress(int msg) {
        messageHandler.sendMessage(messageHandler.obtainMessage(msg));
    }

}
