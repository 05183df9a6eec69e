package com.jaldetix;

public final class R {

	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static int left_to_right_ani = 2130772005;

		public static int push_down_in = 2130772040;

		public static int push_up_out = 2130772041;

		public static int right_to_left_ani = 2130772042;

	}

	public static final class color {
		private color() {
		}

		public static int ic_launcher_background = 2131034269;

		public static int ps_color_fa632d = 2131035008;

	}

	public static final class drawable {
		private drawable() {
		}

		public static int ic_launcher_background = 2131165477;

		public static int loading_progress = 2131165497;

		public static int loading_progress_pb = 2131165498;

		public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165575;

		public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165576;

		public static int ps_bottom_select_normal = 2131165617;

		public static int ps_ic_normal = 2131165652;

		public static int rn_edit_text_material = 2131165687;

	}

	public static final class id {
		private id() {
		}

		public static int btnOpen = 2131230884;

		public static int chkClearCache = 2131230927;

		public static int chkDisableNativeRender = 2131230928;

		public static int chkImmersiveMode = 2131230929;

		public static int chkShowFPS = 2131230930;

		public static int chkUseCutout = 2131230931;

		public static int content = 2131230958;

		public static int etAddress = 2131231038;

		public static int llTitle = 2131231168;

		public static int rlContent = 2131231387;

		public static int scan = 2131231413;

	}

	public static final class layout {
		private layout() {
		}

		public static int layout_debug = 2131427407;

		public static int layout_splash = 2131427412;

	}

	public static final class mipmap {
		private mipmap() {
		}

		public static int ab_ic_customer = 2131623936;

		public static int btn_delete = 2131623940;

		public static int loading = 2131623949;

		public static int logo = 2131623950;

		public static int scan = 2131623956;

		public static int welcome = 2131623959;

	}

	public static final class raw {
		private raw() {
		}

		public static int modo_logo = 2131755014;

	}

	public static final class string {
		private string() {
		}

		public static int ab_str_copy_success = 2131820549;

		public static int ab_str_mail_content = 2131820551;

		public static int ab_str_mail_copy = 2131820552;

		public static int ab_str_mail_tip = 2131820553;

		public static int app_name = 2131820589;

		public static int applovin_key = 2131820597;

		public static int com_google_firebase_crashlytics_mapping_file_id = 2131820660;

		public static int default_web_client_id = 2131820709;

		public static int facebook_app_id = 2131820722;

		public static int facebook_client_token = 2131820723;

		public static int fb_login_protocol_scheme = 2131820728;

		public static int firebase_database_url = 2131820730;

		public static int game_services_project_id = 2131820731;

		public static int gcm_defaultSenderId = 2131820732;

		public static int google_api_key = 2131820734;

		public static int google_app_id = 2131820735;

		public static int google_crash_reporting_api_key = 2131820736;

		public static int google_server_id = 2131820737;

		public static int google_storage_bucket = 2131820738;

		public static int plugin_tip_loading_summary = 2131820915;

		public static int plugin_tip_loading_top = 2131820916;

		public static int project_id = 2131820918;

	}

	public static final class style {
		private style() {
		}

		public static int ActivityTheme = 2131886080;

		public static int AppTheme = 2131886094;

		public static int FlowDialogAnim = 2131886385;

		public static int FlowDialogStyle = 2131886386;

		public static int HomeTheme = 2131886388;

	}

	public static final class xml {
		private xml() {
		}

		public static int network_config = 2132017163;

	}
}
