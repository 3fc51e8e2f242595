package com.branerix.android.eam;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200d1;
	}

	public static final class string {
		public static final int app_name = 0x7f070033;
	}

	public static final class style {
		public static final int AppTheme = 0x7f0a000b;
	}

	public static final class bool {
		public static final int isTablet = 0x7f080004;
	}
}
