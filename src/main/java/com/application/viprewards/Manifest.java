/*
 * String constants naming the app's custom map-receive permission and its package-named
 * permission.
 */
package com.application.viprewards;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.application.viprewards.permission.MAPS_RECEIVE";
        public static final String viprewards="com.application.viprewards";
    }
}
