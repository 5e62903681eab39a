/*
 * Shows the fullscreen layout, labels its dummy button with the text from b.q, and forwards the
 * resume, pause and destroy lifecycle calls to the GameSdk instance it obtains in onCreate.
 */
package com.game.plus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import com.game.promotionplus.R;
import com.umeng.common.b;

public class FullscreenActivity extends Activity {
	GameSdk promotionManager;
	private Gallery gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);
		
		new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		};
		
		// Must be obtained here because onResume, onPause and onDestroy all call it.
		promotionManager = GameSdk.getInstance(this, null);
		Button button=(Button)this.findViewById(R.id.dummy_button);
		button.setText(b.q(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		promotionManager.onDestory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		promotionManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		promotionManager.onPause();

	}
}
