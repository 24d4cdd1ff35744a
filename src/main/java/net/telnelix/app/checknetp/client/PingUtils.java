/*
 * Runs a command and pulls numbers out of ping's text output. runCommand gathers standard output
 * into one string with each line ended by "\n". The parse methods then cut that string at fixed
 * markers in the summary block, and each returns -1 when the input is empty or does not parse.
 */
package net.telnelix.app.checknetp.client;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingUtils {
    public static String runCommand(String command) {
        Process process = null;
        try {
            //执行cmd命令
            process = Runtime.getRuntime().exec(command);

            //获取cmd命令输出的内容
            InputStream inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            // readLine drops the line terminator, so "\n" is added back; parseLostPackets depends
            // on it when it searches for "statistics ---\n".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            // 关闭IO流
            bufferedReader.close();
            inputStream.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        // Reached only after an IOException; the parsers treat this empty string as no result and
        // return -1.
        return "";
    }

    /**
     * --- 172.16.0.200 ping statistics ---
     * 10 packets transmitted, 10 received, 0% packet loss, time 9156ms
     * rtt min/avg/max/mdev = 1.565/2.136/3.018/0.416 ms
     */
    public static int parseMinRtt(String pingResult) {
        int minRtt = -1;
        if (!TextUtils.isEmpty(pingResult)) {
            try {
                // 19 skips the 16-character marker plus " = ". For "min/avg/max/mdev =
                // 1.565/2.136/3.018/0.416 ms" the split gives 1.565, 2.136, 3.018, so this returns
                // 2, and indexes 1 and 2 in the next two methods give 2 and 3.
                minRtt = Math.round(Float.valueOf(pingResult.substring(pingResult.indexOf("min/avg/max/mdev") + 19).split("/")[0]));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return minRtt;
    }

    public static int parseAvgRtt(String pingResult) {
        int avgRtt = -1;
        if (!TextUtils.isEmpty(pingResult)) {
            try {
                avgRtt = Math.round(Float.valueOf(pingResult.substring(pingResult.indexOf("min/avg/max/mdev") + 19).split("/")[1]));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return avgRtt;
    }

    public static int parseMaxRtt(String pingResult) {
        int maxRtt = -1;
        if (!TextUtils.isEmpty(pingResult)) {
            try {
                maxRtt = Math.round(Float.valueOf(pingResult.substring(pingResult.indexOf("min/avg/max/mdev") + 19).split("/")[2]));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return maxRtt;
    }

    public static int parseLostPackets(String pingResult) {
        int lostPackets = -1;
        if (!TextUtils.isEmpty(pingResult)) {
            try {
                // 15 is the length of "statistics ---\n", so the cut starts on the next line and
                // stops before "packets", giving "10 " in the example; 12 skips "transmitted," to
                // isolate " 10 " before "received,", so the result is 10 - 10 = 0.
                Integer sentPackets = Integer.valueOf(pingResult.substring(pingResult.indexOf("statistics ---\n") + 15, pingResult.indexOf("packets")).trim());
                Integer receivedPackets = Integer.valueOf(pingResult.substring(pingResult.indexOf("transmitted,") + 12, pingResult.indexOf("received,")).trim());
                lostPackets = sentPackets - receivedPackets;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lostPackets;
    }


}
