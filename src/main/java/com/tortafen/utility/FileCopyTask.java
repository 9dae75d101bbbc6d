/*
 * Runs a file copy in the background, choosing the action from the listener's getState value.
 * State 7 copies by path; states 0 and 1 first delete the source file, then copy. Any other state
 * copies nothing and reports false. After a successful copy the backup path is deleted. Progress
 * codes go through uiHandler to the listener on the main thread, and onPostExecute hands the final
 * result to onResult.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortafen.api.device.DirectoryUtils;

import java.io.File;

/**
 * 這顆Task 只是用來複製檔案而已。
 * 如果你想要顯示複製的進度，請記得implement {@link com.tortafen.utility.FileCopyTask.TaskCallback}。
 *
 */
public class FileCopyTask extends AsyncTask<Void, Void, Boolean> {
	String sourcePath;
	String backupPath;
	String targetPath;
	TaskCallback listener;
	/**
	 * Set only by the Activity constructor; the Service constructor leaves it null.
	 */
	Activity activity;

    public FileCopyTask(Activity _activity, String _sourcePath, String _targetPath, String _backupPath, TaskCallback _listener ) {
        activity = _activity;
		sourcePath = _sourcePath;
		targetPath = _targetPath;
		backupPath = _backupPath;
        listener = _listener;
    }

	/**
	 * The Service argument is not stored.
	 */
	public FileCopyTask(Service _service, String _sourcePath, String _targetPath, String _backupPath, TaskCallback _listener ) {
		sourcePath = _sourcePath;
		targetPath = _targetPath;
		backupPath = _backupPath;
		listener = _listener;
	}

    @Override
    protected Boolean doInBackground(Void... voids) {
        File oldFile = new File(sourcePath);
        File backupFile = new File(backupPath);
        File newFile = new File(targetPath);

        boolean status = false;

        if(getMode() == 7) {
			status= copyFileByPath(newFile, oldFile);
		} else if(getMode() == 0 ||
                getMode() == 1 ) {
            deleteFile(oldFile);
            status = copyFile(newFile, oldFile);
        }

        // The backup is removed only when a copy was reported successful, so a failed or skipped
        // copy keeps it.
        deleteFileIfNeeded(backupFile, status);

        return status;
    }

    private int getMode() {
        return listener.getState();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        notifyResult(result);
    }

    protected void notifyResult(Boolean result) {
        listener.onResult(result.booleanValue());
    }

    void deleteFile(File file) {
        if(file.exists()) {
            postProgress(12);
            DirectoryUtils.delete(file);
            postProgress(13);
        }
    }

    /**
     * Returns true whenever the file at the first argument exists, as soon as DirectoryUtils.copy
     * returns. If that file does not exist, it returns false without copying.
     */
    public boolean copyFile(File targetPath, File sourcePath){
        boolean status = false;
        if(targetPath.exists()) {
            postProgress(5);
            DirectoryUtils.copy(targetPath, sourcePath);
            status = true;
        }
        return status;
    }

	/**
	 * Same as copyFile, but passes absolute path strings to DirectoryUtils.copyByPath.
	 */
	public boolean copyFileByPath(File targetPath, File sourcePath){
		boolean status = false;
		if(targetPath.exists()) {
			postProgress(5);
			DirectoryUtils.copyByPath(targetPath.getAbsolutePath(), sourcePath.getAbsolutePath());
			status = true;
		}
		return status;
	}

    void deleteFileIfNeeded(File file, boolean needed) {
        if(needed) {
            postProgress(10);
            DirectoryUtils.delete(file);
            postProgress(11);
        }
    }

    /**
     * Posts only a message code. uiHandler turns some codes into listener calls on the main
     * thread.
     */
    void postProgress(int status) {
        uiHandler.sendMessage(uiHandler.obtainMessage(status));
    }

    /**
     * Handler() binds to the looper of the thread that builds this task, and the callbacks are
     * then posted to the main looper.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // The message is recycled once this returns, so its code is read now.
            final int what = msg.what;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Codes 11 and 13, sent after a delete finishes, have no case and are dropped.
                    switch (what) {
                        case 5:
                            listener.onCopyStarted();
                            break;
                        case 10:
                            listener.onReplaceStarted();
                            break;
                        case 12:
                            listener.onDeleteStarted();
                            break;
                    }
                }
            });
        }
    };

	/**
	 * Multiplies in double precision and truncates toward zero. For example, 3 gives 7.5, which
	 * becomes 7, and -3 gives -7. Products beyond the long range saturate at Long.MAX_VALUE or
	 * Long.MIN_VALUE.
	 */
	public static long scaleByFactor(long input) {
		return (long) (input * 2.5);
	}

    /**
     * getState selects the copy mode. onResult is called on the main thread from onPostExecute
     * after the background work ends.
     */
    public interface TaskCallback {
        void onCopyStarted();

        void onReplaceStarted();

        void onDeleteStarted();

        void onResult(boolean isSuccess);

        int getState();
    }
}
