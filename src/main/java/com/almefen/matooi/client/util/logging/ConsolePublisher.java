/*
 * Prints each message to standard output as the app name in brackets, a four-letter level label,
 * the tag between > and < when it is not null, then the message text.
 */
package com.almefen.matooi.client.util.logging;

public class ConsolePublisher implements Publisher {

	private String appName;

	public ConsolePublisher(String appName) {
		this.appName = appName;
	}

	public void publish(LogMessage logMessage) {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		sb.append(appName);
		sb.append("] ");
		// Levels outside 0 to 3 match no case and get no label.
		switch (logMessage.getLevel()) {
		case LogLevel.DEBUG:
			sb.append("DEBG: ");
			break;
		case LogLevel.INFORMATION:
			sb.append("INFO: ");
			break;
		case LogLevel.WARNING:
			sb.append("WARN: ");
			break;
		case LogLevel.ERROR:
			sb.append("ERRO: ");
			break;
		}
		String source = logMessage.getSource();
		if (source != null) {
			sb.append('>');
			sb.append(source);
			sb.append("< ");
		}
		sb.append(logMessage.getMessage());
		System.out.println(sb.toString());
	}

}
