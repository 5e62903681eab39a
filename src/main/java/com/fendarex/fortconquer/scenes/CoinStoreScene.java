/*
 * Coin and crystal store screen: it lays out six purchase buttons in two columns of three and
 * shows a discount badge on each while a discount is running. Loading runs in order: initTextures
 * creates the atlases and price font, initTextureRegions cuts regions from them,
 * createBGAndSprites builds the sprites, and attachEverything stacks them. Each time the scene is
 * shown, setupScene picks the discounted or normal item list and turns the current rate into the
 * purchase payload. Touch handling keeps the pressed button in btnSelected and starts a purchase
 * only when the press and release land on the same button.
 */
package com.fendarex.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.CoinBarEntity;
import com.fendarex.fortconquer.kits.DiscountManager;
import com.fendarex.fortconquer.kits.NumberSprite;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

//金币和宝石商店
public class CoinStoreScene extends SmartScene implements Scene.IOnAreaTouchListener, Scene.IOnSceneTouchListener
{
	private BitmapTextureAtlas mBgTexture;
	protected TextureRegion mStoreBgTextureRegion;
	protected Sprite mStoreBgSprite;
	protected PlistTexture mStoreTexture;
	protected PlistComposedTextureRegion mrBtn;
	private PlistComposedTextureRegion mrIcon,mrLabel;
	private PlistTextureRegion mrTitle;
	private Sprite msTitle;
	private CoinBarEntity msTopBar;
	private String _payload=null;
	
	private Sprite[] msDiscount;
	private SmartEntity msDiscountLayer;
	private ComposedAnimatedSprite[] msIcon;
	private ComposedAnimatedSprite[] msLabel;
	private PlistTextureRegion mrDiscount;
	private Font fDiscount;
	private ChangeableText[] msTRates;
	private Text[] msTExtra;
	private BitmapTextureAtlas tDiscountFont;
	
	/**
	 * Coin counts shown on the six buttons, by index.
	 */
	private static final int[] NUMBER = GameActivity.mStoreCoins;
	/**
	 * Prices in hundredths, read by index in step with NUMBER and the item list.
	 */
	private static final int[] PRICE = {400,800,1200,400,800,1200};
	
	/**
	 * Item ids by button index; setupScene switches between the normal and discount lists.
	 */
	private String[] mCurItems;
	
	protected TextureRegion mStoreCoinSelectedTextureRegion;
	protected TextureRegion[] mStorePriceTextureRegion;
	protected TextureRegion mStoreCoin2TextureRegion;
	protected Sprite mStoreCoinSelectedSprite;
	protected Sprite[] mStorePriceSprite;
	protected Sprite[] mStoreCoinSprite;
	private Rectangle msGrayCover;
	/**
	 * The button pressed by the last down event, or null; a purchase needs the release to match
	 * it.
	 */
	Scene.ITouchArea btnSelected = null;
	private ComposedAnimatedSprite[] msBtnBuy;
	private Text[] msPrice;
	private NumberSprite[] msNumber;	
	
	/**
	 * While true, the back key only clears this flag instead of leaving the scene.
	 */
	public boolean bStoreFromWorld; 
	
	private Font fTotalCoin;
	private BitmapTextureAtlas tTotalCoinFont;
	
	public CoinStoreScene( GameActivity gameActivity ) 
	{
		super(gameActivity);
		
		mCurItems = GameActivity.mStoreItems;
	} 
	
	@Override
	protected void initTextures( )
	{ 	
		mStoreTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/store/", "coin_shop.png", "coin_shop.plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBgTexture = new BitmapTextureAtlas( 1024, 512, TextureOptions.BILINEAR );

		mTexturesAL = new ArrayList<>( );
		mTexturesAL.add( mBgTexture );	
		mTexturesAL.add( mStoreTexture );	
		mTexturesAL.add( UICommonTextureMgr.tUICommon );

		tTotalCoinFont = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The atlas is loaded before the Font that draws into it is created.
		AppContext.loadTextures(new Texture[]{tTotalCoinFont});
		fTotalCoin = new Font(tTotalCoinFont, AppContext.getTypeFace(2, false), 20, true, Color.WHITE);
		AppContext.loadFonts(new Font[]{fTotalCoin});
	}
	
	@Override
	protected void initTextureRegions( )
	{ 	
		mBgTexture.addTextureAtlasSource( new AssetBitmapTextureAtlasSource(mGameActivity, "gfx/bg/bg2.jpg"), 0, 0 );
		// Takes an 800x480 window at offset (220, 5) of the background image.
		mStoreBgTextureRegion = new TextureRegion( mBgTexture, 220, 5, 800, 480 );
		
		mrBtn = PlistTextureRegionFactory.createComposedFromAsset(mStoreTexture, new String[]{"btn_up.png", "btn_down.png"});
		mrIcon = PlistTextureRegionFactory.createComposedFromAsset(mStoreTexture, new String[]{"icon_coins.png", "icon_crystal.png"});
		mrLabel = PlistTextureRegionFactory.createComposedFromAsset(mStoreTexture, new String[]{"z_coins.png", "z_crystal.png"});
		mrTitle = PlistTextureRegionFactory.createFromAsset(mStoreTexture, "z_coins_store.png");
	}
	
