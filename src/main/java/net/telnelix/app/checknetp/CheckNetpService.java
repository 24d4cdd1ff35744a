/*
 * Runs network probes in a started service. Three seconds after each start command it fetches a
 * policy, waits the policy's start offset, then runs every ping and traceroute the policy lists
 * and uploads the results. Each round posts the next one after a random delay of 1 to period
 * minutes, while that time stays inside the end offset counted from when the policy arrived. The
 * fetch and each round run on new threads, and a round stops without uploading once the tunnel
 * state is not 3.
 */
package net.telnelix.app.checknetp;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.telnelix.app.checknetp.bean.CpcNetpPolicy;
import net.telnelix.app.checknetp.bean.CpcNetpRequest;
import net.telnelix.app.checknetp.bean.CpcNetpSubmit;
import net.telnelix.app.checknetp.client.CheckNetpClient;
import net.telnelix.app.util.AppInfo;
import net.valnerel.cmapi.SdvnClient;

public class CheckNetpService extends Service {
    private String deviceId;
    private long policyTime;
    private long startTime;
    private long endTime;
    private String pid;
    private int periodMinutes;

    private List<CpcNetpPolicy.IcmpBean> icmpPolicies;
    private List<CpcNetpPolicy.TraceBean> tracePolicies;
    private List<CpcNetpSubmit.IcmpBean> icmpResults;
    private List<CpcNetpSubmit.TraceBean> traceResults;
    /**
     * Set in onDestroy and read by worker threads before they post another round, so volatile
     * makes the write visible to them.
     */
    private volatile boolean destroyed;
    /**
     * Posted on handler. Each run starts its own thread because ping, traceroute and the upload
     * all block.
     */
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // each round submits its own results only
                    icmpResults.clear();
                    traceResults.clear();
                    // Each result is added before the tunnel check, but an early return skips the
                    // upload. Partial results are therefore dropped and cleared by the next round.
                    for (CpcNetpPolicy.IcmpBean icmp : icmpPolicies) {
                        CpcNetpSubmit.IcmpBean icmpResult = CheckNetpClient.pingIcmp(icmp);
                        icmpResult.setType(icmp.getType());
                        icmpResults.add(icmpResult);
                        // 检查vpn状态,不为3时停止
                        if (SdvnClient.getInstance().getTunnelStatus().getState() != 3) {
                            Log.e("{SDVN}", "Status Changed,CheckNetp stop!");
                            return;
                        }
                    }
                    for (CpcNetpPolicy.TraceBean trace : tracePolicies) {
                        CpcNetpSubmit.TraceBean traceResult = CheckNetpClient.traceRoute(trace);
                        traceResult.setType(trace.getType());
                        traceResults.add(traceResult);
                        // 检查vpn状态,不为3时停止
                        if (SdvnClient.getInstance().getTunnelStatus().getState() != 3) {
                            Log.e("{SDVN}", "Status Changed,CheckNetp stop!");
                            return;
                        }
                    }
                    // 结果上传
                    CheckNetpClient.submitNetpResult(new CpcNetpSubmit(pid, deviceId, 100,
                            Build.VERSION.RELEASE, 2, AppInfo.getVersionName(), icmpResults, traceResults));
                    Random random = new Random();
                    // 取随机时间:1-period min,单位:ms
                    int delayMillis = ((random.nextInt(periodMinutes) + 1) * 60 * 1000);
                    // endTime is an offset from policyTime. With endTime 3600000 and a 180000 ms
                    // delay, the round is posted only while now is under policyTime + 3420000;
                    // otherwise the chain ends while the service keeps running.
                    if (!destroyed && System.currentTimeMillis() + delayMillis < policyTime + endTime) {
                        handler.postDelayed(checkTask, delayMillis);
                    }
                }
            }).start();
        }
    };
    private Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        icmpResults = new ArrayList<>();
        traceResults = new ArrayList<>();
        // 等待3s后执行获取策略
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deviceId = SdvnClient.getInstance().getConnectionState().getDeviceId();
                        String policy = CheckNetpClient.fetchNetpPolicy(new CpcNetpRequest(deviceId, 100,
                                Build.VERSION.RELEASE, 2, AppInfo.getVersionName()));
                        // fetchNetpPolicy returns an empty string when the socket exchange fails,
                        // so a failed fetch stops the service.
                        if (TextUtils.isEmpty(policy))
                            stopService(new Intent(CheckNetpService.this, CheckNetpService.class));
                        else {
                            Gson gson = new Gson();
                            CpcNetpPolicy netpPolicy;
                            try {
                                netpPolicy = gson.fromJson(policy, CpcNetpPolicy.class);
                            } catch (Exception e) {
                                stopService(new Intent(CheckNetpService.this, CheckNetpService.class));
                                return;
                            }
                            if (netpPolicy == null)
                                stopService(new Intent(CheckNetpService.this, CheckNetpService.class));
                            else {
                                // Taken on arrival and used as the base for endTime whenever a
                                // round decides whether to reschedule.
                                policyTime = System.currentTimeMillis();
                                pid = netpPolicy.getPid();
                                periodMinutes = netpPolicy.getPeriod();
                                // Start and end come in seconds and are scaled to ms. The first
                                // round waits startTime from this point.
                                startTime = netpPolicy.getStart() * 1000L;
                                endTime = netpPolicy.getEnd() * 1000L;
                                icmpPolicies = netpPolicy.getIcmp();
                                tracePolicies = netpPolicy.getTrace();

                                // If start exceeds end, or the service was destroyed during the
                                // fetch, no round is posted.
                                if (!destroyed && startTime <= endTime) {
                                    // 开始进行检测,startTime单位已是ms
                                    handler.postDelayed(checkTask, startTime);
                                }
                            }
                        }
                    }
                }).start();
            }
        }, 3000L);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("{SDVN}", "CheckNetpService onDestroy!");
        destroyed = true;
        // A null token removes every pending callback, including a fetch still within its 3 s
        // delay and the next scheduled round. A round already running on its thread still
        // finishes.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
