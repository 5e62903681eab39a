package com.game.plus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Full-screen dialog with a promoted game's cached image; GameSdk dismisses it after 5 s. */
public class SplashScreenDialog extends Dialog {

	public SplashScreenDialog(Activity activity, PolicyItem item) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(activity);
		image.setImageDrawable(new BitmapDrawable(activity.getResources(), item.getImgFile()));
		setContentView(image);
	}
}
