package net.valnerel.cmapi.callback;

import net.valnerel.cmapi.NetworkSession;

/**
 * Told by SdvnClient's poll about changes. Each observer overrides only what it uses.
 */
public interface StatusObserver {

	default void onNetworksChanged() {
	}

	default void onDevicesChanged() {
	}

	/**
	 * Called on every poll with the current session.
	 */
	default void onStatusUpdate(NetworkSession status) {
	}
}
