/*
 * Groups integer codes for connection states in the 0x10 range, connection event flags in the 0x20
 * range, two type values and a debug switch. Fields in an interface are implicitly public, static
 * and final.
 */
package com.zalsato.driver;

public interface Contants {
	public static final int UNCONNECTED = 0x10;
	public static final int CONNECTED_BY_BLUETOOTH = 0x11;
	public static final int CONNECTED_BY_USB = 0x12;
	public static final int CONNECTED_BY_WIFI = 0x13;

	public static final int FLAG_STATE_CHANGE = 0x20;
	public static final int FLAG_FAIL_CONNECT = 0x21;
	public static final int FLAG_SUCCESS_CONNECT = 0x22;
	public static final int FLAG_MSG_READ = 0x23;

	public static final int TYPE_58 = 0;
	public static final int TYPE_80 = 1;

	boolean DEBUG = false;

}
