package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.layer.ComfirmDlg;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.rallabex.mtteam2.R;

import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopSceneTest {
	ShopScene shop;

	void toShop() throws Exception {
		goToStatus();
		tapOn(GameActivity.mStatusScene, "msBtnL");
		waitForScene(game.mUnitSelectScene, 5);
		tapOn(game.mUnitSelectScene, "msBtnMarket");
		waitForScene(game.mShopScene, 5);
		shop = game.mShopScene;
	}

	/** Taps the k-th card shown in the row (goods or the player's cards), then OK in the dialog that opens. */
	static void tapCardThenOk(int k) throws Exception {
		tap(98 + ShopScene.CARD_MARGIN * k + 75, 198);
		assertTrue(dlg().hasParent());
		tap(485, 335);
	}

	static IEntity dlg() throws Exception {
		java.lang.reflect.Field f = ComfirmDlg.class.getDeclaredField("instance");
		f.setAccessible(true);
		return (IEntity) f.get(null);
	}

	static String remark() throws Exception {
		return ((Text) field(dlg(), "sRemark")).getText();
	}

	@Test
	public void buyGoods() throws Exception {
		toShop();
		List<Card> cards = game.mPlayer.getAllCards();
		// stage 1: slot 0 is the troop pack (crystals), slots 1-3 empty, slot 4 a coin good shown second
		Card good = shop.mAllGoods[4];
		tapCardThenOk(1);
		assertEquals(1000 - good.getValue(), Player.getCoins());
		assertEquals(5, cards.size());
		assertTrue(cards.contains(good));
		assertNull(shop.mAllGoods[4]);
		assertFalse(dlg().hasParent());
		assertEquals(5, CCPrefs.getCardNum(game));
		assertNull(CCPrefs.getGood(game, 4));
		// a full deck of 40: the dialog says so and OK only closes it
		while (cards.size() < 40)
			cards.add(Card.genRandomCard());
		int coins = Player.getCoins();
		tapCardThenOk(1);
		assertEquals(AppContext.getString(R.string.comfirm_remark_buy_max), remark());
		assertFalse(dlg().hasParent());
		assertEquals(40, cards.size());
		assertNotNull(shop.mAllGoods[5]);
		assertEquals(coins, Player.getCoins());
		// the troop pack costs crystals, which a new player lacks: the coin store opens
		cards.subList(5, 40).clear();
		tapCardThenOk(0);
		waitForScene(game.mCoinStoreScene, 5);
		assertEquals(5, cards.size());
		assertNotNull(shop.mAllGoods[0]);
	}

	/** The Werewolf good equals a starter card, yet once bought it is a card of its own: shown, chosen (also after a restart) and sold. */
	@Test
	@SuppressWarnings("unchecked")
	public void aBoughtGoodEqualToAnOwnedCardIsACardOfItsOwn() throws Exception {
		toShop();
		String werewolf = game.mPlayer.getAllCards().get(1).toString();
		assertEquals(werewolf, shop.mAllGoods[5].toString());
		tapCardThenOk(2);
		assertEquals(5, game.mPlayer.getAllCards().size());
		backTo(game.mUnitSelectScene);
		for (Card c : (List<Card>) field(game.mUnitSelectScene, "mAllCards"))
			if (werewolf.equals(c.toString()))
				tapOn(c, "mCardFrame");
		assertEquals(2, game.mPlayer.getChosenCards().size());
		backTo(GameActivity.mStatusScene);
		// the game is closed and started again
		toShop();
		List<Card> cards = game.mPlayer.getAllCards(), chosen = game.mPlayer.getChosenCards();
		assertEquals(2, chosen.size());
		assertNotEquals(cards.indexOf(chosen.get(0)), cards.indexOf(chosen.get(1)));
		assertTrue(cards.contains(chosen.get(0)) && cards.contains(chosen.get(1)));
		tap(ShopScene.POS.UI_TABS.X[1] + 40, ShopScene.POS.UI_TABS.Y[1] + 20); // the Sell tab
		List<Card> shown = (List<Card>) field(shop, "mAllCards");
		assertEquals(5, shown.size());
		for (int n = 4; n >= 3; n--) {
			int k = 0;
			while (!werewolf.equals(shown.get(k).toString()))
				k++;
			tapCardThenOk(k);
			assertEquals(n, cards.size());
		}
		for (Card c : cards)
			assertNotEquals(werewolf, c.toString());
	}

	@Test
	public void refreshGoods() throws Exception {
		toShop();
		tapOn(shop, "msBtnRefresh");
		waitForScene(game.mCoinStoreScene, 5);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(shop, 5);
		Player.changeCrystals(10);
		Card[] old = shop.mAllGoods.clone();
		tapOn(shop, "msBtnRefresh");
		assertEquals(10 - 4 * GameScene.getBaseCrystal(1), Player.getCrystals());
		for (int i = 0; i < Player.GOODS_NUM; i++) {
			Card c = shop.mAllGoods[i];
			assertTrue(c == null ? i >= 1 && i <= 3 : c != old[i] && c.hasParent());
			assertEquals(c == null ? null : c.toString(), CCPrefs.getGood(game, i));
		}
	}

	@Test
	public void sellCards() throws Exception {
		toShop();
		List<Card> cards = game.mPlayer.getAllCards();
		tap(ShopScene.POS.UI_TABS.X[1] + 40, ShopScene.POS.UI_TABS.Y[1] + 20); // the Sell tab
		// refresh is hidden on the sell tab: a tap there does not reach the coin store
		tapOn(shop, "msBtnRefresh");
		pass(0.3);
		assertSame(shop, GameActivity.sCurrentScene);
		for (int n = 3; n >= 1; n--) {
			int coins = Player.getCoins();
			tapCardThenOk(0);
			Card sold = (Card) field(shop, "mSellCard");
			assertEquals(coins + sold.getUnit().getSellPrice() / 2, Player.getCoins());
			assertEquals(n, cards.size());
			assertFalse(cards.contains(sold));
			assertEquals(n, CCPrefs.getCardNum(game));
		}
		// the last card can't be sold
		int coins = Player.getCoins();
		tapCardThenOk(0);
		assertEquals(AppContext.getString(R.string.comfirm_remark_sell_last), remark());
		assertFalse(dlg().hasParent());
		assertEquals(1, cards.size());
		assertEquals(coins, Player.getCoins());
	}
}
