/*
 * Appends debug text to one file per process in a fixed external-storage folder, only when both
 * the debug-log setting and AppFlags.debugLogEnabled are on. Entries are separated by semicolons,
 * and write errors are only printed.
 */
package com.tortafen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DebugLogWriter {
	static String logFileName=null;

	public static void writeDebugLog(String value) {

		if (!com.tortafen.utility.DebugLog.isDebugEnabled()) return;
		if(!AppFlags.debugLogEnabled) return; //return if debugLog option disable

		try {
			File f = new File("/mnt/sdcard/tmc_debug/");
			if(!f.exists())
				f.mkdir();
			
			// The name is made once, from the time of the first write, so later calls in the same
			// process append to that file.
			if(logFileName==null){
				logFileName="tmc_debug_"+System.currentTimeMillis()+".txt";
			}
			f = new File("/mnt/sdcard/tmc_debug/"+logFileName);
			
			boolean fInitiated = f.exists();
			
			FileWriter writer = new FileWriter(f, true);
			try {
				// The separator goes only before entries after the first, which gives
				// value1;value2 with no trailing semicolon.
				if(fInitiated) writer.append(";");
				writer.append(value);
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception en){
			en.printStackTrace();
		}
	}
}
