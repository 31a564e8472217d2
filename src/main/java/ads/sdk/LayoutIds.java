/*
 * Holds integer ids for layout resources, one public static final int per layout, so other code
 * can name a layout by field instead of by raw number. Some fields get their value in the
 * declaration, and the rest are blank finals filled in by the static initializer at the end of the
 * class. Both kinds read the same once the class is initialized. The ids are all distinct and
 * increase in declaration order, mostly by one, with a few ranges left unassigned. The class is
 * final and keeps no instance state.
 */
package ads.sdk;

/** Layout resource ids. */
public final class LayoutIds {
    /**
     * Blank final with no initializer here, so it is not a compile-time constant. Its value comes
     * from the static block below, and code that reads it loads the number from this class at run
     * time.
     */
    public static final int activity_base_web_authorize;
    /**
     * Has a constant initializer, so it is a compile-time constant. javac copies 2131427358 into
     * every class that reads it, so if this value changes, those classes keep the old number until
     * they are recompiled. It can also serve as a switch case label, which the blank finals
     * cannot.
     */
    public static final int activity_simulate = 2131427358;
    public static final int appdownloader_notification_layout;
    /**
     * The id jumps from 2131427359 on the field above to 2131427362 here, so no field in this
     * class uses 2131427360 or 2131427361.
     */
    public static final int custom_video_player_line = 2131427362;
    public static final int layout_verify_dialog;
    public static final int lg_back_layout = 2131427364;
    public static final int lg_base_dialog_loading = 2131427365;
    public static final int lg_custom_buttom_time = 2131427366;
    public static final int lg_custom_video_player_loading = 2131427367;
    public static final int lg_float_view_inner_layout = 2131427368;
    public static final int lg_fragment_activity = 2131427369;
    public static final int lg_fragment_login_by_sms_captcha = 2131427370;
    public static final int lg_fragment_pay_fail_real_name = 2131427371;
    public static final int lg_fragment_sms_captcha = 2131427372;
    public static final int lg_head_logo_layout = 2131427373;
    public static final int lg_hiq_video_preview = 2131427374;
    public static final int lg_input_captcha_dialog = 2131427375;
    public static final int lg_mobile_activity = 2131427376;
    public static final int lg_mv_preview = 2131427377;
    public static final int lg_progress_dialog_layout = 2131427378;
    public static final int lg_real_name_authentication = 2131427379;
    public static final int lg_splash_toast = 2131427380;
    public static final int lg_ss_fragment_announce_pop = 2131427381;
    public static final int lg_title_bar = 2131427382;
    public static final int lg_tt_ss_area_item = 2131427383;
    public static final int lg_tt_ss_base_container = 2131427384;
    public static final int lg_tt_ss_base_layout = 2131427385;
    public static final int lg_tt_ss_bind_account_layout = 2131427386;
    public static final int lg_tt_ss_browser_fragment_layout = 2131427387;
    public static final int lg_tt_ss_fragment_anti_addi_layout = 2131427388;
    public static final int lg_tt_ss_login_area_select = 2131427389;
    public static final int lg_tt_ss_login_onekey = 2131427390;
    public static final int lg_tt_ss_login_otherway = 2131427391;
    public static final int lg_tt_ss_login_select_layout = 2131427392;
    public static final int lg_tt_ss_pop_announce = 2131427393;
    public static final int lg_tt_ss_switch_account_layout = 2131427394;
    public static final int lg_tt_ss_switch_sms_login_layout = 2131427395;
    public static final int lg_tt_ss_switch_visitor_warning = 2131427396;
    public static final int lg_tt_ss_title_bar = 2131427397;
    public static final int lg_tt_ss_video_play_layout = 2131427398;
    public static final int lg_video_player = 2131427399;
    public static final int lg_video_preview = 2131427400;
    /**
     * After lg_video_preview at 2131427400, the ids resume at 2131427422, leaving the 21 values
     * 2131427401 to 2131427421 unassigned in this class.
     */
    public static final int tiktok_layout_open_loading_view = 2131427422;
    public static final int tiktok_layout_open_loading_view_for_aweme = 2131427423;
    public static final int tiktok_layout_open_network_error_dialog = 2131427424;
    public static final int tiktok_layout_open_web_authorize = 2131427425;
    public static final int tiktok_layout_open_web_header_view = 2131427426;
    public static final int tiktok_layout_open_web_header_view_for_aweme = 2131427427;
    /**
     * Starts a long run of blank finals. tt_activity_full_video gets 2131427429, which skips
     * 2131427428 after tiktok_layout_open_web_header_view_for_aweme at 2131427427.
     */
    public static final int tt_activity_full_video;
    public static final int tt_activity_full_video_new_bar_3_style;
    public static final int tt_activity_full_video_newstyle;
    public static final int tt_activity_reward_and_full_video_bar;
    public static final int tt_activity_reward_and_full_video_new_bar;
    public static final int tt_activity_reward_video_newstyle;
    public static final int tt_activity_rewardvideo;
    public static final int tt_activity_rewardvideo_new_bar_3_style;
    public static final int tt_activity_ttlandingpage;
    public static final int tt_activity_ttlandingpage_playable;
    public static final int tt_activity_videolandingpage;
    public static final int tt_backup_ad;
    public static final int tt_backup_ad1;
    public static final int tt_backup_ad2;
    public static final int tt_backup_banner_layout1;
    public static final int tt_backup_banner_layout2;
    public static final int tt_backup_banner_layout3;
    public static final int tt_backup_draw;
    public static final int tt_backup_feed_horizontal;
    public static final int tt_backup_feed_img_group;
    public static final int tt_backup_feed_img_small;
    public static final int tt_backup_feed_vertical;
    public static final int tt_backup_feed_video;
    public static final int tt_backup_full_reward;
    public static final int tt_backup_insert_layout1;
    public static final int tt_backup_insert_layout2;
    public static final int tt_backup_insert_layout3;
    public static final int tt_browser_download_layout;
    public static final int tt_browser_titlebar;
    public static final int tt_browser_titlebar_for_dark;
    public static final int tt_custom_dailog_layout;
    public static final int tt_dialog_listview_item;
    public static final int tt_dislike_dialog_layout;
    public static final int tt_insert_ad_layout;
    public static final int tt_install_dialog_layout;
    public static final int tt_native_video_ad_view;
    public static final int tt_native_video_img_cover_layout;
    public static final int tt_network_error_dialog;
    public static final int tt_playable_loading_layout;
    public static final int tt_splash_view;
    /**
     * The only tt_ field with an inline value. 2131427469 sits between tt_splash_view at
     * 2131427468 and tt_top_full_1 at 2131427470, so the tt_ run has no gap when read in
     * declaration order.
     */
    public static final int tt_ss_video_play_layout_texture = 2131427469;
    public static final int tt_top_full_1;
    public static final int tt_top_reward_1;
    public static final int tt_top_reward_dislike_2;
    public static final int tt_video_ad_cover_layout;
    public static final int tt_video_detail_layout;
    public static final int tt_video_draw_btn_layout;
    public static final int tt_video_play_layout_for_live;
    public static final int tt_video_traffic_tip;
    public static final int tt_video_traffic_tips_layout;

