/*
 * Wraps android.util.Log and tags each message with the calling file, method and line, found
 * through a fresh stack trace. The static callerDepth is shared state: entry points such as debug
 * set it to their caller's frame before calling log, and log reads it and resets it to 1. Because
 * those methods are synchronized on the class, one thread cannot consume a depth set by another.
 * logThrowable and saveCrash write a full stack trace to a timestamped file on external storage.
 */
package cn.telvobex.android.library.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FELOG:系统封装日志类
 */
public class FELog {
	/**
	 * When false, every console method returns without logging; the crash file writing does not
	 * check it.
	 */
	private static boolean enabled = true;
	private static boolean saveEnabled = true;
	private static boolean verboseEnabled = false;
	private static int maxLength = 1000;
	private static File logDir = new File("/sdcard/feoa/log");
	private static File saveStringFile = new File(logDir.getPath()+ "//SaveString.txt");
	private static File logFile = new File(logDir.getPath() + "//Log.txt");
	private static File tempFile = new File(logDir.getPath() + "//Temp.txt");
	/**
	 * Index into log's own stack trace: 1 names log's direct caller, and 2 names the caller of a
	 * wrapper such as debug.
	 */
	private static int callerDepth = 1;

	public static synchronized String getCallerName() {
		if (!enabled) {
			return "";
		}
		// traces[0] is this method, so traces[2] is the method that called whoever called
		// getCallerName.
		StackTraceElement[] traces = new Exception().getStackTrace();
		callerDepth = 2;
		StackTraceElement caller = traces[callerDepth];
		if (caller.getClassName().indexOf("cn.telvobex") != -1) {
			log(FELogType.D, "<-Callee    ↙Caller,Double Click Goto Source~哦~亲~");
		} else {
	        log(FELogType.D , "<-Callee    ↙Caller(Nonnative)");
		}
		callerDepth = 2;
		log(FELogType.D, "at " + caller.getClassName() + "."
				+ caller.getMethodName() + (caller.getFileName() == null ? "(UnKnow Source)"
				: ("(" + caller.getFileName() + ":" + caller.getLineNumber() + ")")));
		return caller.getClassName() + "." + caller.getMethodName();
	}

	public static synchronized void logStackTrace() {
		if (!enabled) return;
		StackTraceElement[] traces = new Exception().getStackTrace();
		for (int i = 1; i < traces.length; i++) {
			callerDepth = 2;
			log(FELogType.D, "at "
							+ traces[i].getClassName()
							+ "."
							+ traces[i].getMethodName()
							+ (traces[i].getFileName() == null ? "(UnKnow Source)"
									: "(" + traces[i].getFileName() + ":"
											+ traces[i].getLineNumber() + ")"));
		}
	}

	/**
	 * Depth 2 makes the tag name debug's caller rather than debug itself. A null message is logged
	 * as an empty string.
	 */
	public static synchronized void debug(Object str) {
		callerDepth = 2;
		if (str == null) {
			str = "";
		}
		log(FELogType.D, str.toString());
	}

	public static synchronized void log(FELogType type, Object str) {
		if (!enabled) return;
		// The depth is reset right after it is read, so a later direct call to log tags its own
		// caller again.
		StackTraceElement trace = new Exception().getStackTrace()[callerDepth];
		callerDepth = 1;
		String key = "FeOA";
		if (trace.getFileName() != null) {
			key += "_"
					+ trace.getFileName().substring(0,
							trace.getFileName().indexOf(".")) + "_"
					+ trace.getMethodName() + ":"
					+ trace.getLineNumber();
		}
		if (type == FELogType.D)
			Log.d(key, str.toString());
		else if(type == FELogType.W)
			Log.w(key, str.toString());
		else if(type == FELogType.I)
			Log.i(key, str.toString());
		else if(type == FELogType.E)
			Log.e(key, str.toString());
		else if(type == FELogType.V)
			Log.v(key, str.toString());
	}

	/**
	 * These tag variants take the tag as given, skip the caller lookup and are not synchronized;
	 * the message must not be null, since toString is called on it.
	 */
	public static void debugTag(String tag, Object str) {
		if (!enabled) {
			return;
		}
		Log.d(tag, str.toString());
	}
	
	public static void errorTag(String tag, Object str) {
		if (!enabled) {
			return;
		}
		Log.e(tag, str.toString());
	}
	
	public static void infoTag(String tag, Object str) {
		if (!enabled) {
			return;
		}
		Log.i(tag, str.toString());
	}

	/**
	 * 日志枚举类型
	 *
	 */
	public static enum FELogType {
		D(0), W(1), E(2), I(3), V(4);

		private int value;

		FELogType(int number) {
			this.value = number;
		}

		public int getValue() {
			return this.value;
		}
	}


	public static void logThrowable(Throwable e) {
		saveCrash(stackTraceOf(e));
	}

	/**
	 * Only writes when external storage is mounted. The file is named after the current second, so
	 * a second crash in the same second deletes and replaces the earlier file.
	 */
	public static void saveCrash(String content) {
		if(TextUtils.isEmpty(content)) {
			return;
		}
		try {
			long current = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
			String time = sdf.format(new Date(current));

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String pathString = "/mnt/sdcard/feoa/crash/" + File.separator + time + ".log" ;
				File fullpathFile = new File(pathString);
				if (fullpathFile.exists()) {
					fullpathFile.delete();
				}
				ensureFile(fullpathFile);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fullpathFile));
				try {
					bos.write(content.getBytes());
					bos.flush();
				} finally {
					bos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates any missing parent folders and then an empty file; failures are only printed, so the
	 * caller's later write may still fail.
	 */
	public static void ensureFile(File file) {
		if(!file.exists()) {
			File parent = file.getParentFile();
			if(!parent.exists()) {
				parent.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * 获取异常堆栈信息
	 */
	private static String stackTraceOf(final Throwable throwable) {
		// The text holds the throwable's own trace, followed by a separate printed trace for each
		// cause down the chain.
		StringBuffer sb=new StringBuffer();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		Throwable cause = throwable.getCause();
		while(null!=cause){
			cause.printStackTrace(pw);
			cause=cause.getCause();
		}
		pw.close();
		sb.append(sw.toString());
		return sb.toString();
	}

	/**
	 * Uses the fixed tag "feoa" with no caller lookup.
	 */
	public static void error(String error) {
		if (enabled) {
			Log.e("feoa", error);

		}
	}
}
