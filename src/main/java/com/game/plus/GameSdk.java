/*
 * Sets up the game SDK once per process. The constructor reads a channel name from a bundled file,
 * starts the analytics agent and its update check, starts DownloadService and creates the
 * FxService overlay. When a splash policy item exists, the network is usable and the channel
 * policy allows it, it also shows a splash dialog that a background thread dismisses after five
 * seconds. The lifecycle methods forward to the analytics agent and to FxService.
 */
package com.game.plus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.common.Log;
import com.umeng.update.UmengUpdateAgent;

import java.io.DataInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class GameSdk {

    protected final static String TAG = "mm";
    private static GameSdk instance = null;
    private static Activity m_activity = null;
    private Thread     mSplashThread = null;
    private boolean    bbreak = false;
    public static boolean   debug     = false;
    public static String umengchannel = "mmiap";
    private SplashScreenDialog splashDialog;
    private Handler policyHandler = null;

    private FxService fxView;
    private PolicyItem splashPolicy;

    public ParseData parseData;
    
    private GameSdk(Activity activity, String channelKey) {
        m_activity = activity;
         
        // Runs before the analytics agent is set up, so umengchannel already holds the bundled
        // channel by then.
        readFileOnLine(activity, channelKey);
       
        UMGameAgent.setDebugMode(false);
        UMGameAgent.init(activity);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UMGameAgent.updateOnlineConfig(activity);
        UMGameAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
     
            // When online configuration arrives, the shared ParseData is parsed again so the
            // policies follow the new data.
            @Override
            public void onDataReceived(JSONObject data) {
            	parseData = ParseData.getInstance(activity);
            	parseData.reSetParseData(activity);
            }
        });
        UmengUpdateAgent.update(activity);

        parseData = ParseData.getInstance(activity);
        activity.startService(new android.content.Intent(activity, DownloadService.class));

        fxView = new FxService(activity);
        // Resets the persisted floatview flag, as no overlay is showing at startup.
        FxService.setFloatValue(activity, false);
        splashPolicy = ParseData.getSplashSpeItem();
        if (splashPolicy != null && ParseData.bValidNet(activity) && ParseData.getChannelPolicyValue()) {
        	splashDialog = new SplashScreenDialog(activity, splashPolicy);
        	splashDialog.show();
        	mSplashThread  = new Thread(new Runnable() {

    			@Override
    			public void run() {
    				try {
    					synchronized (this) {
    						wait(1000*5);
    					}
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				splashDialog.dismiss();
    				if(!bbreak){
    					splashDialog.dismiss();
    				}
    			}
    				
    			
    			
    		});
    		if (!bbreak) {
    			mSplashThread.start();
    		}
    		bbreak = false;
        }
    }
    
    /**
     * Returns null until the two-argument getInstance has built the instance.
     */
    public static GameSdk getInstance() {
        return instance;
    }

    /**
     * Not synchronized; the first activity and channelKey passed are kept and later arguments are
     * ignored.
     */
    public static GameSdk getInstance(Activity activity,String channelKey) {
        if (null == instance)
        {
            instance = new GameSdk(activity, channelKey);
        }
        return instance;
    }
    public static Activity getActivity() {
        return m_activity;
    }

    /**
     * Takes the text between <channel> and the last </channel> on the first line containing
     * <channel>, prefixed with mmi: a line <channel>42</channel> sets umengchannel to mmi42. An
     * empty tag keeps the default, and any failure, including a missing resource, is printed and
     * leaves the default.
     */
    void readFileOnLine(Context context,String channelKey) {
    	InputStream fis = null;
    	try {
			 String strFileName = "mmiap.xml";
			 fis = m_activity.getClass().getClassLoader().getResourceAsStream(strFileName);
			 DataInputStream dataIO = new DataInputStream(fis);
			 String strLine = "";
			 while ((strLine = dataIO.readLine()) != null) {   
				 if(strLine.contains("<channel>")){
					strLine = strLine.substring(strLine.indexOf("<channel>")+ ("<channel>").length(), strLine.lastIndexOf("</channel>"));
					if(strLine != null && strLine.length() > 0){
						umengchannel = "mmi"+strLine ;
					}
					break;
				 }
			}              
			dataIO.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { fis.close(); } catch (Exception e) { }
		}
    	
    }
    /**
     * Returns the trimmed umengchannel once the package's meta-data is read; if that lookup
     * throws, it logs and returns null.
     */
    public static String getChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (appInfo != null) {
                appInfo.metaData.getString("UMENG_APPKEY");
                String channel = umengchannel;
                if (channel != null) {
                	return channel.trim();
                }
                else {
                    Log.b("a", "Could not read UMENG_APPKEY meta-data from AndroidManifest.xml.");
                }
            }
        } catch (Exception e) {
            Log.b("a", "Could not read UMENG_APPKEY meta-data from AndroidManifest.xml.", e);
        }
        return null;
    }


    public void onStart() {
    }
    
    public void onResume() {
        UMGameAgent.onResume(m_activity);
    }
    
    public void onPause() {
        UMGameAgent.onPause(m_activity);
        fxView.onPause();
    }
    
    /**
     * The notification alarm is scheduled only when the channel policy allows it; the overlay is
     * torn down either way.
     */
    public void onDestory() {
    	if (ParseData.getChannelPolicyValue())
    	AlarmReceiver.scheduleNotif(m_activity);
        fxView.onDestory();
    }
    
    public void onStop() {
    }
    
    private void onExit() {
    }

}
