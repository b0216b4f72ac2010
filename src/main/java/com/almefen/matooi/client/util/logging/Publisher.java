/*
 * Receives each LogMessage that Log.log forwards to registered publishers.
 */
package com.almefen.matooi.client.util.logging;

public interface Publisher {
	void publish(LogMessage logMessage);
}
