package com.renrelix.android.fw2.utils;

/** 自动产生，请勿修改 */
public final class R {

	public static final class id {
		public static final int lin_global_loading = 2131558637;
		
		public static final int lin_global_error = 2131558638;
		
		public static final int txv_global_error = 2131558639;

	}

	public static final class layout {
		public static final int global_loading = 2130903098;

	}
	
	public static final class drawable {
		public static final int global_loading_more = 2130837622;

		public static final int global_loading_progress = 2130837623;
	}
	
	public static final class style {
		public static final int FW2_Custom_Dialog = 2131230882;

	}

	public static final class string {

		public static final int global_loading_hint = 2131099723;

		public static final int global_loading_error = 2131099722;

		public static final int config_channel = 2131099756;

		public static final int config_pid = 2131099758;

		public static final int config_pt = 2131099759;
		
		public static final int config_dt = 2131099757;

		public static final int renrelix_ch = 2131099882;

		public static final int renrelix_pid = 2131099883;

	}

}
