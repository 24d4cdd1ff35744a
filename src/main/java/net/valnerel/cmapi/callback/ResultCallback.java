package net.valnerel.cmapi.callback;

/**
 * Receives the result code of a login or a network switch.
 */
public interface ResultCallback {

	void onResult(int code);
}
