/*
 * Wraps an outcome from the codepush HTTP steps as a Msg tagged "http", with a code from the
 * constants below and an argument. The URL and String constructors build the argument as a map
 * with the keys "url" and "errMsg".
 */
package com.lorriria.sdk.codepush.core;

import java.net.URL;
import java.util.HashMap;

public class Msg_http extends Msg
{
	public Msg_http(String code, Object arg)
	{
		super("http", code, arg);
	}

	/**
	 * The super call receives null, and the map then replaces it as the argument. Because
	 * url.toString() is called on the URL, a null url throws NullPointerException here.
	 */
	public Msg_http(String code, URL url, String errMsg)
	{
		super("http", code, null);
		HashMap<String, String> arg = new HashMap<>();
		arg.put("url", url.toString());
		arg.put("errMsg", errMsg);
		this.arg = arg;
	}
	public Msg_http(String code, String url, String errMsg)
	{
		super("http", code, null);
		HashMap<String, String> arg = new HashMap<>();
		arg.put("url", url);
		arg.put("errMsg", errMsg);
		this.arg = arg;
	}

	public static String CODE_invalidUrl = "invalidUrl";
	public static String CODE_openConnectionFailed = "openConnectionFailed";
	public static String CODE_connectFailed = "connectFailed";
	public static String CODE_getInputStreamFailed = "getInputStreamFailed";
	public static String CODE_downloadFailed = "downloadFailed";
	public static String CODE_retryDownloadFailed = "retryDownloadFailed";
	public static String CODE_writeFailed = "writeFailed";
	public static String CODE_cancelDownload = "cancelDownload";
}
