package com.m4399.ads;

public final class R {

    public static final class anim {

        public static final int mobvista_reward_activity_open = 2130771971;
        public static final int mobvista_reward_activity_stay = 2130771972;
    }

    public static final class attr {

        public static final int freezesAnimation = 2130903040;
        public static final int gifSource = 2130903041;
        public static final int isOpaque = 2130903042;
        public static final int layoutManager = 2130903043;
        public static final int reverseLayout = 2130903044;
        public static final int spanCount = 2130903045;
        public static final int stackFromEnd = 2130903046;
    }

    public static final class color {

        public static final int mobvista_interstitial_black = 2130968600;
        public static final int mobvista_interstitial_white = 2130968601;
        public static final int mobvista_reward_black = 2130968602;
        public static final int mobvista_reward_cta_bg = 2130968603;
        public static final int mobvista_reward_desc_textcolor = 2130968604;
        public static final int mobvista_reward_endcard_hor_bg = 2130968605;
        public static final int mobvista_reward_endcard_land_bg = 2130968606;
        public static final int mobvista_reward_endcard_line_bg = 2130968607;
        public static final int mobvista_reward_endcard_vast_bg = 2130968608;
        public static final int mobvista_reward_minicard_bg = 2130968609;
        public static final int mobvista_reward_six_black_transparent = 2130968610;
        public static final int mobvista_reward_title_textcolor = 2130968611;
        public static final int mobvista_reward_white = 2130968612;
    }

    public static final class dimen {

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034112;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131034113;
        public static final int item_touch_helper_swipe_escape_velocity = 2131034114;
    }

    public static final class drawable {

        public static final int default_splash = 2131099648;
        public static final int mobvista_cm_backward = 2131099762;
        public static final int mobvista_cm_backward_disabled = 2131099763;
        public static final int mobvista_cm_backward_nor = 2131099764;
        public static final int mobvista_cm_backward_selected = 2131099765;
        public static final int mobvista_cm_end_animation = 2131099766;
        public static final int mobvista_cm_exits = 2131099767;
        public static final int mobvista_cm_exits_nor = 2131099768;
        public static final int mobvista_cm_exits_selected = 2131099769;
        public static final int mobvista_cm_forward = 2131099770;
        public static final int mobvista_cm_forward_disabled = 2131099771;
        public static final int mobvista_cm_forward_nor = 2131099772;
        public static final int mobvista_cm_forward_selected = 2131099773;
        public static final int mobvista_cm_head = 2131099774;
        public static final int mobvista_cm_highlight = 2131099775;
        public static final int mobvista_cm_progress = 2131099776;
        public static final int mobvista_cm_refresh = 2131099777;
        public static final int mobvista_cm_refresh_nor = 2131099778;
        public static final int mobvista_cm_refresh_selected = 2131099779;
        public static final int mobvista_cm_tail = 2131099780;
        public static final int mobvista_interstitial_close = 2131099781;
        public static final int mobvista_interstitial_over = 2131099782;
        public static final int mobvista_reward_activity_ad_end_land_des_rl_hot = 2131099783;
        public static final int mobvista_reward_close = 2131099784;
        public static final int mobvista_reward_end_close_shape_oval = 2131099785;
        public static final int mobvista_reward_end_land_shape = 2131099786;
        public static final int mobvista_reward_end_pager_logo = 2131099787;
        public static final int mobvista_reward_end_shape_oval = 2131099788;
        public static final int mobvista_reward_shape_end_pager = 2131099789;
        public static final int mobvista_reward_shape_progress = 2131099790;
        public static final int mobvista_reward_sound_close = 2131099791;
        public static final int mobvista_reward_sound_open = 2131099792;
        public static final int mobvista_reward_vast_end_close = 2131099793;
        public static final int mobvista_reward_vast_end_ok = 2131099794;
        public static final int mobvista_video_common_full_star = 2131099795;
        public static final int mobvista_video_common_full_while_star = 2131099796;
        public static final int mobvista_video_common_half_star = 2131099797;
    }

    public static final class id {

