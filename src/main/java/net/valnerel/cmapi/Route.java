/*
 * Package-private pair of a network address and an int prefix mask, printable for logs.
 */
package net.valnerel.cmapi;

class Route {
	public String net;
	public int mask;

	@Override
	public String toString() {
		return "Route{" +
				"net='" + net + '\'' +
				", mask=" + mask +
				'}';
	}
}
