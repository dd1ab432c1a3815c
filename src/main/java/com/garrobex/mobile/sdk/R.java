package com.garrobex.mobile.sdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 2130772035;
        public static final int slide_out_to_bottom = 2130772042;

        private anim() {
        }
    }

    public static final class attr {
        public static final int accentColor = 2130968576;
        public static final int adSize = 2130968616;
        public static final int adSizes = 2130968617;
        public static final int adUnitId = 2130968618;
        public static final int ad_marker_color = 2130968619;
        public static final int ad_marker_width = 2130968620;
        public static final int allowShortcuts = 2130968629;
        public static final int auto_show = 2130968651;
        public static final int bar_height = 2130968670;
        public static final int buffered_color = 2130968709;
        public static final int buttonSize = 2130968719;
        public static final int circleCrop = 2130968762;
        public static final int colorScheme = 2130968797;
        public static final int contentProviderUri = 2130968833;
        public static final int controller_layout_id = 2130968837;
        public static final int corpusId = 2130968850;
        public static final int corpusVersion = 2130968851;
        public static final int defaultIntentAction = 2130968879;
        public static final int defaultIntentActivity = 2130968880;
        public static final int defaultIntentData = 2130968881;
        public static final int default_artwork = 2130968884;
        public static final int documentMaxAgeSecs = 2130968900;
        public static final int fastforward_increment = 2130969003;
        public static final int featureType = 2130969004;
        public static final int hide_during_ads = 2130969075;
        public static final int hide_on_touch = 2130969076;
        public static final int imageAspectRatio = 2130969114;
        public static final int imageAspectRatioAdjust = 2130969115;
        public static final int indexPrefixes = 2130969119;
        public static final int inputEnabled = 2130969123;
        public static final int mainColor = 2130969257;
        public static final int noIndex = 2130969354;
        public static final int paramName = 2130969387;
        public static final int paramValue = 2130969388;
        public static final int perAccountTemplate = 2130969396;
        public static final int played_ad_marker_color = 2130969406;
        public static final int played_color = 2130969407;
        public static final int player_layout_id = 2130969408;
        public static final int ratio = 2130969430;
        public static final int repeat_toggle_modes = 2130969459;
        public static final int resize_mode = 2130969460;
        public static final int rewind_increment = 2130969464;
        public static final int schemaOrgProperty = 2130969501;
        public static final int schemaOrgType = 2130969502;
        public static final int scopeUris = 2130969503;
        public static final int scrubber_color = 2130969507;
        public static final int scrubber_disabled_size = 2130969508;
        public static final int scrubber_dragged_size = 2130969509;
        public static final int scrubber_drawable = 2130969510;
        public static final int scrubber_enabled_size = 2130969511;
        public static final int searchEnabled = 2130969512;
        public static final int searchLabel = 2130969515;
        public static final int sectionContent = 2130969517;
        public static final int sectionFormat = 2130969518;
        public static final int sectionId = 2130969519;
        public static final int sectionType = 2130969520;
        public static final int sectionWeight = 2130969521;
        public static final int semanticallySearchable = 2130969528;
        public static final int settingsDescription = 2130969529;
        public static final int show_shuffle_button = 2130969544;
        public static final int show_timeout = 2130969545;
        public static final int shutter_background_color = 2130969547;
        public static final int sourceClass = 2130969555;
        public static final int subsectionSeparator = 2130969583;
        public static final int surface_type = 2130969589;
        public static final int toAddressesSection = 2130969676;
        public static final int touch_target_height = 2130969687;
        public static final int trimmable = 2130969702;
        public static final int unplayed_color = 2130969712;
        public static final int use_artwork = 2130969724;
        public static final int use_controller = 2130969725;
        public static final int userInputSection = 2130969726;
        public static final int userInputTag = 2130969727;
        public static final int userInputValue = 2130969728;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099840;
        public static final int common_google_signin_btn_text_dark_default = 2131099841;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099842;
        public static final int common_google_signin_btn_text_dark_focused = 2131099843;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099844;
        public static final int common_google_signin_btn_text_light = 2131099845;
        public static final int common_google_signin_btn_text_light_default = 2131099846;
        public static final int common_google_signin_btn_text_light_disabled = 2131099847;
        public static final int common_google_signin_btn_text_light_focused = 2131099848;
        public static final int common_google_signin_btn_text_light_pressed = 2131099849;
        public static final int common_google_signin_btn_tint = 2131099850;
        public static final int default_accent_color = 2131099857;
        public static final int default_ad_accent_color = 2131099858;
        public static final int default_main_color = 2131099865;
        public static final int exo_edit_mode_background_color = 2131099923;
        public static final int track_title_color = 2131100253;
        public static final int tracks_header_color = 2131100254;

        private color() {
        }
    }

    public static final class dimen {
        public static final int ad_controls_height = 2131165272;
        public static final int ad_controls_width = 2131165273;
        public static final int ad_mark_radius = 2131165275;
        public static final int ad_seekbar_right_mar = 2131165276;
        public static final int ad_time_left_bottom_pad = 2131165277;
        public static final int ad_time_left_right_mar = 2131165278;
        public static final int ad_time_left_right_pad = 2131165279;
        public static final int ad_time_left_text_size = 2131165280;
        public static final int ad_title_bottom_pad = 2131165281;
        public static final int ad_title_text_size = 2131165282;
        public static final int cast_button_size = 2131165301;
        public static final int controls_padding = 2131165332;
        public static final int exo_media_button_height = 2131165402;
        public static final int exo_media_button_width = 2131165403;
        public static final int progressbar_size = 2131165810;
        public static final int seekbar_bottom_padding = 2131165821;
        public static final int seeker_height = 2131165822;
        public static final int thumb_size = 2131165909;
        public static final int title_height = 2131165913;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ad_loading_animation = 2131230821;
        public static final int ad_seeker = 2131230822;
        public static final int button_10sec = 2131231069;
        public static final int button_back = 2131231070;
        public static final int button_forward = 2131231071;
        public static final int common_full_open_on_phone = 2131231109;
        public static final int common_google_signin_btn_icon_dark = 2131231110;
        public static final int common_google_signin_btn_icon_dark_focused = 2131231111;
        public static final int common_google_signin_btn_icon_dark_normal = 2131231112;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131231113;
        public static final int common_google_signin_btn_icon_disabled = 2131231114;
        public static final int common_google_signin_btn_icon_light = 2131231115;
        public static final int common_google_signin_btn_icon_light_focused = 2131231116;
        public static final int common_google_signin_btn_icon_light_normal = 2131231117;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131231118;
        public static final int common_google_signin_btn_text_dark = 2131231119;
        public static final int common_google_signin_btn_text_dark_focused = 2131231120;
        public static final int common_google_signin_btn_text_dark_normal = 2131231121;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131231122;
        public static final int common_google_signin_btn_text_disabled = 2131231123;
        public static final int common_google_signin_btn_text_light = 2131231124;
        public static final int common_google_signin_btn_text_light_focused = 2131231125;
        public static final int common_google_signin_btn_text_light_normal = 2131231126;
        public static final int common_google_signin_btn_text_light_normal_background = 2131231127;
        public static final int dr_pause = 2131231180;
        public static final int dr_play = 2131231181;
        public static final int dr_replay = 2131231182;
        public static final int dr_tracks = 2131231183;
        public static final int exo_controls_fastforward = 2131231219;
        public static final int exo_controls_fullscreen_enter = 2131231220;
        public static final int exo_controls_fullscreen_exit = 2131231221;
        public static final int exo_controls_next = 2131231222;
        public static final int exo_controls_pause = 2131231223;
        public static final int exo_controls_play = 2131231224;
        public static final int exo_controls_previous = 2131231225;
        public static final int exo_controls_repeat_all = 2131231226;
        public static final int exo_controls_repeat_off = 2131231227;
        public static final int exo_controls_repeat_one = 2131231228;
        public static final int exo_controls_rewind = 2131231229;
        public static final int exo_controls_shuffle = 2131231230;
        public static final int exo_edit_mode_logo = 2131231231;
        public static final int googleg_disabled_color_18 = 2131231349;
        public static final int googleg_standard_color_18 = 2131231350;
        public static final int ic_10sec = 2131231407;
        public static final int ic_10sec_on = 2131231408;
        public static final int ic_360_compass_body = 2131231409;
        public static final int ic_360_compass_direction = 2131231410;
        public static final int ic_ad_close = 2131231412;
        public static final int ic_ad_loading = 2131231413;
        public static final int ic_ad_pause = 2131231414;
        public static final int ic_ad_play = 2131231415;
        public static final int ic_ad_seekbar_full = 2131231416;
        public static final int ic_ad_seekbar_played = 2131231417;
        public static final int ic_back = 2131231420;
        public static final int ic_back_on = 2131231421;
        public static final int ic_forward = 2131231428;
        public static final int ic_forward_on = 2131231429;
        public static final int ic_halo = 2131231430;
        public static final int ic_loading = 2131231438;
        public static final int ic_pause = 2131231446;
        public static final int ic_pause_holo = 2131231447;
        public static final int ic_play = 2131231448;
        public static final int ic_play_holo = 2131231449;
        public static final int ic_replay = 2131231453;
        public static final int ic_replay_holo = 2131231454;
        public static final int ic_thumb = 2131231457;
        public static final int ic_thumbseek = 2131231458;
        public static final int ic_thumbseek_background = 2131231459;
        public static final int ic_track_selected = 2131231460;
        public static final int ic_tracks = 2131231461;
        public static final int ic_tracks_close = 2131231462;
        public static final int ic_tracks_on = 2131231463;
        public static final int ic_tracks_on_halo = 2131231464;
        public static final int live_indicator = 2131231580;
        public static final int loading_animation = 2131231583;
        public static final int seeker = 2131231813;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_container = 2131361893;
        public static final int ad_marks = 2131361894;
        public static final int ad_pause_button = 2131361895;
        public static final int ad_play_button = 2131361896;
        public static final int ad_progress_bar = 2131361897;
        public static final int ad_seekbar = 2131361898;
        public static final int ad_time_left = 2131361899;
        public static final int ad_title = 2131361900;
        public static final int adjust_height = 2131361904;
        public static final int adjust_width = 2131361905;
        public static final int auto = 2131361927;
        public static final int backward_seek_button = 2131361935;
        public static final int bottom_controls = 2131361955;
        public static final int button = 2131362120;
        public static final int cast_placeholder = 2131362128;
        public static final int center = 2131362162;
        public static final int clickthrough_close = 2131362177;
        public static final int clickthrough_container = 2131362178;
        public static final int compass_container = 2131362198;
        public static final int compass_view = 2131362199;
        public static final int contact = 2131362205;
        public static final int controls_container = 2131362223;
        public static final int current_time = 2131362259;
        public static final int dark = 2131362263;
        public static final int date = 2131362264;
        public static final int demote_common_words = 2131362273;
        public static final int demote_rfc822_hostnames = 2131362274;
        public static final int duration = 2131362319;
        public static final int email = 2131362328;
        public static final int exo_artwork = 2131362370;
        public static final int exo_content_frame = 2131362371;
        public static final int exo_controller = 2131362372;
        public static final int exo_controller_placeholder = 2131362373;
        public static final int exo_duration = 2131362374;
        public static final int exo_ffwd = 2131362375;
        public static final int exo_next = 2131362376;
        public static final int exo_overlay = 2131362377;
        public static final int exo_pause = 2131362378;
        public static final int exo_play = 2131362379;
        public static final int exo_position = 2131362380;
        public static final int exo_prev = 2131362381;
        public static final int exo_progress = 2131362382;
        public static final int exo_repeat_toggle = 2131362383;
        public static final int exo_rew = 2131362384;
        public static final int exo_shuffle = 2131362385;
        public static final int exo_shutter = 2131362386;
        public static final int exo_subtitles = 2131362387;
        public static final int fill = 2131362402;
        public static final int fit = 2131362407;
        public static final int fixed_height = 2131362415;
        public static final int fixed_width = 2131362416;
        public static final int forward_seek_button = 2131362437;
        public static final int html = 2131362528;
        public static final int icon_only = 2131362570;
        public static final int icon_uri = 2131362571;
        public static final int index_entity_types = 2131362723;
        public static final int instant_message = 2131362731;
        public static final int intent_action = 2131362732;
        public static final int intent_activity = 2131362733;
        public static final int intent_data = 2131362734;
        public static final int intent_data_id = 2131362735;
        public static final int intent_extra_data = 2131362736;
        public static final int large_icon_uri = 2131362779;
        public static final int light = 2131362808;
        public static final int live_indicator = 2131362825;
        public static final int match_global_nicknames = 2131362976;
        public static final int next_button = 2131363027;
        public static final int none = 2131363030;
        public static final int normal = 2131363031;
        public static final int omnibox_title_section = 2131363042;
        public static final int omnibox_url_section = 2131363043;
        public static final int pause_button = 2131363071;
        public static final int plain = 2131363083;
        public static final int play_button = 2131363085;
        public static final int player_view = 2131363087;
        public static final int prev_button = 2131363095;
        public static final int prev_next_container = 2131363096;
        public static final int progressBar = 2131363103;
        public static final int progressbar = 2131363113;
        public static final int radio = 2131363116;
        public static final int replay_button = 2131363129;
        public static final int rfc822 = 2131363132;
        public static final int seekbar = 2131363249;
        public static final int seekbar_container = 2131363250;
        public static final int side_panel = 2131363267;
        public static final int slide = 2131363271;
        public static final int standard = 2131363292;
        public static final int surface_view = 2131363321;
        public static final int text = 2131363363;
        public static final int text1 = 2131363364;
        public static final int text2 = 2131363365;
        public static final int texture_view = 2131363381;
        public static final int thing_proto = 2131363383;
        public static final int thumbnail = 2131363391;
        public static final int title_view = 2131363405;
        public static final int toolbar = 2131363408;
        public static final int track_check_image = 2131363415;
        public static final int track_divider = 2131363416;
        public static final int track_title = 2131363417;
        public static final int tracks_button = 2131363418;
        public static final int url = 2131363743;
        public static final int web_view = 2131363798;
        public static final int wide = 2131363799;
        public static final int wrap_content = 2131363804;
        public static final int zoom = 2131363934;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427341;

        private integer() {
        }
    }

    public static final class layout {
        public static final int ad_controls_view = 2131558487;
        public static final int exo_playback_control_view = 2131558688;
        public static final int exo_player_control_view = 2131558689;
        public static final int exo_player_view = 2131558690;
        public static final int exo_simple_player_view = 2131558691;
        public static final int fragment_player = 2131558768;
        public static final int player_controls_view = 2131558921;
        public static final int target_url_activity = 2131558953;
        public static final int track_item_view = 2131558967;

        private layout() {
        }
    }

    public static final class string {
        public static final int advertisement = 2131886113;
        public static final int audio_tracks_title = 2131886138;
        public static final int common_google_play_services_enable_button = 2131886181;
        public static final int common_google_play_services_enable_text = 2131886182;
        public static final int common_google_play_services_enable_title = 2131886183;
        public static final int common_google_play_services_install_button = 2131886184;
        public static final int common_google_play_services_install_text = 2131886185;
        public static final int common_google_play_services_install_title = 2131886186;
        public static final int common_google_play_services_notification_channel_name = 2131886187;
        public static final int common_google_play_services_notification_ticker = 2131886188;
        public static final int common_google_play_services_unknown_issue = 2131886189;
        public static final int common_google_play_services_unsupported_text = 2131886190;
        public static final int common_google_play_services_update_button = 2131886191;
        public static final int common_google_play_services_update_text = 2131886192;
        public static final int common_google_play_services_update_title = 2131886193;
        public static final int common_google_play_services_updating_text = 2131886194;
        public static final int common_google_play_services_wear_update_text = 2131886195;
        public static final int common_open_on_phone = 2131886196;
        public static final int common_signin_button_text = 2131886197;
        public static final int common_signin_button_text_long = 2131886198;
        public static final int compas = 2131886199;
        public static final int exo_controls_fastforward_description = 2131886242;
        public static final int exo_controls_next_description = 2131886243;
        public static final int exo_controls_pause_description = 2131886244;
        public static final int exo_controls_play_description = 2131886245;
        public static final int exo_controls_previous_description = 2131886246;
        public static final int exo_controls_repeat_all_description = 2131886247;
        public static final int exo_controls_repeat_off_description = 2131886248;
        public static final int exo_controls_repeat_one_description = 2131886249;
        public static final int exo_controls_rewind_description = 2131886250;
        public static final int exo_controls_shuffle_description = 2131886251;
        public static final int exo_controls_stop_description = 2131886252;
        public static final int fcm_fallback_notification_channel_label = 2131886261;
        public static final int live = 2131886414;
        public static final int live_indicator = 2131886415;
        public static final int next_video = 2131886460;
        public static final int open_advertisement_link = 2131886469;
        public static final int pause_advertisement = 2131886476;
        public static final int pause_video = 2131886477;
        public static final int play_advertisement = 2131886480;
        public static final int play_video = 2131886481;
        public static final int previous_video = 2131886483;
        public static final int replay_video = 2131886488;
        public static final int s1 = 2131886489;
        public static final int s2 = 2131886490;
        public static final int s3 = 2131886491;
        public static final int s4 = 2131886492;
        public static final int s5 = 2131886493;
        public static final int s6 = 2131886494;
        public static final int s7 = 2131886495;
        public static final int sec_10_back = 2131886505;
        public static final int sec_10_forward = 2131886506;
        public static final int tagmanager_preview_dialog_button = 2131886512;
        public static final int tagmanager_preview_dialog_message = 2131886513;
        public static final int tagmanager_preview_dialog_title = 2131886514;
        public static final int text_tracks_title = 2131886515;
        public static final int time = 2131886516;
        public static final int track_close_title = 2131886523;
        public static final int tracks = 2131886524;

        private string() {
        }
    }

    public static final class style {
        public static final int AdControl = 2131951617;
        public static final int AdControlButton = 2131951618;
        public static final int AdControlProgressBar = 2131951619;
        public static final int ControlButton = 2131951857;
        public static final int ControlToggleButton = 2131951858;
        public static final int ExoMediaButton = 2131951865;
        public static final int ExoMediaButton_FastForward = 2131951866;
        public static final int ExoMediaButton_Next = 2131951867;
        public static final int ExoMediaButton_Pause = 2131951868;
        public static final int ExoMediaButton_Play = 2131951869;
        public static final int ExoMediaButton_Previous = 2131951870;
        public static final int ExoMediaButton_Rewind = 2131951871;
        public static final int ExoMediaButton_Shuffle = 2131951872;
        public static final int Theme_IAPTheme = 2131952119;
        public static final int TracksDialogAnimation = 2131952226;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AdControlsView_accentColor = 0;
        public static final int AdControlsView_mainColor = 1;
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int AspectRatioFrameLayout_resize_mode = 0;
        public static final int ContentControlsView_accentColor = 0;
        public static final int ContentControlsView_mainColor = 1;
        public static final int Corpus_contentProviderUri = 0;
        public static final int Corpus_corpusId = 1;
        public static final int Corpus_corpusVersion = 2;
        public static final int Corpus_documentMaxAgeSecs = 3;
        public static final int Corpus_perAccountTemplate = 4;
        public static final int Corpus_schemaOrgType = 5;
        public static final int Corpus_semanticallySearchable = 6;
        public static final int Corpus_trimmable = 7;
        public static final int DefaultTimeBar_ad_marker_color = 0;
        public static final int DefaultTimeBar_ad_marker_width = 1;
        public static final int DefaultTimeBar_bar_height = 2;
        public static final int DefaultTimeBar_buffered_color = 3;
        public static final int DefaultTimeBar_played_ad_marker_color = 4;
        public static final int DefaultTimeBar_played_color = 5;
        public static final int DefaultTimeBar_scrubber_color = 6;
        public static final int DefaultTimeBar_scrubber_disabled_size = 7;
        public static final int DefaultTimeBar_scrubber_dragged_size = 8;
        public static final int DefaultTimeBar_scrubber_drawable = 9;
        public static final int DefaultTimeBar_scrubber_enabled_size = 10;
        public static final int DefaultTimeBar_touch_target_height = 11;
        public static final int DefaultTimeBar_unplayed_color = 12;
        public static final int FeatureParam_paramName = 0;
        public static final int FeatureParam_paramValue = 1;
        public static final int GlobalSearchCorpus_allowShortcuts = 0;
        public static final int GlobalSearchSection_sectionContent = 0;
        public static final int GlobalSearchSection_sectionType = 1;
        public static final int GlobalSearch_defaultIntentAction = 0;
        public static final int GlobalSearch_defaultIntentActivity = 1;
        public static final int GlobalSearch_defaultIntentData = 2;
        public static final int GlobalSearch_searchEnabled = 3;
        public static final int GlobalSearch_searchLabel = 4;
        public static final int GlobalSearch_settingsDescription = 5;
        public static final int IMECorpus_inputEnabled = 0;
        public static final int IMECorpus_sourceClass = 1;
        public static final int IMECorpus_toAddressesSection = 2;
        public static final int IMECorpus_userInputSection = 3;
        public static final int IMECorpus_userInputTag = 4;
        public static final int IMECorpus_userInputValue = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int PlayerControlView_controller_layout_id = 0;
        public static final int PlayerControlView_fastforward_increment = 1;
        public static final int PlayerControlView_repeat_toggle_modes = 2;
        public static final int PlayerControlView_rewind_increment = 3;
        public static final int PlayerControlView_show_shuffle_button = 4;
        public static final int PlayerControlView_show_timeout = 5;
        public static final int PlayerView_auto_show = 0;
        public static final int PlayerView_controller_layout_id = 1;
        public static final int PlayerView_default_artwork = 2;
        public static final int PlayerView_fastforward_increment = 3;
        public static final int PlayerView_hide_during_ads = 4;
        public static final int PlayerView_hide_on_touch = 5;
        public static final int PlayerView_player_layout_id = 6;
        public static final int PlayerView_ratio = 7;
        public static final int PlayerView_repeat_toggle_modes = 8;
        public static final int PlayerView_resize_mode = 9;
        public static final int PlayerView_rewind_increment = 10;
        public static final int PlayerView_show_shuffle_button = 11;
        public static final int PlayerView_show_timeout = 12;
        public static final int PlayerView_shutter_background_color = 13;
        public static final int PlayerView_surface_type = 14;
        public static final int PlayerView_use_artwork = 15;
        public static final int PlayerView_use_controller = 16;
        public static final int SectionFeature_featureType = 0;
        public static final int Section_indexPrefixes = 0;
        public static final int Section_noIndex = 1;
        public static final int Section_schemaOrgProperty = 2;
        public static final int Section_sectionFormat = 3;
        public static final int Section_sectionId = 4;
        public static final int Section_sectionWeight = 5;
        public static final int Section_subsectionSeparator = 6;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int TintableImageButton_accentColor = 0;
        public static final int TintableImageButton_mainColor = 1;
        public static final int[] AdControlsView = new int[]{R.attr.accentColor, R.attr.mainColor};
        public static final int[] AdsAttrs = new int[]{R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] AspectRatioFrameLayout = new int[]{R.attr.resize_mode};
        public static final int[] ContentControlsView = new int[]{R.attr.accentColor, R.attr.mainColor};
        public static final int[] Corpus = new int[]{R.attr.contentProviderUri, R.attr.corpusId, R.attr.corpusVersion, R.attr.documentMaxAgeSecs, R.attr.perAccountTemplate, R.attr.schemaOrgType, R.attr.semanticallySearchable, R.attr.trimmable};
        public static final int[] DefaultTimeBar = new int[]{R.attr.ad_marker_color, R.attr.ad_marker_width, R.attr.bar_height, R.attr.buffered_color, R.attr.played_ad_marker_color, R.attr.played_color, R.attr.scrubber_color, R.attr.scrubber_disabled_size, R.attr.scrubber_dragged_size, R.attr.scrubber_drawable, R.attr.scrubber_enabled_size, R.attr.touch_target_height, R.attr.unplayed_color};
        public static final int[] FeatureParam = new int[]{R.attr.paramName, R.attr.paramValue};
        public static final int[] GlobalSearch = new int[]{R.attr.defaultIntentAction, R.attr.defaultIntentActivity, R.attr.defaultIntentData, R.attr.searchEnabled, R.attr.searchLabel, R.attr.settingsDescription};
        public static final int[] GlobalSearchCorpus = new int[]{R.attr.allowShortcuts};
        public static final int[] GlobalSearchSection = new int[]{R.attr.sectionContent, R.attr.sectionType};
        public static final int[] IMECorpus = new int[]{R.attr.inputEnabled, R.attr.sourceClass, R.attr.toAddressesSection, R.attr.userInputSection, R.attr.userInputTag, R.attr.userInputValue};
        public static final int[] LoadingImageView = new int[]{R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int[] PlayerControlView = new int[]{R.attr.controller_layout_id, R.attr.fastforward_increment, R.attr.repeat_toggle_modes, R.attr.rewind_increment, R.attr.show_shuffle_button, R.attr.show_timeout};
        public static final int[] PlayerView = new int[]{R.attr.auto_show, R.attr.controller_layout_id, R.attr.default_artwork, R.attr.fastforward_increment, R.attr.hide_during_ads, R.attr.hide_on_touch, R.attr.player_layout_id, R.attr.ratio, R.attr.repeat_toggle_modes, R.attr.resize_mode, R.attr.rewind_increment, R.attr.show_shuffle_button, R.attr.show_timeout, R.attr.shutter_background_color, R.attr.surface_type, R.attr.use_artwork, R.attr.use_controller};
        public static final int[] Section = new int[]{R.attr.indexPrefixes, R.attr.noIndex, R.attr.schemaOrgProperty, R.attr.sectionFormat, R.attr.sectionId, R.attr.sectionWeight, R.attr.subsectionSeparator};
        public static final int[] SectionFeature = new int[]{R.attr.featureType};
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int[] TintableImageButton = new int[]{R.attr.accentColor, R.attr.mainColor};

        private styleable() {
        }
    }
}
