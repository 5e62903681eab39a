/*
 * Tracks a discount window and rate that come from a server. updateDiscountRate first restores the
 * last saved start, end, server time, local sync time and rate from CCPrefs, then queues a
 * NetworkService request on the single-thread executor. NetworkService.runxxx sends the request,
 * parses the JSON reply, saves the new values with the same keys, and downloads the notice picture
 * into pic. inDiscountTime then checks whether the estimated server time falls inside the window.
 * The timing fields are static, so every caller reads the same values through the getInstance
 * singleton.
 */
package com.fendarex.fortconquer.kits;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountManager {

	public static final String REPORT_URL = "http://game.example/FortConquer/game/Main.php";

	public static final String SAVE_PREFIX = "discount_";

	private static final int SUCCESS = 0;

	/**
	 * Texture source that keeps the downloaded image bytes and decodes them into a Bitmap only
	 * when one is needed. If the cached Bitmap has been recycled, it is decoded again from the
	 * same bytes.
	 */
	public static class BitmapTextureAtlasSource implements IBitmapTextureAtlasSource {

		protected Bitmap bitmap = null;
		protected byte[] oriData = null;

		public BitmapTextureAtlasSource(byte[] data) {
			oriData = data;
		}

		@Override
		public IBitmapTextureAtlasSource deepCopy() {
			// The copy is given the same byte array and decodes its own Bitmap, so it does not
			// share the Bitmap object.
			return new BitmapTextureAtlasSource(oriData);
		}

		@Override
		public int getHeight() {
			// Width and height both go through onLoadBitmap, so asking for either size can decode
			// the whole image.
			return this.onLoadBitmap(null).getHeight();
		}

		@Override
		public int getTexturePositionX() {
			return 0;
		}

		@Override
		public int getTexturePositionY() {
			return 0;
		}

		@Override
		public int getWidth() {
			return this.onLoadBitmap(null).getWidth();
		}

		@Override
		public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeByteArray(oriData, 0, oriData.length);
			}
			return bitmap;
		}

		@Override
		public void setTexturePositionX(int pTexturePositionX) {
		}

		@Override
		public void setTexturePositionY(int pTexturePositionY) {
		}

	}

	class NetworkService implements Runnable {

		Map<String, String> _params;

		public NetworkService(Map<String, String> params) {
			_params = params;
		}

		@Override
		public void run() {
		}

		/**
		 * Fetches the discount data and then, if needed, the notice picture. Each request times
		 * out after 8 seconds. A failed request leaves the saved values unchanged.
		 */
		public void runxxx() {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 8000);
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(new HttpGet(REPORT_URL + toParamStr(_params)));
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject ret = null;
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					try {
						ret = new JSONObject(new String(EntityUtils.toByteArray(entity)));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A missing or unparsable body gives -1, which is not SUCCESS. A reply without
					// errorCode gives 0 from optInt, so it is treated as success.
					int errorCode = ret == null ? -1 : ret.optInt("errorCode");
					if (errorCode == DiscountManager.SUCCESS) {
						_start = ret.optLong("start");
						_end = ret.optLong("end");
						_now = ret.optLong("serverTime");
						_rate = ret.optInt("rate");
						// Records the local clock at the moment of sync. inDiscountTime adds the
						// time elapsed since then to the server time.
						_nowLocal = System.currentTimeMillis();
						CCPrefs.saveLong(AppContext.getActivity(), SAVE_PREFIX + "_start", _start);
						CCPrefs.saveLong(AppContext.getActivity(), SAVE_PREFIX + "_end", _end);
						CCPrefs.saveLong(AppContext.getActivity(), SAVE_PREFIX + "_local", _nowLocal);
						CCPrefs.saveLong(AppContext.getActivity(), SAVE_PREFIX + "_now", _now);
						CCPrefs.saveInt(AppContext.getActivity(), SAVE_PREFIX + "_rate", _rate);
						String bitmapUrl = ret.optString("noticeUrl");
						// reload the notice picture only when its url changed
						if (bitmapUrl.equals(_BitmapURL)) {
							_needReloadPic = false;
						} else {
							_BitmapURL = bitmapUrl;
							_needReloadPic = true;
							loadPicSuccess = false;
						}
					} else if (ret != null) {
						String msg = ret.optString("tips");
						System.err.println("failed:" + msg);
					}
				}
			}

			// The picture is fetched when its URL changed or when none is held yet. An empty or
			// absent URL skips the download, and the previous pic stays in place.
			if (_needReloadPic || pic == null) {
				if (_BitmapURL != null && _BitmapURL.length() > 0) {
					httpResponse = null;
					try {
						httpResponse = httpClient.execute(new HttpGet(_BitmapURL));
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity bitmapEntity = httpResponse.getEntity();
						if (bitmapEntity != null) {
							try {
								pic = new BitmapTextureAtlasSource(EntityUtils.toByteArray(bitmapEntity));
								loadPicSuccess = true;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// Frees the client's connections after both requests.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * A single worker runs queued requests one at a time, in the order they were submitted.
	 */
	private transient final ExecutorService pool = Executors.newSingleThreadExecutor();

	public static final int METHOD_DISCOUNT_SELL = 0x0f;
	/**
	 * These are static, so the values read back from prefs and the values saved after a reply are
	 * shared across all instances.
	 */
	private static long _start = 0;
	private static long _end = 0;
	private static long _now = 0;
	private static long _nowLocal;
	private static int _rate = 0;
	private static String _BitmapURL = null;
	public static BitmapTextureAtlasSource pic = null;
	private static boolean _needReloadPic = true;
	public static boolean loadPicSuccess = false;

	private void addRequest(final Map<String, String> params) {
		pool.execute(new NetworkService(params));
	}

	/**
	 * Server time is estimated in seconds as elapsed local time plus the saved server time.
	 * Example: _now=1000 and a sync 5000 ms ago give 1005, which is inside a window with
	 * _start=1000 and _end=2000. Both bounds are exclusive.
	 */
	public boolean inDiscountTime() {
		// A rate of 0, or a server time never synced, means there is no discount.
		if (_rate == 0 || _now == 0) {
			return false;
		}
		long now = (System.currentTimeMillis() - _nowLocal) / 1000 + _now;
		return (now > _start && now < _end);
	}

	/**
	 * The holder class creates the instance the first time getInstance runs.
	 */
	private static class CrystalDiscountManagerHolder {
		public static final DiscountManager INSTANCE = new DiscountManager();
	}

	/**
	 * Builds a URL query string. Example: {function=discountSell} becomes
	 * "?function=discountSell". A null or empty map gives "". The order follows the map's
	 * iteration order, which a HashMap does not fix.
	 */
	private static String toParamStr(Map<String, String> params) throws IOException {
		StringBuffer sb = new StringBuffer();
		char split = '?';
		if (params != null) {
			for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				sb.append(split);
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				split = '&';
			}
		}
		return sb.toString();
	}

	public static DiscountManager getInstance() {
		return CrystalDiscountManagerHolder.INSTANCE;
	}

	public int getDiscountRate() {
		return _rate;
	}

	/**
	 * Cached values are restored before the request is queued, so inDiscountTime can answer before
	 * any reply arrives.
	 */
	public void updateDiscountRate() {
		_start = CCPrefs.getLong(AppContext.getActivity(), SAVE_PREFIX + "_start", 0);
		_end = CCPrefs.getLong(AppContext.getActivity(), SAVE_PREFIX + "_end", 0);

		_nowLocal = CCPrefs.getLong(AppContext.getActivity(), SAVE_PREFIX + "_local", 0);
		_now = CCPrefs.getLong(AppContext.getActivity(), SAVE_PREFIX + "_now", 0);

		_rate = CCPrefs.getInt(AppContext.getActivity(), SAVE_PREFIX + "_rate", 0);

		String deviceId = AppContext.getDeviceId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("function", "discountSell");
		params.put("deviceid", deviceId);

		addRequest(params);
	}
}
