package com.fendarex.andplugin;

import static org.junit.Assert.*;

import com.fendarex.andplugin.modifier.AcceleratedMoveModifier;
import com.fendarex.andplugin.modifier.CameraCenterModifier;
import com.fendarex.andplugin.modifier.ReuseMoveModifier;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileAndModifierTest {
	/** A tile picked by column and row is the frame in that column of the region's single row. */
	@Test
	public void tileByColumnAndRow() throws Exception {
		// three 10x10 frames in a row; values in order x y width height offsetX offsetY originalWidth originalHeight
		String frames = "";
		for (int i = 0; i < 3; i++)
			frames += "<k>" + i + ".png</k><d><k/><i>" + i * 10 + "</i><k/><i>0</i><k/><i>10</i><k/><i>10</i><k/><i>0</i>"
					+ "<k/><i>0</i><k/><i>10</i><k/><i>10</i></d>";
		PlistTexture texture = PlistTexture.getPlistTexture(PlistCacheTest.assets("tiles.plist", "<plist><dict><key>texture"
				+ "</key><dict><key>width</key><integer>32</integer><key>height</key><integer>16</integer></dict><key>frames"
				+ "</key><dict>" + frames + "</dict></dict></plist>"), "x/", "tiles.png", "tiles.plist");
		PlistComposedTextureRegion region = PlistTextureRegionFactory.createComposedFromAsset(texture, "0.png", "1.png", "2.png");
		ComposedAnimatedSprite sprite = new ComposedAnimatedSprite(0, 0, region);
		sprite.setCurrentTileIndex(2, 0);
		assertEquals("2.png", sprite.getCurrentName());
		region.setCurrentTileIndex(1, 0);
		assertEquals("1.png", region.getCurrentInfo().itemName);
	}

	private static int finished;

	private static void runToEnd(IEntityModifier m, IEntity e) {
		m.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				finished++;
			}
		});
		for (int i = 0; i < 100 && !m.isFinished(); i++)
			m.onUpdate(0.1f, e);
	}

	/** Each move tells its listeners once when it ends, as an engine sequence waits for. */
	@Test
	public void movesTellListenersTheyFinished() {
		Entity e = new Entity(0, 0);
		finished = 0;
		runToEnd(new AcceleratedMoveModifier(100, 0, 1, 50), e);
		assertEquals(1, finished);
		runToEnd(new CameraCenterModifier(1, new Camera(0, 0, 800, 480), 600, 240), e);
		assertEquals(2, finished);
		runToEnd(new ReuseMoveModifier(0, 50, 100), e);
		assertEquals(3, finished);
		assertEquals(50, e.getY(), 0);
	}

	/** A move whose target is where the entity already stands keeps it there. */
	@Test
	public void acceleratedMoveToOwnPositionStays() {
		Entity e = new Entity(10, 20);
		new AcceleratedMoveModifier(10, 20, 1, 50).onUpdate(0.5f, e);
		assertEquals("10.0,20.0", e.getX() + "," + e.getY());
	}
}
