package net.valnerel.cmapi.callback;

/**
 * Hears the connection state changes that SdvnClient detects in its poll, and the tunnel
 * failures that ConnectionService reports.
 */
public interface StateListener {

	/**
	 * The core is connecting (state 2).
	 */
	void onReconnecting();

	/**
	 * The tunnel is up and its routes are active.
	 */
	void onTunnelEstablished();

	/**
	 * The connection was lost or refused, with the reason the core reported.
	 */
	void onDisconnected(int reason);

	/**
	 * Any other state code, such as 15 when the tunnel cannot be built.
	 */
	default void onStateChanged(int state) {
	}
}
