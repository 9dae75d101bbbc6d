/*
 * Formats a thread and its throwable into a plain-text crash report (thread name and id, the
 * message, then one line per stack frame), and writes a report to a file under a given directory,
 * named with the current time in milliseconds, through FileHelper.writeFile.
 */
package com.tortafen.utility;

import java.io.File;

import com.tortafen.n5.vr.FileHelper;

public class CrashLogHelper {

	public static String TAG = "UncauchtCrashHelper";
	
	/**
	 * Returns null if either argument is null; otherwise each frame adds a line such as "  at
	 * com.example.Foo.run,(Foo.java:42)", with "Native Method" appended for native frames, and a
	 * final "App crashed!" line closes the report.
	 */
	public static String buildCrashReport(Thread thread, Throwable throwable) {
		if (thread == null || throwable == null) {
			return null;
		}
		
		StringBuilder report = new StringBuilder();
		StackTraceElement[] stack = throwable.getStackTrace();
		
		report.append("Process: " + thread.getName()
				+ ", PID:" + thread.getId()
				+ "\n");
		
		report.append(throwable.getMessage()
			+ "\n");
		
		String isNativeMethod = "";
		for (StackTraceElement element : stack) {
			isNativeMethod = element.isNativeMethod() ? "Native Method" : "";
			report.append("  at " + element.getClassName()
					+ "." + element.getMethodName());
	
			report.append(",(" +  element.getFileName()
					+ ":" + element.getLineNumber() + ")" + isNativeMethod + "\n");
		}
		
		
        report.append("App crashed!");
        
        return report.toString();
	}
	
	public static void saveCrashLog(String logRoot, String crashReport) {
		String logName = "SoftMobileCrashLog_" + System.currentTimeMillis();
		File logFile = new File(logRoot, logName);

		FileHelper.writeFile(logFile.getAbsolutePath(), crashReport);
	}
	
}
