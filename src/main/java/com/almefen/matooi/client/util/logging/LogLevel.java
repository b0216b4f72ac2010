/*
 * Integer log level codes 0 to 3, which ConsolePublisher switches on.
 */
package com.almefen.matooi.client.util.logging;

public interface LogLevel {

	public static final int DEBUG = 0;
	public static final int INFORMATION = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
}
