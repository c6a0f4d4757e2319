/*
 * The public print methods have empty bodies, so calls to them have no effect; alignedPrint builds
 * padded lines in one shared static buffer.
 */
package com.telletia.infra.utils;

public class MyLog {
	private static final int ALIGNED_SPACE = 40;
	private static final String LOG_TAG = "RPC";
	private static StringBuffer ps = new StringBuffer();

	public static final void printLog(String tag, Object... description) {
	}

	public static final void printLog(Object tag, Object... description) {
	}
	
	private static final void printLog(String tag, String msg, boolean isError) {
	}

	public static void printException(Object obj, Throwable throwable, String msg) {
	}

	public static void printException(Object obj, Throwable throwable) {
		printException(obj, throwable, null);
	}

	/**
	 * Synchronized because every call reuses ps. Example: type "D" on thread "main" gives
	 * threadNameStr "[main]  " (8 chars), so 31 spaces go in after "D" and the text starts at
	 * column 40; later lines get 40 leading spaces.
	 */
	private static synchronized String[] alignedPrint(String type, String description) {
		if (description == null) {
			description = "";
		}
		String[] lines = description.split("\n");
		for (int i = 0; i < lines.length; i++) {
			int offset = 0;
			ps.setLength(0);
			String threadNameStr = "";
			if (i == 0) {
				offset = 0;
				ps.append(type);
				if (type == null) {
					// A null type is appended as the 4-character "null".
					offset = 4;
				} else {
					offset = type.length();
				}
				threadNameStr = "[" + Thread.currentThread().getName() + "]  ";
				ps.append(threadNameStr);
			}
			for (int j = ALIGNED_SPACE; j > offset + threadNameStr.length(); j--) {
				ps.insert(offset, ' ');
			}
			ps.append(lines[i]);
			lines[i] = ps.toString();
		}
		return lines;
	}

}
