package com.fendarex.fortconquer;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GameActivityAdsTest {
	static void waitVisibility(final View v, final int visibility) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == visibility;
			}
		}, 5);
	}

	static int windows() {
		Object wm = game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
	}

	/** The ad area shows on the start menu and hides on the status scene; "more games" opens the gallery window, after a win at most once in 30 minutes. */
	@Test
	public void adAreaFollowsScenesAndMoreGamesOpensGallery() throws Exception {
		startGame();
		View ad = (View) field(game, "mAdArea");
		waitVisibility(ad, View.VISIBLE);
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		waitVisibility(ad, View.GONE);

		int views = windows();
		game.openMoreGameScreen();
		pass(0.1);
		assertEquals(views + 1, windows());
		game.openMoreGameInterval();
		game.openMoreGameInterval();
		pass(0.1);
		assertEquals(views + 2, windows());
	}
}
