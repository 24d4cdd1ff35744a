package net.valnerel.cmapi.callback;

/**
 * A ResultCallback that is also told when a login completed (the core reached state 5).
 */
public interface ActionCallback extends ResultCallback {

	void onComplete();
}
