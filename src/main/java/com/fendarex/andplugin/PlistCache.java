/*
 * Parses sprite-sheet plist descriptors from the app's assets into ImageInfo objects and keeps
 * them in a singleton cache keyed by config name. initPlistInfos is the entry point: on a cache
 * miss it calls parseConf, which opens the XML through XMLUtil and takes the first dict under the
 * root. From the dicts inside that one, it reads the sheet size from one dict and each frame's
 * key/value pairs from another into itemCache. findElement and getTextData are the two DOM helpers
 * every parse step relies on. Values are read by fixed child positions, so the keys must appear in
 * the expected order.
 */
package com.fendarex.andplugin;

import android.content.res.AssetManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 缓冲plist数据，sprite
 */
public class PlistCache {
	/**
	 * One frame of the sheet: x, y, width and height give the packed rectangle in the texture,
	 * originalWidth and originalHeight the untrimmed size, and offsetX and offsetY the plist
	 * offset.
	 */
	public static class PlistItemInfo implements Comparable<PlistItemInfo>, Cloneable {
		public int x, y, width, height;
		public float offsetX, offsetY;
		public int originalWidth, originalHeight;
		public String itemName;

		public float xOffset() {
			// Adds half the trimmed horizontal margin to the offset; e.g. offsetX 2, originalWidth
			// 100, width 80 gives 2 + 10 = 12.
			return offsetX + (originalWidth - width) / 2f;
		}

		/**
		 * E.g. offsetY 4, originalHeight 60, height 50 gives -4 + 5 = 1.
		 */
		public float yOffset() {
			// invert the Y offset direction
			return -offsetY + (originalHeight - height) / 2f;
		}

		@Override
		public PlistItemInfo clone() {
			PlistItemInfo ret = null;
			try {
				// A shallow copy is enough because every field is a primitive or a String.
				ret = (PlistItemInfo) super.clone();
			} catch (CloneNotSupportedException e) {
			}
			return ret;
		}

		@Override
		public int compareTo(PlistItemInfo another) {
			// Row-major order, top to bottom and then left to right; e.g. (x=10, y=0) sorts before
			// (x=0, y=5).
			return y == another.y ? x - another.x : y - another.y;
		}
	}

	public static class ImageInfo {
		public int totalWidth, totalHeight;
		public String fileFullPath;

		/**
		 * Keyed by frame name; a repeated name overwrites the earlier entry.
		 */
		public HashMap<String, PlistItemInfo> itemCache = new HashMap<String, PlistItemInfo>();
	}

	public static PlistCache INSTANCE = new PlistCache();

	private HashMap<String, ImageInfo> _imageInfoCache = new HashMap<String, PlistCache.ImageInfo>();

	private static final String TAG = "PlistCache";

	/**
	 * Returns only direct Element children, in document order, so whitespace Text nodes never
	 * shift the positional indexes used by the parsers; a null tagName matches every element.
	 */
	private ArrayList<Element> findElement(Element root, String tagName) {
		ArrayList<Element> result = new ArrayList<Element>();

		NodeList nlist = root.getChildNodes();
		int size = nlist.getLength();
		for (int j = 0; j < size; j++) {
			Node child = nlist.item(j);
			if (child instanceof Element) {
				Element ele = (Element) child;
				if (tagName == null || tagName.equals(ele.getTagName())) {
					result.add(ele);
				}
			}
		}
		return result;
	}

	/**
	 * Expects the first four element children to be key/value pairs for width and height in either
	 * order; e.g. key height, 512, key width, 1024 fails the "width" test, so width is read from
	 * index 3 as 1024.
	 */
	private ImageInfo getImageInfo(Element root) {
		ImageInfo imageInfo = new ImageInfo();

		ArrayList<Element> children = findElement(root, null);

		String widthStr;
		String heightStr;
		if (getTextData(children.get(0)).equals("width")) {
			widthStr = getTextData(children.get(1));
			heightStr = getTextData(children.get(3));
		} else {
			widthStr = getTextData(children.get(3));
			heightStr = getTextData(children.get(1));
		}
		imageInfo.totalWidth = Integer.parseInt(widthStr);
		imageInfo.totalHeight = Integer.parseInt(heightStr);
		return imageInfo;
	}

	/**
	 * Concatenates the trimmed data of all direct Text children, giving an empty string when there
	 * are none.
	 */
	private String getTextData(Element element) {
		String result = "";

		NodeList nlist = element.getChildNodes();
		int size = nlist.getLength();
		for (int j = 0; j < size; j++) {
			Node child = nlist.item(j);
			if (child instanceof Text) {
				Text text = (Text) child;
				result += text.getData().trim();
			}
		}

		return result;
	}

