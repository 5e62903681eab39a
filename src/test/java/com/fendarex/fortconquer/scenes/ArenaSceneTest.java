/*
 * Runs the arena against a local HTTP server started by arena.ArenaServer on a free port, whose
 * URL is saved under the "arena_server" pref after Status opens. A rival deck is posted to the
 * server before entering, so the arena can find it. The first test follows a found rival through
 * the stamina charge, the battle and the rewards, and checks that a late reply is dropped. The
 * second test gets no rival, stops the server and checks that Retry asks again and reports a
 * network error. Each test needs start() first, and stop() runs after every test.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArenaSceneTest {
	/**
	 * Set by start(); set to null once a test stops it itself, so stop() does not stop it a second
	 * time.
	 */
	HttpServer mServer;
	/**
	 * The arena endpoint, used both for posting the rival deck and as the game's "arena_server"
	 * pref.
	 */
	String mUrl;

	/** Starts the server on a free port, opens Status and points the game at the server. */
	void start() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed right away so the
		// server can bind that port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		mServer = arena.ArenaServer.start(port);
		mUrl = "http://localhost:" + port + "/arena";
		goToStatus();
		CCPrefs.saveString(game, "arena_server", mUrl);
	}

	@After
	public void stop() {
		if (mServer != null)
			mServer.stop(0);
	}

	/** Status right START, then UnitSelect START: the arena asks the server. */
	void enterArena() throws Exception {
		tapOn(GameActivity.mStatusScene, "msBtnR");
		waitForScene(game.mUnitSelectScene, 10);
		tap(98, 145);
		assertEquals(1, game.mPlayer.getChosenCards().size());
		tapOn(game.mUnitSelectScene, "msBtnStart");
		waitForScene(GameActivity.mArenaScene, 10);
	}

	/**
	 * Polls the arena scene's attack step for up to 30 s.
	 */
	void waitStep(final int step) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameActivity.mArenaScene.mCurrentAttackStep == step;
			}
		}, 30);
	}

	/**
	 * Waits up to 30 s until the Retry button is attached and the error text equals text exactly.
	 */
	void waitError(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ArenaScene a = GameActivity.mArenaScene;
				return a.mRetryButton.hasParent() && text.equals(a.mErrorText.getText());
			}
		}, 30);
	}

	@Test
	public void rivalFoundChargedAndBattlePays() throws Exception {
		start();
		// Another player, one level up, sends a deck holding the same card twice, with 1 HP.
		StringBuilder body = new StringBuilder("2\nRival\n");
		for (int i = 0; i < 2; i++)
			body.append(game.mPlayer.getAllCards().get(0).toString().replaceAll("hp=[^;]*", "hp=1")).append('\n');
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		assertEquals(200, conn.getResponseCode());
		// Snapshots taken before entering, so the charge and rewards below are compared against
		// them.
		int stamina = Player.getPlayerStamina(), coins = Player.getCoins(), exp = Player.getPlayerExp();
		enterArena();
		final ArenaScene a = GameActivity.mArenaScene;
		waitStep(a.STEP_DATA_RECEIVED);
		assertEquals("Rival", a.mEnemyName);
		assertEquals(2, a.mEnemyCards.size());
		// Stamina is charged once, by getStamCost, as soon as a rival's data has arrived.
		assertEquals(stamina - Player.getStamCost(), Player.getPlayerStamina());
		tapOn(a.mBattleStartButton);
		// a late second reply is dropped: the rival seated stays in play
		java.util.ArrayList<Card> seated = a.mEnemyCards, late = new java.util.ArrayList<Card>();
		late.add(Card.genRandomCard());
		a.receiveNetworkData(9, "Late", late);
		assertSame(seated, a.mEnemyCards);
		assertEquals("Rival", a.mEnemyName);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.mArenaCompleteDlg.hasParent();
			}
		}, 60);
		assertEquals(a.STEP_WIN, a.mCurrentAttackStep);
		assertEquals(1, CCPrefs.getSafeInt(game, CCPrefs.ARENA_WON));
		assertEquals(0, CCPrefs.getSafeInt(game, CCPrefs.ARENA_LOST));
		// A win adds 15 experience and level * 10 + 90 coins; at level 1 that is 100 coins.
		assertEquals(exp + 15, CCPrefs.getSafeInt(game, CCPrefs.PLAYER_EXP));
		assertEquals(coins + Player.getPlayerLevel() * 10 + 90, CCPrefs.getSafeInt(game, CCPrefs.TOTAL_COIN));
		tapOn(a.mArenaCompleteDlg, "sBtnR");
		waitForScene(GameActivity.mStatusScene, 10);
	}

	@Test
	public void noRivalThenServerDownRetryAsksAgain() throws Exception {
		start();
		int stamina = Player.getPlayerStamina();
		enterArena();
		ArenaScene a = GameActivity.mArenaScene;
		// Nothing was posted, so the server has no rival and the scene shows the no-rival text.
		waitError(game.getString(com.rallabex.mtteam2.R.string.arena_no_rival));
		mServer.stop(0);
		mServer = null;
		tapOn(a.mRetryButton);
		waitError(game.getString(com.rallabex.mtteam2.R.string.arena_net_err));
		// No rival was found, so no stamina was charged.
		assertEquals(stamina, Player.getPlayerStamina());
		tapOn(a.mCancelButton);
		waitForScene(GameActivity.mStatusScene, 10);
	}
}
