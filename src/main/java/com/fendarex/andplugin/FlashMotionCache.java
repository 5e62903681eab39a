/*
 * Parses motion XML files from the app assets into MotionInfo objects and caches them in a map
 * keyed by file name behind the shared INSTANCE. Each MotionInfo holds the source element's
 * placement, bounds and transformation point plus its keyframes. initMotionInfos parses a file on
 * first request and returns the cached object after that, while getMotionInfos only looks up.
 * Parsing runs getMotionInfo for the root and source data, then parseKeyFrameInfo for each
 * Keyframe child, both walking direct children through findElement. The whole map can be written
 * to a stream with Java serialization and later read back in place of the current one.
 */
package com.fendarex.andplugin;

import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlashMotionCache
{
	/**
	 * One Keyframe element. From the second keyframe on, a missing x, y, scaleX, scaleY or
	 * rotation is taken from the previous keyframe; on the first keyframe these stay 0.
	 */
	public static class KeyFrameInfo implements Serializable
	{
		/**
		 * Part of the serialized form read by restoreMotionData; changing it makes data saved
		 * earlier unreadable.
		 */
		private static final long serialVersionUID = 1143686618786214712L;
		public boolean bBlank;
		public float ease;
		public int firstFrame;
		public int index;
		public float pScaleX;
		public float pScaleY;
		public float pX;
		public float pY;
		public float rotation;
	}

	public static class MotionInfo implements Serializable
	{
		private static final long serialVersionUID = 3525297823419165355L;
		public int duration;
		public String elementType;
		public String fileFullPath;
		public int frameRate;
		public float geomPointX;
		public float geomPointY;
		public float height;
		/**
		 * Keyframes in document order.
		 */
		public ArrayList<KeyFrameInfo> keyFrameCache = new ArrayList<KeyFrameInfo>();
		public float left;
		public float pRotation;
		public float pScaleX;
		public float pScaleY;
		public float pX;
		public float pY;
		public float top;

		public float width;
	}

	public static FlashMotionCache INSTANCE = new FlashMotionCache();
	/**
	 * Keyed by fileName alone, without the folder, so the same file name from two folders shares
	 * one entry.
	 */
	private HashMap<String, MotionInfo> flashMotionInfoCache = new HashMap<String, MotionInfo>();

	/**
	 * Looks at direct children only and skips text and other non-element nodes. Tag names are
	 * compared exactly, including any prefix such as geom:, and a null tagName matches every
	 * element.
	 */
	private ArrayList<Element> findElement(Element root, String tagName)
	{
		ArrayList<Element> result = new ArrayList<Element>();
		NodeList nlist = root.getChildNodes();
		int size = nlist.getLength();
		for (int j = 0; j < size; j++)
		{
			Node child = nlist.item(j);
			if (!(child instanceof Element))
			{
				continue;
			}
			Element ele = (Element) child;
			if (tagName == null || tagName.equals(ele.getTagName()))
			{
				result.add(ele);
			}
		}
		return result;
	}

	/**
	 * convert motion info
	 */
	private MotionInfo getMotionInfo(Element root)
	{
		// Each level takes the first matching child, so a missing source, Source, dimensions or
		// transformationPoint element throws IndexOutOfBoundsException. An absent numeric
		// attribute reads as an empty string and fails its parse.
		MotionInfo motionInfo = new MotionInfo();
		motionInfo.duration = Integer.parseInt(root.getAttribute("duration"));

		ArrayList<Element> children = findElement(root, "source");
		children = findElement(children.get(0), "Source");
		String frameRateStr = children.get(0).getAttribute("frameRate");
		String pXStr = children.get(0).getAttribute("x");
		String pYStr = children.get(0).getAttribute("y");
		String pScaleXStr = children.get(0).getAttribute("scaleX");
		String pScaleYStr = children.get(0).getAttribute("scaleY");
		String pRotationStr = children.get(0).getAttribute("rotation");
		String elementType = children.get(0).getAttribute("elementType");

		ArrayList<Element> dChildren = findElement(children.get(0), "dimensions");
		dChildren = findElement(dChildren.get(0), "geom:Rectangle");
		String leftStr = dChildren.get(0).getAttribute("left");
		String topStr = dChildren.get(0).getAttribute("top");
		String widthStr = dChildren.get(0).getAttribute("width");
		String heightStr = dChildren.get(0).getAttribute("height");

		ArrayList<Element> tChildren = findElement(children.get(0), "transformationPoint");
		tChildren = findElement(tChildren.get(0), "geom:Point");
		String geomPointXStr = tChildren.get(0).getAttribute("x");
		String geomPointYStr = tChildren.get(0).getAttribute("y");

		motionInfo.frameRate = Integer.parseInt(frameRateStr);
		motionInfo.pX = Float.parseFloat(pXStr);
		motionInfo.pY = Float.parseFloat(pYStr);
		motionInfo.pScaleX = Float.parseFloat(pScaleXStr);
		motionInfo.pScaleY = Float.parseFloat(pScaleYStr);
		motionInfo.pRotation = Float.parseFloat(pRotationStr);
		motionInfo.elementType = elementType;
		motionInfo.top = Float.parseFloat(topStr);
		motionInfo.left = Float.parseFloat(leftStr);
		motionInfo.width = Float.parseFloat(widthStr);
		motionInfo.height = Float.parseFloat(heightStr);
		motionInfo.geomPointX = Float.parseFloat(geomPointXStr);
		motionInfo.geomPointY = Float.parseFloat(geomPointYStr);

		children = findElement(root, "Keyframe");
		this.parseKeyFrameInfo(children, motionInfo);
		return motionInfo;
	}

	private void parseKeyFrameInfo(ArrayList<Element> keyFrames, MotionInfo motionInfo)
	{
		int count = keyFrames.size();
		for (int j = 0; j < count; j++)
		{
			KeyFrameInfo info = new KeyFrameInfo();
			Element element = keyFrames.get(j);
			String indexStr = element.getAttribute("index");
			String firstFrameStr = element.getAttribute("firstFrame");
			String rotationStr = element.getAttribute("rotation");
			String pXStr = element.getAttribute("x");
			String pYStr = element.getAttribute("y");
			String pScaleXStr = element.getAttribute("scaleX");
			String pScaleYStr = element.getAttribute("scaleY");
			String pBlankStr = element.getAttribute("blank");

			// index is required, since an empty string makes Integer.parseInt throw; the optional
			// attributes below stay 0 when empty.
			info.index = Integer.parseInt(indexStr);

			if (firstFrameStr.length() > 0)
			{
				info.firstFrame = Integer.parseInt(firstFrameStr);
			}
			if (rotationStr.length() > 0)
			{
				info.rotation = Float.parseFloat(rotationStr);
			}

			if (pXStr.length() > 0)
			{
				info.pX = Float.parseFloat(pXStr);
			}

			if (pYStr.length() > 0)
			{
				info.pY = Float.parseFloat(pYStr);
			}

			if (pScaleXStr.length() > 0)
			{
				info.pScaleX = Float.parseFloat(pScaleXStr);
			}

			if (pScaleYStr.length() > 0)
			{
				info.pScaleY = Float.parseFloat(pScaleYStr);
			}

			// An absent or empty blank means false; otherwise Boolean.parseBoolean gives true only
			// for "true" in any letter case.
			if (!element.hasAttribute("blank") || pBlankStr.length() <= 0)
			{
				info.bBlank = false;
			}
			else
			{
				info.bBlank = Boolean.parseBoolean(pBlankStr);
			}

			// Only an absent rotation is derived; rotation="" counts as present and leaves 0. With
			// skewX 10 and skewY 20 the rotation is 15; with neither skew it repeats the previous
			// keyframe's value.
			if (j >= 1)
			{
				if (!element.hasAttribute("rotation"))
				{
					/* no rotation given: derive it from the skew values */
					if (element.hasAttribute("skewX") && element.hasAttribute("skewY"))
					{
						String skewXStr = element.getAttribute("skewX");
						if (skewXStr.length() > 0)
						{
							info.rotation = Float.parseFloat(skewXStr);
						}
						String skewYStr = element.getAttribute("skewY");
						if (skewYStr.length() > 0)
						{
							info.rotation = (info.rotation + Float.parseFloat(skewYStr)) / 2;
						}
					}
					else if (element.hasAttribute("skewX"))
					{
						String skewXStr = element.getAttribute("skewX");
						if (skewXStr.length() > 0)
						{
							info.rotation = Float.parseFloat(skewXStr);
						}
					}
					else
					{
						/* copy information from previous frame */
						info.rotation = motionInfo.keyFrameCache.get(motionInfo.keyFrameCache.size() - 1).rotation;
					}
				}
			}

			if (j >= 1)
			{
				if (!element.hasAttribute("x"))
				{
					info.pX = motionInfo.keyFrameCache.get(motionInfo.keyFrameCache.size() - 1).pX;
				}
			}

			if (j >= 1)
			{
				if (!element.hasAttribute("y"))
				{
					info.pY = motionInfo.keyFrameCache.get(motionInfo.keyFrameCache.size() - 1).pY;
				}
			}

			if (j >= 1)
			{
				if (!element.hasAttribute("scaleX"))
				{
					info.pScaleX = motionInfo.keyFrameCache.get(motionInfo.keyFrameCache.size() - 1).pScaleX;
				}
			}

			if (j >= 1)
			{
				if (!element.hasAttribute("scaleY"))
				{
					info.pScaleY = motionInfo.keyFrameCache.get(motionInfo.keyFrameCache.size() - 1).pScaleY;
				}
			}

			ArrayList<Element> children = findElement(element, "tweens");
			// Only the first SimpleEase of the first tweens element is read. Without tweens or a
			// SimpleEase in them, ease stays 0.
			if (children.size() > 0)
			{
				children = findElement(children.get(0), "SimpleEase");
				if (children.size() > 0)
				{
					// Once a SimpleEase exists its ease attribute is required, because an empty
					// string fails Float.parseFloat.
					info.ease = Float.parseFloat(children.get(0).getAttribute("ease"));
				}
			}
			// Added after all inheritance is applied, so the next keyframe's get(size - 1) sees
			// this frame's final values.
			motionInfo.keyFrameCache.add(info);
		}
	}

	/**
	 * Any exception from opening or parsing the document is rethrown as an Error, which catch
	 * (Exception) blocks do not catch.
	 */
	private MotionInfo parseMotion(AssetManager assetMgr, String motionFullPath)
	{
		try
		{
			MotionInfo motionInfo = getMotionInfo(XMLUtil.openDocument(assetMgr, motionFullPath).getDocumentElement());
			motionInfo.fileFullPath = motionFullPath;
			return motionInfo;
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
	}

	public MotionInfo getMotionInfos(String fileName)
	{
		return flashMotionInfoCache.get(fileName);
	}

	/**
	 * No separator is added between folderName and fileName, so folderName needs its own trailing
	 * slash. The folder only matters on the first load of a given fileName.
	 */
	public MotionInfo initMotionInfos(AssetManager assetMgr, String folderName, String fileName)
	{
		MotionInfo motionInfo = flashMotionInfoCache.get(fileName);
		if (motionInfo == null)
		{
			motionInfo = this.parseMotion(assetMgr, folderName + fileName);
			flashMotionInfoCache.put(fileName, motionInfo);
		}

		return motionInfo;
	}

	/**
	 * Replaces the entire cache with the stored map. The field is only assigned after readObject
	 * succeeds, so on failure the previous cache stays and false is returned. The cast does not
	 * check the map's contents, and the stream is not closed here.
	 */
	@SuppressWarnings("unchecked")
	public boolean restoreMotionData(InputStream is)
	{
		boolean success;
		try
		{
			ObjectInputStream ois;

			ois = new ObjectInputStream(is);
			this.flashMotionInfoCache = (HashMap<String, MotionInfo>) ois.readObject();

			success = true;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * On success, closing the ObjectOutputStream also closes fos; errors are printed and reported
	 * as false.
	 */
	public boolean saveMotionData(FileOutputStream fos)
	{

		boolean success;
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this.flashMotionInfoCache);
			oos.flush();
			oos.close();
			success = true;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			success = false;
		}

		return success;
	}
}
