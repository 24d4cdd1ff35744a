/*
 * Runs the VPN side of the client: it builds the TUN interface from the address, DNS and routes
 * that SdvnClient supplies, and tears it down again. onCreate takes a partial wake lock and hands
 * SdvnClient a Handler, and onStartCommand builds the tunnel when none exists. Messages 1 and 4 on
 * that Handler close or rebuild the tunnel. onRevoke and onDestroy close it, and onDestroy also
 * drops the handler and the wake lock. The tunnel field is the state that all these paths check
 * and clear.
 */
package net.valnerel.cmapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;

public class ConnectionService extends VpnService {

	/**
	 * The prefix plus the runtime simple class name, so subclasses log under their own name.
	 */
	private final String logTag = "{SDVN}" + getClass().getSimpleName();

	/**
	 * Tunnel file descriptor; null means no tunnel exists, and onStartCommand builds one only in
	 * that state.
	 */
	private ParcelFileDescriptor tunnel = null;

	private PowerManager.WakeLock wakeLock;

	private void acquireWakeLock() {
		// Creates and acquires the lock only when none exists; a later call while one exists does
		// nothing.
		if (this.wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (powerManager != null) {
				// A partial wake lock keeps the CPU running with the screen off until
				// releaseWakeLock.
				this.wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "SDVN");
			}
			if (this.wakeLock != null) {
				this.wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		try {
			// Releases only a held lock, then drops the reference so acquireWakeLock can create a
			// new one. Any failure is printed, not thrown.
			if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
				this.wakeLock.release();
				this.wakeLock = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * close tunnel
	 */
	public void closeTunnel() {
		try {
			Log.d(this.logTag, "close tunnel.");
			if (this.tunnel != null) {
				this.tunnel.close();
				this.tunnel = null;
			}
		}
		catch (Exception e) {
			// If closing throws, the service also stops itself.
			e.printStackTrace();
			stopSelf();
		}
		// Cleared again so the field is null even when close threw.
		this.tunnel = null;
		Log.d(this.logTag, "tunnel closed.");

		// Routing is disabled after every close attempt, whether it succeeded or not.
		SdvnClient.getInstance().disableRoute();
	}

	/**
	 * @return boolean type, tunnel create state
	 */
	public boolean establishTunnel(boolean b) {
		Builder builder = new Builder();
		String appName = "SDVN";

		// Only tunnel state 3 lets building go on; any other state returns false before any
		// address or route is added.
		int status = SdvnClient.getInstance().getTunnelStatus().getState();
		if (3 != status) {
			Log.d(this.logTag, "Tunnel status incorrect: " + status);
			return false;
		}

		// Refreshed first so the address and DNS server below come from current user info. The
		// netmask string must hold a decimal prefix length such as "24", or Integer.parseInt
		// throws.
		SdvnClient.getInstance().refreshUserInfo();

		// Add private address
		builder.addAddress(SdvnClient.getInstance().getUserInfo().getVip(),
				Integer.parseInt(SdvnClient.getInstance().getUserInfo().getNetmask()));

		// Set DNS server
		builder.addDnsServer(SdvnClient.getInstance().getUserInfo().gatewayVip);

		List<Route> routes = SdvnClient.getInstance().fetchRoutes();
		if (SdvnClient.getInstance().isAutoConnect() &&
				routes.size() == 1 && "0.0.0.0".equals(routes.get(0).net)) { // use custom subnets
			List<Route> subnets = SdvnClient.getInstance().getSubnets();
			for (Route r : subnets) {
				builder.addRoute(r.net, r.mask);
			}
			Log.d(this.logTag, "used subnets!");
		} else {
			for (Route r : routes) {
				builder.addRoute(r.net, r.mask);
			}
			Log.d(this.logTag, "used routes!");
		}

		// Set MTU
		builder.setMtu(1410);

		// Protect serverSocket/gatewaySocket
		protect(SdvnClient.getInstance().getUserInfo().serverSocket);
		// Both protect() calls keep the server and gateway sockets outside the VPN, so their own
		// traffic is not routed back into the tunnel.
		protect(SdvnClient.getInstance().getUserInfo().gatewaySocket);

		try {
			// The session name falls back to "SDVN" if the resource lookup throws.
			appName = getResources().getString(R.string.app_name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// establish() returns null when the app is not prepared for VPN. An exception here
			// closes everything and returns false.
			tunnel = builder.setSession(appName).establish();
		} catch (Exception e) {
			e.printStackTrace();
			closeTunnel();
			return false;
		}

		// A null tunnel forces a logout and falls through to return false.
		if (tunnel == null) {
			Log.d(this.logTag, "tunnel can not establish.");
			SdvnClient.getInstance().forceLogout();
		} else {
			// DNS is backed up with the new descriptor before routing is enabled.
			SdvnClient.getInstance().backupDns(tunnel.getFd());
			Log.d(this.logTag, "Tunnel established.");
			SdvnClient.getInstance().enableRoute();
			return true;
		}

		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(this.logTag, "service onCreate.");
		acquireWakeLock();

		// Lets SdvnClient post close (1) and restart (4) messages to this service; onDestroy
		// clears it again.
		SdvnClient.getInstance().setHandler(handler);
	}

	@Override
	public void onDestroy() {
		// Order of teardown: the tunnel is closed, then the handler is unregistered, then the wake
		// lock is released.
		closeTunnel();
		SdvnClient.getInstance().clearHandler();
		releaseWakeLock();
		Log.d(this.logTag, "service onDestroy.");
		super.onDestroy();
	}

	@Override
	public void onRevoke() {
		// Called when VPN permission is withdrawn; the tunnel is closed before the base handling
		// runs.
		closeTunnel();
		super.onRevoke();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 1 closes the tunnel and stops the service.
				case 1:
					closeTunnel();
					stopSelf();
					break;
				// Message 4 closes the descriptor directly, without disableRoute, then rebuilds
				// the tunnel; the result of establishTunnel is not used here. Other message codes
				// do nothing.
				case 4:
					Log.d(logTag, "Restart Tun.");
					if (tunnel != null) {
						try {
							tunnel.close();
							tunnel = null;
							Log.d(logTag, "Tun closed.");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					establishTunnel(false);
					break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips tunnel setup.
		if (intent != null) {
			// Builds only when no tunnel exists; if building fails, the state listener, when set,
			// gets code 15.
			if (tunnel == null && !establishTunnel(true)) {
				if (SdvnClient.getInstance().getStateListener() != null)
					SdvnClient.getInstance().getStateListener().onStateChanged(15);
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent.
		return START_STICKY;
	}
}
