/*
 * A pooled crystal reward dropped by dead enemies. initPool must run before getMineral, which
 * takes an instance from the pool and stamps its time and amount. Lane attaches it, moves it to
 * the HUD after isExpire (400 ms), calls animateAdd to fly it to the counter, then calls release
 * to return it. Each instance keeps one sprite and three modifiers across pool cycles, and init
 * resets them.
 */
package com.fendarex.fortconquer.units;

import com.fendarex.andplugin.modifier.ReuseMoveModifier;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.kits.GreedPool;
import com.fendarex.fortconquer.kits.ObjectGenerator;
import com.fendarex.fortconquer.kits.ObjectPool;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public class Mineral {
	
	private static ObjectPool<Mineral> pool = null;
	
	private long time;
	private int amount;
	
	// 每个Mineral肯定持有一个Sprite
	private final Sprite sprite = new Sprite(0, 0, 
			UICommonTextureMgr.mrIconMine.getWidth(),
			UICommonTextureMgr.mrIconMine.getHeight(),
			UICommonTextureMgr.mrIconMine);
	
	/**
	 * Runs together when registered: a move to the counter position, a shrink of both axes from 1
	 * to 0.4 over 0.4 seconds, and a fade of alpha from 1 to 0.2 over 0.4 seconds.
	 */
	private IEntityModifier[] flyModifiers = new IEntityModifier[] {
			/* 移动 */
			new ReuseMoveModifier(Lane.MINERAL.FLY_TO_X, Lane.MINERAL.FLY_TO_Y, 1000),
			/* 缩放 */
			new ScaleModifier(Lane.MINERAL.SCALE_DOWN, 1.0f, 
					Lane.MINERAL.SCALE_DOWN, 1.0f, 
					Lane.MINERAL.SCALE_DOWN),
			/* 渐变 */
			new AlphaModifier(Lane.MINERAL.SCALE_DOWN, 1f, Lane.MINERAL.ALPHA_TO),
	};
	
	private Mineral(){}
	
	/** 维护一个池 */
	public static void initPool() {
		pool = new GreedPool<Mineral>(new MineralGen(), 0);
	}
	private static class MineralGen implements ObjectGenerator<Mineral> {

		@Override
		public Mineral newObject() {
			return new Mineral();
		}
	}

	/** 从对象池取出水晶 */
	public static Mineral getMineral(int camp) {
		return pool.get().init(camp);
	}

	private Mineral init(int type) {
		time = System.currentTimeMillis();
		
		// The amount grows with the stage, capped at 8: stage 250 gives 6, or 12 for camp 2, and
		// stage 500 or later gives 8.
		int base = GameActivity.sCurrentStage / 100 + 4;
		if (base > 8)
			base = 8;
		
		if (type == 2) {
			amount = 2 * base;
		} else {
			amount = base;
		}
		
		// 缩放、渐变等状态Reset
		sprite.setAlpha(1f);
		sprite.setScale(1f);
		for (IEntityModifier m : flyModifiers) {
			m.reset();
		}
		
		return this;
	}

	/** 重置对象池 */
	public static void reset() {
		if (pool != null)
			pool.reset();
	}

	/** 回收到对象池 */
	public void release() {
		// 从某个父窗体中detach
		sprite.detachSelf();
		
		// 清除所有的modifier，防止重用的时候内存泄露...
		sprite.clearEntityModifiers();
		
		// 放入对象池
		pool.put(this);
	}
	
	public void attachTo(IEntity parent) {
		parent.attachChild(sprite);
	}
	
	/** 注册飞向终点的移动、缩放、渐变效果 */
	public void animateAdd() {
		for (IEntityModifier m : flyModifiers) {
			sprite.registerEntityModifier(m);
		}
	}
	public void setPosition(float pX, float pY){
		this.sprite.setPosition(pX, pY);
	}
	public float getX() {
		return this.sprite.getX();
	}
	public float getY() {
		return this.sprite.getY();
	}
	public float getWidth() {
		return this.sprite.getWidth();
	}
	public float getHeight() {
		return this.sprite.getHeight();
	}
	public Sprite getSprite() {
		return sprite;
	}
	
	/** 生成超过400毫秒即过期 */
	protected boolean isExpire() {
		long t = System.currentTimeMillis();
		
		if (t - time > 400L ) {
			return true;
		}
		
		return false;
	}

	public int getAmount() {
		return amount;
	}
}
