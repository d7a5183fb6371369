package com.lorreren.client.util;

public final class R {
    public static final class attr {
        public static final int init_lazy_item_offset=0x7f010008;
        public static final int isOpen=0x7f010028;
        public static final int isSquare=0x7f01002a;
        public static final int pstsDividerColor=0x7f01000b;
        public static final int pstsDividerPadding=0x7f01000e;
        public static final int pstsIndicatorColor=0x7f010009;
        public static final int pstsIndicatorHeight=0x7f01000c;
        public static final int pstsScrollOffset=0x7f010010;
        public static final int pstsShouldExpand=0x7f010012;
        public static final int pstsTabBackground=0x7f010011;
        public static final int pstsTabPaddingLeftRight=0x7f01000f;
        public static final int pstsTextAllCaps=0x7f010013;
        public static final int pstsUnderlineColor=0x7f01000a;
        public static final int pstsUnderlineHeight=0x7f01000d;
        public static final int ptrAdapterViewBackground=0x7f010024;
        public static final int ptrAnimationStyle=0x7f010020;
        public static final int ptrDrawable=0x7f01001a;
        public static final int ptrDrawableBottom=0x7f010026;
        public static final int ptrDrawableEnd=0x7f01001c;
        public static final int ptrDrawableStart=0x7f01001b;
        public static final int ptrDrawableTop=0x7f010025;
        public static final int ptrHeaderBackground=0x7f010015;
        public static final int ptrHeaderSubTextColor=0x7f010017;
        public static final int ptrHeaderTextAppearance=0x7f01001e;
        public static final int ptrHeaderTextColor=0x7f010016;
        public static final int ptrListViewExtrasEnabled=0x7f010022;
        public static final int ptrMode=0x7f010018;
        public static final int ptrOverScroll=0x7f01001d;
        public static final int ptrRefreshableViewBackground=0x7f010014;
        public static final int ptrRotateDrawableWhilePulling=0x7f010023;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f010021;
        public static final int ptrShowIndicator=0x7f010019;
        public static final int ptrSubHeaderTextAppearance=0x7f01001f;
        public static final int shape=0x7f010029;
        public static final int themeColor=0x7f010027;
    }
    
    public static final class anim {
        public final static int fragment_in = 0x7f040003;
        public final static int fragment_in_updown = 0x7f040004;
        public final static int fragment_out = 0x7f040005;
        public final static int fragment_popin = 0x7f040006;
        public final static int fragment_popout = 0x7f040007;
        public final static int fragment_popout_updown = 0x7f040008;
        
        public final static int in_from_left = 0x7f04000a;
        public final static int in_from_right = 0x7f04000b;
        public final static int out_to_left = 0x7f04000f;
        public final static int out_to_right = 0x7f040010;
        
        public final static int slide_in_from_bottom = 0x7f04001a;
        public final static int slide_in_from_top = 0x7f04001b;
        public final static int slide_out_to_bottom = 0x7f04001e;
        public final static int slide_out_to_top = 0x7f04001f;
        
        public static final int hold=0x7f040009;
        public static final int push_right_in=0x7f040014;
        public static final int push_right_out=0x7f040015;
        public static final int slide_left_in=0x7f04001c;
        public static final int slide_left_out=0x7f04001d;
        public static final int slide_right_in=0x7f040020;
        public static final int slide_right_out=0x7f040021;
        public static final int slide_to_left=0x7f040022;
        public static final int slide_to_right=0x7f040024;
        public static final int zoom_enter=0x7f040025;
        public static final int zoom_exit=0x7f040026;
    }
    
