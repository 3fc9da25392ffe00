/*
 * Static tag-and-message logging entry point; its method bodies are empty, so calls produce no
 * output.
 */
package com.utils;

public class Logger {

	private final static String logFilePath = FileUtils.basePath + "log.txt";

	public static void log(String tag, String string) {


	}
	
	private static void logInternal(String tag, String string) {

	}
}
