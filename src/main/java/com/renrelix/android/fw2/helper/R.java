package com.renrelix.android.fw2.helper;

public final class R {
	public static final class drawable {
		public static final int global_loading_more = 0x7f020076;
		public static final int global_loading_progress = 0x7f020077;
	}
	public static final class string {
		public static final int global_loading_error = 0x7f06004a;
		public static final int global_loading_hint = 0x7f06004b;

		public static final int config_channel = 0x7f06006c;
		public static final int config_dt = 0x7f06006d;
		public static final int config_pid = 0x7f06006e;
		public static final int config_pt = 0x7f06006f;
		public static final int renrelix_ch = 0x7f0600ea;
		public static final int renrelix_pid = 0x7f0600eb;
	}
	public static final class layout {
		public static final int global_loading = 0x7f03003a;
	}
	public static final class id {
		public static final int lin_global_error = 0x7f0d00ee;
		public static final int lin_global_loading = 0x7f0d00ed;
		public static final int txv_global_error = 0x7f0d00ef;
	}
	public static final class style {
		public static final int FW2_Custom_Dialog = 0x7f0800a2;
	}
}
