package com.garrobex.mobile.sdk.controls;

public final class R {
  private R() {}

  public static final class anim {
    public static final int slide_in_from_bottom=0x7f010043;
    public static final int slide_out_to_bottom=0x7f01004a;
    private anim() {}

  }

  public static final class attr {
    public static final int accentColor=0x7f040000;
    public static final int mainColor=0x7f0402a9;
    private attr() {}

  }

  public static final class color {
    public static final int default_accent_color=0x7f0600d1;
    public static final int default_ad_accent_color=0x7f0600d2;
    public static final int default_main_color=0x7f0600d9;
    public static final int track_title_color=0x7f06025d;
    public static final int tracks_header_color=0x7f06025e;
    private color() {}

  }

  public static final class dimen {
    public static final int ad_controls_height=0x7f070058;
    public static final int ad_controls_width=0x7f070059;
    public static final int ad_mark_radius=0x7f07005b;
    public static final int ad_seekbar_right_mar=0x7f07005c;
    public static final int ad_time_left_bottom_pad=0x7f07005d;
    public static final int ad_time_left_right_mar=0x7f07005e;
    public static final int ad_time_left_right_pad=0x7f07005f;
    public static final int ad_time_left_text_size=0x7f070060;
    public static final int ad_title_bottom_pad=0x7f070061;
    public static final int ad_title_text_size=0x7f070062;
    public static final int cast_button_size=0x7f070075;
    public static final int controls_padding=0x7f070094;
    public static final int progressbar_size=0x7f070272;
    public static final int seekbar_bottom_padding=0x7f07027d;
    public static final int seeker_height=0x7f07027e;
    public static final int thumb_size=0x7f0702d5;
    public static final int title_height=0x7f0702d9;
    private dimen() {}

  }

  public static final class drawable {
    public static final int ad_loading_animation=0x7f080065;
    public static final int ad_seeker=0x7f080066;
    public static final int button_10sec=0x7f08015d;
    public static final int button_back=0x7f08015e;
    public static final int button_forward=0x7f08015f;
    public static final int dr_pause=0x7f0801cc;
    public static final int dr_play=0x7f0801cd;
    public static final int dr_replay=0x7f0801ce;
    public static final int dr_tracks=0x7f0801cf;
    public static final int ic_10sec=0x7f0802af;
    public static final int ic_10sec_on=0x7f0802b0;
    public static final int ic_360_compass_body=0x7f0802b1;
    public static final int ic_360_compass_direction=0x7f0802b2;
    public static final int ic_ad_close=0x7f0802b4;
    public static final int ic_ad_loading=0x7f0802b5;
    public static final int ic_ad_pause=0x7f0802b6;
    public static final int ic_ad_play=0x7f0802b7;
    public static final int ic_ad_seekbar_full=0x7f0802b8;
    public static final int ic_ad_seekbar_played=0x7f0802b9;
    public static final int ic_back=0x7f0802bc;
    public static final int ic_back_on=0x7f0802bd;
    public static final int ic_forward=0x7f0802c4;
    public static final int ic_forward_on=0x7f0802c5;
    public static final int ic_halo=0x7f0802c6;
    public static final int ic_loading=0x7f0802ce;
    public static final int ic_pause=0x7f0802d6;
    public static final int ic_pause_holo=0x7f0802d7;
    public static final int ic_play=0x7f0802d8;
    public static final int ic_play_holo=0x7f0802d9;
    public static final int ic_replay=0x7f0802dd;
    public static final int ic_replay_holo=0x7f0802de;
    public static final int ic_thumb=0x7f0802e1;
    public static final int ic_thumbseek=0x7f0802e2;
    public static final int ic_thumbseek_background=0x7f0802e3;
    public static final int ic_track_selected=0x7f0802e4;
    public static final int ic_tracks=0x7f0802e5;
    public static final int ic_tracks_close=0x7f0802e6;
    public static final int ic_tracks_on=0x7f0802e7;
    public static final int ic_tracks_on_halo=0x7f0802e8;
    public static final int live_indicator=0x7f08035c;
    public static final int loading_animation=0x7f08035f;
    public static final int seeker=0x7f080445;
    private drawable() {}

  }

