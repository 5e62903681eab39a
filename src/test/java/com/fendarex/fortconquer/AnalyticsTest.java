/*
 * Checks that Umeng analytics calls reach the log: Robolectric captures log lines under the
 * MobclickAgent tag, and events() collects their messages so the test can look for exact strings.
 */
package com.fendarex.fortconquer;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import com.fendarex.fortconquer.layer.ComfirmDlg;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	static ArrayList<String> events() {
		ArrayList<String> l = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MobclickAgent"))
			l.add(i.msg);
		return l;
	}

	/** Umeng hears the activity resume and pause, and a wall upgrade as "LocalLevel" with the new level. */
	@Test
	public void wallUpgradeAndPauseAreLogged() throws Exception {
		goToStatus();
		assertTrue(events().contains("onResume " + GameActivity.class.getName()));
		tapOn(GameActivity.mStatusScene, "msBtnL");
		waitForScene(game.mUnitSelectScene, 10);
		tapOn(game.mUnitSelectScene, "msBtnUpgrade");
		waitForScene(game.mUpgradeScene, 10);
		tapOn(game.mUpgradeScene, "sBtnWall");
		// ComfirmDlg holds the shown dialog in a private static instance field, read by reflection
		// so the test can tap its OK button.
		java.lang.reflect.Field dlg = ComfirmDlg.class.getDeclaredField("instance");
		dlg.setAccessible(true);
		tapOn(dlg.get(null), "sBtnOk");
		// The confirmed upgrade must raise the fort to level 2, the level the logged event
		// carries.
		assertEquals(2, game.mPlayer.getFortLevel());
		assertTrue(events().contains("onEvent LocalLevel 2"));
		controller.pause();
		assertTrue(events().contains("onPause " + GameActivity.class.getName()));
	}
}
