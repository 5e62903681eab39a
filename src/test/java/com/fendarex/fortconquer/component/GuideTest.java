package com.fendarex.fortconquer.component;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/** A new player: the name prompt first, then "go to Local"; the cover swallows taps outside its hole. */
	@Test
	public void newPlayerIsLedStepByStep() throws Exception {
		startGame();
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		assertSame(GameActivity.mStatusScene, Guide.instance.getParent());
		assertEquals(1, CCPrefs.getInt(game, "guide_input", 0));
		assertEquals(Guide.STEP.NOT_START, Guide.getCurrentStep());
		tapOn(GameActivity.mStatusScene, "msBtnL");
		pass(0.3);
		assertSame(GameActivity.mStatusScene, GameActivity.sCurrentScene);

		key(KeyEvent.KEYCODE_BACK);
		waitForScene(GameActivity.mStartMenuScene, 10);
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		assertEquals(Guide.STEP.TO_LOCAL, Guide.getCurrentStep());
		tapOn(GameActivity.mStatusScene, "msBtnL");
		waitForScene(game.mUnitSelectScene, 10);
		assertEquals(Guide.STEP.SELECT, Guide.getCurrentStep());
		assertSame(game.mUnitSelectScene, Guide.instance.getParent());
		// only the next step may follow
		assertFalse(Guide.showGuide(Guide.STEP.GAME_DRAG));
		assertEquals(Guide.STEP.SELECT, Guide.getCurrentStep());
	}
}
