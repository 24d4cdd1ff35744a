package net.telnelix.app;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

import net.telnelix.app.base.MyApplication;
import net.telnelix.stubs.HttpStub;
import net.telnelix.stubs.ProbeServerStub;
import net.telnelix.stubs.ShadowCoreIo;
import net.telnelix.stubs.VerifyServerStub;
import net.valnerel.cmapi.CoreIo;
import net.valnerel.cmapi.SdvnClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only application. The SDK's licence check refuses MyApplication's placeholder keys, so
 * before MyApplication.onCreate runs, this puts SdvnClient into the state a successful init leaves
 * (a fresh client with context, core and initialized set, its poll loop running) on a fresh core
 * stand-in, and starts the network stand-ins. A new Application is made per test while statics
 * live on, so each test starts from the same state.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        ShadowCoreIo.reset();
        SdvnClient client = SdvnClient.getInstance();
        try {
            Constructor<SdvnClient> constructor = SdvnClient.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            SdvnClient fresh = constructor.newInstance();
            Field pollHandler = SdvnClient.class.getDeclaredField("pollHandler");
            Field pollTask = SdvnClient.class.getDeclaredField("pollTask");
            pollHandler.setAccessible(true);
            pollTask.setAccessible(true);
            // the fresh client only lends its initial field values; its own poll is dropped
            ((Handler) pollHandler.get(fresh)).removeCallbacks((Runnable) pollTask.get(fresh));
            for (Field field : SdvnClient.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.equals(pollHandler) && !field.equals(pollTask)) {
                    field.setAccessible(true);
                    field.set(client, field.get(fresh));
                }
            }
            set(client, "context", this);
            client.coreIo = new CoreIo();
            set(client, "initialized", true);
            // the main looper was emptied since the last test: restart the poll loop once
            ((Handler) pollHandler.get(client)).removeCallbacks((Runnable) pollTask.get(client));
            ((Handler) pollHandler.get(client)).post((Runnable) pollTask.get(client));
            // ButterKnife's click debounce is re-enabled by a post that an emptied looper dropped
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        VerifyServerStub.start();
        HttpStub.start();
        ProbeServerStub.start();
        super.onCreate();
    }

    /**
     * Logs in on the core stand-in as the app's screens do (SdvnClient.login, VPN consent already
     * given) and runs the poll until the session is up (state 3).
     */
    public static void logIn(Activity host, String account, String password) {
        ShadowVpnService.setPrepareResult(null);
        SdvnClient.getInstance().login(host, account, password, 1, code -> {
            throw new AssertionError("login refused, reason " + code);
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The process of the service that the newest screen bound dies: each send to it fails and is
     * retried, then the screen is told of the disconnect.
     */
    public static void lastBoundServiceDies() {
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        ServiceConnection connection = bound.get(bound.size() - 1);
        connection.onServiceConnected(null, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
        connection.onServiceDisconnected(null);
    }

    private static void set(SdvnClient client, String name, Object value) throws ReflectiveOperationException {
        Field field = SdvnClient.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(client, value);
    }
}