        public static final int item_touch_helper_previous_elevation = 2131165236;
        public static final int valretix_id_uniplay_click_position = 2131165253;
        public static final int mobvista_interstitial_iv_close = 2131165254;
        public static final int mobvista_interstitial_pb = 2131165255;
        public static final int mobvista_interstitial_rl_close = 2131165256;
        public static final int mobvista_interstitial_wv = 2131165257;
        public static final int mobvista_iv_adbanner = 2131165258;
        public static final int mobvista_iv_appicon = 2131165259;
        public static final int mobvista_iv_close = 2131165260;
        public static final int mobvista_iv_hottag = 2131165261;
        public static final int mobvista_iv_icon = 2131165262;
        public static final int mobvista_iv_iconbg = 2131165263;
        public static final int mobvista_iv_vastclose = 2131165264;
        public static final int mobvista_iv_vastok = 2131165265;
        public static final int mobvista_ll_bottomlayout = 2131165266;
        public static final int mobvista_playercommon_ll_loading = 2131165267;
        public static final int mobvista_playercommon_ll_sur_container = 2131165268;
        public static final int mobvista_playercommon_rl_root = 2131165269;
        public static final int mobvista_rl_bodycontainer = 2131165270;
        public static final int mobvista_rl_bottomcontainer = 2131165271;
        public static final int mobvista_rl_content = 2131165272;
        public static final int mobvista_rl_playing_close = 2131165273;
        public static final int mobvista_rl_topcontainer = 2131165274;
        public static final int mobvista_sound_switch = 2131165275;
        public static final int mobvista_sv_starlevel = 2131165276;
        public static final int mobvista_tv_adtag = 2131165277;
        public static final int mobvista_tv_appdesc = 2131165278;
        public static final int mobvista_tv_apptitle = 2131165279;
        public static final int mobvista_tv_cta = 2131165280;
        public static final int mobvista_tv_desc = 2131165281;
        public static final int mobvista_tv_install = 2131165282;
        public static final int mobvista_tv_sound = 2131165283;
        public static final int mobvista_tv_vasttag = 2131165284;
        public static final int mobvista_tv_vasttitle = 2131165285;
        public static final int mobvista_vfpv = 2131165286;
        public static final int mobvista_video_templete_container = 2131165287;
        public static final int mobvista_video_templete_progressbar = 2131165288;
        public static final int mobvista_video_templete_videoview = 2131165289;
        public static final int mobvista_video_templete_webview_parent = 2131165290;
        public static final int mobvista_view_bottomline = 2131165291;
        public static final int mobvista_view_shadow = 2131165292;
        public static final int mobvista_viewgroup_ctaroot = 2131165293;
        public static final int mobvista_windwv_close = 2131165294;
        public static final int mobvista_windwv_content = 2131165295;
        public static final int progressBar = 2131165323;
    }

    public static final class layout {

        public static final int mobvista_interstitial_activity = 2131296325;
        public static final int mobvista_playercommon_player_view = 2131296326;
        public static final int mobvista_reward_activity_video_templete = 2131296327;
        public static final int mobvista_reward_clickable_cta = 2131296328;
        public static final int mobvista_reward_endcard_h5 = 2131296329;
        public static final int mobvista_reward_endcard_native_hor = 2131296330;
        public static final int mobvista_reward_endcard_native_land = 2131296331;
        public static final int mobvista_reward_endcard_vast = 2131296332;
        public static final int mobvista_reward_videoview_item = 2131296333;
    }

    public static final class string {

        public static final int mobvista_reward_appdesc = 2131493166;
        public static final int mobvista_reward_apptitle = 2131493167;
        public static final int mobvista_reward_clickable_cta_btntext = 2131493168;
        public static final int mobvista_reward_endcard_ad = 2131493169;
        public static final int mobvista_reward_endcard_vast_notice = 2131493170;
        public static final int mobvista_reward_install = 2131493171;
    }

    public static final class styleable {

        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] GifTextureView = {R.attr.gifSource, R.attr.isOpaque};
        public static final int[] GifView = {R.attr.freezesAnimation};
        public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.descendantFocusability, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd};
    }

    public static final class xml {

        public static final int provider_paths = 2131689472;
    }
}
