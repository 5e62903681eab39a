/*
 * Shows a weighted-random promotional splash image at launch, then moves on to GameActivity.
 * Constructing ParseData refreshes the lists and starts image fetches. When a cached splash exists
 * and a network is up, a background thread waits up to 50 seconds, then finishes and launches the
 * game. A touch sets bbreak, wakes that thread so it finishes without launching, and itself starts
 * GameActivity plus a market page for the promoted package. With no splash item or no network the
 * game starts at once.
 */
package com.fendarex.fortconquer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.plus.PolicyItem;
import com.umeng.analytics.MobclickAgent;
import com.rallabex.mtteam2.R;

public class SplashScreen extends Activity {
    public ParseData parseData;
    private PolicyItem sp;
    /**
     * Set by a touch so the timer thread skips its own GameActivity launch.
     */
    private boolean bbreak = false;
    private Thread mSplashThread;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Update online params.
        MobclickAgent.updateOnlineConfig(this);
        // Rebuilds the static lists and begins fetching any missing images before a splash entry
        // is chosen.
        parseData = new ParseData(this);
        Log.i("SS", "FD");      
        
        RelativeLayout relatLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
        relatLayout.setLayoutParams(layoutParams);
        
        ImageButton img = new ImageButton(this);
    	RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    			ViewGroup.LayoutParams.FILL_PARENT);
    	imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	img.setLayoutParams(imgParams);
    	img.setBackgroundResource(R.drawable.arena_bg);
        
        setContentView(R.layout.splash);

        // Null when no splash image is cached yet, for instance before any fetch has completed,
        // which sends the user straight to the game.
        sp = ParseData.getSplashSpeItem();
        if ((sp != null) && (parseData.bValidNet(this))) {
        	ImageView splashView=(ImageView)findViewById(R.id.sp);
        	splashView.setBackgroundDrawable(new BitmapDrawable(ParseData.getFilePath2Pkg(sp.pkgName, "splash")));
        	
        	SplashScreen screen = this;
        	mSplashThread =  new Thread() {
        		
                @Override
                public void run() {
                    try {
                        // Waits on the thread object itself, the same monitor onTouchEvent
                        // notifies, so a touch ends the wait early.
                        synchronized(this) {
                            // Wait given period of time or exit on touch
                            wait(50000);
                        }
                    }
                    catch(InterruptedException ex) {                 
                    }

            		// finish runs on both paths, but the game is launched here only after an
            		// untouched timeout, since a touch has already launched it.
            		finish();
                    if (!bbreak) {
                    	// Run next activity
                        Intent intent = new Intent();
                        intent.setClass(screen, GameActivity.class);
                        startActivity(intent);
                    }
                }
            };
    		if (!bbreak) {
    			mSplashThread.start();
    		}
    		bbreak = false;
        }else{
        	Intent intent = new Intent();
            intent.setClass(this, GameActivity.class);
            startActivity(intent);
        	this.finish();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        // Only a finger-down reacts; moves and releases are consumed without action.
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            synchronized(mSplashThread) {
            	bbreak=true;
            	mSplashThread.notifyAll();

            	Intent intent = new Intent();
                intent.setClass(this, GameActivity.class);
                startActivity(intent);
                
            	// Opens the store page for the package of the splash entry that was shown.
            	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+sp.pkgName));
            	marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	Intent store = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            	if (store != null) marketIntent.setComponent(store.getComponent()); // no Play Store: any market handler
            	startActivity(marketIntent);
            }
        }
        return true;
    }
    
    private boolean checkSplashParam() {
    	boolean result=false;

    	return result;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent session tracking pairs this call with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

}
