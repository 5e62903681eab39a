/*
 * Checks the Status scene's name plate and stamina clock. rename taps the plate, types into the
 * alert dialog and presses Ok. The stamina test sets the saved TIME_STAMP before entering Status,
 * to check the points restored for time away and the case of a clock set back.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.units.Player;

import java.util.concurrent.Callable;

import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatusSceneTest {
	/** Taps the name plate, types name and presses Ok. */
	private static void rename(String name) throws Exception {
		tapOn(GameActivity.mStatusScene, "msText");
		// The latest alert dialog is the one the tap opened, and its view is the name field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pass(0.1);
	}

	@Test
	public void renameKeepsOldNameWhenEmptyAndCutsAt20() throws Exception {
		goToStatus();
		// the arena tip shows at stage 5 or lower
		assertTrue(((Text) field(GameActivity.mStatusScene, "msTUnlockTip")).hasParent());
		rename("Alice");
		assertEquals("Alice", CCPrefs.getString(game, CCPrefs.PLAYER_NAME));
		assertEquals("Alice", ((ChangeableText) field(GameActivity.mStatusScene, "msTName")).getText());
		// An empty name is refused and the old name stays.
		rename("");
		assertEquals("Alice", Player.getPlayerName());
		// 25 letters are cut to the first 20.
		rename("abcdefghijklmnopqrstuvwxy");
		assertEquals("abcdefghijklmnopqrst", CCPrefs.getString(game, CCPrefs.PLAYER_NAME));
	}

	@Test
	public void staminaRestoresForTimeAwayButNotForAClockSetBack() throws Exception {
		goToStatus();
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(GameActivity.mStartMenuScene, 10);
		// The large subtraction leaves stamina at 0, as the 3 asserted below shows.
		Player.updatePlayerStamina(-1000);
		// 65 s away restores one point per 20 s, so 3 points, with 5 s left over.
		CCPrefs.saveLong(game, CCPrefs.TIME_STAMP, System.currentTimeMillis() - 65000);
		tap(400, 340);
		assertEquals(3, Player.getPlayerStamina());
		assertEquals("3", ((ChangeableText) field(GameActivity.mStatusScene, "msTEnrgCur")).getText());
		// The stored stamp is then a whole multiple of 20000 ms.
		assertEquals(0, CCPrefs.getLong(game, CCPrefs.TIME_STAMP, 1) % 20000);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(GameActivity.mStartMenuScene, 10);
		final int before = Player.getPlayerStamina();
		// A stamp 60 s in the future restores nothing.
		CCPrefs.saveLong(game, CCPrefs.TIME_STAMP, System.currentTimeMillis() + 60000);
		tap(400, 340);
		assertEquals(before, Player.getPlayerStamina());
		// a point restored while the scene is shown is not restored again on leaving
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Player.getPlayerStamina() == before + 1;
			}
		}, 45);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(GameActivity.mStartMenuScene, 10);
		assertEquals(before + 1, Player.getPlayerStamina());
	}
}
