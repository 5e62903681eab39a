/*
 * A modal confirm dialog kept as one shared instance. reinit builds it from the atlas loaded by
 * initTexture. showDialog attaches it to a scene, stores the caller's callback and icon, and calls
 * setType to fill the title, text and price for one TYPE value. The layer claims every touch,
 * remembers which of the three buttons was pressed on down, and fires that button's handler only
 * if the release lands inside it. Each button reports a CallBack status, and the dialog detaches
 * only when the callback returns true. initTexture must run before reinit, and reinit before
 * showDialog, cancel or setType.
 */
package com.fendarex.fortconquer.layer;

import android.graphics.Color;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.SmartEntity;
import com.fendarex.fortconquer.scenes.SmartScene;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;
import com.fendarex.fortconquer.sounds.SoundPlayer;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.fendarex.fortconquer.units.TroopsCard;
import com.rallabex.mtteam2.R;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class ComfirmDlg extends Layer {
	/**
	 * Status codes passed to onCall; a true return lets the dialog detach, while false keeps it
	 * open.
	 */
	public interface CallBack{
		int S_OK			=	0;
		int S_CANCEL		=	1;
		int S_CLOSE			=	2;
		boolean onCall(int status);
	}
	
	/**
	 * Dialog kinds; each value indexes sIcons and the title frames, and values up to FORT also
	 * index the label frames.
	 */
	public interface TYPE{
		int UNLOCK			=	0;			//解锁
		int MINERAL			=	1;			//采矿机
		int FORT			=	2;			//要塞
		int ARENA_COST		=	3;			//竞技场能量
		int SELL			=	4;			//出售
		int BUY				=	5;			//买
	}
	
	/**
	 * Shared atlas picked by locale; initRegion reads from it, so it must be loaded before any
	 * instance is built.
	 */
	public static PlistTexture					tDlg;
	private static ComfirmDlg       			instance = null;
	private PlistTextureRegion      			rDlgFrame;
	private Sprite 								sDlgFrame;
	
	
	private PlistComposedTextureRegion      	rBtnClose;
	private PlistComposedTextureRegion      	rBtnOk;
	private PlistComposedTextureRegion      	rBtnCancel;
	private Rectangle               			msDlgBg;
	private ComposedAnimatedSprite              sBtnClose;
	private ComposedAnimatedSprite  			sBtnOk;
	private ComposedAnimatedSprite  			sBtnCancel;
	/**
	 * Only the first three slots are filled, by initRegion.
	 */
	private PlistTextureRegion[]    			rIcons = new PlistTextureRegion[4];
	/**
	 * One icon per TYPE value; slots 0 to 2 are built in initSprite, and any other content comes
	 * from showDialog and stays until replaced.
	 */
	private Entity[]                			sIcons = new Entity[6];
	
	/**
	 * Holds the parts that never change; sDynamicLayer below is emptied and refilled by every
	 * setType call.
	 */
	private SmartEntity             			sBasicLayer;
	private SmartEntity             			sDynamicLayer;
	
	/**
	 * Never attached; used only as the close button's hit test, 5 pixels larger on each side (587
	 * against 592, size plus 10).
	 */
	private Rectangle 							sBtnCloseCheck;
	private PlistComposedTextureRegion      	rLabel;
	private ComposedAnimatedSprite              sLabel;
	private ComposedAnimatedSprite              sIconMoney;
	
	private ChangeableText   					sRemark;
	private ChangeableText   					sTCost;
	private ChangeableText 						sTPrice;
	private ComposedAnimatedSprite  			sTitle;
	private PlistComposedTextureRegion      	rTitle;
	
	private BitmapTextureAtlas              	tRemarkFont             = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private Font													fRemark;
	
	/**
	 * Buttons the layer hit-tests itself in onAreaTouched, in this order.
	 */
	private List<BaseSprite>                    touchAreas              = new ArrayList<BaseSprite>();
	/**
	 * Button under the finger at the down event; cleared on release, so an up with no matching
	 * down does nothing.
	 */
	private BaseSprite                          pressedBtn;
	private float                               curY;
	private float                               curX;
	private SmartScene 		parent;
	
	private CallBack callBack;//返回处理对象
	
	public static void initTexture(){
        // AppContext.getLocale() is used as an index here, so it must be 0 or 1 to match these two
        // arrays.
        String[] names = {"dlg.png","dlg_kr.png"};
        String[] propertyNames = {"dlg.plist","dlg_kr.plist"};
		tDlg = PlistTexture.getPlistTexture(AppContext.getActivity().getAssets(), 
				"gfx/unit_select/", names[AppContext.getLocale()], propertyNames[AppContext.getLocale()],
		        TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}
	/**
	 * Private, so reinit is the only way to build the dialog; the font atlas is loaded before the
	 * font that draws into it, and regions are made before the sprites that use them.
	 */
	private ComfirmDlg(){
		AppContext.loadTextures(tRemarkFont);
		fRemark             = new Font(tRemarkFont, AppContext.getTypeFace(AppContext.FontType.ArnoPro, true), 24, true, Color.rgb(69, 227, 238));
		AppContext.loadFonts(fRemark);
		
		initRegion();
		initSprite();
		attachEverything();
	}
	
	/**
	 * Builds the shared instance that every static method uses; nothing else assigns it.
	 */
	public static void reinit(){
		instance = new ComfirmDlg();
	}
	
	@Override
	public void onAttached() {
		if(parent!=null){
			parent.registerTouchArea(this);
		}
	}
	
	@Override
	public void onDetached() {
		if(parent!=null){
			parent.unregisterTouchArea(this);
		}
	}
	/**
	 * Attach order sets draw order: dim backdrop first, then the fixed parts, then the per-type
	 * content on top.
	 */
	private void attachEverything(){
		attachChild(msDlgBg);
		attachChild(sBasicLayer);
		attachChild(sDynamicLayer);
		
		sBasicLayer.attachChild(sDlgFrame);
		sBasicLayer.attachChild(sBtnClose);
		sBasicLayer.attachChild(sBtnOk);
		sBasicLayer.attachChild(sBtnCancel);
		sBasicLayer.attachChild(sTitle);
		sBasicLayer.attachChild(sRemark);
		
		sBasicLayer.attachChild(sTCost);
		sBasicLayer.attachChild(sTPrice);
		sBasicLayer.attachChild(sIconMoney);
	}
	
	private void initRegion(){
		rDlgFrame = PlistTextureRegionFactory.createFromAsset(tDlg, "dlg_frame.png");
		rBtnClose = PlistTextureRegionFactory.createComposedFromAsset(tDlg, 
				new String[]{"btn_closed_up.png","btn_closed_down.png"});
		rBtnOk = PlistTextureRegionFactory.createComposedFromAsset(tDlg, 
				new String[]{"btn_okay_up.png","btn_okay_down.png"});
		rBtnCancel = PlistTextureRegionFactory.createComposedFromAsset(tDlg, 
				new String[]{"btn_cancel_up.png","btn_cancel_down.png"});
		
		rIcons[TYPE.UNLOCK]          = PlistTextureRegionFactory.createFromAsset(tDlg, "icon_unlock.png");
		rIcons[TYPE.MINERAL]        = PlistTextureRegionFactory.createFromAsset(UICommonTextureMgr.tUICommon, "icon_stope.png");
		rIcons[TYPE.FORT]           = PlistTextureRegionFactory.createFromAsset(UICommonTextureMgr.tUICommon, "icon_wall.png");
		rLabel                      = PlistTextureRegionFactory.createComposedFromAsset(tDlg, 
				new String[]{"z_troops_slot.png","z_stope.png","z_city_wall.png"});
		
		// Six frames in TYPE order; MINERAL and FORT share the upgrade title.
		rTitle = PlistTextureRegionFactory.createComposedFromAsset(tDlg, 
				new String[]{"title_unlock.png","title_upgrade.png","title_upgrade.png","title_arena.png","title_sell.png","title_buy.png",});
	}
	private void initSprite(){
		sBasicLayer = new SmartEntity();
		sDynamicLayer = new SmartEntity();
	
		sDlgFrame = new Sprite(150, 78, rDlgFrame);
		sIcons[TYPE.UNLOCK] = new Sprite(165+25, 150, rIcons[TYPE.UNLOCK]);
		sIcons[TYPE.MINERAL] = new Sprite(165+25, 160, rIcons[TYPE.MINERAL]);
		sIcons[TYPE.MINERAL].setScaleY(AppContext.getScaleYMakeup());
		sIcons[TYPE.FORT] = new Sprite(165+25, 160, rIcons[TYPE.FORT]);
		sIcons[TYPE.FORT].setScaleY(AppContext.getScaleYMakeup());
		
		sLabel = new ComposedAnimatedSprite(321, 158, rLabel);
		// Centres the title on x = 400.
		sTitle = new ComposedAnimatedSprite(400-rTitle.getTileWidth()/2,94,rTitle);
		// Holds up to 50 characters; sTCost and sTPrice below hold 12 and 9.
		sRemark = new ChangeableText(sLabel.getX()+4, 210, fRemark, "", 50);
		sTCost = new ChangeableText(sRemark.getX(), 270, fRemark, AppContext.getString(R.string.common_cost_s, ": "), 12);
		
		// setType moves this icon again once the cost label's width is known.
		sIconMoney = new ComposedAnimatedSprite(330, sTCost.getY()-5, UICommonTextureMgr.rIconCoinCrystal);
		
		sTPrice = new ChangeableText(330, sTCost.getY(), fRemark, "", 9);
		
		// enlarged hit area for the close button
		sBtnCloseCheck = new Rectangle(587, 97, rBtnClose.getTileWidth()+10,rBtnClose.getTileHeight()+10);
		
		// contains is redirected to the larger rectangle, so the layer's hit test uses the
		// enlarged area.
		sBtnClose = new ComposedAnimatedSprite(592, 102, rBtnClose){
			@Override
			public boolean contains(float pX, float pY) {
                 return sBtnCloseCheck.contains(pX, pY);
			}
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClose();
				return true;
				
			}
		};
		
		
		sBtnCancel =new ComposedAnimatedSprite(385 - rBtnCancel.getTileWidth(), 310, rBtnCancel) {
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				GameActivity.sSoundPlayer.stopAllSounds();
				GameActivity.sSoundPlayer.playSound(SoundPlayer.DLG_CANCEL);
				cancel();
				return true;
			}
		};
		
		sBtnOk = new ComposedAnimatedSprite(415, sBtnCancel.getY(), rBtnOk) {
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Sound and detach happen only when the callback accepts OK; a false return leaves
				// the dialog up and silent.
				if(instance.callBack.onCall(CallBack.S_OK)){
					GameActivity.sSoundPlayer.stopAllSounds();
					GameActivity.sSoundPlayer.playSound(SoundPlayer.DLG_OK);
					instance.detachSelf();
				}
				
				return true;
			}
		};
		// Full-screen backdrop in half-transparent black; its handler returns true for any touch.
		msDlgBg = new Rectangle(0, 0, GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return true;
			}
		};
		msDlgBg.setColor(0, 0, 0, 0.5f);
		
		// If buttons overlap, the later one in this list wins, because the down loop keeps the
		// last match.
		touchAreas.add(sBtnClose);
		touchAreas.add(sBtnCancel);
		touchAreas.add(sBtnOk);
	}
	/**
	 * Unlike the Cancel button, closing plays no sound.
	 */
	private static void onClose(){
		if(instance.callBack.onCall(CallBack.S_CLOSE)){
			instance.detachSelf();
		}
	}
	@Override
	public boolean contains(float pX, float pY) {
		return true;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Scene coordinates are kept because the buttons' contains is tested with them, not with
		// the local ones.
		curY = pSceneTouchEvent.getY();
		curX = pSceneTouchEvent.getX();
		// Down picks the pressed button and shows its second frame; move events change nothing.
		if(pSceneTouchEvent.isActionDown()){
			pressedBtn = null;
			for(int i=0;i<touchAreas.size();i++){
				BaseSprite btn = touchAreas.get(i);
				if(btn.contains(curX, curY)){
					pressedBtn = btn;
					if(pressedBtn instanceof AnimatedSprite){
						((AnimatedSprite)btn).setCurrentTileIndex(1);
					}
				}
			}
				
		}else if(pSceneTouchEvent.isActionUp()){
			// Up restores frame 0 and fires the button only if the finger is still inside it;
			// pressing Ok and sliding off before release does nothing.
			if(pressedBtn!=null){
				if(pressedBtn instanceof AnimatedSprite){
					((AnimatedSprite)pressedBtn).setCurrentTileIndex(0);
				}
				
				if(pressedBtn.contains(curX, curY)){
					pressedBtn.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
				pressedBtn = null;
			}
		}
		
		return true;
	}
	/**
	 * Resets the shared widgets, then fills the title, remark, price and icon for type. SELL and
	 * BUY expect sIcons[type] to hold a Card placed by showDialog, since it is cast without a
	 * check.
	 */
	public void setType(int type){
		sDynamicLayer.detachChildren();
		sIconMoney.setCurrentTileIndex(0);
		// Only UNLOCK, MINERAL and FORT have a label, and its frame is the type value.
		if(type <= TYPE.FORT){
			sDynamicLayer.attachChild(sLabel);
			sLabel.setCurrentTileIndex(type);
		}
		// Position, tint, cost text, visibility and Ok frame are reset on every call because SELL,
		// BUY and ARENA_COST move, hide or change them.
		sRemark.setPosition(sRemark.getX(), sRemark.getInitialY());
		sRemark.setColor(69/255f, 227/255f, 238/255f);
		sTCost.setPosition(sTCost.getX(), sTCost.getInitialY());
		sTCost.setText(AppContext.getString(R.string.common_cost_s, ": "));
		sTCost.setVisible(true);
		sTPrice.setVisible(true);
		sIconMoney.setVisible(true);
		sBtnOk.setCurrentTileIndex(0);
		switch(type){
		case TYPE.UNLOCK:
			sRemark.setText(AppContext.getString(R.string.comfirm_remark_unlock ,
					AppContext.getPlayer().getBagNumber(),AppContext.getPlayer().getBagNumber()+1));
			sTPrice.setText(String.valueOf(AppContext.getPlayer().getUnlockPackMoney()));
			break;
		case TYPE.MINERAL:
			sIconMoney.setCurrentTileIndex(1);
			// Below level 60 the remark shows the current per-minute output and that output plus
			// the next level's increment; at 60 or above it shows the max text with a price of 0.
			if(AppContext.getPlayer().getMineralsLevel()<60){
				sRemark.setText(AppContext.getString(R.string.comfirm_remark_stope, 
						AppContext.getPlayer().getMineralsPerMin(),
						AppContext.getPlayer().getMineralsPerMin() +
						AppContext.getPlayer().getNextLvIncrPerMin(AppContext.getPlayer().getMineralsLevel())));
				sTPrice.setText(String.valueOf(AppContext.getPlayer().getMineralsUpgradeMoney()));
			}else{
				sRemark.setText(AppContext.getString(R.string.comfirm_remark_stope_max));
				sTPrice.setText("0");
			}
			
			break;
		case TYPE.FORT:
			// Below level 999 the text shows the current fort health and that health plus 500.
			if(AppContext.getPlayer().getFortLevel()<999){
				sRemark.setText(AppContext.getString(R.string.comfirm_remark_fort, 
						AppContext.getPlayer().getCurLvFortHealth(),
						AppContext.getPlayer().getCurLvFortHealth()+500));
				sTPrice.setText(String.valueOf(AppContext.getPlayer().getFortUpgradeMoney()));
			}else{
				sRemark.setText(AppContext.getString(R.string.comfirm_remark_fort_max));
				sTPrice.setText("0");
			}
			break;
		
		case TYPE.ARENA_COST:
			sRemark.setText(AppContext.getString(R.string.comfirm_remark_energy));
			sRemark.setPosition(sRemark.getX(), sRemark.getInitialY()-40);
			sIconMoney.setCurrentTileIndex(1);
			sTPrice.setText(String.valueOf(Player.getArenaCrystalCost()));
			break;
		case TYPE.SELL:
			// With one card or none, selling is shown as blocked: Ok shows frame 1 and the cost
			// row is hidden.
			if(AppContext.getPlayer().getAllCards().size()<=1){
				sRemark.setText(AppContext.getString(R.string.comfirm_remark_sell_last));
				sBtnOk.setCurrentTileIndex(1);
				sTCost.setVisible(false);
				sTPrice.setVisible(false);
				sIconMoney.setVisible(false);
			}else{
				sRemark.setText(AppContext.getString(R.string.comfirm_remark_sell));
			}
			sTCost.setText(AppContext.getString(R.string.common_for_s, ": "));
			// The price is set even when the row is hidden.
			sTPrice.setText(String.valueOf(((Card)sIcons[type]).getRecycleValue()));
			// Sell text sits 30 pixels higher than the default.
			sRemark.setPosition(sRemark.getX(), sRemark.getInitialY()-30);
			sTCost.setPosition(sTCost.getX(), sTCost.getInitialY()-30);
			break;
		case TYPE.BUY:
			sRemark.setText(AppContext.getString(R.string.comfirm_remark_buy));
			final Card card = (Card) sIcons[type];
			// Crystal purchases use the money icon's second frame; otherwise frame 0 from the
			// reset stays.
			if(card.useCrystalToBuy()){
				sIconMoney.setCurrentTileIndex(1);
				sTPrice.setText(String.valueOf(card.getValue()));
			}else{
				sTPrice.setText(String.valueOf(card.getValue()));
			}
			if(card instanceof TroopsCard){
				sRemark.setText(AppContext.getString(R.string.comfirm_remark_buy_pack));
			}
			// 40 or more cards blocks any purchase, and a TroopsCard is blocked from 33 cards up;
			// with 33 cards a TroopsCard is refused while another card still passes.
			if(AppContext.getPlayer().getAllCards().size()>=40|| (sIcons[type] instanceof TroopsCard && AppContext.getPlayer().getAllCards().size()>32)){
				sRemark.setText(AppContext.getString(R.string.comfirm_remark_buy_max));
				sBtnOk.setCurrentTileIndex(1);
				sTCost.setVisible(false);
				sTPrice.setVisible(false);
				sIconMoney.setVisible(false);
			}
			sRemark.setPosition(sRemark.getX(), sRemark.getInitialY()-30);
			sTCost.setPosition(sTCost.getX(), sTCost.getInitialY()-30);
			break;
		}
		// The slot can be null, for example ARENA_COST when showDialog got no icon.
		if(sIcons[type]!=null)
			sDynamicLayer.attachChild(sIcons[type]);
		
		// Layout runs after the text is set because it depends on sTCost's current width: the icon
		// goes 5 pixels right of the cost label and the price right after the icon.
		sIconMoney.setPosition(sTCost.getX()+sTCost.getWidth()+5, sTCost.getY()-5);
		sTPrice.setPosition(sIconMoney.getX()+sIconMoney.getWidth(), sTCost.getY());
		// Title frame follows the TYPE order of rTitle.
		sTitle.setCurrentTileIndex(type);
	}
	
	/**
	 * Detaching first unregisters the touch area from any earlier scene. parent is set before
	 * attachChild because onAttached reads it to register. A null icon keeps whatever the slot
	 * already holds. Card icons are placed at (200, 160) and scaled to 0.6 from their top-left
	 * corner.
	 */
	public static void showDialog(SmartScene parent,int type,Entity icon, CallBack callBack){
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		if(instance.hasParent()){
			instance.detachSelf();
		}
		instance.parent = parent;
		parent.attachChild(instance);
		
		instance.callBack = callBack;
		if(icon!=null){
			instance.sIcons[type] = icon;
			if(icon instanceof Card){
				icon.setPosition(200, 160);
				icon.setScaleCenter(0, 0);
				icon.setScale(0.6f);
			}
		}
		instance.setType(type);
	}
	/**
	 * Runs the cancel path; the dialog stays up if the callback returns false.
	 */
	public static void cancel(){
		if(instance.callBack.onCall(CallBack.S_CANCEL)){
			instance.detachSelf();
		}
	}
	
	/**
	 * Detaches without calling the callback, and does nothing before reinit has run.
	 */
	public static void close(){
		if(instance != null){
			instance.detachSelf();
		}
	}
}
