/*
 * Shared string constants naming the data store and internet services.
 */
package com.almefen.matooi.client.service;

public interface ServiceName {
    public final String DATA_STORE_SERVICE = "DATASVC";
    public final String INTERNET_SERVICE = "INETSVC";
}
