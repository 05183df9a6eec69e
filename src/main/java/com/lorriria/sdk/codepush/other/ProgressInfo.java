/*
 * Holds one progress snapshot for a download or unzip: the current and maximum counts, the file in
 * progress, and a completion flag.
 */
package com.lorriria.sdk.codepush.other;

public class ProgressInfo
{
	public static final String TYPE_DOWNLOAD = "download";
	public static final String TYPE_UNZIP = "unzip";

	public long cur;
	public String curFile;
	public long max;
	public String type;
	public boolean complete;

	/**
	 * Copies each field into a new instance, so a caller can keep the snapshot while this object
	 * keeps changing.
	 */
	public ProgressInfo clone()
	{
		ProgressInfo o = new ProgressInfo();
		o.cur = this.cur;
		o.curFile = this.curFile;
		o.max = this.max;
		o.type = this.type;
		o.complete = this.complete;
		return o;
	}
}