  public static final class id {
    public static final int ad_marks=0x7f0a0066;
    public static final int ad_pause_button=0x7f0a0067;
    public static final int ad_play_button=0x7f0a0068;
    public static final int ad_progress_bar=0x7f0a0069;
    public static final int ad_seekbar=0x7f0a006a;
    public static final int ad_time_left=0x7f0a006b;
    public static final int ad_title=0x7f0a006c;
    public static final int backward_seek_button=0x7f0a008f;
    public static final int bottom_controls=0x7f0a00a3;
    public static final int cast_placeholder=0x7f0a0150;
    public static final int clickthrough_close=0x7f0a0181;
    public static final int clickthrough_container=0x7f0a0182;
    public static final int compass_container=0x7f0a0196;
    public static final int compass_view=0x7f0a0197;
    public static final int controls_container=0x7f0a01af;
    public static final int current_time=0x7f0a01d3;
    public static final int duration=0x7f0a020f;
    public static final int forward_seek_button=0x7f0a0285;
    public static final int live_indicator=0x7f0a0409;
    public static final int next_button=0x7f0a04d3;
    public static final int pause_button=0x7f0a04ff;
    public static final int play_button=0x7f0a050d;
    public static final int prev_button=0x7f0a0517;
    public static final int prev_next_container=0x7f0a0518;
    public static final int progressbar=0x7f0a0529;
    public static final int replay_button=0x7f0a0539;
    public static final int seekbar=0x7f0a05b1;
    public static final int seekbar_container=0x7f0a05b2;
    public static final int side_panel=0x7f0a05c3;
    public static final int thumbnail=0x7f0a063f;
    public static final int title_view=0x7f0a064d;
    public static final int track_check_image=0x7f0a0657;
    public static final int track_divider=0x7f0a0658;
    public static final int track_title=0x7f0a0659;
    public static final int tracks_button=0x7f0a065a;
    public static final int web_view=0x7f0a07d6;
    private id() {}

  }

  public static final class layout {
    public static final int ad_controls_view=0x7f0d0057;
    public static final int player_controls_view=0x7f0d0209;
    public static final int target_url_activity=0x7f0d0229;
    public static final int track_item_view=0x7f0d0237;
    private layout() {}

  }

  public static final class string {
    public static final int advertisement=0x7f120021;
    public static final int audio_tracks_title=0x7f12003a;
    public static final int compas=0x7f120077;
    public static final int live=0x7f12014e;
    public static final int live_indicator=0x7f12014f;
    public static final int next_video=0x7f12017c;
    public static final int open_advertisement_link=0x7f120185;
    public static final int pause_advertisement=0x7f12018c;
    public static final int pause_video=0x7f12018d;
    public static final int play_advertisement=0x7f120190;
    public static final int play_video=0x7f120191;
    public static final int previous_video=0x7f120193;
    public static final int replay_video=0x7f120198;
    public static final int sec_10_back=0x7f1201a9;
    public static final int sec_10_forward=0x7f1201aa;
    public static final int text_tracks_title=0x7f1201b3;
    public static final int time=0x7f1201b4;
    public static final int track_close_title=0x7f1201bb;
    public static final int tracks=0x7f1201bc;
    private string() {}

  }

  public static final class style {
    public static final int AdControl=0x7f130001;
    public static final int AdControlButton=0x7f130002;
    public static final int AdControlProgressBar=0x7f130003;
    public static final int ControlButton=0x7f1300f1;
    public static final int ControlToggleButton=0x7f1300f2;
    public static final int TracksDialogAnimation=0x7f130262;
    private style() {}

  }

  public static final class styleable {
    public static final int AdControlsView_accentColor=0;
    public static final int AdControlsView_mainColor=1;
    public static final int[] AdControlsView={
      R.attr.accentColor, R.attr.mainColor
    };
    public static final int ContentControlsView_accentColor=0;
    public static final int ContentControlsView_mainColor=1;
    public static final int[] ContentControlsView={
      R.attr.accentColor, R.attr.mainColor
    };
    public static final int TintableImageButton_accentColor=0;
    public static final int TintableImageButton_mainColor=1;
    public static final int[] TintableImageButton={
      R.attr.accentColor, R.attr.mainColor
    };
    private styleable() {}

  }

}
