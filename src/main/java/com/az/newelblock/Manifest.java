/*
 * Holds the custom permission name for JPush messages as a constant.
 */
package com.az.newelblock;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.az.newelblock.permission.JPUSH_MESSAGE";
	}
}
