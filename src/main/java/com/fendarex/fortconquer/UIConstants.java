/*
 * Shared UI constants: language ids, a font height reduction, and card scale factors.
 * CARD_SMALL_SCALE is 0.35.
 */
package com.fendarex.fortconquer;

public interface UIConstants
{
	// Language constants
	public final static int LOCALE_DEFAULT = 0;
	/**
	 * Same value as LOCALE_DEFAULT, so the default locale is English.
	 */
	public final static int ENGLISH = 0;
	public final static int KOREAN = 1;
	
	// Font height reduction
	public final static int FONT_HEIGHT_REDUCE = 1;

	// 卡片在最终位置时的附加缩放值
	public final static float MOTION_SCALE_RATE = 0.6f;

	// 小卡（缩略图）的比例
	public final static float CARD_SMALL_SCALE = 0.5f * 0.7f;
}
