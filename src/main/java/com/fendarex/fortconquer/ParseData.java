/*
 * Builds static splash and push promotion lists from three JSON online config params read through
 * MobclickAgent. It drops entries whose package is on the filter list or already installed, and
 * fetches each remaining entry's image into a local cache directory. The constructor drives the
 * flow in order: parse, resolve mDatapath, filter, then download. The static lists, mContext and
 * mDatapath are shared by every instance and by the static helpers. Downloads run on background
 * threads, report progress to an optional Handler, and write through a temp file that is renamed
 * into place.
 */
package com.fendarex.fortconquer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.plus.PolicyItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.anddev.andengine.util.MathUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the splash, push and filter lists built from the online config params. The lists are
 * static; each new ParseData parses them afresh.
 */
public class ParseData {
	
	protected static final String TAG               = "ParseData";
    public static String splashKey    = "splash";
    public static String pushKey      = "push";
    public static String filterKey    = "filter";
    public static String splashValue  = null;
    public static String pushValue    = null;
    public static String filterValue  = null;
    /**
     * Cleared and refilled by each constructor call, then pruned by exeFilter.
     */
    private static List<PolicyItem> splashList = new ArrayList<PolicyItem>();
    protected static List<PolicyItem> pushList = new ArrayList<PolicyItem>();;
    private static List<FilterItem> filterList = new ArrayList<ParseData.FilterItem>();;
    /**
     * Set by the constructor; downloadFile passes it to bValidNet, so a ParseData must be
     * constructed before any download.
     */
    private static Context mContext;
	/**
	 * Default cache folder; initImgPath overwrites it, and getFilePath2Pkg joins file names onto
	 * it with a slash.
	 */
	public static String mDatapath = "/mnt/sdcard/Android/data/xml/";
	/**
	 * Both entries of a mapping are usable: STORE marks an apk link starting with "market", WEB
	 * any other link.
	 */
	private static Random random = new Random();
	// files being fetched now: a second fetch of one would share and delete its temp file
	private static final Set<String> sFetching = Collections.synchronizedSet(new HashSet<String>());
	private static String part2 = "android.";
	
	public enum eAction {
		STORE,
		WEB,
	}
	
	public class FilterItem {
		String pkgName;
	}

