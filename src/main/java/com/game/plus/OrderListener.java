package com.game.plus;

/** Told how the table-ad gallery ended: an item was chosen or the gallery was closed. */
public interface OrderListener {
	void orderSuccess();

	void orderFailed();
}
