package com.lorreren.client.ibossfree;

public final class Manifest {
	/**
	 * Permission name constants. Android compares each value as an exact string, so it must match
	 * the name declared in the manifest.
	 */
	public static final class permission {
		public static final String CLEAR_APP_USER_DATA = "android.permission.CLEAR_APP_USER_DATA";
		/**
		 * related to adding/removing sdcard folders
		 */
		public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
		/**
		 * Allows an application to install packages
		 */
		public static final String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
		/**
		 * Allows an application to delete packages
		 */
		public static final String DELETE_PACKAGES = "android.permission.DELETE_PACKAGES";
		public static final String ipos = "com.lorreren.client.ipos";
		public static final String ibossfree = "getui.permission.GetuiService.com.bawo.client.ibossfree";
	}
}
