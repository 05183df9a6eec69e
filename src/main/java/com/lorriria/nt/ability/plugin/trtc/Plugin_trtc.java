/*
 * Describes a plugin named "trtc" at version 1.0.0 to the Plugin base class. The constructor fills
 * name, version and apiList with eight API names, and the register hook hands back one adapter
 * class name. The nested Opt_ and Result_ classes give a plain-field pair for each of those eight
 * names: the options a call takes, and a result holding only an int status. None of them holds
 * logic. Config has no fields and only fills the base class's type parameter.
 */
package com.lorriria.nt.ability.plugin.trtc;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_trtc extends Plugin<Plugin_trtc.Config> {

	@Override
	protected ArrayList<String> onPrepareAdapterClassNames2Register() {
		final ArrayList<String> list = new ArrayList<>();
		list.add("PluginAdapter_trtc");//对应的适配器类名
		return list;
	}

	public static class Config {
	}

	public Plugin_trtc() {
		name = "trtc";
		version = "1.0.0";
		// These eight names match the suffixes of the Opt_/Result_ classes below, so keep the two
		// in step when adding or renaming an API.
		apiList.add("enterRoom");
		apiList.add("exitRoom");
		apiList.add("muteRemoteAudio");
		apiList.add("muteAllRemoteAudio");
		apiList.add("startLocalAudio");
		apiList.add("stopLocalAudio");
		apiList.add("muteLocalAudio");
		apiList.add("enableAudioVolumeEvaluation");
	}

	//region Interface methods

	public static class Opt_enterRoom {
		public int sdkAppId;
		public String strRoomId;
		public String userId;
		public String userSig;
	}

	public static class Result_enterRoom {
		public int status;

		public Result_enterRoom(int status) {

			this.status = status;
		}
	}

	public static class Opt_exitRoom {

	}

	public static class Result_exitRoom {
		public int status;

		public Result_exitRoom(int status) {

			this.status = status;
		}
	}

	public static class Opt_muteRemoteAudio {
		public String userId;
		public boolean mute;
	}

	public static class Result_muteRemoteAudio {
		public int status;

		public Result_muteRemoteAudio(int status) {

			this.status = status;
		}
	}

	public static class Opt_muteAllRemoteAudio {
		public boolean mute;
	}

	public static class Result_muteAllRemoteAudio {
		public int status;

		public Result_muteAllRemoteAudio(int status) {

			this.status = status;
		}
	}

	public static class Opt_startLocalAudio {

	}

	public static class Result_startLocalAudio {
		public int status;

		public Result_startLocalAudio(int status) {

			this.status = status;
		}
	}

	public static class Opt_stopLocalAudio {

	}

	public static class Result_stopLocalAudio {
		public int status;

		public Result_stopLocalAudio(int status) {

			this.status = status;
		}
	}

	public static class Opt_muteLocalAudio {
		public boolean mute;
	}

	public static class Result_muteLocalAudio {
		public int status;

		public Result_muteLocalAudio(int status) {

			this.status = status;
		}
	}

	public static class Opt_enableAudioVolumeEvaluation {
		public int interval;
		public boolean enableVad;
	}

	public static class Result_enableAudioVolumeEvaluation {
		public int status;

		public Result_enableAudioVolumeEvaluation(int status) {

			this.status = status;
		}
	}


	//endregion Interface methods

}
