package com.fendarex.fortconquer.kits;

import android.util.Log;

import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.rallabex.mtteam2.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends the player's level, name and chosen cards to the game server and hands its answer, a
 * rival's deck, to the arena scene. The server's address is the "arena_server" setting.
 */
public class ArenaAgent {
	private static final String TAG = "ArenaAgent";
	/** Error codes: 4 or below means no rival, above 4 a network error. */
	public static final int ERROR_NO_RIVAL = 1;
	public static final int ERROR_NETWORK = 5;
	private static final ArenaAgent sInstance = new ArenaAgent();

	public static ArenaAgent getInstance() {
		return sInstance;
	}

	public void requestBattle() {
		requestBattle(Player.getPlayerLevel());
	}

	public void requestBattle(final int level) {
		final StringBuilder body = new StringBuilder();
		body.append(level).append('\n').append(Player.getPlayerName()).append('\n');
		for (Card card : AppContext.getPlayer().getChosenCards()) {
			body.append(card.toString()).append('\n');
		}
		new Thread() {
			@Override
			public void run() {
				try {
					post(body.toString());
				} catch (Exception e) {
					Log.e(TAG, "arena request failed", e);
					GameActivity.mArenaScene.receiveNetworkError(ERROR_NETWORK);
				}
			}
		}.start();
	}

	private void post(String body) throws Exception {
		String server = CCPrefs.getString(AppContext.getActivity(), "arena_server");
		if (server == null || server.length() == 0)
			server = AppContext.getActivity().getString(R.string.arena_server);
		HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(8000);
		conn.setDoOutput(true);
		// Players who kept the default name are told apart by their device.
		conn.setRequestProperty("Player-Id", String.valueOf(DeviceInformation.getDeviceId()));
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		try {
			String status = in.readLine();
			if ("NONE".equals(status)) {
				GameActivity.mArenaScene.receiveNetworkError(ERROR_NO_RIVAL);
				return;
			}
			if (!"OK".equals(status))
				throw new IllegalStateException("bad reply: " + status);
			int level = Integer.parseInt(in.readLine());
			String name = in.readLine();
			ArrayList<Card> cards = new ArrayList<Card>();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.length() > 0)
					cards.add(Card.str2card(line));
			}
			// The arena seats 1 to 6 cards a side; any other deck is a bad reply.
			if (cards.isEmpty() || cards.size() > 6)
				throw new IllegalStateException("bad deck: " + cards.size());
			GameActivity.mArenaScene.receiveNetworkData(level, name, cards);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
