/*
 * Declares the "pgs" plugin: its name, its version, the ten API names it exposes and one adapter
 * class name to register. The nested Opt_ and Result_ classes pair up by suffix with those API
 * names and hold plain public fields, with no logic beyond their constructors. Most results carry
 * a boxed Integer status, but the auth-status and purchase-query results carry none.
 */
package com.lorriria.nt.ability.plugin.pgs;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.HashMap;

public class Plugin_pgs extends Plugin<Plugin_pgs.Config> {
	public static class Result_unlockAchievement {

		public Result_unlockAchievement(Integer status) {
			this.status = status;
		}

		public Integer status;
	}

	public static class Opt_unlockAchievement {
		public String achievementId;
		/**
		 * Boxed Boolean, so it may be null as well as true or false. The same holds for the other
		 * Boolean and Integer option fields.
		 */
		public Boolean immediate;
	}

	public static class Result_incrementAchievement {

		public Result_incrementAchievement(Integer status, Boolean unlocked) {
			this.status = status;
			this.unlocked = unlocked;
		}

		public Integer status;
		public Boolean unlocked;
	}

	public static class Opt_incrementAchievement {
		public String achievementId;
		public Integer steps;
		public Boolean immediate;
	}

	public static class Result_setAchievementSteps {

		public Result_setAchievementSteps(Integer status, Boolean unlocked) {
			this.status = status;
			this.unlocked = unlocked;
		}

		public Integer status;
		public Boolean unlocked;
	}

	public static class Opt_setAchievementSteps {
		public String achievementId;
		public Integer steps;
		public Boolean immediate;
	}

	public static class Result_getAchievementStatus {

		/**
		 * Flat copy of one achievement's fields. Every value is boxed, so any of them may be left
		 * null by the code that builds it.
		 */
		public Result_getAchievementStatus(Integer status, String achievementId, Integer state, Boolean unlocked, Integer type, Integer currentSteps, Integer totalSteps, Long lastUpdatedTimestamp, String name, String description) {
			this.status = status;
			this.achievementId = achievementId;
			this.state = state;
			this.unlocked = unlocked;
			this.type = type;
			this.currentSteps = currentSteps;
			this.totalSteps = totalSteps;
			this.lastUpdatedTimestamp = lastUpdatedTimestamp;
			this.name = name;
			this.description = description;
		}

		public Integer status;
		public String achievementId;
		public Integer state;
		public Boolean unlocked;
		public Integer type;
		public Integer currentSteps;
		public Integer totalSteps;
		public Long lastUpdatedTimestamp;
		public String name;
		public String description;
	}

	public static class Opt_getAchievementStatus {
		public String achievementId;
		public Boolean forceReload;
	}

	public static class Result_getAchievementStatuses {

		public Result_getAchievementStatuses(Integer status, ArrayList<Result_getAchievementStatus> list) {
			this.status = status;
			// The count is fixed at construction from the list passed in: a null list gives 0 and
			// a list of three entries gives 3. Later changes to list do not update it.
			this.achievementsCount = list == null ? 0 : list.size();
			this.list = list;
		}

		public Integer achievementsCount;
		public Integer status;
		public ArrayList<Result_getAchievementStatus> list;
	}

	public static class Opt_getAchievementStatuses {
		public String[] achievementIds;
		public Boolean forceReload;
	}

	public static class Result_getAuthStatus {

		public Result_getAuthStatus(boolean authenticated, String playerId) {
			this.authenticated = authenticated;
			this.playerId = playerId;
		}

		/**
		 * Primitive boolean, unlike the boxed fields elsewhere, so it is always true or false and
		 * never null.
		 */
		public boolean authenticated;
		public String playerId;
	}

	/**
	 * Has no fields, so this API takes no inputs through its option object;
	 * Opt_queryPurchasesAsync is the same.
	 */
	public static class Opt_getAuthStatus {
	}

	public static class Result_recordGameStat {

		public Result_recordGameStat(Integer status) {
			this.status = status;
		}

		public Integer status;
	}

	public static class Opt_recordGameStat {
		public String eventName;
		/**
		 * Map values are typed Object, so each property can hold a value of any type.
		 */
		public HashMap<String, Object> properties;
	}

	public static class Result_recordGameStatProgress {

		public Result_recordGameStatProgress(Integer status) {
			this.status = status;
		}

		public Integer status;
	}

	public static class Opt_recordGameStatProgress {
		public String eventName;
		public HashMap<String, Object> properties;
	}

	public static class Result_queryPurchasesAsync {

		/**
		 * Typed as Object, so the payload's shape is not fixed here and readers must cast it.
		 */
		public Result_queryPurchasesAsync(Object data) {
			this.data = data;
		}

		public Object data;
	}

	public static class Opt_queryPurchasesAsync {
	}

	public static class Result_ackGoogleReward {

		public Result_ackGoogleReward(Integer status) {
			this.status = status;
		}

		public Integer status;
	}

	public static class Opt_ackGoogleReward {
		public String purchaseToken;
		public Integer consumable;
	}

	/**
	 * The ten names match, in order, the suffixes of the ten Opt_/Result_ pairs declared above.
	 */
	public Plugin_pgs() {
		this.name = "pgs";
		this.version = "1.0.0";
		this.apiList.add("unlockAchievement");
		this.apiList.add("incrementAchievement");
		this.apiList.add("setAchievementSteps");
		this.apiList.add("getAchievementStatus");
		this.apiList.add("getAchievementStatuses");
		this.apiList.add("getAuthStatus");
		this.apiList.add("recordGameStat");
		this.apiList.add("recordGameStatProgress");
		this.apiList.add("queryPurchasesAsync");
		this.apiList.add("ackGoogleReward");
	}

	/**
	 * Has no fields; it only fills the type argument of Plugin.
	 */
	public static class Config {

	}

	//各个平台适配器名称
	@Override
	protected ArrayList<String> onPrepareAdapterClassNames2Register() {
		// Builds a fresh list on each call holding one adapter class name, given as a simple name
		// without package.
		ArrayList<String> ls = new ArrayList<String>();
		ls.add("PluginAdapter_pgs_google");
		return ls;
	}
}
