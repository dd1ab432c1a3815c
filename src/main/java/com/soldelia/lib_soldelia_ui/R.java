package com.soldelia.lib_soldelia_ui;

public final class R {
    public static final class array {
        public static final int color_array = 2130903050;
    }
    public static final class attr {
        public static final int animationDuration = 2130968636;
        public static final int closedHandle = 2130968774;
        public static final int content = 2130968820;
        public static final int decreaseButton = 2130968877;
        public static final int dividerWidth = 2130968899;
        public static final int handle = 2130969053;
        public static final int idleTimeout = 2130969105;
        public static final int increaseButton = 2130969117;
        public static final int linearFlying = 2130969239;
        public static final int openedHandle = 2130969372;
        public static final int position = 2130969413;
        public static final int transitionDrawable = 2130969692;
        public static final int transitionDrawableLength = 2130969693;
        public static final int transitionTextColorDown = 2130969697;
        public static final int transitionTextColorUp = 2130969698;
        public static final int weight = 2130969746;
    }
    public static final class color {
        public static final int Black = 2131099648;
        public static final int Blue = 2131099649;
        public static final int Cyan = 2131099650;
        public static final int DarkGreen = 2131099651;
        public static final int DarkOliveGreen = 2131099652;
        public static final int DarkOrange = 2131099653;
        public static final int DarkOrchid = 2131099654;
        public static final int DarkRed = 2131099655;
        public static final int DarkSlateBlue = 2131099656;
        public static final int DarkSlateGray = 2131099657;
        public static final int DeepSkyBlue = 2131099658;
        public static final int DimGray = 2131099659;
        public static final int Gray = 2131099660;
        public static final int Green = 2131099661;
        public static final int Indigo = 2131099662;
        public static final int LemonChiffon = 2131099663;
        public static final int LightBlue = 2131099664;
        public static final int Lime = 2131099665;
        public static final int Magenta = 2131099666;
        public static final int MediumTurquoise = 2131099667;
        public static final int Navy = 2131099668;
        public static final int Olive = 2131099669;
        public static final int Orange = 2131099670;
        public static final int PaleGreen = 2131099671;
        public static final int PaleTurquoise = 2131099672;
        public static final int Pink = 2131099673;
        public static final int Plum = 2131099674;
        public static final int Purple = 2131099675;
        public static final int Red = 2131099676;
        public static final int RoyalBlue = 2131099677;
        public static final int SandyBrown = 2131099678;
        public static final int SeaGreen = 2131099679;
        public static final int Sienna = 2131099680;
        public static final int Silver = 2131099681;
        public static final int SlateGray = 2131099682;
        public static final int Teal = 2131099683;
        public static final int Wheat = 2131099684;
        public static final int White = 2131099685;
        public static final int Yellow = 2131099686;
        public static final int YellowGreen = 2131099687;
        public static final int darkGray = 2131099852;
        public static final int lightGray = 2131100045;
        public static final int midGray = 2131100084;
    }
    public static final class dimen {
        public static final int padding_large = 2131165767;
        public static final int padding_medium = 2131165768;
        public static final int padding_small = 2131165769;
    }
    public static final class drawable {
        public static final int btn_bold = 2131231009;
        public static final int btn_image = 2131231029;
        public static final int btn_italic = 2131231031;
        public static final int btn_link = 2131231032;
        public static final int btn_underline = 2131231061;
        public static final int defaultimagecache = 2131231166;
        public static final int defaultimagecache_old = 2131231167;
        public static final int form_kb_font_size_1 = 2131231254;
        public static final int form_kb_font_size_2 = 2131231255;
        public static final int form_kb_font_size_3 = 2131231256;
        public static final int form_kb_font_size_4 = 2131231257;
        public static final int form_kb_font_size_5 = 2131231258;
        public static final int form_kb_font_size_6 = 2131231259;
        public static final int form_kb_font_size_7 = 2131231260;
        public static final int form_kb_tools_bold = 2131231261;
        public static final int form_kb_tools_bold_on = 2131231262;
        public static final int form_kb_tools_color = 2131231263;
        public static final int form_kb_tools_color_on = 2131231264;
        public static final int form_kb_tools_emotion = 2131231265;
        public static final int form_kb_tools_emotion_on = 2131231266;
        public static final int form_kb_tools_font_size = 2131231267;
        public static final int form_kb_tools_font_size_on = 2131231268;
        public static final int form_kb_tools_hide = 2131231269;
        public static final int form_kb_tools_image = 2131231270;
        public static final int form_kb_tools_image_on = 2131231271;
        public static final int form_kb_tools_italic = 2131231272;
        public static final int form_kb_tools_italic_on = 2131231273;
        public static final int form_kb_tools_keyboard = 2131231274;
        public static final int form_kb_tools_keyboard_on = 2131231275;
        public static final int form_kb_tools_link = 2131231276;
        public static final int form_kb_tools_link_on = 2131231277;
        public static final int form_kb_tools_underline = 2131231278;
        public static final int form_kb_tools_underline_on = 2131231279;
        public static final int ic_action_search = 2131231411;
        public static final int ic_launcher = 2131231435;
        public static final int interface_btn_arrow_left = 2131231555;
        public static final int interface_btn_arrow_right = 2131231556;
        public static final int interface_btn_back = 2131231557;
        public static final int interface_btn_confirm = 2131231558;
        public static final int interface_btn_refresh = 2131231559;
        public static final int line_top_bar = 2131231579;
        public static final int seek_thumb_normal = 2131231811;
        public static final int seek_thumb_pressed = 2131231812;
        public static final int white_drawable = 2131231970;
    }
    public static final class id {
        public static final int backwardButton = 2131361934;
        public static final int bottom = 2131361949;
        public static final int btnBold = 2131361986;
        public static final int btnColor = 2131361998;
        public static final int btnEmoji = 2131362011;
        public static final int btnFontsize = 2131362024;
        public static final int btnFontsize1 = 2131362025;
        public static final int btnFontsize2 = 2131362026;
        public static final int btnFontsize3 = 2131362027;
        public static final int btnFontsize4 = 2131362028;
        public static final int btnFontsize5 = 2131362029;
        public static final int btnFontsize6 = 2131362030;
        public static final int btnFontsize7 = 2131362031;
        public static final int btnImage = 2131362041;
        public static final int btnItalic = 2131362042;
        public static final int btnLink = 2131362046;
        public static final int btnUnderline = 2131362103;
        public static final int footerMenu = 2131362429;
        public static final int forwardButton = 2131362436;
        public static final int frameLayout1 = 2131362440;
        public static final int gvColor = 2131362459;
        public static final int gvEmoji = 2131362460;
        public static final int headerMenu = 2131362468;
        public static final int imgColor = 2131362605;
        public static final int imgEmoji = 2131362618;
        public static final int inAppwebView = 2131362716;
        public static final int left = 2131362807;
        public static final int linearLayout1 = 2131362818;
        public static final int lvToolIcon = 2131362951;
        public static final int menuColor = 2131362980;
        public static final int menuEmoji = 2131362981;
        public static final int menuFontsize = 2131362982;
        public static final int refreshButton = 2131363125;
        public static final int right = 2131363133;
        public static final int root = 2131363162;
        public static final int top = 2131363409;
        public static final int tvPageTitle = 2131363601;
        public static final int wrapper = 2131363806;
    }
    public static final class layout {
        public static final int activity_main = 2131558459;
        public static final int keyboard_cell_color = 2131558852;
        public static final int keyboard_cell_emoji = 2131558853;
        public static final int keyboard_menu = 2131558854;
        public static final int keyboard_menu_color = 2131558855;
        public static final int keyboard_menu_emoji = 2131558856;
        public static final int keyboard_menu_fontsize = 2131558857;
        public static final int keyboard_tool = 2131558858;
        public static final int pureinappbrowser = 2131558928;
    }
    public static final class string {
        public static final int app_name = 2131886134;
        public static final int hello_world = 2131886268;
        public static final int imageLoaderIOError = 2131886383;
        public static final int imageLoaderOutOfMemory = 2131886384;
        public static final int imageLoaderUnknownError = 2131886385;
        public static final int menu_settings = 2131886422;
        public static final int title_activity_main = 2131886517;
    }
    public static final class style {
        public static final int AppTheme = 2131951631;
        public static final int darkGreyText = 2131952437;
    }
    public static final class styleable {
        public static final int[] HorizontalListView = { android.R.attr.fadingEdgeLength, android.R.attr.divider, android.R.attr.requiresFadingEdge, R.attr.dividerWidth };
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int[] Panel = { R.attr.animationDuration, R.attr.closedHandle, R.attr.content, R.attr.handle, R.attr.linearFlying, R.attr.openedHandle, R.attr.position, R.attr.weight };
        public static final int Panel_animationDuration = 0;
        public static final int Panel_closedHandle = 1;
        public static final int Panel_content = 2;
        public static final int Panel_handle = 3;
        public static final int Panel_linearFlying = 4;
        public static final int Panel_openedHandle = 5;
        public static final int Panel_position = 6;
        public static final int Panel_weight = 7;
        public static final int[] SmoothButton = { R.attr.transitionDrawable, R.attr.transitionDrawableLength, R.attr.transitionTextColorDown, R.attr.transitionTextColorUp };
        public static final int SmoothButton_transitionDrawable = 0;
        public static final int SmoothButton_transitionDrawableLength = 1;
        public static final int SmoothButton_transitionTextColorDown = 2;
        public static final int SmoothButton_transitionTextColorUp = 3;
        public static final int[] Switcher = { R.attr.animationDuration, R.attr.decreaseButton, R.attr.idleTimeout, R.attr.increaseButton };
        public static final int Switcher_animationDuration = 0;
        public static final int Switcher_decreaseButton = 1;
        public static final int Switcher_idleTimeout = 2;
        public static final int Switcher_increaseButton = 3;
    }
}