    public static final class color {
        public static final int aliceblue=0x7f08002e;
        public static final int antiquewhite=0x7f080024;
        public static final int aqua=0x7f080083;
        public static final int aquamarine=0x7f080064;
        public static final int azure=0x7f08002c;
        public static final int background_tab_pressed=0x7f080092;
        public static final int beige=0x7f080029;
        public static final int bisque=0x7f08000f;
        public static final int black=0x7f080002;
        public static final int blanchedalmond=0x7f08000d;
        public static final int blue=0x7f08008e;
        public static final int blueviolet=0x7f08005d;
        public static final int brown=0x7f080052;
        public static final int burlywood=0x7f080036;
        public static final int cadetblue=0x7f080072;
        public static final int chartreuse=0x7f080065;
        public static final int chocolate=0x7f080041;
        public static final int coral=0x7f080019;
        public static final int cornflowerblue=0x7f080071;
        public static final int cornsilk=0x7f080009;
        public static final int crimson=0x7f080039;
        public static final int cyan=0x7f080084;
        public static final int darkblue=0x7f080090;
        public static final int darkcyan=0x7f08008a;
        public static final int darkgoldenrod=0x7f080049;
        public static final int darkgray=0x7f080050;
        public static final int darkgreen=0x7f08008d;
        public static final int darkgrey=0x7f080051;
        public static final int darkkhaki=0x7f080046;
        public static final int darkmagenta=0x7f08005b;
        public static final int darkolivegreen=0x7f080073;
        public static final int darkorange=0x7f080018;
        public static final int darkorchid=0x7f080054;
        public static final int darkred=0x7f08005c;
        public static final int darksalmon=0x7f080033;
        public static final int darkseagreen=0x7f080059;
        public static final int darkslateblue=0x7f080076;
        public static final int darkslategray=0x7f08007c;
        public static final int darkslategrey=0x7f08007d;
        public static final int darkturquoise=0x7f080088;
        public static final int darkviolet=0x7f080056;
        public static final int deeppink=0x7f08001d;
        public static final int deepskyblue=0x7f080089;
        public static final int dimgray=0x7f08006e;
        public static final int dimgrey=0x7f08006f;
        public static final int dodgerblue=0x7f080081;
        public static final int firebrick=0x7f08004a;
        public static final int floralwhite=0x7f080007;
        public static final int forestgreen=0x7f08007f;
        public static final int fuchsia=0x7f08001e;
        public static final int gainsboro=0x7f080038;
        public static final int ghostwhite=0x7f080026;
        public static final int gold=0x7f080013;
        public static final int goldenrod=0x7f08003b;
        public static final int green=0x7f08008c;
        public static final int greenyellow=0x7f08004e;
        public static final int grey=0x7f080060;
        public static final int honeydew=0x7f08002d;
        public static final int hotpink=0x7f08001a;
        public static final int indianred=0x7f080043;
        public static final int indigo=0x7f080074;
        public static final int ivory=0x7f080003;
        public static final int khaki=0x7f08002f;
        public static final int lavender=0x7f080034;
        public static final int lavenderblush=0x7f08000b;
        public static final int lawngreen=0x7f080066;
        public static final int lemonchiffon=0x7f080008;
        public static final int lightblue=0x7f08004f;
        public static final int lightcoral=0x7f080030;
        public static final int lightcyan=0x7f080035;
        public static final int lightgoldenrodyellow=0x7f080022;
        public static final int lightgray=0x7f08003e;
        public static final int lightgreen=0x7f080058;
        public static final int lightgrey=0x7f08003f;
        public static final int lightpink=0x7f080015;
        public static final int lightsalmon=0x7f080017;
        public static final int lightseagreen=0x7f080080;
        public static final int lightskyblue=0x7f08005e;
        public static final int lightslategray=0x7f080068;
        public static final int lightslategrey=0x7f080069;
        public static final int lightsteelblue=0x7f08004c;
        public static final int lightyellow=0x7f080004;
        public static final int lime=0x7f080086;
        public static final int limegreen=0x7f08007b;
        public static final int linen=0x7f080023;
        public static final int magenta=0x7f08001f;
        public static final int maroon=0x7f080063;
        public static final int mediumaquamarine=0x7f080070;
        public static final int mediumblue=0x7f08008f;
        public static final int mediumorchid=0x7f080048;
        public static final int mediumpurple=0x7f080057;
        public static final int mediumseagreen=0x7f08007a;
        public static final int mediumslateblue=0x7f080067;
        public static final int mediumspringgreen=0x7f080087;
        public static final int mediumturquoise=0x7f080075;
        public static final int mediumvioletred=0x7f080044;
        public static final int midnightblue=0x7f080082;
        public static final int mintcream=0x7f080027;
        public static final int mistyrose=0x7f08000e;
        public static final int moccasin=0x7f080010;
        public static final int navajowhite=0x7f080011;
        public static final int navy=0x7f080091;
        public static final int oldlace=0x7f080021;
        public static final int olive=0x7f080061;
        public static final int olivedrab=0x7f08006c;
        public static final int orange=0x7f080016;
        public static final int orangered=0x7f08001c;
        public static final int orchid=0x7f08003c;
        public static final int palegoldenrod=0x7f080031;
        public static final int palegreen=0x7f080055;
        public static final int paleturquoise=0x7f08004d;
        public static final int palevioletred=0x7f08003a;
        public static final int papayawhip=0x7f08000c;
        public static final int peachpuff=0x7f080012;
        public static final int peru=0x7f080042;
        public static final int pink=0x7f080014;
        public static final int plum=0x7f080037;
        public static final int powderblue=0x7f08004b;
        public static final int purple=0x7f080062;
        public static final int red=0x7f080020;
        public static final int rosybrown=0x7f080047;
        public static final int royalblue=0x7f080078;
        public static final int saddlebrown=0x7f08005a;
        public static final int salmon=0x7f080025;
        public static final int sandybrown=0x7f08002b;
        public static final int seagreen=0x7f08007e;
        public static final int seashell=0x7f08000a;
        public static final int sienna=0x7f080053;
        public static final int silver=0x7f080045;
        public static final int skyblue=0x7f08005f;
        public static final int slateblue=0x7f08006d;
        public static final int slategray=0x7f08006a;
        public static final int slategrey=0x7f08006b;
        public static final int snow=0x7f080006;
        public static final int springgreen=0x7f080085;
        public static final int steelblue=0x7f080077;
        public static final int tan=0x7f080040;
        public static final int tb_munion_item_force=0x7f080093;
        public static final int teal=0x7f08008b;
        public static final int thistle=0x7f08003d;
        public static final int tomato=0x7f08001b;
        public static final int transparent=0x7f080000;
        public static final int turquoise=0x7f080079;
        public static final int violet=0x7f080032;
        public static final int wheat=0x7f08002a;
        public static final int white=0x7f080001;
        public static final int whitesmoke=0x7f080028;
        public static final int yellow=0x7f080005;
    }
    