	/**
	 * Clearing first means a second construction replaces the static lists rather than appending
	 * to them. Each section has its own try, so malformed JSON or a missing key in one section
	 * leaves that list empty or partly filled without stopping the others.
	 */
	public ParseData(Context context) {
		mContext = context;
		splashList.clear(); pushList.clear(); filterList.clear();
		this.splashValue = MobclickAgent.getConfigParams(mContext, this.splashKey);
        this.pushValue   = MobclickAgent.getConfigParams(mContext, this.pushKey);
        this.filterValue = MobclickAgent.getConfigParams(mContext, this.filterKey);
        // section of splash
        try {
            JSONObject result = new JSONObject(splashValue);
            JSONArray splash = result.getJSONArray("splash");
            
            int i;
            for (i=0; i < splash.length(); i++) {
                JSONObject splashc = (JSONObject)splash.opt(i);
                PolicyItem sp = new PolicyItem();
                sp.imgUrl  = splashc.getString("img");
                sp.pkgName = splashc.getString("pkg");
                sp.apkurl  = splashc.getString("apk");
                
                if (sp.apkurl.startsWith("market")) {
                	sp.action = eAction.STORE;
                }else{
                	sp.action = eAction.WEB;
                }
                // allocation is the weight used by the weighted draw in getSplashSpeItem; it
                // arrives as a JSON string and is parsed to an int.
                sp.percent = Integer.valueOf(splashc.getString("allocation"));
                splashList.add(sp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // section of push
        try {
            JSONObject result = new JSONObject(pushValue);
            JSONArray splash = result.getJSONArray("push");
            
            int i;
            for (i=0; i < splash.length(); i++) {
                JSONObject splashc = (JSONObject)splash.opt(i);
                PolicyItem obj = new PolicyItem();
                obj.imgUrl = splashc.getString("img");
                obj.pkgName = splashc.getString("pkg");
                obj.apkurl  = splashc.getString("apk");
                
                if (obj.apkurl.startsWith("market")) {
                	obj.action = eAction.STORE;
                }else{
                	obj.action = eAction.WEB;
                }
                // Push entries also carry a title and body text, which splash entries lack.
                obj.title = splashc.getString("title");
                obj.desc = splashc.getString("text");
                obj.percent = Integer.valueOf(splashc.getString("allocation"));
                pushList.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // section of filter
        try {
            JSONObject result = new JSONObject(filterValue);
            JSONArray filter = result.getJSONArray("filter");
            
            int i;
            for (i=0; i < filter.length(); i++) {
                ParseData.FilterItem obj = new ParseData.FilterItem();
                // The filter array holds bare package-name strings, not objects.
                obj.pkgName = filter.getString(i);
                
                filterList.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must run before downloadRefFile, because cache paths are built from mDatapath.
        this.initImgPath();

        // Filtering before downloading means images are fetched only for entries still listed.
        this.exeFilter();
        downloadRefFile();
	}

	/** Fetches the images of the listed items that are not cached yet. */
	public void downloadRefFile() {
        // Skips items whose cache file already exists; downloadFile also skips a path already
        // being fetched and does nothing without a network.
        int i;
        for (i=0; i<splashList.size(); i++) {
        	PolicyItem obj = splashList.get(i);
        		if (!bfileIsExists(ParseData.getFilePath2Pkg(obj.pkgName, "splash")))	{
        			ParseData.downloadFile(null, ParseData.getFilePath2Pkg(obj.pkgName, "splash"), obj.imgUrl);
        		}
        }
        
        // Push entries get the same exists-check and fetch.
        for (i=0; i<pushList.size(); i++) {
        	PolicyItem obj = pushList.get(i);
        	if (!bfileIsExists(ParseData.getFilePath2Pkg(obj.pkgName, "splash"))) {
        		ParseData.downloadFile(null, ParseData.getFilePath2Pkg(obj.pkgName, "splash"), obj.imgUrl);
        	}
        }
	}
	
	/**
	 * Removes from both lists every entry whose package matches a filter name, then every entry
	 * whose package is installed. Each removal is followed by j-- so the element that shifts into
	 * slot j is checked next; without it adjacent matches would be skipped. Example: [a, a, b]
	 * filtered on a removes index 0, giving [a, b], j goes to -1 then 0, and the second a is
	 * removed too.
	 */
	public void exeFilter() {
		int i=0, j=0;
        for (i=0; i<filterList.size(); i++) {
        	FilterItem obj = filterList.get(i);
        	for (j=0; j<splashList.size(); j++) {
        		PolicyItem splashItem = splashList.get(j);
        		if (obj.pkgName.equals(splashItem.pkgName))
        			splashList.remove(j--);
        	}
        	
        	for (j=0; j<pushList.size(); j++) {
        		PolicyItem pushItem = pushList.get(j);
        		if (obj.pkgName.equals(pushItem.pkgName))
        			pushList.remove(j--);
        	}
        }

        // Uses mContext set by the constructor to ask the package manager about each remaining
        // entry.
        for (j=0; j<splashList.size(); j++) {
    		PolicyItem splashItem = splashList.get(j);
    		if (bInstalledPkg(mContext, splashItem.pkgName))
    			splashList.remove(j--);
    	}
    	
    	for (j=0; j<pushList.size(); j++) {
    		PolicyItem pushItem = pushList.get(j);
    		if (bInstalledPkg(mContext, pushItem.pkgName))
    			pushList.remove(j--);
    	}
    }
	
	/**
	 * True only when an active network exists and reports itself available; it does not test
	 * whether any server is reachable.
	 */
	public static boolean bValidNet(Context context) {
		boolean bValid = false;
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				bValid = true;
			}
		}
		return bValid;
	}
	
	/**
	 * Checks for the package com.android.vending, built from three pieces including the static
	 * part2; NameNotFoundException yields false.
	 */
	public static boolean bInstalledStore(Context context) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		String part1 = "com.";
		String part3 = "vending";
		try {
			ApplicationInfo info = pm.getApplicationInfo(part1 + part2 + part3, 0);
			if (info != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for an absent package, so that path yields
	 * false.
	 */
	public static boolean bInstalledPkg(Context context, String pkgName) {
		boolean bInstalled = false;
		final PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
			if (info != null) {
				bInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bInstalled;
	}
	
	/**
	 * Any exception while checking, such as the NullPointerException from a null path, counts as
	 * not existing.
	 */
	public static boolean bfileIsExists(String filePath){
		boolean bExist = false;
		
		try {
	        File f=new File(filePath);
	        if(f.exists())
	        	bExist = true;
	    } catch (Exception e) {
	    }
		
	    return bExist;
	}
	
	/**
	 * True when the default time zone's display name contains "China" or a second fixed marker
	 * string; the display name follows the default locale, so the match depends on the device
	 * language.
	 */
	public static boolean bTimeZoneChineseUser(Context context) {
		boolean result = false;
		TimeZone tz = TimeZone.getDefault();
		String displayName = tz.getDisplayName();
		
		if ((displayName.contains("China")) || (displayName.contains("\ufffd\u0439\ufffd"))) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Re-decodes the display name's default-charset bytes as UTF-8; on Android, whose default
	 * charset is UTF-8, the text comes back unchanged. The context argument is not used.
	 */
	public static String getTimeZoneArea(Context context) {
		TimeZone tz = TimeZone.getDefault();
		String displayName = tz.getDisplayName();
		
		String result = null;
		try {
			result = new String(displayName.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * With a context the cache lives in the app-private files directory under "xml". Otherwise it
	 * goes on external storage when mounted, else in the download cache directory. mkdirs creates
	 * the folder on first use; the path has no trailing slash.
	 */
	public static String initImgPath() {
		if (mContext != null) {
			mDatapath = new File(mContext.getFilesDir(), "xml").getPath();
		} else {
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				mDatapath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/xml";
			} else {
				mDatapath = Environment.getDownloadCacheDirectory().getPath() + "/Android/data/xml";
			}
		}
		
		File file = new File(mDatapath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return mDatapath;
	}
	
	/**
	 * The name is CCPrefs.md5 of package concatenated with type, so one package can hold separate
	 * images per type.
	 */
	public static String pkg2Filename(String inPkg, String type) {
		return com.fendarex.fortconquer.CCPrefs.md5(inPkg+type);
	}
	
	/**
	 * Same name as pkg2Filename joined onto mDatapath, so the result depends on initImgPath having
	 * run.
	 */
	public static String getFilePath2Pkg(String inPkg, String type) {
		return mDatapath+"/"+com.fendarex.fortconquer.CCPrefs.md5(inPkg+type);
	}
	
	/**
	 * Codes sent as Message.what by downloadFile; DOWNLOAD_TIMEOUT is sent for every exception in
	 * the download thread, not only timeouts.
	 */
	public class HTTP_MSG_WHAT {
        public static final int NO_CONTENT = 1;
        public static final int ZERO_CONTENT = 2;
        public static final int DOWNLOADING_CONTENT = 3;
        public static final int DOWNLOAD_COMPLETE = 4;
        public static final int DOWNLOAD_TIMEOUT = 5;
        public static final int SERVER_ERROR = 6;
        public static final int OPT_FILE_ERROR = 7;
    }
	
	/**
	 * A null handler makes every report a no-op, which is how downloadRefFile fetches silently;
	 * sizes go in the bundle as megabytes.
	 */
	private static void sendMsg(Handler handler, int msgWhat, float downloadSize, float totalSize) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			
			Bundle bundle = new Bundle();
			bundle.putFloat("downloadSize", downloadSize);
			bundle.putFloat("totalSize", totalSize);
			msg.setData(bundle);
			msg.what = msgWhat;
			
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * sFetching.add returns false when the path is already being fetched, so a second call for it
	 * returns at once; the thread's finally removes the path again. Data goes to file+"tmp" and is
	 * renamed onto the target only after the stream ends, so the target path appears only once the
	 * whole body has been read.
	 */
	public static void downloadFile(final Handler handler, final String file, final String newurl) {
		if (bValidNet(mContext) && sFetching.add(file)) {
			final String tmpfile = file + "tmp"; 
			File f = new File(tmpfile);
			f.delete();
			try {
				// A create failure is reported but the fetch still proceeds; FileOutputStream
				// later opens the temp path itself.
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				sendMsg(handler, HTTP_MSG_WHAT.OPT_FILE_ERROR, 0, 0);
			}
			
			new Thread() {
				public void run() {
					try {
						URL url = new URL(newurl);
						URLConnection conn = url.openConnection();
						conn.setConnectTimeout(30000);
						conn.connect();
						InputStream inputStream = conn.getInputStream();
						
						// An unknown length (-1) is handled like an empty body: nothing is written
						// and ZERO_CONTENT is sent.
						int fileSize = conn.getContentLength();
						if (fileSize <= 0) {
							inputStream.close();
							sendMsg(handler, HTTP_MSG_WHAT.ZERO_CONTENT, 0, 0);
						} else {   
							byte[] buf = new byte[20 * 1024];

							if (inputStream != null) {
								int downLoadFilePosition = 0;
								FileOutputStream fileOutputStream = new FileOutputStream(tmpfile);

								while (true) {
                                     
									int numread = inputStream.read(buf);
									if (numread == -1) {
										break;
									} else {
										fileOutputStream.write(buf, 0, numread);
										downLoadFilePosition += numread;  
										Log.i(TAG, "numread = " + numread);
										// Progress is in megabytes: 512000 bytes read of 1048576
										// reports about 0.49 of 1.0.
										sendMsg(handler, HTTP_MSG_WHAT.DOWNLOADING_CONTENT, downLoadFilePosition*1.0f/1024/1024, fileSize*1.0f/1024/1024);
									}
								}
                               
								inputStream.close();
								fileOutputStream.close();
								File dfile=new File(file);
								// The old target is deleted first because File.renameTo may not
								// replace an existing file.
								dfile.delete();
								File tfile=new File(tmpfile);
								tfile.renameTo(dfile);

								sendMsg(handler, HTTP_MSG_WHAT.DOWNLOAD_COMPLETE, downLoadFilePosition*1.0f/1024/1024, fileSize*1.0f/1024/1024);
							} else {
								sendMsg(handler, HTTP_MSG_WHAT.NO_CONTENT, 0, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMsg(handler, HTTP_MSG_WHAT.DOWNLOAD_TIMEOUT, 0, 0);
					} finally {
						sFetching.remove(file);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Only entries whose image is already cached take part. Their allocations sum to plen, and a
	 * random value from 0 to plen picks the entry whose cumulative range holds it. Example:
	 * weights 30 and 70 give plen 100; rndv 45 is outside 0..30, st becomes 30, and 30..100 holds
	 * 45, so the second entry is returned. With no cached entries the list is empty and null is
	 * returned.
	 */
	public static PolicyItem getSplashSpeItem() {
		List<PolicyItem> list=new ArrayList<PolicyItem>();
		PolicyItem res=null;
		int i=0, plen=0;
		for (i=0; i<splashList.size(); i++) {
        	PolicyItem obj = splashList.get(i);
        	if (bfileIsExists(getFilePath2Pkg(obj.pkgName, "splash"))) {
        		plen += splashList.get(i).percent;
        		list.add(obj);
        	}
		}
		
		int rndv=MathUtils.random(0, plen);
		
		int st=0;
		for (i=0; i<list.size(); i++) {
			res=list.get(i);
			if ((st <= rndv) && (rndv <= (st+res.percent))) {
				break;
			}
			st+= res.percent;
			res=null;
		}
		
		return res;
	}
	
	/**
	 * Same weighted draw as getSplashSpeItem but over every push entry with no cached-image check;
	 * null when pushList is empty.
	 */
	public static PolicyItem getPushSpeItem() {
		List<PolicyItem> list=new ArrayList<PolicyItem>();
		PolicyItem res=null;
		int i=0, plen=0;
		for (i=0; i<pushList.size(); i++) {
			PolicyItem obj = pushList.get(i);
			plen += obj.percent;
			list.add(obj);
		}
		
		int rndv=MathUtils.random(0, plen);
		
		int st=0;
		for (i=0; i<list.size(); i++) {
			res=list.get(i);
			if ((st <= rndv) && (rndv <= (st+res.percent))) {
				break;
			}
			st += res.percent;
			res=null;
		}
		return res;
	}
}