	@Override
	protected void createBGAndSprites( )
	{
		mStoreBgSprite = new Sprite( 0, 0, mStoreBgTextureRegion );
		msBtnBuy = new ComposedAnimatedSprite[6];
		msIcon = new ComposedAnimatedSprite[6];
		msLabel = new ComposedAnimatedSprite[6];
		msPrice = new Text[6];
		msNumber = new NumberSprite[6];
		
		msTitle = new Sprite(400 - mrTitle.getWidth() / 2, 30, mrTitle);
		msTopBar = new CoinBarEntity(this, 4);
		
		for(int k = 0; k < msBtnBuy.length; k++)
		{
			// k / 3 chooses the column and k % 3 the row, so k = 4 sits at (44 + 370, 113 + 120) =
			// (414, 233); each button gets its own deepCopy of the region rather than sharing
			// mrBtn.
			msBtnBuy[k] = new ComposedAnimatedSprite(44 + k / 3 * 370, 113 + k % 3 * 120, mrBtn.deepCopy());
			msIcon[k] = new ComposedAnimatedSprite(msBtnBuy[k].getX() + 16, msBtnBuy[k].getY() + 14, mrIcon.deepCopy());
			msLabel[k] = new ComposedAnimatedSprite(msBtnBuy[k].getX() + 83, msBtnBuy[k].getY() + 48, mrLabel.deepCopy());
			// Indices 0-2 use the coin digit images and 3-5 the crystal ones, whatever mIsCoins
			// says.
			msNumber[k] = new NumberSprite(msBtnBuy[k].getX() + 83, msBtnBuy[k].getY() + 15, mStoreTexture, k < 3 ? "n_coins.png" : "n_crystal.png", 9, true);
			// Whole units and remainder are joined with a dot, so 1200 gives "￥12.0".
			msPrice[k] = new Text(msBtnBuy[k].getX() + 246, msBtnBuy[k].getY() + 15, fTotalCoin, "￥" + PRICE[k] / 100 +"."+PRICE[k]%100);
			// Moves the text so its right edge sits 300 px right of the button's left edge,
			// right-aligning prices of different widths.
			msPrice[k].setPosition(msBtnBuy[k].getX() + 300 - msPrice[k].getWidth(), msPrice[k].getY());
			
			// Tile 0 is the coin image and tile 1 the crystal image, matching the order given to
			// createComposedFromAsset.
			msIcon[k].setCurrentTileIndex(GameActivity.mIsCoins[k] ? 0 : 1);
			msLabel[k].setCurrentTileIndex(GameActivity.mIsCoins[k] ? 0 : 1);
			msNumber[k].setNumberDirect(NUMBER[k]);
		}
		
		// The gray cover is taken from a shared pool and stretched over the whole camera at 30%
		// opacity.
		msGrayCover = UICommonTextureMgr.spGrayCoverPool.get();
		msGrayCover.setAlpha(0.3f);
		msGrayCover.setPosition(0, 0);
		msGrayCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
	}
	
	@Override
	protected void registerTouchAreas( )
	{
		for(int i = 0; i < msBtnBuy.length; i++)
		{
			registerTouchArea(msBtnBuy[i]);
		}
	}

	
	protected void attachEverything( ) 
	{
		// Children drawn later appear on top, so the gray cover dims only the background and the
		// buttons, labels, title and top bar stay at full brightness.
		attachChild( mStoreBgSprite );
		attachChild(msGrayCover);
		
		for(int i = 0; i < msBtnBuy.length; i++)
		{
			attachChild(msBtnBuy[i]);
			attachChild(msIcon[i]);
			attachChild(msLabel[i]);
			attachChild(msPrice[i]);
			attachChild(msNumber[i]);
		}
		
		attachChild(msTitle);
		
		attachChild(msTopBar);
	}
	
	@Override
	protected void registerHandlers( )
	{
		this.setOnAreaTouchListener(this);
		this.setOnSceneTouchListener(this);
	}
	
	@Override
	public boolean IsTexturesLoaded( )
	{
		return false;
	}
	
	private void detachDiscount()
	{
		// Detaches only when the layer exists and is attached, so it is harmless before
		// initDiscount has run.
		if(msDiscountLayer != null && msDiscountLayer.hasParent())
		{
			msDiscountLayer.detachSelf();
		}
	}
	
