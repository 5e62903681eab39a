/*
 * Shows a floating ad window over other apps, with a gallery of policy items from ParseData, one
 * indicator dot per item, a close button and automatic scrolling. The constructor keeps at most
 * MAX_POLICYSHOW_VALUE items and rotates them by the persisted show count, so each display starts
 * at a different item. createTableAdView builds the window and bumps that count. A background
 * thread posts messages to mHandler to advance the gallery until mAutoScroll is cleared, and small
 * state lives in a properties file whose path the constructor sets.
 */
package com.game.plus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class FxService {
	private static final String TAG = "FxService";
	public static final String SYSTEM_ALERT_WINDOW="android.permission.SYSTEM_ALERT_WINDOW";
	Context mContext;
	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;
	View tableAdView = null;

	Matrix matrix = null;

	boolean mAutoScroll = true;
	boolean mOnTouch = false;
	int mPosition = 0;
	final int SCROLL = 10;
	Thread autoScrollThread = null;
	/**
	 * Default path; the constructor replaces it with ParseData.mDatapath plus "properties", and
	 * every static config helper reads this field, so they use the default until an instance is
	 * built.
	 */
	public static String propertiesFile = "/mnt/sdcard/Android/data/xml/";
	
	public static boolean bInstallByTableAd = false;
	
	private ImageAdapter imageAdapter;   
    private Gallery gallery; 

	private ArrayList<PolicyItem> mImgListData = new ArrayList<PolicyItem>();
	 
	private LinearLayout mOvalLayout;
	 
	 Handler handler = new Handler() {};
	public FxService(Context context) {
		mContext = context;
		matrix = new Matrix();
		matrix.setScale(1, 1);
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager)mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Log.i(TAG,"mWindowManager--->" + mWindowManager);
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format = PixelFormat.RGBA_8888;   // 设置图片格式，效果为背景透明

        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		wmParams.x = 0;
		wmParams.y = 0;

		
		// initImgPath has to run first, because the properties path below is derived from
		// ParseData.mDatapath.
		ParseData.getInstance(mContext).initImgPath();
		propertiesFile = ParseData.mDatapath + "properties";
		
		
		ArrayList<PolicyItem> tempList = new ArrayList<PolicyItem>();
		tempList.addAll(ParseData.getInstance(mContext).getPolicyList());
		// Keeps at most MAX_POLICYSHOW_VALUE items in their original order; with a limit of 5 and
		// 8 policies, items 0 to 4 are kept.
		if(tempList.size() < ParseData.MAX_POLICYSHOW_VALUE){
			mImgListData.addAll(tempList);
		}else{
			for(int i=0; i< ParseData.MAX_POLICYSHOW_VALUE;i++){
				mImgListData.add(tempList.get(i));
			}
		}
		sortListData();
	}
	/**
	 * Moves the first showCount+1 items to the end, where showCount is the persisted count modulo
	 * the size. With 4 items and a count of 5, showCount is 1 and the order becomes 2, 3, 0, 1.
	 * With a count of 3 all items go into tempList and the order is unchanged. An empty list is
	 * skipped, which also avoids a modulo by zero.
	 */
	private void sortListData() {

		// rotate the list so that the next item after the last shown one comes first
		int arrlength = mImgListData.size();
		if (arrlength > 0) {

			int showCount = getShowCountValue(mContext)%arrlength;
			ArrayList<PolicyItem> tempList = new ArrayList<PolicyItem>();
			ArrayList<PolicyItem> restList = new ArrayList<PolicyItem>();
			for (int i = 0; i <= showCount; i++) {
				tempList.add(mImgListData.get(i));
			}

			if (arrlength != (showCount + 1)) {
				restList.addAll(mImgListData.subList(showCount + 1, arrlength));
			}
			mImgListData.clear();
			mImgListData.addAll(restList);
			mImgListData.addAll(tempList);
		}
	}

	/**
	 * Inflates the gamewp layout by resource name, wires the close button, the gallery listeners
	 * and the dots, then adds a centered wrap-content overlay using its own LayoutParams.
	 * Afterwards it starts auto-scroll, stores floatview=true and increments showcount, so the
	 * next FxService built starts one item later. The listener may be null; both callbacks check
	 * it.
	 */
	public void createTableAdView(OrderListener listener) {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.gravity = Gravity.CENTER;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		tableAdView = View.inflate(mContext, mContext.getResources().getIdentifier("gamewp", "layout", mContext.getPackageName()), null);
		gallery = (Gallery)tableAdView.findViewById(mContext.getResources().getIdentifier("gallery", "id", mContext.getPackageName()));  
		gallery.setAdapter(new ImageAdapter(mContext,mImgListData)); 
		mOvalLayout = (LinearLayout)tableAdView.findViewById(mContext.getResources().getIdentifier("ovalLayout", "id", mContext.getPackageName()));
		initOvalLayout();
		ImageView close = (ImageView) tableAdView.findViewById(mContext.getResources().getIdentifier("fvclose", "id", mContext.getPackageName()));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check stops a later click, or a click after onPause removed the view,
				// from calling removeView again.
				if (tableAdView != null) {
						mWindowManager.removeView(tableAdView);
						tableAdView = null;
						mAutoScroll = false;
						setFloatValue(mContext, false);
						if(listener != null){
							listener.orderFailed();
						}
				}
			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				if(listener != null){
					listener.orderSuccess();
				}
				if (tableAdView != null) {
						mWindowManager.removeView(tableAdView);
						tableAdView = null;
				}
				mAutoScroll = false;
				setFloatValue(mContext, false);
					//直接跳转到安装界面
				FxService.bInstallByTableAd = true;
				// The modulo maps the gallery position onto the list; position 7 with 5 items
				// selects item 2.
				int i = position%mImgListData.size();
				if (i < mImgListData.size()) {
					PolicyItem item = mImgListData.get(i);
					final String file = item.getApkFile();
	
					// An APK already on disk is installed through handler; otherwise apkurl is
					// requested into the Download directory under the same file name, with the
					// item's title and description.
					if (ParseData.bfileIsExists(file)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								PackageUtil.installApk(mContext, file);
							}
	
						});
					} else {
						String filename = new File(file).getName();
						DownLoadFile.requestFile(mContext, item.apkurl,
								"Download", filename,
								item.title, item.desc);
					}
				}
			}   
        }); 
		gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
	         public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Only DOWN and UP are tracked, so while a finger is held the auto-scroll
				// countdown keeps restarting; returning false leaves the event to the gallery.
				if (action == MotionEvent.ACTION_DOWN) {
	                 mOnTouch = true;
	             } else if(action == MotionEvent.ACTION_UP){
	            	 mOnTouch = false;
	             }
				return false;
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		     
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		        if(mOvalLayout != null) {
		        	int n = mOvalLayout.getChildCount();
		        	// With fewer than two dots nothing changes; otherwise every dot is reset and
		        	// the one at position modulo n is focused, so position 6 with 4 dots focuses
		        	// dot 2.
		        	if(n > 1) {
			        	for(int i=0; i<n; i++) {
			        		mOvalLayout.getChildAt(i).setBackgroundResource(mContext.getResources().getIdentifier("dot_normal", "drawable", mContext.getPackageName()));     		
			        	}
			        	mOvalLayout.getChildAt(position%n).setBackgroundResource(mContext.getResources().getIdentifier("dot_focused", "drawable", mContext.getPackageName()));
		        	}
		        }
		    }  
		     
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		         
		    }
		});
		mWindowManager.addView(tableAdView, wmParams);
		startAutoScroll();
		setFloatValue(mContext, true);
		setShowCountValue(mContext, getShowCountValue(mContext)+1);
	}

	public void createBanner() {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT ;
		
	}
	
	/**
	 * Each SCROLL message nudges the gallery and then simulates a right d-pad press, moving the
	 * selection one item right.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL:
				gallery.onScroll(null, null, 1, 0);
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Sizes the dots from the layout's preset height: a height of 20 gives 14-pixel dots with
	 * 4-pixel side margins. With fewer than two items the height is set to 0 and no dots are
	 * added. The first dot starts focused to match the gallery's first item.
	 */
	private void initOvalLayout(){
		if(mOvalLayout != null && mImgListData.size() < 2) {
			mOvalLayout.getLayoutParams().height = 0;
		} else if(mOvalLayout != null) {
			int Ovalheight = (int)(mOvalLayout.getLayoutParams().height*0.7);
			int Ovalmargin = (int)(mOvalLayout.getLayoutParams().height*0.2);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Ovalheight, Ovalheight);
			layoutParams.setMargins(Ovalmargin, 0, Ovalmargin, 0);
			for(int i=0; i<mImgListData.size(); i++) {
				View v = new View(mContext);
				v.setLayoutParams(layoutParams);
				v.setBackgroundResource(mContext.getResources().getIdentifier("dot_normal", "drawable", mContext.getPackageName()));
				mOvalLayout.addView(v);
			}
			mOvalLayout.getChildAt(0).setBackgroundResource(mContext.getResources().getIdentifier("dot_focused", "drawable", mContext.getPackageName()));
		}
	}

	/**
	 * Each call replaces autoScrollThread, and the loop checks it is still the current thread, so
	 * an earlier thread exits after its pending wait instead of scrolling alongside the new one.
	 */
	private void startAutoScroll() {
		mAutoScroll = true;
		autoScrollThread = new Thread() {
			@Override
			public void run() {
				while (mAutoScroll && autoScrollThread == this) {
					int count = 0;
					// Waits 30 steps of 100 ms, about 3 seconds; mOnTouch restarts the count, so a
					// scroll fires only after 3 untouched seconds.
					while (count < 30) {
						count++;
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// restart the wait while the gallery is being touched
						if (mOnTouch) {
							count = 0;
						}
					}
					mPosition++;
					Message msg = mHandler.obtainMessage(SCROLL, mPosition, 0);
					mHandler.sendMessage(msg);
				}
			}
		};
		autoScrollThread.start();
	}

	/**
	 * Recreates the overlay if it is not showing, with no listener, so clicks then report neither
	 * success nor failure.
	 */
	public void onResume() {
		if (tableAdView == null) {
			createTableAdView(null);
		}
	}

	/**
	 * Removes the overlay, stops auto-scroll and persists floatview=false; does nothing if the
	 * view is already gone.
	 */
	public void onPause() {
		if (tableAdView != null) {
			mWindowManager.removeView(tableAdView);
			tableAdView = null;
			mAutoScroll = false;
			setFloatValue(mContext, false);
		}
	}
	
	public void onDestory() {
		if (tableAdView != null) {
			mWindowManager.removeView(tableAdView);
			tableAdView = null;
			mAutoScroll = false;
			setFloatValue(mContext, false);
		}
	}

	/**
	 * A missing file or key gives false, and any value other than true, ignoring case, is false.
	 */
	public static boolean getFloatValue(Context context) {
		Properties properties = loadConfig(context, propertiesFile);
		if (properties.containsKey("floatview")) {
			return properties.getProperty("floatview").equalsIgnoreCase("true");
		}
		return false;
	}

	/**
	 * Loads the whole file, changes one key and writes it all back, because saveConfig truncates
	 * the file and would otherwise drop the other keys.
	 */
	public static void setFloatValue(Context context, boolean ret) {
		Properties properties = loadConfig(context, propertiesFile);
		properties.put("floatview", "" + ret);
		saveConfig(context, propertiesFile, properties);
	}
	
	
	
	public static void setShowCountValue(Context context, int count){
		Properties properties = loadConfig(context, propertiesFile);
		properties.put("showcount", "" + count);
		saveConfig(context, propertiesFile, properties);
	}
	public static int getShowCountValue(Context context){
		int count = 0;
		Properties properties = loadConfig(context, propertiesFile);
		if (properties.containsKey("showcount")) {
			String countStr = properties.getProperty("showcount", "0");
			try{
				count = Integer.valueOf(countStr);
			}catch(Exception e ){
				
			}
		}
		return count;
	}

	/**
	 * Returns an empty Properties if the file cannot be opened or parsed, so a missing file reads
	 * as having no keys.
	 */
	public static Properties loadConfig(Context context, String file) {
		Properties properties = new Properties();
		try {
			FileInputStream s = new FileInputStream(file);
			properties.load(s);
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
	public static void saveConfig(Context context, String file, Properties properties) {
		try {
			FileOutputStream s = new FileOutputStream(file, false);
			properties.store(s, "");
			s.flush();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when more than gap minutes have passed since tableadtime: saved 10:00, now 10:31 and
	 * gap 30 give 31 > 30 and true, while exactly 30 minutes gives false. Also true when no time
	 * is saved or reading or parsing fails, since ret starts true.
	 */
	public boolean bTableadtimeGap(Context context, int gap){
		boolean ret = true;
		try {
				Properties properties = loadConfig(context, propertiesFile);
				if (properties.containsKey("tableadtime")) {
					String strData = properties.getProperty("tableadtime");
					Log.i(TAG, "bTableadtimeGap strData = " +strData);
					if(strData != null ) {
						SimpleDateFormat sdf = new SimpleDateFormat("y-MM-dd HH:mm");
						Date nowData = Calendar.getInstance().getTime();
						Log.i(TAG, "bTableadtimeGap nowData = " +sdf.format(nowData));
						Date valueData = sdf.parse(strData);
						long l = (nowData.getTime() - valueData.getTime())/(1000 * 60);
						if(l > gap){
							ret = true;
						}else{
							ret = false;
						}
					}
				}else{
					ret = true;
				}
		} catch (Exception e) {
			Log.e(TAG,"bTableadtimeGap e = "+e.toString());
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Stores the current time in the same minute-precision format bTableadtimeGap parses; failures
	 * are ignored.
	 */
	public void saveTableTimeNow(Context context){
		SimpleDateFormat sdf = new SimpleDateFormat("y-MM-dd HH:mm"); 
		try {
			Date nowDate = Calendar.getInstance().getTime();
			Properties properties = loadConfig(context, propertiesFile);
			String value = sdf.format(nowDate);
			properties.put("tableadtime", value);
			saveConfig(context, propertiesFile, properties);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 判断当前 app是否具有指定权限
	 * @param context
	 * @param permissionStr
	 * @return
	 */
	public static boolean hasPermission(Context context, String permissionStr) {
		int permission = context.checkCallingOrSelfPermission(permissionStr);
		return permission == PackageManager.PERMISSION_GRANTED;
	}
}
