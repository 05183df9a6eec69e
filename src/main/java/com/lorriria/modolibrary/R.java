package com.lorriria.modolibrary;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int modo_loading_ani = 2130772018;
        public static int plugin_0_1_alpha_anim = 2130772022;
        public static int plugin_loading_anim = 2130772023;

        private anim() {
        }
    }

    public static final class attr {
        public static int bgColor = 2130903170;
        public static int borderColor = 2130903172;
        public static int borderWidth = 2130903175;
        public static int drawableHeight = 2130903466;
        public static int drawableWidth = 2130903474;
        public static int height = 2130903609;
        public static int icon = 2130903628;
        public static int iconOffsetX = 2130903631;
        public static int iconOffsetY = 2130903632;
        public static int leftDrawable = 2130903776;
        public static int leftDrawablePaddingRight = 2130903777;
        public static int linearBgColor = 2130903784;
        public static int progressDrawable = 2130904001;
        public static int roundRadius = 2130904039;
        public static int showProgressText = 2130904086;
        public static int showType = 2130904089;
        public static int textColor = 2130904238;
        public static int textSize = 2130904256;
        public static int textString = 2130904258;
        public static int viewBgColor = 2130904369;

        private attr() {
        }
    }

    public static final class bool {
        public static int ab_enable_adjust_sandbox = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static int plugin_black_tran_30 = 2131034931;
        public static int plugin_black_tran_bc = 2131034932;
        public static int plugin_half_gray = 2131034933;
        public static int plugin_half_trans_background = 2131034934;
        public static int plugin_modo_00181A = 2131034935;
        public static int plugin_modo_00d59c = 2131034936;
        public static int plugin_modo_71c15a = 2131034937;
        public static int plugin_modo_94D323 = 2131034938;
        public static int plugin_modo_black = 2131034939;
        public static int plugin_modo_black2 = 2131034940;
        public static int plugin_modo_blue = 2131034941;
        public static int plugin_modo_dark = 2131034942;
        public static int plugin_modo_exp = 2131034943;
        public static int plugin_modo_fir = 2131034944;
        public static int plugin_modo_gray = 2131034945;
        public static int plugin_modo_gray2 = 2131034946;
        public static int plugin_modo_green = 2131034947;
        public static int plugin_modo_light = 2131034948;
        public static int plugin_modo_primary = 2131034949;
        public static int plugin_modo_rect_bg = 2131034950;
        public static int plugin_modo_score_color = 2131034951;
        public static int plugin_modo_text_dark = 2131034952;
        public static int plugin_modo_white = 2131034953;
        public static int plugin_one_check_text_color = 2131034954;
        public static int plugin_one_login_text_color = 2131034955;
        public static int plugin_one_slogan_text_color = 2131034956;
        public static int plugin_one_switch_text_color = 2131034957;
        public static int plugin_pb_tiptv_color = 2131034958;
        public static int plugin_pb_top_tiptv_color = 2131034959;
        public static int plugin_picker_divider = 2131034960;
        public static int plugin_ps_color_33 = 2131034961;
        public static int plugin_ps_color_70000000 = 2131034962;
        public static int plugin_ps_fhzl_color = 2131034963;
        public static int plugin_ps_hsjx_color = 2131034964;
        public static int plugin_ps_hzw_color = 2131034965;
        public static int plugin_ps_xtlq_color = 2131034966;
        public static int plugin_trans_background = 2131034967;
        public static int rn_loading_background = 2131035026;
        public static int rn_loading_progress = 2131035027;

        private color() {
        }
    }

    public static final class dimen {
        public static int main_button_margin = 2131100222;
        public static int main_button_width = 2131100223;
        public static int pulgin_datepicker_height = 2131100474;
        public static int pulgin_datepicker_text_size = 2131100475;
        public static int pulgin_datepicker_width = 2131100476;
        public static int text_btn = 2131100481;
        public static int text_item = 2131100482;
        public static int text_title = 2131100484;
        public static int window_height = 2131100515;
        public static int window_margin = 2131100516;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ab_score_bg = 2131165235;
        public static int ab_score_btn_bg = 2131165236;
        public static int agree_shape = 2131165319;
        public static int b_gray_r2 = 2131165375;
        public static int background_cancellation_dialog = 2131165376;
        public static int basic_alert_bg = 2131165378;
        public static int basic_alert_btn_left_pressed = 2131165379;
        public static int basic_alert_btn_right_pressed = 2131165380;
        public static int basic_alert_btn_single_pressed = 2131165381;
        public static int basic_alert_dialog_trans_bg = 2131165382;
        public static int bg_btn_agree = 2131165383;
        public static int bg_btn_cancel = 2131165384;
        public static int bg_btn_green = 2131165385;
        public static int bg_dialog_update = 2131165386;
        public static int bg_dialog_white = 2131165387;
        public static int bg_policy = 2131165388;
        public static int bg_progress_container = 2131165389;
        public static int bg_progress_percent = 2131165390;
        public static int bg_progress_text = 2131165391;
        public static int bg_share_button = 2131165392;
        public static int bg_top_policy = 2131165393;
        public static int bg_update = 2131165394;
        public static int bg_version_tag = 2131165395;
        public static int circle = 2131165410;
        public static int circular_progress = 2131165411;
        public static int floatview = 2131165460;
        public static int huazhiwu_user = 2131165465;
        public static int ic_launcher = 2131165476;
        public static int ic_r18_warning = 2131165485;
        public static int ic_r18_warning_aud = 2131165486;
        public static int icon_activity_huayuan = 2131165489;
        public static int linear_progress = 2131165492;
        public static int modo = 2131165529;
        public static int modo_black_close = 2131165530;
        public static int modo_button_bg = 2131165531;
        public static int modo_button_green_dp4 = 2131165532;
        public static int modo_button_score_bg = 2131165533;
        public static int modo_loading = 2131165534;
        public static int modo_warn = 2131165535;
        public static int modo_white_close = 2131165536;
        public static int open_eyes = 2131165592;
        public static int open_mouth = 2131165593;
        public static int picker_placeholder = 2131165596;
        public static int plugin_alertdialog_left_selector = 2131165597;
        public static int plugin_alertdialog_right_selector = 2131165598;
        public static int plugin_alertdialog_single_selector = 2131165599;
        public static int plugin_btn = 2131165600;
        public static int plugin_clear_cache = 2131165601;
        public static int plugin_line = 2131165602;
        public static int plugin_loading = 2131165603;
        public static int plugin_loading_pb = 2131165604;
        public static int plugin_loading_pb_bg = 2131165605;
        public static int plugin_preview_gallery_bg = 2131165606;
        public static int plugin_progress_indeterminate_cricle_icon = 2131165607;
        public static int plugin_progressbar_horizontal = 2131165608;
        public static int plugin_switch = 2131165609;
        public static int progress_bar_drawable = 2131165610;
        public static int progressbar_rn = 2131165611;
        public static int qq = 2131165684;
        public static int rn_edit_text_material = 2131165687;
        public static int sample_yuanbao = 2131165689;
        public static int sdk_ic_kf = 2131165690;
        public static int sdk_logo_md = 2131165691;
        public static int tab_indicator = 2131165693;
        public static int turn_left = 2131165697;
        public static int turn_right = 2131165698;
        public static int weixin = 2131165720;

        private drawable() {
        }
    }

    public static final class id {
        public static int ab_score_close = 2131230734;
        public static int ab_score_feedback = 2131230735;
        public static int ab_score_praise = 2131230736;
        public static int agreement_cancel = 2131230812;
        public static int agreement_confirm = 2131230813;
        public static int agreement_tv = 2131230814;
        public static int back_iv = 2131230858;
        public static int btn_action = 2131230885;
        public static int btn_back = 2131230886;
        public static int btn_cancel = 2131230887;
        public static int btn_clear = 2131230888;
        public static int btn_close = 2131230889;
        public static int btn_confirm = 2131230891;
        public static int btn_filter = 2131230892;
        public static int btn_later = 2131230893;
        public static int btn_neg = 2131230894;
        public static int btn_ok = 2131230895;
        public static int btn_pass = 2131230896;
        public static int btn_pass_left = 2131230897;
        public static int btn_pos = 2131230898;
        public static int btn_update = 2131230899;
        public static int cancel_btn = 2131230907;
        public static int chronometer_countdown = 2131230933;
        public static int confirm_btn = 2131230953;
        public static int content = 2131230958;
        public static int content_panel = 2131230960;
        public static int conversation_web = 2131230965;
        public static int count = 2131230968;
        public static int dialog_title = 2131230995;
        public static int dpv_day = 2131231006;
        public static int dpv_hour = 2131231007;
        public static int dpv_minute = 2131231008;
        public static int dpv_month = 2131231009;
        public static int dpv_year = 2131231010;
        public static int edt_input = 2131231027;
        public static int et_filter = 2131231039;
        public static int explain_tv = 2131231043;
        public static int fl_bottom = 2131231058;
        public static int fl_close = 2131231059;
        public static int fl_content = 2131231060;
        public static int fl_privacy = 2131231061;
        public static int fl_protocol = 2131231062;
        public static int icon = 2131231092;
        public static int img_close = 2131231107;
        public static int img_line = 2131231108;
        public static int img_title = 2131231109;
        public static int img_top = 2131231110;
        public static int iv_bg = 2131231131;
        public static int iv_custom_image = 2131231132;
        public static int iv_customer_services = 2131231133;
        public static int iv_icon = 2131231134;
        public static int iv_loading_icon = 2131231135;
        public static int iv_notification_icon = 2131231136;
        public static int iv_r18_warning = 2131231141;
        public static int iv_share_icon = 2131231142;
        public static int iv_small_icon = 2131231143;
        public static int iv_title_logo = 2131231144;
        public static int lLayout_bg = 2131231148;
        public static int llClose = 2131231167;
        public static int ll_button_container = 2131231169;
        public static int ll_customer_services = 2131231170;
        public static int ll_download_progress = 2131231171;
        public static int ll_privacy = 2131231173;
        public static int ll_protocol = 2131231174;
        public static int ll_tabs = 2131231175;
        public static int loadingView = 2131231177;
        public static int lv_debug = 2131231178;
        public static int main_content = 2131231181;
        public static int main_tv = 2131231182;
        public static int modoLoadingPb = 2131231218;
        public static int modo_debug_cdn = 2131231219;
        public static int modo_debug_clear_cache = 2131231220;
        public static int modo_debug_clear_cache_data = 2131231221;
        public static int modo_debug_close = 2131231222;
        public static int modo_debug_custom_domain = 2131231223;
        public static int modo_debug_environment = 2131231224;
        public static int modo_debug_exit_restart = 2131231225;
        public static int modo_debug_mode_scan = 2131231226;
        public static int modo_debug_mode_server = 2131231227;
        public static int modo_debug_path = 2131231228;
        public static int modo_debug_resource_url = 2131231229;
        public static int modo_debug_save_restart = 2131231230;
        public static int modo_debug_scan = 2131231231;
        public static int modo_debug_use_custom_domain = 2131231232;
        public static int modo_loading_pb = 2131231233;
        public static int modo_right_iv = 2131231234;
        public static int modo_score_after_btn = 2131231235;
        public static int modo_score_btn = 2131231236;
        public static int modo_score_container = 2131231237;
        public static int picker_cancel = 2131231338;
        public static int picker_title = 2131231339;
        public static int player = 2131231341;
        public static int plugin_tv_permissions_summary = 2131231342;
        public static int progress = 2131231349;
        public static int progress_bar = 2131231351;
        public static int rl_title = 2131231388;
        public static int root = 2131231400;
        public static int rootView = 2131231401;
        public static int rv_share_options = 2131231407;
        public static int scroll_privacy = 2131231419;
        public static int scroll_protocol = 2131231420;
        public static int title_tv = 2131231533;
        public static int tv_another = 2131231559;
        public static int tv_cancel = 2131231561;
        public static int tv_close = 2131231562;
        public static int tv_confirm = 2131231563;
        public static int tv_content = 2131231564;
        public static int tv_copy = 2131231565;
        public static int tv_customer_services = 2131231568;
        public static int tv_debug = 2131231570;
        public static int tv_desc = 2131231571;
        public static int tv_dialog_summary = 2131231572;
        public static int tv_dialog_title = 2131231573;
        public static int tv_error = 2131231575;
        public static int tv_fatal = 2131231576;
        public static int tv_game_advice_text = 2131231578;
        public static int tv_info = 2131231579;
        public static int tv_notification_action = 2131231581;
        public static int tv_notification_content = 2131231582;
        public static int tv_notification_title = 2131231583;
        public static int tv_privacy = 2131231584;
        public static int tv_progress_num = 2131231585;
        public static int tv_progress_percent = 2131231586;
        public static int tv_progress_summary = 2131231587;
        public static int tv_protocol = 2131231588;
        public static int tv_share_name = 2131231590;
        public static int tv_skip = 2131231591;
        public static int tv_sub_title = 2131231592;
        public static int tv_title = 2131231593;
        public static int tv_title_privacy = 2131231594;
        public static int tv_title_protocol = 2131231595;
        public static int tv_update_content = 2131231600;
        public static int tv_update_title = 2131231601;
        public static int tv_update_version = 2131231602;
        public static int tv_warn = 2131231603;
        public static int txt_msg = 2131231604;
        public static int txt_title = 2131231605;
        public static int view_dot = 2131231628;
        public static int view_privacy = 2131231631;
        public static int view_protocol = 2131231632;
        public static int webView = 2131231643;
        public static int web_privacy = 2131231644;
        public static int web_protocol = 2131231645;

        private id() {
        }
    }

    public static final class integer {
        public static int com_vk_sdk_AppId = 2131296261;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_cocos_debug_config = 2131427356;
        public static int activity_debug_panel = 2131427358;
        public static int activity_score = 2131427359;
        public static int activity_webview = 2131427360;
        public static int auth_explain_dialog = 2131427365;
        public static int border_text_view_sample = 2131427367;
        public static int dialog_age_tip = 2131427393;
        public static int dialog_cancellation = 2131427394;
        public static int dialog_cancellation_agreement = 2131427395;
        public static int dialog_date_picker = 2131427396;
        public static int dialog_mail = 2131427397;
        public static int dialog_share = 2131427399;
        public static int dialog_update = 2131427400;
        public static int fragment_policy = 2131427402;
        public static int item_share_option = 2131427405;
        public static int layout_customer_notification = 2131427406;
        public static int layout_live_activity_notification = 2131427408;
        public static int layout_r18_float = 2131427409;
        public static int layout_r18_float_vie_aud = 2131427410;
        public static int layout_top_notification_bar = 2131427414;
        public static int plugin_agreement = 2131427509;
        public static int plugin_agreement_h5 = 2131427510;
        public static int plugin_dialog_action_bar = 2131427511;
        public static int plugin_dialog_action_bar_landscape_center = 2131427512;
        public static int plugin_dialog_action_bar_landscape_left = 2131427513;
        public static int plugin_dialog_common_auth = 2131427514;
        public static int plugin_dialog_game_advice = 2131427515;
        public static int plugin_en_floating_view = 2131427516;
        public static int plugin_layout_basic_alert_dialog = 2131427517;
        public static int plugin_layout_loading_view = 2131427518;
        public static int plugin_pay_web = 2131427519;
        public static int plugin_play_game_video = 2131427520;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ab_score_close = 2131623937;
        public static int ab_score_top_praise = 2131623938;
        public static int bg_age_tip = 2131623939;
        public static int ic_launcher = 2131623941;
        public static int ic_pass_store = 2131623942;
        public static int icon = 2131623943;
        public static int icon_facebook = 2131623944;
        public static int icon_ins = 2131623945;
        public static int icon_line = 2131623946;
        public static int icon_more = 2131623947;
        public static int icon_push_logo = 2131623948;
        public static int modo_finish_btn = 2131623951;
        public static int plugin_close = 2131623952;
        public static int plugin_debug = 2131623953;
        public static int plugin_heart = 2131623954;
        public static int plugin_ic_load_video = 2131623955;
        public static int score_bg = 2131623957;
        public static int sdk_ic_back = 2131623958;

        private mipmap() {
        }
    }

    public static final class string {
        public static int ab_error_tip_tiltle = 2131820545;
        public static int ab_loading = 2131820546;
        public static int ab_oppo_appSecret = 2131820547;
        public static int ab_oppo_appkey = 2131820548;
        public static int ab_str_copy_success = 2131820549;
        public static int ab_str_copy_text = 2131820550;
        public static int ab_str_mail_content = 2131820551;
        public static int ab_str_mail_copy = 2131820552;
        public static int ab_str_mail_tip = 2131820553;
        public static int adjust_token = 2131820581;
        public static int age_remind = 2131820582;
        public static int age_tip_content = 2131820583;
        public static int age_tip_title = 2131820584;
        public static int agree_btn_text = 2131820585;
        public static int agree_text_summary = 2131820586;
        public static int app_name = 2131820589;
        public static int appcoins_wallet_key = 2131820591;
        public static int applovin_key = 2131820597;
        public static int area = 2131820604;
        public static int auth_explain_summary = 2131820605;
        public static int auth_explain_summary_without_storage_permission = 2131820606;
        public static int auth_explain_title = 2131820607;
        public static int btn_continue_text = 2131820614;
        public static int cancel_btn_text = 2131820623;
        public static int cancellation_agreement_title = 2131820624;
        public static int cancellation_protection_summary = 2131820625;
        public static int cancellation_protection_title = 2131820626;
        public static int cancellation_success_summary = 2131820627;
        public static int cancellation_summary = 2131820628;
        public static int cancellation_title = 2131820629;
        public static int com_vk_appid = 2131820684;
        public static int confirm_btn_text = 2131820707;
        public static int enable_microphone = 2131820710;
        public static int enable_microphone_summary = 2131820711;
        public static int ersansan_app_key = 2131820714;
        public static int ersansan_cp_id = 2131820715;
        public static int exit_btn_text = 2131820716;
        public static int exit_game_summary = 2131820717;
        public static int exit_game_title = 2131820718;
        public static int facebook_app_id = 2131820722;
        public static int failed_to_connect = 2131820724;
        public static int gdt_appid = 2131820733;
        public static int google_server_id = 2131820737;
        public static int huawei_app_id = 2131820741;
        public static int iron_source_api_key = 2131820745;
        public static int loading_tip_1 = 2131820748;
        public static int login_btn_text = 2131820749;
        public static int login_game_summary = 2131820750;
        public static int login_game_title = 2131820751;
        public static int m4399_ad_key = 2131820768;
        public static int m4399_game_key = 2131820769;
        public static int marketUrl = 2131820770;
        public static int meizu_app_id = 2131820793;
        public static int meizu_app_key = 2131820794;
        public static int modo_score_btn = 2131820799;
        public static int modo_score_btn_after = 2131820800;
        public static int modo_score_btn_dislike = 2131820801;
        public static int modo_score_detail = 2131820802;
        public static int modo_score_feedback = 2131820803;
        public static int modo_score_title = 2131820804;
        public static int open_camera_failed = 2131820881;
        public static int oppo_app_secret = 2131820896;
        public static int permission_denied = 2131820902;
        public static int phone_auth_secret = 2131820903;
        public static int plugin_datepicker_cancel = 2131820905;
        public static int plugin_datepicker_confirm = 2131820906;
        public static int plugin_datepicker_day = 2131820907;
        public static int plugin_datepicker_hour = 2131820908;
        public static int plugin_datepicker_minute = 2131820909;
        public static int plugin_datepicker_month = 2131820910;
        public static int plugin_datepicker_title = 2131820911;
        public static int plugin_datepicker_year = 2131820912;
        public static int plugin_one_click_privacyConectTexts = 2131820913;
        public static int plugin_scheme = 2131820914;
        public static int plugin_tip_loading_summary = 2131820915;
        public static int plugin_tip_loading_top = 2131820916;
        public static int reject_btn_text = 2131820996;
        public static int repair_title_text = 2131820997;
        public static int request_notification_summary = 2131820998;
        public static int request_notification_title = 2131820999;
        public static int retry_btn_text = 2131821000;
        public static int reyun_app_key = 2131821001;
        public static int reyun_channel_id = 2131821002;
        public static int ru_project_id = 2131821004;
        public static int taptap_app_key = 2131821083;
        public static int taptap_app_token = 2131821084;
        public static int tencent_voice_app_id = 2131821085;
        public static int tencent_voice_secret_id = 2131821086;
        public static int tencent_voice_secret_key = 2131821087;
        public static int tencent_wx_app_id = 2131821088;
        public static int tencent_wx_app_secret = 2131821089;
        public static int text_cancel = 2131821090;
        public static int tip_disable_r18_warning = 2131821092;
        public static int topon_app_id = 2131821094;
        public static int topon_app_key = 2131821095;
        public static int toutiao_app_key = 2131821096;
        public static int toutiao_app_name = 2131821097;
        public static int toutiao_channel_id = 2131821098;
        public static int twitter_callback_uri = 2131821099;
        public static int twitter_client_id = 2131821100;
        public static int twitter_consumer_key = 2131821101;
        public static int twitter_consumer_secret = 2131821102;
        public static int unsupported_image_type = 2131821113;
        public static int updateDialogContent = 2131821114;
        public static int updateDialogLate = 2131821115;
        public static int updateDialogTitle = 2131821116;
        public static int updateDialogUpdateNow = 2131821117;
        public static int updateDialogVersion = 2131821118;
        public static int vivo_app_key = 2131821119;
        public static int weibo_app_key = 2131821121;
        public static int x7sy_game_key = 2131821122;
        public static int xiaomi_app_id = 2131821123;
        public static int xiaomi_app_key = 2131821124;
        public static int xiaomi_video_app_id = 2131821125;

        private string() {
        }
    }

    public static final class style {
        public static int ActivityTheme = 2131886080;
        public static int CustomDialogStyle = 2131886381;
        public static int FlowDialogStyle = 2131886386;
        public static int FullScreenDialogStyle = 2131886387;
        public static int ProgressbarStyle_Horizontal = 2131886448;
        public static int StyleAgreement = 2131886535;
        public static int StyleFullDialog = 2131886536;
        public static int StylePrivacyPolicy = 2131886537;
        public static int StyleProgressbarRn = 2131886538;
        public static int StyleWebview = 2131886539;
        public static int TabLayoutTextStyle = 2131886540;
        public static int TranslucentTheme = 2131886899;
        public static int publicDialogStyle = 2131887327;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] BorderTextView = {2130903172, 2130903175};
        public static int BorderTextView_borderColor = 0;
        public static int BorderTextView_borderWidth = 1;
        public static int[] DataPicker = {2130904089};
        public static int DataPicker_showType = 0;
        public static int[] ModoLoadingView = {2130903609, 2130903628, 2130903631, 2130903632, 2130904001, 2130904086};
        public static int ModoLoadingView_height = 0;
        public static int ModoLoadingView_icon = 1;
        public static int ModoLoadingView_iconOffsetX = 2;
        public static int ModoLoadingView_iconOffsetY = 3;
        public static int ModoLoadingView_progressDrawable = 4;
        public static int ModoLoadingView_showProgressText = 5;
        public static int[] RoundRadiusButton = {2130903170, 2130903466, 2130903474, 2130903776, 2130903777, 2130904039, 2130904238, 2130904256, 2130904258};
        public static int RoundRadiusButton_bgColor = 0;
        public static int RoundRadiusButton_drawableHeight = 1;
        public static int RoundRadiusButton_drawableWidth = 2;
        public static int RoundRadiusButton_leftDrawable = 3;
        public static int RoundRadiusButton_leftDrawablePaddingRight = 4;
        public static int RoundRadiusButton_roundRadius = 5;
        public static int RoundRadiusButton_textColor = 6;
        public static int RoundRadiusButton_textSize = 7;
        public static int RoundRadiusButton_textString = 8;
        public static int[] RoundRadiusLinearLayout = {2130903784};
        public static int RoundRadiusLinearLayout_linearBgColor = 0;
        public static int[] RoundRadiusView = {2130904369};
        public static int RoundRadiusView_viewBgColor = 0;

        private styleable() {
        }
    }

    public static final class xml {
        public static int anythink_bk_gdt_file_path = 2132017152;
        public static int anythink_bk_sigmob_file_path = 2132017153;
        public static int anythink_bk_tt_file_path = 2132017154;
        public static int apk_provider = 2132017155;
        public static int file_paths = 2132017157;
        public static int pangle_file_paths = 2132017164;

        private xml() {
        }
    }
}
