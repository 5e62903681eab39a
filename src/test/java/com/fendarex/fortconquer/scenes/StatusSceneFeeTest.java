/*
 * Checks what Status asks before play: stage 5 needs the full game to be bought through the
 * stubbed SMS purchase, and the arena with no stamina offers crystals and then the coin store.
 * startStage waits until any purchase dialog is gone.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.app.Dialog;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.layer.ComfirmDlg;
import com.fendarex.fortconquer.units.Player;

import java.util.concurrent.Callable;

import mm.sms.purchasesdk.SMSPurchase;

import org.anddev.andengine.entity.IEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatusSceneFeeTest {
	@After
	public void unpaid() {
		// The paid flag is static, so it is reset to unpaid after each test.
		SMSPurchase.setPaidForTest(false);
	}

	/** Taps the left START and waits until the order it placed, if any, was answered. */
	static void startStage() throws Exception {
		tapOn(GameActivity.mStatusScene, "msBtnL");
		pass(0.5);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		}, 10);
	}

	@Test
	public void stageFiveAsksFullGameAndStartsOnlyAfterPaidAnswer() throws Exception {
		// Storing 4 as passed before Status opens makes 5 the current stage.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("level_passed0", 4).commit();
		goToStatus();
		assertEquals(5, GameActivity.sCurrentStage);
		// Unpaid, the order shows a dialog, the game is not marked bought, and Status stays
		// current.
		startStage();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertSame(GameActivity.mStatusScene, GameActivity.sCurrentScene);
		assertFalse(CCPrefs.isActFeeGame(game));
		SMSPurchase.setPaidForTest(true);
		// A paid answer marks the game bought but does not start the stage; only the next START
		// leads to UnitSelect.
		startStage();
		assertTrue(CCPrefs.isActFeeGame(game));
		assertSame(GameActivity.mStatusScene, GameActivity.sCurrentScene);
		startStage();
		waitForScene(game.mUnitSelectScene, 10);
	}

	@Test
	public void arenaShortOfStaminaAsksCrystalsThenCoinStore() throws Exception {
		goToStatus();
		// Subtracting the current value leaves exactly 0 stamina.
		Player.updatePlayerStamina(-Player.getPlayerStamina());
		tapOn(GameActivity.mStatusScene, "msBtnR");
		// The confirm dialog instance is a private static, so it is read by reflection.
		java.lang.reflect.Field f = ComfirmDlg.class.getDeclaredField("instance");
		f.setAccessible(true);
		IEntity dlg = (IEntity) f.get(null);
		assertSame(GameActivity.mStatusScene, dlg.getParent());
		tapOn(dlg, "sBtnOk");
		waitForScene(game.mCoinStoreScene, 10);
		// Going to the coin store spends nothing, and stamina stays 0.
		assertEquals(0, Player.getPlayerStamina());
	}
}
