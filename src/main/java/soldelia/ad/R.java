package soldelia.ad;

public final class R {

    public static final class color {
        public static final int bgSplash = 2131099762;
        public static final int transparent = 2131100255;
    }

    public static final class drawable {
        public static final int ad_cross = 2131230819;
        public static final int ad_cross_2 = 2131230820;
        public static final int ic_launcher = 2131231435;
    }

    public static final class id {
        public static final int btnClose = 2131361997;
        public static final int root = 2131363162;
    }

    public static final class layout {
        public static final int splash_ad = 2131558945;
    }

    public static final class string {
        public static final int app_name = 2131886134;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131951630;
        public static final int AppTheme = 2131951631;
        public static final int FullScreenSplashAdDialog = 2131951875;
    }
}