    public static final class dimen {
        public static final int title_bar_height=0x7f090000;
        public static final int app_bottom_height=0x7f090001;
        public static final int progressbar_width=0x7f090002;
        public static final int progressbar_height=0x7f090003;
        public static final int status_bar_height=0x7f090004;
        public static final int indicator_corner_radius=0x7f090006;
        public static final int indicator_internal_padding=0x7f090007;
        public static final int indicator_right_padding=0x7f090005;
        public static final int header_footer_left_right_padding=0x7f090008;
        public static final int header_footer_top_bottom_padding=0x7f090009;
        public static final int header_height=0x7f09000a;
        public static final int footer_height=0x7f09000b;
        public static final int footer_padding=0x7f09000c;
        
    }
    
    public static final class drawable {
        public static final int background_tab=0x7f020031;
        public static final int arrow_up = 0x7f02002d;
        public static final int btn_bule3_bg = 0x7f020056;
        public static final int bule_btn3 = 0x7f020073;
        public static final int bule_btn3_sel = 0x7f020074;
        public static final int default_ptr_flip=0x7f0200b2;
        public static final int default_ptr_rotate=0x7f0200b3;
        public static final int indicator_arrow=0x7f02010f;
        public static final int indicator_bg_bottom=0x7f020110;
        public static final int indicator_bg_top=0x7f020111;
        
