package soldelia.volley;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class style {
		public static final int AppBaseTheme = 2131951630;
		public static final int AppTheme = 2131951631;
	}
}