    static {
        // Java requires each blank final above to be assigned exactly once in this block, and a
        // missing or repeated assignment is a compile error. The block runs when the class is
        // first initialized, for example on the first read of one of these fields, and it finishes
        // before that read returns.
        activity_base_web_authorize = 2131427357;
        appdownloader_notification_layout = 2131427359;
        layout_verify_dialog = 2131427363;
        // From here on each value is one more than the line before, from 2131427429 through
        // 2131427478. The exception is 2131427469, which is skipped here because
        // tt_ss_video_play_layout_texture takes it in its declaration.
        tt_activity_full_video = 2131427429;
        tt_activity_full_video_new_bar_3_style = 2131427430;
        tt_activity_full_video_newstyle = 2131427431;
        tt_activity_reward_and_full_video_bar = 2131427432;
        tt_activity_reward_and_full_video_new_bar = 2131427433;
        tt_activity_reward_video_newstyle = 2131427434;
        tt_activity_rewardvideo = 2131427435;
        tt_activity_rewardvideo_new_bar_3_style = 2131427436;
        tt_activity_ttlandingpage = 2131427437;
        tt_activity_ttlandingpage_playable = 2131427438;
        tt_activity_videolandingpage = 2131427439;
        tt_backup_ad = 2131427440;
        tt_backup_ad1 = 2131427441;
        tt_backup_ad2 = 2131427442;
        tt_backup_banner_layout1 = 2131427443;
        tt_backup_banner_layout2 = 2131427444;
        tt_backup_banner_layout3 = 2131427445;
        tt_backup_draw = 2131427446;
        tt_backup_feed_horizontal = 2131427447;
        tt_backup_feed_img_group = 2131427448;
        tt_backup_feed_img_small = 2131427449;
        tt_backup_feed_vertical = 2131427450;
        tt_backup_feed_video = 2131427451;
        tt_backup_full_reward = 2131427452;
        tt_backup_insert_layout1 = 2131427453;
        tt_backup_insert_layout2 = 2131427454;
        tt_backup_insert_layout3 = 2131427455;
        tt_browser_download_layout = 2131427456;
        tt_browser_titlebar = 2131427457;
        tt_browser_titlebar_for_dark = 2131427458;
        tt_custom_dailog_layout = 2131427459;
        tt_dialog_listview_item = 2131427460;
        tt_dislike_dialog_layout = 2131427461;
        tt_insert_ad_layout = 2131427462;
        tt_install_dialog_layout = 2131427463;
        tt_native_video_ad_view = 2131427464;
        tt_native_video_img_cover_layout = 2131427465;
        tt_network_error_dialog = 2131427466;
        tt_playable_loading_layout = 2131427467;
        tt_splash_view = 2131427468;
        tt_top_full_1 = 2131427470;
        tt_top_reward_1 = 2131427471;
        tt_top_reward_dislike_2 = 2131427472;
        tt_video_ad_cover_layout = 2131427473;
        tt_video_detail_layout = 2131427474;
        tt_video_draw_btn_layout = 2131427475;
        tt_video_play_layout_for_live = 2131427476;
        tt_video_traffic_tip = 2131427477;
        // Highest id in the class, so the ids here span 2131427357 to 2131427478.
        tt_video_traffic_tips_layout = 2131427478;
    }
}