        public static final int progressbar=0x7f0201b1;
        public static final int progress_medium_holo=0x7f0201af;
        public static final int spinner_48_inner_holo=0x7f0201f4;
        public static final int spinner_48_outer_holo=0x7f0201f5;
        public static final int loading_01 = 0x7f020143;
        public static final int loading_02 = 0x7f020144;
        public static final int loading_03 = 0x7f020145;
        public static final int loading_04 = 0x7f020146;
        public static final int loading_05 = 0x7f020147;
        public static final int loading_06 = 0x7f020148;
        public static final int loading_07 = 0x7f020149;
        public static final int loading_08 = 0x7f02014a;
        public static final int loading_09 = 0x7f02014b;
        public static final int loading_10 = 0x7f02014c;
        public static final int loading_11 = 0x7f02014d;
        public static final int loading_12 = 0x7f02014e;
        
        public static final int tb_munion_icon = 0x7f020200;
        public static final int tb_munion_item_selector = 0x7f020201;
        
        public static final int umeng_common_gradient_green=0x7f02020d;
        public static final int umeng_common_gradient_orange=0x7f02020e;
        public static final int umeng_common_gradient_red=0x7f02020f;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020210;
        public static final int umeng_update_btn_check_off_holo_light=0x7f020211;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020212;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020213;
        public static final int umeng_update_btn_check_on_holo_light=0x7f020214;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020215;
        public static final int umeng_update_button_cancel_bg_focused=0x7f020216;
        public static final int umeng_update_button_cancel_bg_normal=0x7f020217;
        public static final int umeng_update_button_cancel_bg_selector=0x7f020218;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020219;
        public static final int umeng_update_button_check_selector=0x7f02021a;
        public static final int umeng_update_button_close_bg_selector=0x7f02021b;
        public static final int umeng_update_button_ok_bg_focused=0x7f02021c;
        public static final int umeng_update_button_ok_bg_normal=0x7f02021d;
        public static final int umeng_update_button_ok_bg_selector=0x7f02021e;
        public static final int umeng_update_button_ok_bg_tap=0x7f02021f;
        public static final int umeng_update_close_bg_normal=0x7f020220;
        public static final int umeng_update_close_bg_tap=0x7f020221;
        public static final int umeng_update_dialog_bg=0x7f020222;
        public static final int umeng_update_title_bg=0x7f020223;
        public static final int umeng_update_wifi_disable=0x7f020224;
    }
    
    public static final class id {
        public static final int rotate=0x7f0a000b;
        public static final int fl_inner=0x7f0a0345;

        public static final int ad_image=0x7f0a03c7;
        public static final int promoter_frame=0x7f0a03c8;
        public static final int progress_frame=0x7f0a03c9;
        public static final int status_msg=0x7f0a03ca;
        public static final int loading=0x7f0a03cb;

        public static final int webview=0x7f0a0001;
        public static final int scrollview=0x7f0a0002;
        public static final int gridview=0x7f0a0000;
        
        public static final int loading_text=0x7f0a0344;
        public static final int detail_header_loading_root=0x7f0a0343;
        public static final int pull_to_refresh_image=0x7f0a0346;
        public static final int pull_to_refresh_progress=0x7f0a0347;
        public static final int pull_to_refresh_text=0x7f0a0348;
        public static final int pull_to_refresh_sub_text=0x7f0a0349;
        
        public static final int header_arrow=0x7f0a040e;
        public static final int header_progressbar=0x7f0a040d;
        public static final int footer_progressbar=0x7f0a0406;
        public static final int header_hint_text=0x7f0a040b;
        public static final int header_hint_time=0x7f0a040c;
        public static final int footer_hint_text=0x7f0a0407;
        public static final int header_content=0x7f0a0409;
        public static final int footer_arrow=0x7f0a0408;
        public static final int header_text_layout=0x7f0a040a;
        
        public static final int circle=0x7f0a000c;
        public static final int rect=0x7f0a000d;

