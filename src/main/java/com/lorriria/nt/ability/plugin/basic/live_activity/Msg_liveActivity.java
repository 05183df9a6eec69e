/*
 * Builds plugin messages on top of Msg. The tag-only and tag-plus-arg constructors use the type
 * "log", and the (tag, String) form wraps the text in a map under "errMsg".
 */
package com.lorriria.nt.ability.plugin.basic.live_activity;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * 消息
 */
public class Msg_liveActivity extends Msg {

	public Msg_liveActivity(String tag) {
		super("log", tag, null);
	}

	public Msg_liveActivity(String tag, Object arg) {
		super("log", tag, arg);
	}

	public Msg_liveActivity(String tag, String err) {
		super("log", tag, null);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("errMsg", err);
		this.arg = data;
	}

	public Msg_liveActivity(String type, String tag, Object arg) {
		super(type, tag, arg);
	}

}
