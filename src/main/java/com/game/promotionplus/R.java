package com.game.promotionplus;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int umeng_fb_slide_in_from_left=0x7f080000;
        public static final int umeng_fb_slide_in_from_right=0x7f080001;
        public static final int umeng_fb_slide_out_from_left=0x7f080002;
        public static final int umeng_fb_slide_out_from_right=0x7f080003;
    }
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int black_overlay=0x7f040007;
        public static final int transparent_background=0x7f040008;
        public static final int umeng_fb_color_btn_normal=0x7f04000a;
        public static final int umeng_fb_color_btn_pressed=0x7f040009;
    }
    public static final class drawable {
        public static final int close=0x7f02001b;
        public static final int dot_focused=0x7f02001d;
        public static final int dot_normal=0x7f02001e;
        public static final int download_failure=0x7f02001f;
        public static final int download_success=0x7f020020;
        public static final int ic_launcher=0x7f020022;
        public static final int image1=0x7f020023;
        public static final int logo_download=0x7f020024;
        public static final int umeng_common_gradient_green=0x7f020025;
        public static final int umeng_common_gradient_orange=0x7f020026;
        public static final int umeng_common_gradient_red=0x7f020027;
        public static final int umeng_fb_arrow_right=0x7f020028;
        public static final int umeng_fb_back_normal=0x7f020029;
        public static final int umeng_fb_back_selected=0x7f02002a;
        public static final int umeng_fb_back_selector=0x7f02002b;
        public static final int umeng_fb_bar_bg=0x7f02002c;
        public static final int umeng_fb_btn_bg_selector=0x7f02002d;
        public static final int umeng_fb_conversation_bg=0x7f02002e;
        public static final int umeng_fb_gradient_green=0x7f02002f;
        public static final int umeng_fb_gradient_orange=0x7f020030;
        public static final int umeng_fb_gray_frame=0x7f020031;
        public static final int umeng_fb_list_item=0x7f020032;
        public static final int umeng_fb_list_item_pressed=0x7f020033;
        public static final int umeng_fb_list_item_selector=0x7f020034;
        public static final int umeng_fb_logo=0x7f020035;
        public static final int umeng_fb_point_new=0x7f020036;
        public static final int umeng_fb_point_normal=0x7f020037;
        public static final int umeng_fb_reply_left_bg=0x7f020038;
        public static final int umeng_fb_reply_right_bg=0x7f020039;
        public static final int umeng_fb_see_list_normal=0x7f02003a;
        public static final int umeng_fb_see_list_pressed=0x7f02003b;
        public static final int umeng_fb_see_list_selector=0x7f02003c;
        public static final int umeng_fb_statusbar_icon=0x7f02003d;
        public static final int umeng_fb_submit_selector=0x7f02003e;
        public static final int umeng_fb_tick_normal=0x7f02003f;
        public static final int umeng_fb_tick_selected=0x7f020040;
        public static final int umeng_fb_tick_selector=0x7f020041;
        public static final int umeng_fb_top_banner=0x7f020042;
        public static final int umeng_fb_user_bubble=0x7f020043;
        public static final int umeng_fb_write_normal=0x7f020044;
        public static final int umeng_fb_write_pressed=0x7f020045;
        public static final int umeng_fb_write_selector=0x7f020046;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020047;
        public static final int umeng_update_btn_check_off_holo_light=0x7f020048;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020049;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f02004a;
        public static final int umeng_update_btn_check_on_holo_light=0x7f02004b;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f02004c;
        public static final int umeng_update_button_cancel_bg_focused=0x7f02004d;
        public static final int umeng_update_button_cancel_bg_normal=0x7f02004e;
        public static final int umeng_update_button_cancel_bg_selector=0x7f02004f;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020050;
        public static final int umeng_update_button_check_selector=0x7f020056;
        public static final int umeng_update_button_close_bg_selector=0x7f020057;
        public static final int umeng_update_button_ok_bg_focused=0x7f020058;
        public static final int umeng_update_button_ok_bg_normal=0x7f020059;
        public static final int umeng_update_button_ok_bg_selector=0x7f02005a;
        public static final int umeng_update_button_ok_bg_tap=0x7f02005b;
        public static final int umeng_update_close_bg_normal=0x7f020060;
        public static final int umeng_update_close_bg_tap=0x7f020061;
        public static final int umeng_update_dialog_bg=0x7f020062;
        public static final int umeng_update_title_bg=0x7f020064;
        public static final int umeng_update_wifi_disable=0x7f020065;
    }
    public static final class id {
        public static final int app_icon=0x7f05005d;
        public static final int appname=0x7f05005e;
        public static final int bg=0x7f050031;
        public static final int container=0x7f05005c;
        public static final int downloadBar=0x7f050030;
        public static final int downloadContent=0x7f050032;
        public static final int downloadTitle=0x7f05002f;
        public static final int downloadimg=0x7f05002e;
        public static final int dummy_button=0x7f05002b;
        public static final int fullscreen_content=0x7f050029;
        public static final int fullscreen_content_controls=0x7f05002a;
        public static final int fvclose=0x7f050034;
        public static final int gallery=0x7f050033;
        public static final int image=0x7f05002d;
        public static final int image_list_image=0x7f050036;
        public static final int layout_root=0x7f05002c;
        public static final int notify_stone_desc=0x7f050039;
        public static final int notify_stone_icon=0x7f050037;
        public static final int notify_stone_title=0x7f050038;
        public static final int ovalLayout=0x7f050035;
        public static final int umeng_common_icon_view=0x7f050048;
        public static final int umeng_common_notification=0x7f050044;
        public static final int umeng_common_notification_controller=0x7f050041;
        public static final int umeng_common_progress_text=0x7f050040;
        public static final int umeng_common_rich_notification_cancel=0x7f050043;
        public static final int umeng_common_rich_notification_continue=0x7f050042;
        public static final int umeng_common_title=0x7f050045;
        public static final int umeng_common_progress_bar=0x7f050047;
        public static final int umeng_fb_contact_header=0x7f050049;
        public static final int umeng_fb_back=0x7f05004a;
        public static final int umeng_fb_save=0x7f05004b;
        public static final int umeng_fb_contact_info=0x7f05004c;
        public static final int umeng_fb_contact_update_at=0x7f05004d;
        public static final int umeng_fb_conversation_header=0x7f05004e;
        public static final int umeng_fb_conversation_contact_entry=0x7f05004f;
        public static final int umeng_fb_conversation_list_wrapper=0x7f050050;
        public static final int umeng_fb_reply_list=0x7f050051;
        public static final int umeng_fb_reply_content_wrapper=0x7f050052;
        public static final int umeng_fb_send=0x7f050053;
        public static final int umeng_fb_reply_content=0x7f050054;
        public static final int umeng_fb_conversation_umeng_logo=0x7f050055;
        public static final int umeng_fb_list_reply_header=0x7f050056;
        public static final int umeng_fb_reply_date=0x7f050057;
        public static final int umeng_update_wifi_indicator=0x7f050058;
        public static final int umeng_update_content=0x7f050059;
        public static final int umeng_update_id_ok=0x7f05005a;
        public static final int umeng_update_id_cancel=0x7f05005b;
    }
    public static final class layout {
        public static final int activity_fullscreen=0x7f030005;
        public static final int dialog_layout=0x7f030006;
        public static final int download_items=0x7f030007;
        public static final int downloadactivity=0x7f030008;
        public static final int gamewp=0x7f030009;
        public static final int image_list_item=0x7f03000a;
        public static final int notify_stone=0x7f03000c;
        public static final int umeng_common_download_notification=0x7f03000f;
        public static final int umeng_fb_activity_contact=0x7f030010;
        public static final int umeng_fb_activity_conversation=0x7f030011;
        public static final int umeng_fb_list_header=0x7f030012;
        public static final int umeng_fb_list_item=0x7f030013;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f030014;
        public static final int umeng_update_dialog=0x7f030015;
        public static final int w=0x7f030016;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f060070;
        public static final int UMBreak_Network=0x7f060068;
        public static final int UMDialog_InstallAPK=0x7f060074;
        public static final int UMGprsCondition=0x7f06006e;
        public static final int UMIgnore=0x7f060072;
        public static final int UMNewVersion=0x7f06006a;
        public static final int UMNotNow=0x7f060071;
        public static final int UMTargetSize=0x7f06006d;
        public static final int UMToast_IsUpdating=0x7f060073;
        public static final int UMUpdateCheck=0x7f060075;
        public static final int UMUpdateContent=0x7f06006b;
        public static final int UMUpdateNow=0x7f06006f;
        public static final int UMUpdateSize=0x7f06006c;
        public static final int UMUpdateTitle=0x7f060069;
        public static final int app_name=0x7f06000a;
        public static final int dummy_button=0x7f06004a;
        public static final int dummy_content=0x7f060049;
        public static final int umeng_common_action_cancel=0x7f06004f;
        public static final int umeng_common_action_continue=0x7f06004e;
        public static final int umeng_common_action_info_exist=0x7f06004b;
        public static final int umeng_common_action_pause=0x7f06004d;
        public static final int umeng_common_download_failed=0x7f060055;
        public static final int umeng_common_download_finish=0x7f060056;
        public static final int umeng_common_download_notification_prefix=0x7f060050;
        public static final int umeng_common_icon=0x7f060059;
        public static final int umeng_common_info_interrupt=0x7f06004c;
        public static final int umeng_common_network_break_alert=0x7f060054;
        public static final int umeng_common_patch_finish=0x7f060057;
        public static final int umeng_common_pause_notification_prefix=0x7f060051;
        public static final int umeng_common_start_download_notification=0x7f060052;
        public static final int umeng_common_start_patch_notification=0x7f060053;
        public static final int umeng_common_silent_download_finish=0x7f060058;
        public static final int umeng_fb_back=0x7f06005c;
        public static final int umeng_fb_contact_info=0x7f06005f;
        public static final int umeng_fb_contact_info_hint=0x7f06005a;
        public static final int umeng_fb_contact_title=0x7f06005e;
        public static final int umeng_fb_contact_update_at=0x7f06005b;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f060067;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f060066;
        public static final int umeng_fb_notification_ticker_text=0x7f060065;
        public static final int umeng_fb_powered_by=0x7f060064;
        public static final int umeng_fb_reply_content_default=0x7f060062;
        public static final int umeng_fb_reply_content_hint=0x7f060060;
        public static final int umeng_fb_reply_date_default=0x7f060063;
        public static final int umeng_fb_send=0x7f060061;
        public static final int umeng_fb_title=0x7f06005d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070002;
        public static final int AppTheme=0x7f070003;
        public static final int ButtonBar=0x7f070005;
        public static final int ButtonBarButton=0x7f070004;
        public static final int FullscreenTheme=0x7f070006;
        public static final int NotificationText=0x7f070000;
        public static final int NotificationTitle=0x7f070001;
        public static final int Theme_dialog=0x7f070008;
        public static final int Transparent=0x7f070007;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    };
    public static final class xml {
        public static final int wd=0x7f090000;
    }
}