        public static final int both = 0x7f0a0003;
        public static final int disabled = 0x7f0a0004;
        public static final int manualOnly = 0x7f0a0005;
        public static final int pullDownFromTop = 0x7f0a0006;
        public static final int pullFromEnd = 0x7f0a0007;
        public static final int pullFromStart = 0x7f0a0008;
        public static final int pullUpFromBottom = 0x7f0a0009;
        public static final int flip = 0x7f0a000a;
        
        public static final int content_layout=0x7f0a0410;
        public static final int header_layout=0x7f0a040f;
        public static final int footer_layout=0x7f0a0411;
        
        public static final int umeng_common_icon_view=0x7f0a03d8;
        public static final int umeng_common_notification_controller=0x7f0a03d9;
        public static final int umeng_common_notification=0x7f0a03dc;
        public static final int umeng_common_rich_notification_continue=0x7f0a03da;
        public static final int umeng_common_rich_notification_cancel=0x7f0a03db;
        public static final int umeng_common_progress_text=0x7f0a03de;
        public static final int umeng_common_title=0x7f0a03dd;
        public static final int umeng_common_progress_bar=0x7f0a03df;
        public static final int umeng_update_wifi_indicator=0x7f0a03e0;
        public static final int umeng_update_id_close=0x7f0a03e1;
        public static final int umeng_update_content=0x7f0a03e2;
        public static final int umeng_update_id_check=0x7f0a03e3;
        public static final int umeng_update_id_cancel=0x7f0a03e5;
        public static final int umeng_update_id_ok=0x7f0a03e4;
        public static final int umeng_update_id_ignore=0x7f0a03e6;
    }
    
    public static final class layout {
        public static final int loading_dialog = 0x7f03009b;
        public static final int tb_munion_aditem=0x7f03010b;
        public static final int tb_munion_adview = 0x7f03010c;
        public static final int progressbar_dialog = 0x7f0300cd;
        public static final int umeng_common_download_notification = 0x7f030111;
        public static final int umeng_update_dialog = 0x7f030112;
        
        public static final int pull_to_refresh_header_vertical=0x7f0300cf;
        public static final int pull_to_refresh_header_horizontal=0x7f0300ce;
        public static final int vw_header=0x7f030118;
        public static final int vw_footer=0x7f030117;
        public static final int vw_xscrollview_layout=0x7f030119;
    }
    
    public static final class string {
        public static final int app_name = 0x7f060000;
        
        public static final int pull_to_refresh_pull_label = 0x7f060004;
        public static final int pull_to_refresh_refreshing_label = 0x7f060006;
        public static final int pull_to_refresh_release_label = 0x7f060005;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f060001;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f060003;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f060002;
        
        public static final int xlistview_header_hint_normal=0x7f06000d;
        public static final int xlistview_header_hint_ready=0x7f06000e;
        public static final int xlistview_header_hint_loading=0x7f06000f;
        public static final int xlistview_header_last_time=0x7f060010;
        public static final int xlistview_footer_hint_normal=0x7f060011;
        public static final int xlistview_footer_hint_ready=0x7f060012;
        public static final int xlistview_footer_hint_loading=0x7f060013;
        public static final int xlistview_footer_hint_complete=0x7f060014;
        
        public static final int listview_footer_nomore=0x7f060016;
        public static final int listview_footer_error=0x7f060017;
        public static final int listview_footer_more=0x7f060018;

        public static final int header_hint_refresh_normal=0x7f060007;
        public static final int header_hint_refresh_ready=0x7f060008;
        public static final int header_hint_refresh_loading=0x7f060009;
        public static final int footer_hint_load_normal=0x7f06000b;
        public static final int footer_hint_load_ready=0x7f06000c;
        public static final int footer_hint_load_complete=0x7f060015;
        
        public static final int header_hint_refresh_time=0x7f06000a;
        public static final int text_loading_msg=0x7f060019;
        public static final int text_loading_title=0x7f06001a;
        public static final int tb_munion_tip_download_prefix=0x7f06001b;
        public static final int umeng_common_icon=0x7f06001c;
        public static final int umeng_common_action_info_exist=0x7f06001d;
        public static final int umeng_common_action_cancel=0x7f060021;
        public static final int umeng_common_action_pause=0x7f06001f;
        public static final int umeng_common_action_continue=0x7f060020;
        public static final int umeng_common_info_interrupt=0x7f06001e;
        
