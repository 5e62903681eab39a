package com.game.plus;

import android.os.Environment;

import java.io.File;

/**
 * One promoted game of the online config's "splash" or "push" list, as
 * com.fendarex.fortconquer.ParseData parses it.
 */
public class PolicyItem {
	public String imgUrl;
	public ParseData.eAction action;
	public String pkgName;
	public String apkurl;
	public String title;
	public String desc;
	public int percent;

	/** The cached image (splash and push images are both kept under type "splash"). */
	public String getImgFile() {
		return ParseData.getFilePath2Pkg(pkgName, "splash");
	}

	/** Where DownLoadFile puts this game's apk (Android 10+ downloads only to standard public dirs). */
	public String getApkFile() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pkgName + ".apk").getPath();
	}
}
