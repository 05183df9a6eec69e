/*
 * Declares the live_activity plugin and registers PluginAdapter_liveActivity both as an instance
 * and by class name. It also defines the option and result types passed through query, request,
 * update and end. These types are plain holders of public fields with no-argument constructors.
 * update's option and result types inherit the request fields.
 */
package com.lorriria.nt.ability.plugin.basic.live_activity;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_liveActivity extends Plugin<Plugin_liveActivity.Config> {

	@Override
	protected void onPrepareAdapters2Register(ArrayList list) {
		super.onPrepareAdapters2Register(list);
		list.add(new PluginAdapter_liveActivity());
	}

	@Override
	protected ArrayList<String> onPrepareAdapterClassNames2Register() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("PluginAdapter_liveActivity");
		return list;
	}

	public Plugin_liveActivity() {
		name = "live_activity";
		version = "1.0.0";

		apiList.add("query");
		apiList.add("request");
		apiList.add("update");
		apiList.add("end");
	}

	@Override
	public boolean isEnabled() {
        // Reports the plugin as enabled in every case, without reading Config.
        return true;
	}

	/**
	 * Config has no fields; it only fills the generic parameter of Plugin.
	 */
	public static class Config {
		public Config() {
        }
	}

	/*---------- query ----------*/

	/** [query]查询实况活动 */
	public static class Opt_query {
        public Opt_query() {
        }
    }

	public static class Result_query {
		public String id;
		public String activityId;
		public Integer notificationId;
		public String token;
		public Result_query() {
        }
	}
	/*---------- request ----------*/

	public static class TextItem {
		public String text;
		public Boolean section;
		public TextStyle style;
        public TextItem() {
        }
	}

	public static class TextStyle {
		public Boolean bold;
		public String color;
		public Integer fontSize;
		public String align;
		public String bgColor;
        public TextStyle() {
        }
	}

	/**
	 * Display content for one phase: title and subTitle are lists of text pieces, each with its
	 * own style.
	 */
	public static class DynamicIslandDisplay {
		public ArrayList<TextItem> title;
		public ArrayList<TextItem> subTitle;
		public String icon;
		public TextItem tip;
		public TextItem btn;
        public DynamicIslandDisplay() {
        }
	}

	/** [request]发起实况请求 */
	public static class Opt_request {
		public String id;
		public String direction;
		public Integer time;
		/**
		 * countdown and completed are two separate display configurations handed on to the helper,
		 * which decides which one to show.
		 */
		public DynamicIslandDisplay countdown;
		public DynamicIslandDisplay completed;
        public Opt_request() {
        }
	}

	public static class Result_request {
		public Integer notificationId;
		public String activityId;
		public String token;
		public Result_request() {
        }
	}

	/*---------- update ----------*/

	/** [update]更新动态岛的显示信息 */
	public static class Opt_update extends Opt_request{
        public Opt_update() {
        }
    }

	/**
	 * Extends Opt_request so the adapter can return the caller's id, direction, time and displays
	 * together with the notification id.
	 */
	public static class Result_update extends Opt_request{
		public Integer notificationId;
		public Result_update() {
        }
	}

	/*---------- end ----------*/

	/** [end]结束实况活动 */
	public static class Opt_end {
		public String id;
        public Opt_end() {
        }
	}

	public static class Result_end {
        public Result_end() {
        }
	}

}
