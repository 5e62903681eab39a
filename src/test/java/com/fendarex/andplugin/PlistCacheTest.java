/*
 * Robolectric tests of the plist atlas and Flash motion parsers. Two tests drive the game through
 * GameHarness to the status scene, initialise the other scenes, then read PlistCache's private
 * image cache and check each atlas against its PNG's real size. The other tests mount a one-file
 * asset package built by assets() and parse hand-written plist and motion XML, checking every
 * parsed number.
 */
package com.fendarex.andplugin;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.SmartScene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PlistCacheTest {
	/** Builds every scene as the game does (a frame missing from its atlas throws), then checks each atlas parsed. */
	static HashMap<String, PlistCache.ImageInfo> checkScenes() throws Exception {
		// The status scene must be reached before the other scenes are initialised below.
		startGame();
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		SmartScene[] scenes = { game.mUnitSelectScene, game.mUpgradeScene, game.mUnitEvolveScene, game.mShopScene,
				game.mCoinStoreScene, GameActivity.mArenaScene };
		for (SmartScene s : scenes)
			s.init();
		// _imageInfoCache is private, so it is read by reflection; the containsKey checks in the
		// tests show it is keyed by plist file name.
		java.lang.reflect.Field f = PlistCache.class.getDeclaredField("_imageInfoCache");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		HashMap<String, PlistCache.ImageInfo> cache = (HashMap<String, PlistCache.ImageInfo>) f.get(PlistCache.INSTANCE);
		// frames looked up only later: the free dragon's OK label and the coin store's discount badge
		assertNotNull(findItem(cache, "game_dlg", "z_okay.png"));
		assertNotNull(findItem(cache, "coin_shop", "discount.png"));
		for (PlistCache.ImageInfo info : cache.values()) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the PNG header, filling outWidth and outHeight without
			// allocating the bitmap.
			o.inJustDecodeBounds = true;
			InputStream in = game.getAssets().open(info.fileFullPath);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			// The atlas size declared in the plist must equal the real image size; the file path
			// is the failure message.
			assertEquals(info.fileFullPath, info.totalWidth + "x" + info.totalHeight, o.outWidth + "x" + o.outHeight);
			// Each frame must be non-empty and lie inside the atlas: x 30 with width 10 fits a
			// width of 40 but not 39.
			for (PlistCache.PlistItemInfo i : info.itemCache.values())
				assertTrue(info.fileFullPath + " " + i.itemName, i.x >= 0 && i.y >= 0 && i.width > 0 && i.height > 0
						&& i.x + i.width <= info.totalWidth && i.y + i.height <= info.totalHeight);
		}
		return cache;
	}

	/**
	 * Uses the first key starting with sheet, so a prefix such as game_dlg matches either
	 * language's plist; null means no such sheet or frame.
	 */
	static PlistCache.PlistItemInfo findItem(HashMap<String, PlistCache.ImageInfo> cache, String sheet, String item) {
		for (String conf : cache.keySet())
			if (conf.startsWith(sheet))
				return cache.get(conf).itemCache.get(item);
		return null;
	}

	@Test
	public void everySceneFindsItsFrames() throws Exception {
		assertTrue(checkScenes().containsKey("status.plist"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void everySceneFindsItsKoreanFrames() throws Exception {
		// The ko qualifier makes the game load the Korean status atlas instead of status.plist.
		assertTrue(checkScenes().containsKey("status_kr.plist"));
	}

	/** An asset package holding one file, at assets/x/name. */
	static AssetManager assets(String name, String text) throws Exception {
		// The zip is laid out like an apk, files under assets/, so addAssetPath can mount it; that
		// method is not public API, hence the reflection.
		File apk = File.createTempFile("assets", ".zip");
		apk.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/x/" + name));
		zip.write(text.getBytes("UTF-8"));
		zip.close();
		AssetManager am = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
		return am;
	}

	/** A plist with Apple's public DOCTYPE parses without fetching the DTD (here unreachable), in mt_logo.plist's own layout. */
	@Test
	public void logoLayoutWithDoctypeParsesOffline() throws Exception {
		// The DTD URL cannot be reached, so the parse succeeds only if the parser never fetches
		// it.
		AssetManager am = assets("mt_logo.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC "
				+ "\"-//Apple//DTD PLIST 1.0//EN\" \"http://localhost:9/PropertyList-1.0.dtd\">\n<plist version=\"1.0\"><dict>"
				+ "<key>frames</key><dict><key>a.png</key><dict><key>height</key><integer>6</integer><key>offsetX</key>"
				+ "<real>1.5</real><key>offsetY</key><real>-2</real><key>originalHeight</key><integer>8</integer>"
				+ "<key>originalWidth</key><integer>12</integer><key>width</key><integer>10</integer><key>x</key>"
				+ "<integer>3</integer><key>y</key><integer>4</integer></dict></dict><key>metadata</key><dict><key>size</key>"
				+ "<string>{64,32}</string></dict><key>texture</key><dict><key>height</key><integer>32</integer>"
				+ "<key>width</key><integer>64</integer></dict></dict></plist>");
		PlistCache.ImageInfo info = new PlistCache().initPlistInfos(am, "x/", "mt_logo.png", "mt_logo.plist");
		assertEquals("64x32", info.totalWidth + "x" + info.totalHeight);
		PlistCache.PlistItemInfo i = info.itemCache.get("a.png");
		// Integer keys stay integers while reals keep a fraction: offsetY, written as real -2,
		// prints as -2.0.
		assertEquals("3,4 10x6 1.5,-2.0 12x8", i.x + "," + i.y + " " + i.width + "x" + i.height + " " + i.offsetX + ","
				+ i.offsetY + " " + i.originalWidth + "x" + i.originalHeight);
	}

	/** A motion file through XMLUtil: later keyframes inherit what they omit; two skews give their mean as rotation; a
	 * SimpleEase gives the ease, another kind of ease leaves it 0. */
	@Test
	public void motionFileParses() throws Exception {
		AssetManager am = assets("m.xml", "<Motion duration=\"30\"><source><Source frameRate=\"24\" x=\"5\" y=\"-7\" "
				+ "scaleX=\"1\" scaleY=\"2\" rotation=\"0\"><dimensions><geom:Rectangle left=\"1\" top=\"2\" width=\"30\" "
				+ "height=\"40\"/></dimensions><transformationPoint><geom:Point x=\"0.5\" y=\"0.25\"/></transformationPoint>"
				+ "</Source></source>\n<Keyframe index=\"0\" x=\"1\" y=\"2\"/>\n<Keyframe index=\"10\" x=\"3\" skewX=\"10\" "
				+ "skewY=\"20\"><tweens><SimpleEase ease=\"0.5\"/></tweens></Keyframe>\n<Keyframe index=\"20\" blank=\"true\">"
				+ "<tweens><CustomEase><geom:Point x=\"0\" y=\"0\"/></CustomEase></tweens></Keyframe>\n</Motion>");
		FlashMotionCache.MotionInfo m = new FlashMotionCache().initMotionInfos(am, "x/", "m.xml");
		// Values come from the Source element: pY -7, scaleY 2, left and top 1,2, rectangle 30x40,
		// transformation point y 0.25.
		assertEquals("30 24 5.0,-7.0 2.0 1.0,2.0 30.0x40.0 0.25", m.duration + " " + m.frameRate + " " + m.pX + "," + m.pY
				+ " " + m.pScaleY + " " + m.left + "," + m.top + " " + m.width + "x" + m.height + " " + m.geomPointY);
		StringBuilder k = new StringBuilder();
		for (FlashMotionCache.KeyFrameInfo f : m.keyFrameCache)
			k.append(f.index + ":" + f.pX + "," + f.pY + "," + f.rotation + "," + f.bBlank + "," + f.ease + " ");
		// Keyframe 10 keeps y 2 from keyframe 0 and gets rotation (10 + 20) / 2 = 15; keyframe 20
		// inherits x, y and rotation, is blank, and its CustomEase leaves ease 0.
		assertEquals("0:1.0,2.0,0.0,false,0.0 10:3.0,2.0,15.0,false,0.5 20:3.0,2.0,15.0,true,0.0 ", k.toString());
	}
}