	/**
	 * Sets ext when the base name after the last slash matches the one entry in extConfNames,
	 * ignoring case. Such files keep the size dict last and the frames first, with a different key
	 * order. Any exception, including index and number-format failures, is logged with both paths
	 * and rethrown as an Error.
	 */
	private ImageInfo parseConf(AssetManager assetMgr, String confName, String imageFullPath) {
		boolean ext = false;
		String[] extConfNames = new String[] { "mt_logo.plist" };
		int n = confName.lastIndexOf('/');
		String baseName = confName.substring(n + 1);
		for (int i = 0; i < extConfNames.length; i++) {
			if (baseName.equalsIgnoreCase(extConfNames[i])) {
				ext = true;
				break;
			}
		}
		try {
			Document doc = XMLUtil.openDocument(assetMgr, confName);

			Element docRoot = doc.getDocumentElement();
			ArrayList<Element> results = findElement(docRoot, "dict");
			Element eleTotalInfo = results.get(0);
			ArrayList<Element> dicts = findElement(eleTotalInfo, "dict");
			ImageInfo imageInfo;
			if (ext) {
				// For ext files the size is in the last dict; otherwise it is in the first, and
				// the frames are in the second.
				imageInfo = getImageInfo(dicts.get(dicts.size() - 1));
			} else {
				imageInfo = getImageInfo(dicts.get(0));
			}

			imageInfo.fileFullPath = imageFullPath;

			if (ext) {
				parseItemInfoExt(dicts.get(0), imageInfo);
			} else {
				parseItemInfo(dicts.get(1), imageInfo);
			}

			return imageInfo;

		} catch (Exception e) {
			Log.e(TAG, "imageFullPath = " + imageFullPath + ", confName = " + confName);
			throw new Error(e);
		}
	}

	/**
	 * Children alternate between a frame-name key and its dict. Values sit at odd positions 1 to
	 * 15 in the order height, offsetX, offsetY, originalHeight, originalWidth, width, x, y. The
	 * count - 1 bound skips a trailing key that has no dict.
	 */
	private void parseItemInfoExt(Element root, ImageInfo imageInfo) {
		ArrayList<Element> children = findElement(root, null);
		int count = children.size();
		for (int j = 0; j < count - 1; j += 2) {
			PlistItemInfo info = new PlistItemInfo();
			info.itemName = getTextData(children.get(j));

			ArrayList<Element> details = findElement(children.get(j + 1), null);
			info.height = Integer.parseInt(getTextData(details.get(1)));
			info.offsetX = Float.parseFloat(getTextData(details.get(3)));
			info.offsetY = Float.parseFloat(getTextData(details.get(5)));
			info.originalHeight = Integer.parseInt(getTextData(details.get(7)));
			info.originalWidth = Integer.parseInt(getTextData(details.get(9)));
			info.width = Integer.parseInt(getTextData(details.get(11)));
			info.x = Integer.parseInt(getTextData(details.get(13)));
			info.y = Integer.parseInt(getTextData(details.get(15)));
			imageInfo.itemCache.put(info.itemName, info);
		}
	}

	/**
	 * Same key/dict pairing, but values are read as x, y, width, height, offsetX, offsetY,
	 * originalWidth, originalHeight. An odd child count makes children.get(j + 1) throw, which
	 * parseConf turns into an Error.
	 */
	private void parseItemInfo(Element root, ImageInfo imageInfo) {
		ArrayList<Element> children = findElement(root, null);

		int count = children.size();
		for (int j = 0; j < count; j += 2) {

			PlistItemInfo info = new PlistItemInfo();
			info.itemName = getTextData(children.get(j));

			ArrayList<Element> details = findElement(children.get(j + 1), null);
			info.x = Integer.parseInt(getTextData(details.get(1)));
			info.y = Integer.parseInt(getTextData(details.get(3)));
			info.width = Integer.parseInt(getTextData(details.get(5)));
			info.height = Integer.parseInt(getTextData(details.get(7)));
			info.offsetX = Float.parseFloat(getTextData(details.get(9)));
			info.offsetY = Float.parseFloat(getTextData(details.get(11)));
			info.originalWidth = Integer.parseInt(getTextData(details.get(13)));
			info.originalHeight = Integer.parseInt(getTextData(details.get(15)));
			imageInfo.itemCache.put(info.itemName, info);
		}
	}

	/**
	 * The cache key is confName alone. Paths are joined by plain concatenation, so folderName
	 * needs its trailing slash, e.g. "gfx/" + "a.png" gives "gfx/a.png". A failed parse throws
	 * before put, so nothing is cached.
	 */
	public ImageInfo initPlistInfos(AssetManager assetMgr, String folderName, String imageName, String confName) {
		ImageInfo info = _imageInfoCache.get(confName);
		if (info == null) {
			String imageFullPath = folderName + imageName;
			info = parseConf(assetMgr, folderName + confName, imageFullPath);
			_imageInfoCache.put(confName, info);
		}

		return info;
	}
}
