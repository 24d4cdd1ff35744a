/*
 * Passes JSON text to native code in CMAPICore, loaded once at class initialization.
 */
package net.valnerel.cmapi;

public class CoreIo {
	static {
		System.loadLibrary("CMAPICore");
	}

	public native String invoke(String json);
}
