/*
 * Turns connectivity-change broadcasts into a connected or disconnected callback for each
 * registered listener. One shared instance lives in a lazily loaded holder class. register and
 * unregister always attach and detach that shared instance, whatever object they are called on, so
 * listeners must be added to the object from getInstance to be notified. onReceive reads the
 * active network from ConnectivityManager and reports true only when one exists and says it is
 * connected.
 */
package net.telnelix.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络连接状态变化的广播接收者
 */

public class DevNetworkBroadcastReceiver extends BroadcastReceiver {

    public final String tag = getClass().getSimpleName();

    private List<NetworkChangeListener> listeners;

    public DevNetworkBroadcastReceiver() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 如果相等的话就说明网络状态发生了变化
        if (isEqual(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
            NetworkInfo activeNetInfo = ((ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network yields null, which is treated like a network that exists but is
            // not connected.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                notifyListeners(true);
            } else {
                notifyListeners(false);
            }
        }
    }

    /**
     * The holder class loads on the first getInstance call, so the shared receiver is created
     * then, once, under the JVM's class initialization rules.
     */
    private static class Holder {
        private static final DevNetworkBroadcastReceiver instance = new DevNetworkBroadcastReceiver();
    }

    public static DevNetworkBroadcastReceiver getInstance() {
        return Holder.instance;
    }

    /**
     * 注册网络广播接收者
     */
    public void register(@NonNull Context context) {
        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(Holder.instance, intentFilter);
    }

    /**
     * 反注册网络广播接收者
     */
    public void unregister(@NonNull Context context) {
        // Must use the context that registered the receiver, or the platform throws
        // IllegalArgumentException.
        context.unregisterReceiver(Holder.instance);
    }

    public interface NetworkChangeListener {
        // 网络连接状态变化后的回调
        void onConnectionChanged(boolean connected);
    }

    /**
     * 通知所有监听器网络连接状态
     */
    private void notifyListeners(boolean connected) {
        // Listeners are called in the order they were added; a listener added twice is called
        // twice.
        for (NetworkChangeListener listener : listeners) {
            listener.onConnectionChanged(connected);
        }
    }

    /**
     * 对比两个对象是否相等
     *
     * @param left  左边的对象
     * @param right 右边的对象
     * @return 结果
     */
    public boolean isEqual(Object left, Object right) {
        // Two nulls count as equal; a null left with a non-null right does not.
        return left == right || ((left != null) && left.equals(right));
    }


    /**
     * 添加 网络广播接收监听器
     */
    public void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * 删除 网络广播接收监听器
     */
    public void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

}
