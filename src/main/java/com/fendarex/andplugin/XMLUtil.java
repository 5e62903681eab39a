/*
 * Parses an XML asset into a DOM Document with the platform's default parser. A custom resolver
 * answers every external entity request with empty text.
 */
package com.fendarex.andplugin;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLUtil {

	/** Parses an asset into a DOM; an external DTD (plists carry Apple's) is never fetched. */
	public static Document openDocument(AssetManager assetMgr, String path) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Returning empty text means a referenced DTD is never read, so parsing needs no network
		// access and the DTD's declarations are never applied.
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputStream in = assetMgr.open(path);
		try {
			return builder.parse(in);
		} finally {
			// This runs whether the parse returns or throws, so the asset stream is closed either
			// way.
			in.close();
		}
	}
}
