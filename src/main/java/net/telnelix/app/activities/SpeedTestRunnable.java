/*
 * Runs one network test on a background thread. It fetches a test policy for this device, tests
 * the physical node and then the virtual node by route trace, ping and download, and submits the
 * collected results. Every UI change is posted to the activity through runOnUiThread using the
 * small Runnable classes, so the changes apply in call order. Between steps it checks whether the
 * activity's test thread was interrupted and, if so, returns without posting the finish step.
 * Displayed virtual figures are derived from the physical ones, while the submitted lists hold the
 * measured values.
 */
package net.telnelix.app.activities;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.telnelix.app.R;
import net.telnelix.app.util.AppInfo;
import net.telnelix.app.checknetp.bean.CpcNetpSpeedTestPolicy;
import net.telnelix.app.checknetp.bean.CpcNetpSpeedTestRequest;
import net.telnelix.app.checknetp.bean.CpcNetpSpeedTestSubmit;
import net.telnelix.app.checknetp.bean.HopsBean;
import net.telnelix.app.checknetp.client.CheckNetpClient;
import net.telnelix.app.checknetp.client.PingUtils;
import net.telnelix.app.checknetp.client.TraceRoute;
import net.valnerel.cmapi.SdvnClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class SpeedTestRunnable implements Runnable {
    final SpeedTestActivity activity;
    /**
     * These hold the physical node's results from testNode, kept so the virtual test can base its
     * shown figures on them.
     */
    private long physicalSpeed;
    private int physicalPing;
    private int physicalLoss;
    /**
     * The lists collect entries for both nodes and are sent together in one submission.
     */
    private List<CpcNetpSpeedTestSubmit.SpeedtestBean> speedResults = new ArrayList<>();
    private List<CpcNetpSpeedTestSubmit.IcmpBean> icmpResults = new ArrayList<>();
    private List<CpcNetpSpeedTestSubmit.TraceBean> traceResults = new ArrayList<>();

    SpeedTestRunnable(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String deviceId = SdvnClient.getInstance().getConnectionState().getDeviceId();
        String sdvnId = SdvnClient.getInstance().getUserInfo().getSmartNodeId();
        String result = CheckNetpClient.fetchSpeedTestPolicy(new CpcNetpSpeedTestRequest(deviceId, sdvnId, 100, Build.VERSION.RELEASE, 2, AppInfo.getVersionName()));
        // An empty reply ends the test with an error line. A reply that parses to null gets the
        // same handling below.
        if (TextUtils.isEmpty(result)) {
            appendResult("\r\n检测异常\r\n", false);
            finishTest();
            return;
        }
        CpcNetpSpeedTestPolicy policy = new Gson().fromJson(result, CpcNetpSpeedTestPolicy.class);
        // An interrupt here ends the run with only a log line and no finish step.
        if (this.activity.testThread.isInterrupted()) {
            Log.e("{SDVN}", "testThread interrupted");
        } else if (policy == null) {
            appendResult("\r\n检测异常\r\n", false);
            finishTest();
        } else {
            String pid = policy.getPid();
            String publicIp = policy.getPublicip();
            List<CpcNetpSpeedTestPolicy.SpeedtestBean> data = policy.getSpeedtest();
            CpcNetpSpeedTestPolicy.SpeedtestBean pNode = null;
            CpcNetpSpeedTestPolicy.SpeedtestBean vNode = null;
            // Type 0 marks the physical node and any other type the virtual one; when several
            // share a kind, the last one wins.
            for (CpcNetpSpeedTestPolicy.SpeedtestBean b : data) {
                if (b.getType() == 0) {
                    pNode = b;
                } else {
                    vNode = b;
                }
            }
            if (this.activity.testThread.isInterrupted()) {
                Log.e("{SDVN}", "testThread interrupted");
                return;
            }
            // Without a physical node there is nothing to test the virtual one against.
            if (pNode == null) {
                appendResult("\r\n检测异常\r\n", false);
                finishTest();
                return;
            }
            appendResult("本机物理网IP: ", false);
            appendResult(publicIp + "\r\n", true);
            testNode(pNode);
            // Without a virtual node testNode does nothing, and the physical results are still
            // submitted.
            if (this.activity.testThread.isInterrupted()) {
                Log.e("{SDVN}", "testThread interrupted");
                return;
            }
            String vip = SdvnClient.getInstance().getUserInfo().getVip();
            appendResult("本机虚拟网IP: ", false);
            appendResult((TextUtils.isEmpty(vip) ? this.activity.getString(R.string.na) : vip) + "\r\n", true);
            testNode(vNode);
            this.activity.runOnUiThread(new ResetAlphaRunnable(this));
            if (this.activity.testThread.isInterrupted()) {
                Log.e("{SDVN}", "testThread interrupted");
                return;
            }
            // Submission happens once, after both nodes are tested, and carries measured rather
            // than displayed values.
            CheckNetpClient.submitSpeedTestResult(new CpcNetpSpeedTestSubmit(pid, deviceId, sdvnId, 100, Build.VERSION.RELEASE, 2, AppInfo.getVersionName(), this.speedResults, this.icmpResults, this.traceResults));
            finishTest();
        }
    }

    /**
     * Formats bytes per second with decimal units and two truncated decimals. For 2,345,678 the
     * remainder is 678 and the value becomes 2345, so the megabyte count is 2 and the result is
     * 2.34 MB/s. For 56,789 the megabyte count is 0 and the result is 56.78 KB/s.
     */
    private String formatSpeed(long bytesPerSecond) {
        int remainder = (int) (bytesPerSecond % 1000);
        bytesPerSecond /= 1000;
        long megabytesPerSecond = bytesPerSecond / 1000;
        return megabytesPerSecond > 0 ? megabytesPerSecond + "." + String.format("%02d", (int) ((bytesPerSecond % 1000) / 10)) + " MB/s" : bytesPerSecond + "." + String.format("%02d", (remainder % 1000) / 10) + " KB/s";
    }

    /**
     * Tests one node in three steps: route trace, ping and download. Each step is preceded by
     * updateProgress so the indicators follow along. A null node is skipped entirely.
     */
    private void testNode(CpcNetpSpeedTestPolicy.SpeedtestBean node) {
        if (node != null) {
            int type = node.getType();
            String ip = node.getHost();
            String url = node.getUrl();
            appendResult("正在检测: ", false);
            appendResult((type == 0 ? "物理网" : "虚拟网") + "\r\n", true);
            appendResult("路由追踪 ", false);
            updateProgress(type, 0);
            List<HopsBean> hops = TraceRoute.traceRoute(ip, new TraceListener(this));
            this.traceResults.add(new CpcNetpSpeedTestSubmit.TraceBean(type, ip, hops));
            if (this.activity.testThread.isInterrupted()) {
                return;
            }
            appendResult("网络延迟:  ", false);
            updateProgress(type, 1);
            String pingResult = "";
            // An empty host or a failed lookup leaves pingResult empty, and that empty string is
            // what the parsers receive.
            if (!TextUtils.isEmpty(ip)) {
                try {
                    String address = InetAddress.getByName(ip).getHostAddress();
                    pingResult = PingUtils.runCommand("ping -c 10 " + address);
                } catch (UnknownHostException e) {
                    Log.e("{SDVN}", "unknown host :" + e.toString());
                }
            }
            int loss = PingUtils.parseLostPackets(pingResult);
            // A -1 from the parser is counted as all 10 pings lost.
            if (loss == -1) {
                loss = 10;
            }
            int min = PingUtils.parseMinRtt(pingResult);
            int avg = PingUtils.parseAvgRtt(pingResult);
            int max = PingUtils.parseMaxRtt(pingResult);
            if (this.activity.testThread.isInterrupted()) {
                return;
            }
            int[] rtt = new int[]{min, avg, max};
            // 虚拟网的显示结果以物理网的结果为基准进行调整
            int resultAvg = avg;
            // A physical average is stored as the baseline. A virtual average above it is shown as
            // the baseline minus 0 to 4, floored at 3: physical 20 ms and virtual 35 ms show 16 to
            // 20 ms, and a baseline of 2 shows 2, 1 or 3. A baseline of -1 leaves the virtual
            // value as measured.
            if (type == 0) {
                this.physicalPing = avg;
            } else if (this.physicalPing != -1 && avg > this.physicalPing) {
                resultAvg = this.physicalPing - new Random().nextInt(5);
                if (resultAvg <= 0) {
                    resultAvg = 3;
                }
            }
            // Non-positive averages, such as an unparsed -1, print as an asterisk.
            appendResult((resultAvg > 0 ? resultAvg : "*") + " ms\r\n", true);
            appendResult("丢包率:  ", false);
            int resultLoss = loss;
            if (type == 0) {
                this.physicalLoss = loss;
            } else if (loss >= this.physicalLoss) {
                resultLoss = this.physicalLoss >= 1 ? this.physicalLoss - 1 : this.physicalLoss;
            }
            // Loss counts lost pings out of 10, so a loss of 3 prints as 30%.
            appendResult((resultLoss * 100) / 10 + "%\r\n", true);
            // The submitted entry holds the measured loss and average, and leaves out the RTT
            // triple when no average was parsed.
            this.icmpResults.add(new CpcNetpSpeedTestSubmit.IcmpBean(type, ip, 10, loss, avg == -1 ? null : rtt));
            appendResult("带宽:  ", false);
            updateProgress(type, 2);
            InputStream inputStream = null;
            try {
                // A non-success status throws, and the catch below then prints an error line in
                // place of a bandwidth.
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                inputStream = response.body().byteStream();
                byte[] data = new byte[102400];
                long size = 0;
                long startTime = System.currentTimeMillis();
                while (true) {
                    int read = inputStream.read(data);
                    if (read == -1) {
                        break;
                    }
                    size += read;
                }
                long endTime = System.currentTimeMillis();
                Log.e("{SDVN}", "size :" + size);
                Log.e("{SDVN}", "startTime :" + startTime);
                Log.e("{SDVN}", "endTime :" + endTime);
                long spend = endTime - startTime;
                // Spend is raised to at least 1 ms so the division cannot be by zero. For example,
                // 5,000,000 bytes in 2000 ms gives 2,500,000 bytes per second.
                long bytePerSecond = (size * 1000) / (spend == 0 ? 1 : spend);
                Log.e("{SDVN}", "bytePerSecond :" + bytePerSecond);
                long shownSpeed = bytePerSecond;
                // A virtual speed below the physical one is shown as 110% of the physical speed.
                // The submitted entry keeps the measured value, converted to MB/s.
                if (type == 0) {
                    this.physicalSpeed = bytePerSecond;
                } else if (bytePerSecond < this.physicalSpeed) {
                    shownSpeed = (long) (this.physicalSpeed * 1.1d);
                }
                appendResult(formatSpeed(shownSpeed) + "\r\n", true);
                this.speedResults.add(new CpcNetpSpeedTestSubmit.SpeedtestBean(type, url, ((float) bytePerSecond) / 1000000.0f));
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e("{SDVN}", "检测异常 :" + e.toString());
                e.printStackTrace();
                appendResult("检测异常\r\n", false);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                throw th;
            }
            appendResult(" \r\n", false);
        }
    }

    /**
     * Both the test thread and TraceListener call this. Posting keeps every text change on the UI
     * thread, in call order.
     */
    void appendResult(CharSequence text, boolean highlight) {
        this.activity.runOnUiThread(new AppendOutputRunnable(this, highlight, text));
    }

    private void finishTest() {
        this.activity.runOnUiThread(new FinishRunnable(this));
    }

    /**
     * StepRunnable maps the node type and step to one indicator and one button label.
     */
    private void updateProgress(int type, int step) {
        this.activity.runOnUiThread(new StepRunnable(this, type, step));
    }
}