        public static final int umeng_common_download_notification_prefix=0x7f060022;
        public static final int umeng_common_pause_notification_prefix=0x7f060023;
        public static final int umeng_common_start_download_notification=0x7f060024;
        public static final int umeng_common_start_patch_notification=0x7f060025;
        public static final int umeng_common_network_break_alert=0x7f060026;
        public static final int umeng_common_download_failed=0x7f060027;
        public static final int umeng_common_download_finish=0x7f060028;
        public static final int umeng_common_patch_finish=0x7f060029;
        public static final int umeng_common_silent_download_finish=0x7f06002a;
        public static final int UMUpdateCheck=0x7f06002b;
        public static final int UMBreak_Network=0x7f06002c;
        public static final int UMUpdateTitle=0x7f06002d;
        public static final int UMNewVersion=0x7f06002e;
        public static final int UMUpdateContent=0x7f06002f;
        public static final int UMUpdateSize=0x7f060030;
        public static final int UMTargetSize=0x7f060031;
        public static final int UMGprsCondition=0x7f060032;
        public static final int UMUpdateNow=0x7f060033;
        public static final int UMAppUpdate=0x7f060034;
        public static final int UMIgnore=0x7f060036;
        public static final int UMNotNow=0x7f060035;
        public static final int UMToast_IsUpdating=0x7f060037;
        public static final int UMDialog_InstallAPK=0x7f060038;
    }
    
    public static final class styleable {
        public static final int[] main_item={0x7f01002a};
        public static final int main_item_isSquare=0;
        
        public static final int[] slideswitch= { 0x7f010027, 0x7f010028, 0x7f010029 };
		public static final int slideswitch_themeColor = 0;
		public static final int slideswitch_isOpen = 1;
		public static final int slideswitch_shape = 2;
		
        public static final int[] PagerSlidingTabStrip = {   0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,  0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013 };
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        
        public static final int[] LazyViewPager = { 0x7f010008 };
    	public static final int LazyViewPager_init_lazy_item_offset = 0;
    	
    	public static final int[] PullToRefresh = { 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026 };
    	public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    	public static final int PullToRefresh_ptrHeaderBackground = 1;
    	public static final int PullToRefresh_ptrHeaderTextColor = 2;
    	public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    	public static final int PullToRefresh_ptrMode = 4;
    	public static final int PullToRefresh_ptrShowIndicator = 5;
    	public static final int PullToRefresh_ptrDrawable = 6;
    	public static final int PullToRefresh_ptrDrawableStart = 7;
    	public static final int PullToRefresh_ptrDrawableEnd = 8;
    	public static final int PullToRefresh_ptrOverScroll = 9;
    	public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    	public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    	public static final int PullToRefresh_ptrAnimationStyle = 12;
    	public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    	public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    	public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    	public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    	public static final int PullToRefresh_ptrDrawableTop = 17;
    	public static final int PullToRefresh_ptrDrawableBottom = 18;
    }
    
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;

        public static final int ActivityAlphaBackground=0x7f070002;
        
        public static final int TitleBackgroundStyle=0x7f070003;
        public static final int head_center=0x7f070004;
        public static final int head_left=0x7f070005;
        public static final int head_right=0x7f070006;
        public static final int head_center_text=0x7f070007;
        public static final int head_left_corner=0x7f070008;
        public static final int head_right_corner=0x7f070009;
        
        public static final int grid_view=0x7f07000a;
        public static final int web_view=0x7f07000b;
        public static final int scroll_view=0x7f07000c;
        public static final int CustomWindowTitleBackground=0x7f07000d;
        public static final int customListView=0x7f07000e;
        public static final int list_view=0x7f07000f;
        public static final int Dialog=0x7f070010;
        public static final int divider_horizontal=0x7f070011;
        public static final int divider_vertical=0x7f070012;
        public static final int DialogStyle=0x7f070013;
    }

}
