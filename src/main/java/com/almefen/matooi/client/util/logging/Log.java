/*
 * Static logging front end: every call builds a LogMessage and hands it to each registered
 * Publisher in the order added, all through one class-wide publisher list. startTime and
 * messureTime form a simple stopwatch over one shared start time, so messureTime is meaningful
 * only after startTime; before that the start is 0 and the elapsed value is the whole epoch time.
 */
package com.almefen.matooi.client.util.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Log {

	private static final List<Publisher> publishers = new ArrayList<>(2);
	private static long time;

	public static void addPublisher(Publisher publisher) {
		publishers.add(publisher);
	}

	public static void removePublisher(Publisher publisher) {
		publishers.remove(publisher);
	}

	public static void removeAllPublishers() {
		publishers.clear();
	}

	public static void log(LogMessage logMessage) {
		// The size is read once before the loop, so a publisher added while a message is being
		// published gets only later messages.
		for (int i = 0, count = publishers.size(); i < count; i++) {
			Publisher publisher = publishers.get(i);
			publisher.publish(logMessage);
		}
	}

	public static void debug(String message) {
		log(new LogMessage(LogLevel.DEBUG, message));
	}

	public static void debug(String message, String tag) {
		log(new LogMessage(LogLevel.DEBUG, message, tag));
	}

	public static void info(String message) {
		log(new LogMessage(LogLevel.INFORMATION, message));
	}

	public static void info(String message, String tag) {
		log(new LogMessage(LogLevel.INFORMATION, message, tag));
	}

	public static void warn(String message) {
		log(new LogMessage(LogLevel.WARNING, message));
	}

	public static void warn(String message, String tag) {
		log(new LogMessage(LogLevel.WARNING, message, tag));
	}

	public static void error(String message) {
		log(new LogMessage(LogLevel.ERROR, message));
	}

	public static void error(String message, String tag) {
		log(new LogMessage(LogLevel.ERROR, message, tag));
	}

	public static void startTime() {
		time = System.currentTimeMillis();
	}

	/**
	 * Puts the elapsed milliseconds before the message, with no separator, formatted as mm:ss.SSS
	 * in the default time zone; in a zone with a whole-hour offset 75,250 ms gives 01:15.250, and
	 * the minutes wrap after an hour.
	 */
	public static void messureTime(String message, String tag) {
		long date = System.currentTimeMillis() - time;
		info(formatDate(date, "mm:ss.SSS") + message, tag);
	}

	public static String formatDate(long date, String pattern) {
		DateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(new Date(date));
	}
}
