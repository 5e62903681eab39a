/*
 * Reads a JSON config and sets percentage weights for three payment types by SIM operator. It also
 * fills GameActivity.twoPopPercent. The config comes from the MobclickAgent online parameter
 * "ail", or from the asset ail.json when GameSdk.debug is set. The constructor parses it, picks
 * the operator block "yd", "lt" or "df" from the getSimOperator code, and stores the weights.
 * getPayType then draws a weighted random choice. getInstance returns the most recently built
 * instance, or null before any is built.
 */
package com.fendarex.fortconquer;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.game.plus.GameSdk;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Random;

import org.json.JSONObject;

public class ParseAil {
	
    protected static final String	TAG = "ParseData";
	private static Context mContext;
	private static ParseAil minstance = null;
	public static ParseAil getInstance(){
		return minstance;
	}
	//中国移动-0,中国电信-1,中国联通-2
	private int sim1 = 0;
	private int sim2 = 0;	
	int	mmPercent = 100;	
	int	zrPercent	=	0;
	int tableadPercent = 0;

	/**
	 * Each construction replaces the shared instance and context.
	 */
	public ParseAil(Context context) {
		minstance = this;
		mContext = context;
		
		JSONObject tpye = null;
		String onlineConfig  = MobclickAgent.getConfigParams(mContext, "ail");
		
		try {
			
			if(GameSdk.debug){//测试时使用
				InputStream is = context.getResources().getAssets().open("ail.json");
				int size = is.available();
				// Read the entire asset into a local byte buffer.  
				byte[] buffer = new byte[size];  
				is.read(buffer);  
				onlineConfig = new String(buffer);
			}
			
			JSONObject json = new JSONObject(onlineConfig);
					
			tpye = json.getJSONObject("tpye");
			JSONObject twopop = json.getJSONObject("twopop");
			
			for( int i = 0 ; i< GameActivity.twoPopPercent.length ; i++ ){
				// Slot i is read from key GameActivity.event[i], so event must be at least as long
				// as twoPopPercent.
				GameActivity.twoPopPercent[i] = Integer.valueOf(twopop.getString(GameActivity.event[i]));
			}
			
		} catch (Exception e) {
			// Any parse failure, such as a null config, a missing key or a non-number, sends every
			// slot to 100. tpye may stay null here, and the operator block lookup below then
			// throws into its own catch.
			e.printStackTrace();
			
			mmPercent = 100;	// 发生异常全部走移动
			zrPercent	=	0;
			for( int i = 0 ; i< GameActivity.twoPopPercent.length ; i++ ){
				GameActivity.twoPopPercent[i] = 100;
			}
			
			
		}		

		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSimOperator();

		// An operator code not listed below keeps the defaults mm 100, zr 0 and tablead 0.
		if (imsi != null) {
			if (imsi.equals("46000") || imsi.equals("46002")||imsi.equals("46007")||imsi.equals("898600")) {// 中国移动
				sim1 = 0;
				
				try{
					JSONObject yd = tpye.getJSONObject("yd");
					// A missing key means a weight of 0; a lookup failure, including a null tpye,
					// sets mmPercent to 100.
					if( yd.has("mm") )
						mmPercent = Integer.valueOf(yd.getString("mm"));
					else
						mmPercent = 0;

					if( yd.has("zr") )
						zrPercent = Integer.valueOf(yd.getString("zr"));
					else
						zrPercent = 0;
					
					if( yd.has("tablead") )
						tableadPercent = Integer.valueOf(yd.getString("tablead"));
					else
						tableadPercent = 0;
					
				} catch (Exception e) {
					e.printStackTrace();
					mmPercent = 100;
				}

			} else if (imsi.equals("46001") || imsi.equals("46006")) {// 中国联通
					sim1 = 2;
					// These groups never use type 0; a failure here gives zr 100 and tablead 0.
					mmPercent = 0;
					try{
						JSONObject lt = tpye.getJSONObject("lt");
						if( lt.has("zr") )
							zrPercent = Integer.valueOf(lt.getString("zr"));
						else
							zrPercent = 0;
						
						if( lt.has("tablead") )
							tableadPercent = Integer.valueOf(lt.getString("tablead"));
						else
							tableadPercent = 0;
					} catch (Exception e) {
						
						e.printStackTrace();
						zrPercent	=	100;
						tableadPercent = 0;
					}
					
				} else if (imsi.equals("46003") || imsi.equals("46005") ) {// 中国电信
					sim1 = 1;
					mmPercent = 0;
					try {
						JSONObject df = tpye.getJSONObject("df");
						if( df.has("zr") )
							zrPercent = Integer.valueOf(df.getString("zr"));
						else
							zrPercent = 0;
						
						if( df.has("tablead") )
							tableadPercent = Integer.valueOf(df.getString("tablead"));
						else
							tableadPercent = 0;
						
					} catch (Exception e) {						
						e.printStackTrace();
						zrPercent	=	100;
						tableadPercent = 0;
					}					
			}
		}
	}
	
	//0为mm，1为zr，2为tableAd
	public int getPayType()
	{
		int ret = 0;
		
		// For example, with mm 60, zr 30 and tablead 10: draws 0 to 59 give 0, 60 to 89 give 1,
		// and 90 to 99 give 2. A total of 0 or less returns 0 without drawing.
		int perNum = mmPercent + zrPercent +tableadPercent;
		if( perNum>0 ){
			Random rand = new Random();
			int number = rand.nextInt(perNum);
			
			if( number < mmPercent ){
				ret = 0;
			}else if( number < mmPercent + zrPercent )
				ret = 1;
			else
				ret = 2;
		}		
		
		return ret;
	}
}
