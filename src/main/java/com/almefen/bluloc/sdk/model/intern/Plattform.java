/*
 * Four fixed platform constants whose intval equals their position in values(), which FEDeviceUser
 * relies on to store a platform as an int.
 */
package com.almefen.bluloc.sdk.model.intern;

public class Plattform {

	public static final Plattform Dashboard = new Plattform(0);
	public static final Plattform Android = new Plattform(1);
	public static final Plattform iOS = new Plattform(2);
	public static final Plattform Unknown = new Plattform(3);
	public int intval;
	
	public Plattform(int intval) {
		this.intval = intval;
	}
	
	/**
	 * Must stay below the constants, or the static initializer would fill it with nulls.
	 */
	private static final Plattform[] VALUES = { Dashboard, Android, iOS, Unknown};

	public static final Plattform[] values() {
		return VALUES;
	}

}
