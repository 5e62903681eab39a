/*
 * Dark translucent overlay that covers a rectangle except for one rectangular hole, built from
 * four strips around the hole plus a rounded frame drawn just outside it. Every setter stores the
 * new size or hole geometry and calls updateCovers, which recomputes all strips and the frame from
 * the stored fields. Touches that land on a strip are reported as contained and consumed, while
 * touches inside the hole are not claimed and can reach whatever lies beneath.
 */
package com.fendarex.fortconquer.component;

import com.fendarex.fortconquer.scenes.SmartEntity;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.input.touch.TouchEvent;

public class CoverWithHole extends SmartEntity {
    /**
     * Gap, in each direction, between the hole's edge and the frame.
     */
    private static final int PADDING = 11;

    private float mHeight, mWidth;

    /**
     * Order: full-width strip above the hole, strip left of it, strip right of it, full-width
     * strip below.
     */
    private Rectangle[] covers = new Rectangle[4];
    private float mHoleH;
    private float mHoleW;
    private float mHoleX;
    private float mHoleY;

    public RoundRectangle frame = null;

    public CoverWithHole(float pX, float pY, float coverW, float coverH,
            float holeX, float holeY, float holeW, float holeH) {
        super(pX, pY);

        mWidth = coverW;
        mHeight = coverH;
        mHoleX = holeX;
        mHoleY = holeY;
        mHoleW = holeW;
        mHoleH = holeH;

        covers[0] = new Rectangle(0, 0, coverW, holeY);
        covers[1] = new Rectangle(0, holeY, holeX, holeH);
        covers[2] = new Rectangle(holeX + holeW, holeY, coverW - holeX - holeW,
                holeH);
        covers[3] = new Rectangle(0, holeY + holeH, coverW, coverH - holeY - holeH);
        frame = new RoundRectangle(UICommonTextureMgr.getGuideTexture(),
                "frame.png", 17);

        for (int i = 0; i < covers.length; i++) {
            attachChild(covers[i]);
        }
        attachChild(frame);
        this.setColor(0, 0, 0, .5f);

        updateCovers();
    }

    /**
     * Example: cover 800x480 with hole (100,50,200,100) gives top 800x50, left 100x100 at y 50,
     * right 500x100 at x 300, bottom 800x330 at y 150.
     */
    private void updateCovers() {
        covers[0].setSize(mWidth, mHoleY);

        covers[1].setPosition(0, mHoleY);
        covers[1].setSize(mHoleX, mHoleH);

        covers[2].setPosition(mHoleX + mHoleW, mHoleY);
        covers[2].setSize(mWidth - mHoleX - mHoleW, mHoleH);

        covers[3].setPosition(0, mHoleY + mHoleH);
        covers[3].setSize(mWidth, mHeight - mHoleY - mHoleH);

        // With hole 200x100 at (100,50), the frame is 222x122 at (89,39).
        frame.setSize(getHoleWidth() + PADDING * 2, getHoleHeight() + PADDING * 2);
        frame.setPosition(getHoleX() - PADDING, getHoleY() - PADDING);
    }

    @Override
    public boolean contains(final float pX, final float pY) {
        for (int i = 0; i < covers.length; i++) {
            if (covers[i].contains(pX, pY)) {
                return isVisible() && hasParent();
            }
        }
        return false;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getHoleHeight() {
        return mHoleH;
    }

    public float getHoleWidth() {
        return mHoleW;
    }

    public float getHoleX() {
        return mHoleX;
    }

    public float getHoleY() {
        return mHoleY;
    }

    public float getWidth() {
        return mWidth;
    }

    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
            final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return true;
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue,
            final float pAlpha) {
        for (int i = 0; i < covers.length; i++) {
            covers[i].setColor(pRed, pGreen, pBlue, pAlpha);
        }
    }

    public void setHeight(final float pHeight) {
        mHeight = pHeight;
        updateCovers();
    }

    public void setHoleHeight(final float pHoleH) {
        mHoleH = pHoleH;
        updateCovers();
    }

    public void setHolePosition(final float pX, final float pY) {
        mHoleX = pX;
        mHoleY = pY;
        updateCovers();
    }

    public void setHoleSize(final float pHoleW, final float pHoleH) {
        mHoleW = pHoleW;
        mHoleH = pHoleH;
        updateCovers();
    }

    public void setHoleWidth(final float pHoleW) {
        mHoleW = pHoleW;
        updateCovers();
    }

    public void setHoleX(final float pHoleX) {
        mHoleX = pHoleX;
        updateCovers();
    }

    public void setHoleY(final float pHoleY) {
        mHoleY = pHoleY;
        updateCovers();
    }

    /**
     * Alpha 0 hides the strips, but they still block touches while the entity is visible.
     */
    public void setSeen(boolean seen) {
        frame.setVisible(seen);
        this.setColor(0, 0, 0, seen ? .5f : 0f);
    }

    public void setSize(final float pWidth, final float pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
        updateCovers();
    }

    public void setWidth(final float pWidth) {
        mWidth = pWidth;
        updateCovers();
    }
}