	private void initDiscount()
	{
		// Badges, font and layer are built once; later calls skip to the rate refresh below.
		if(mrDiscount == null)
		{
			mrDiscount = PlistTextureRegionFactory.createFromAsset(mStoreTexture, "discount.png");
			tDiscountFont = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			AppContext.loadTextures(new Texture[]{tDiscountFont});
			fDiscount = new Font(tDiscountFont, AppContext.getTypeFace(2, false), 18, true, Color.rgb(96, 6, 11));
			AppContext.loadFonts(new Font[]{fDiscount});
			msDiscountLayer = new SmartEntity();
			msDiscount = new Sprite[6];
			msTRates = new ChangeableText[msDiscount.length];
			msTExtra = new Text[msDiscount.length];
			for(int k = 0; k < msDiscount.length; k++)
			{
				// Moves each badge up and left of its button by 1/3.5 of the badge size, so it
				// overhangs the button's corner.
				msDiscount[k] = new Sprite(msBtnBuy[k].getX() - mrDiscount.getWidth() /3.5f, msBtnBuy[k].getY() - mrDiscount.getHeight() / 3.5f, mrDiscount);
				// The text can hold up to 4 characters, enough for "100%".
				msTRates[k] = new ChangeableText(0, mrDiscount.getHeight() / 4 - 2, fDiscount, "20%", 4);
				msTRates[k].setRotation(5);
				msTExtra[k] = new Text(0, mrDiscount.getHeight() / 2, fDiscount, "Extra");
				msDiscount[k].attachChild(msTRates[k]);
				msDiscount[k].attachChild(msTExtra[k]);
				msTExtra[k].setPosition((mrDiscount.getWidth() - msTExtra[k].getWidth()) / 2, msTExtra[k].getY());
				msDiscount[k].setRotation(-30);
				msDiscountLayer.attachChild(msDiscount[k]);
			}
		}
		// Falls back to 0% when the discount period has ended.
		int rate = 0;
		if(DiscountManager.getInstance().inDiscountTime())
		{
			rate = DiscountManager.getInstance().getDiscountRate();
		}
		for(int i = 0; i < msDiscount.length; i++)
		{
			msTRates[i].setText(rate + "%");
			// Centers the new rate text horizontally inside the badge, because its width changes
			// with the number of digits.
			msTRates[i].setPosition((mrDiscount.getWidth() - msTRates[i].getWidth()) / 2, msTRates[i].getY());
		}
	}
	
	@Override
	public synchronized void setupScene( )
	{
		this.switchToScene( );
		
		GameActivity.sSoundPlayer.stopAllSounds( );
		GameActivity.sSoundPlayer.playSound(0);
		GameActivity.sSoundPlayer.playBGMusic( );
		
		int rate = 0;
		// In discount time the discount item ids are bought and the badge layer is shown;
		// otherwise the normal ids are restored and the layer is removed.
		if(DiscountManager.getInstance().inDiscountTime())
		{
			initDiscount();
			rate = DiscountManager.getInstance().getDiscountRate();
			mCurItems = GameActivity.mDiscountItems;
			attachChild(msDiscountLayer);
		}
		else
		{
			mCurItems = GameActivity.mStoreItems;
			detachDiscount();
		}
		// The rate travels with every purchase request as a string, for example "20" during a 20%
		// discount or "0" otherwise.
		_payload = String.valueOf(rate);
		
		mGameActivity.CheckAndHideAD();
		mGameActivity.checkPurchaseSupportted();
	}
	

	
	public boolean onSceneTouchEvent( Scene pScene, TouchEvent pSceneTouchEvent )
	{
		// An up event seen here releases any pressed button without buying, so lifting a finger
		// off the button only resets its tile.
		if(pSceneTouchEvent.isActionUp())
		{
			onBtnUp(btnSelected);
		}
		return true;
	}
	
	//匹配的按钮
	private void onBtnClicked(Scene.ITouchArea btn){
		for(int i = 0; i < msBtnBuy.length; i++)
		{
			// Compares by reference; the button's index selects the item id in mCurItems.
			if(btn == msBtnBuy[i]){
				mGameActivity.requestPurchaseItem( mCurItems[i], _payload);
				break;
			}
		}
	}
	
	private void onBtnDown(Scene.ITouchArea btn){
		btnSelected = btn;
		// Tile 1 is the pressed image and tile 0 the normal one, following the btn_up/btn_down
		// order.
		if(btn instanceof AnimatedSprite)
			((AnimatedSprite)btn).setCurrentTileIndex(1);
	}
	
	private void onBtnUp(Scene.ITouchArea btn){
		btnSelected = null;
		if(btn instanceof AnimatedSprite)
			((AnimatedSprite)btn).setCurrentTileIndex(0);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		if(pSceneTouchEvent.isActionDown())
			onBtnDown(pTouchArea);
		else if(pSceneTouchEvent.isActionUp())
		{
			// A purchase needs the release on the same area as the press; a release elsewhere only
			// resets the tile.
			if(btnSelected == pTouchArea && pSceneTouchEvent.isActionUp())
			{
				//点击指定按钮
				onBtnClicked(pTouchArea);
			}
			onBtnUp(btnSelected);
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown( final int pKeyCode, final KeyEvent pEvent ) 
	{
		if ( pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN )
		{
			// Runs on the update thread so that leaving the scene does not happen during the
			// engine's update.
			mGameActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
				//返回键
				if(bStoreFromWorld){
					bStoreFromWorld = false;
				}else {
					back();
				}
				
				}
			});
			// Returning true consumes the back key; other keys pass through.
			return true;
		}
		else
			return false;
	}

	
	
}
