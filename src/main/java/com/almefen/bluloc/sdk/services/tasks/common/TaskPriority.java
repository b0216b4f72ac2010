/*
 * Integer priorities handed to task constructors; AbstractLoadModelTask passes
 * CONNECTION_UPDATE_DATA_PRIORITY (30). Declaration order differs from numeric order.
 */
package com.almefen.bluloc.sdk.services.tasks.common;

public class TaskPriority {
    public static final int CONNECTION_CREATE_ACCOUNT_PRIORITY = 50;
    public static final int CONNECTION_LOGIN_PRIORITY = 40;
    public static final int CONNECTION_UPDATE_DATA_PRIORITY = 30;
    public static final int CONNECTION_LOAD_PERSITED_DATA_PRIORITY = 35;
    public static final int CONNECTION_SEND_ANALYTICS_PRIORITY = 20;
    public static final int CONNECTION_START_SCANNING = 33;
    public static final int CONNECTION_LOAD_SERVER_VERSION_PRIORITY = 60;
}
