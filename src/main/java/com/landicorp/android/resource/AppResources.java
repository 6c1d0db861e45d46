/*
 * Groups Android resource IDs as int constants, with one nested class per resource type
 * (animation, drawable, view ID, layout, string, style) and MiscRes left empty. The fields are
 * public static but not final, so any code can reassign them at run time. Each value has to equal
 * the ID of the matching resource in the built app for lookups to find it.
 */
package com.landicorp.android.resource;

/**
 * 资源ID常量
 */
public final class AppResources {
	
	/** res/anim */
	public final static class AnimRes {
		public static int loading_animation = 2130968576;
	}

	public final static class MiscRes {
	}

	/** res/drawable */
	public final static class DrawableRes {
		public static int filled_box = 2130837504;
		public static int publicloading = 2130837505;
		public static int toast_background = 2130837506;
		public static int white_background_reg = 2130837507;
	}

	/** 视图ID */
	public final static class IdRes {
		public static int tv_Toast_Property = 2131165184;
	}

	/** res/layout */
	public final static class LayoutRes {
		public static int device_name = 2130903040;
		public static int lout_toast_style = 2130903041;
	}

	/** res/values/strings.xml */
	public final static class StringRes {
		public static int app_name = 2131034112;
	}

	/** res/values/styles.xml */
	public final static class StyleRes {
		public static int AppBaseTheme = 2131099648;
		public static int AppTheme = 2131099649;
		public static int dialog = 2131099650;
	}
}
