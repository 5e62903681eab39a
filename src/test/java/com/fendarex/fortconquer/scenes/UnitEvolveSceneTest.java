/*
 * Robolectric tests that drive the Evolve scene through on-screen taps. toEvolve walks from the
 * Status scene through Unit Select to Evolve, after giving the player two extra biped cards. pick
 * and tapEvolve then tap fixed screen positions taken from the scene's layout constants. The tests
 * check three things: Evolve waits for three chosen cards, turns them into one card built from
 * their parts and saves it, and Super Evolve sends a player without crystals to the coin store.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.fendarex.fortconquer.units.Unit;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitEvolveSceneTest {
	/**
	 * Set only by toEvolve, so each test must call it first.
	 */
	UnitEvolveScene evo;
	/**
	 * The player's own card list: cards added here, and cards the scene removes or appends, show
	 * in it directly.
	 */
	List<Card> cards;

	/** A new player (biped races 0, 2; quads 9, 10) who also has bipeds 1 and 3 opens Evolve. */
	void toEvolve() throws Exception {
		goToStatus();
		// A new player starts with 4 cards (races 0, 2, 9, 10); the loop adds races 1 and 3,
		// making the 6 that later assertions start from.
		cards = game.mPlayer.getAllCards();
		for (int race = 1; race <= 3; race += 2)
			cards.add(Card.genCardForNewbie(race));
		tapOn(GameActivity.mStatusScene, "msBtnL");
		waitForScene(game.mUnitSelectScene, 5);
		tapOn(game.mUnitSelectScene, "msBtnEvolve");
		waitForScene(game.mUnitEvolveScene, 5);
		evo = game.mUnitEvolveScene;
	}

	/** Taps the k-th card of the biped tab. */
	static void pick(int k) {
		// Taps 75 px into card k, whose left edge is at 103 + CARD_MARGIN * k; for example, k = 0
		// taps x = 178.
		tap(103 + UnitEvolveScene.CARD_MARGIN * k + 75, 197);
	}

	static void tapEvolve(boolean bSuper) {
		// Taps 60 px right of the chosen button's left edge, on the button row at y = 430.
		tap(bSuper ? UnitEvolveScene.POS.BTN_SEVO.X + 60 : UnitEvolveScene.POS.BTN_EVO.X + 60, 430);
	}

	@Test
	public void evolveThreeCards() throws Exception {
		toEvolve();
		pick(0);
		pick(1);
		// Two picks are enough to fill the chest slot.
		assertNotNull(evo.mSelChestCard);
		// two chosen: Evolve does nothing
		tapEvolve(false);
		// No card is consumed while a slot is still empty.
		assertEquals(6, cards.size());
		assertNull(evo.mEvolvedCard);
		pick(2);
		// The parts are read before evolving, because the chosen cards leave the list afterwards.
		Unit head = evo.mSelHeadCard.getUnit(), chest = evo.mSelChestCard.getUnit(), limbs = evo.mSelLimbsCard.getUnit();
		Card gone = evo.mSelHeadCard;
		// A plain evolve costs nothing, so the coin total must not move.
		int coins = Player.getCoins();
		tapEvolve(false);
		// 6 cards minus 3 consumed plus 1 made gives 4.
		assertEquals(4, cards.size());
		// The new card is appended after the three cards that remain.
		Card made = cards.get(3);
		Unit u = made.getUnit();
		assertEquals(head.mUnitPartHead.mRace, u.mUnitPartHead.mRace);
		assertEquals(chest.mUnitPartChest.mRace, u.mUnitPartChest.mRace);
		assertEquals(limbs.mUnitPartLimbs.mRace, u.mUnitPartLimbs.mRace);
		assertFalse(cards.contains(gone));
		assertEquals(coins, Player.getCoins());
		// The saved card count and the saved text of slot 3 must match the list in memory.
		assertEquals(4, CCPrefs.getCardNum(game));
		assertEquals(made.toString(), CCPrefs.getCard(game, 3));
		// the reveal shows until a tap
		assertTrue(evo.mEvolvedCard.hasParent());
		tap(400, 240);
		assertFalse(evo.mEvolvedCard.hasParent());
	}

	@Test
	public void superEvolveChargesCrystals() throws Exception {
		toEvolve();
		pick(0);
		pick(1);
		pick(2);
		tapEvolve(true);
		// With 0 crystals, Super Evolve opens the coin store instead and consumes no card.
		waitForScene(game.mCoinStoreScene, 5);
		assertEquals(6, cards.size());
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(evo, 5);
		Player.changeCrystals(10);
		// The three cards are picked again after returning from the store.
		pick(0);
		pick(1);
		pick(2);
		tapEvolve(true);
		// biped tab at stage 1: (9 + 10) / 2 / 2 = 4 crystals
		assertEquals(6, Player.getCrystals());
		assertEquals(4, cards.size());
		assertNotNull(evo.mEvolvedCard);
	}
}
