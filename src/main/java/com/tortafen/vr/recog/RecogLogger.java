/*
 * Appends recognition results to a text log on external storage. writeRecogInfo builds one line
 * with the result, score and timings, taking the result text from a JSON string through
 * extractResult. It appends that line to recogInfo.txt in a kwRecorder folder and creates the
 * folder when it is missing.
 */
package com.tortafen.vr.recog;

import android.os.Environment;


import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 記錄語音辨識時回傳的資訊
 */
public class RecogLogger {
    /**
     * log開關設定 (固定回傳 false)
     */
    public static boolean isLogEnabled() {
        return false;
    }

    /**
     * 寫入辨識資訊至 txt檔中
     * @param recogResult 辨識結果
     * @param isFinal 是否為最後的結果
     *                - 若isFinal為false, 則會多寫入一行 kwRecorder類型
     */
    public static void writeRecogInfo(String recogResult, int resultScore, int recordTime,
                                      int recogTime, boolean isFinal, int kwRecorderType) {
        String msg;
        // Only the leading label differs between local and final entries.
        if(false==isFinal) {
            msg = "Local Result:"+extractResult(recogResult)+" Score:"+ resultScore+" Said&RecogTime:"+recordTime+" LocalRecogTime:"+recogTime;
        } else {
            msg = "Final Result:"+extractResult(recogResult)+" Score:"+ resultScore+" Said&RecogTime:"+recordTime+" LocalRecogTime:"+recogTime;
        }

        try {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/kwRecorder";
            File dir = new File(filePath);
            if(!dir.exists()) dir.mkdir();

            File file = new File(filePath+"/recogInfo.txt");
            // The true flag opens the file in append mode, so each call adds lines after the
            // earlier entries instead of replacing the file.
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            OutputStreamWriter sw = new OutputStreamWriter(fileOutputStream);
            BufferedWriter bw = new BufferedWriter(sw);

            if(false==isFinal) {
                bw.write(currentTime()+" kwRecorderType:"+kwRecorderType);
                bw.newLine();
            }

            bw.write(msg);
            bw.newLine();
            bw.flush();
            bw.close();
        } catch (IOException e) {e.printStackTrace();
        }

        return;
    }

    static String currentTime() {
        // Formats local time as year-month-day hours:minutes:seconds on a 24-hour clock, which
        // stamps non-final entries.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    static String extractResult(String recogResult) {
        String result = recogResult;
        try {
            // If the text parses as a JSON object, its "result" field is returned, or an empty
            // string when that field is absent. Text that is not JSON has its stack trace printed
            // and is returned unchanged.
            JSONObject json = new JSONObject(recogResult);
            if(null != json) {
                result = json.optString("result");
            }
        } catch (JSONException e) {e.printStackTrace();        }

        return result;
    }
}
