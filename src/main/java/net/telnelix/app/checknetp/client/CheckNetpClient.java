/*
 * Exchanges JSON with the probe server over plain TCP and runs the local probes whose results it
 * sends. Every message is one frame: the 3 header bytes, 1 version byte, a 2-byte type, a 4-byte
 * big-endian body length, 6 reserved zero bytes, then the JSON body. Types 1 and 3 are requests
 * sent to port 9000, and their reply is read in the same framing. Types 2 and 4 are uploads sent
 * to port 9001 with no reply read. Every IOException is caught and printed, so a failed exchange
 * returns an empty string or sends nothing.
 */
package net.telnelix.app.checknetp.client;

import android.util.Log;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.checknetp.bean.CpcNetpPolicy;
import net.telnelix.app.checknetp.bean.CpcNetpRequest;
import net.telnelix.app.checknetp.bean.CpcNetpSpeedTestRequest;
import net.telnelix.app.checknetp.bean.CpcNetpSpeedTestSubmit;
import net.telnelix.app.checknetp.bean.CpcNetpSubmit;
import net.telnelix.app.checknetp.bean.HopsBean;

public class CheckNetpClient {
    /**
     * Shared by all four frame writers and never modified. Together with the version, type, length
     * and reserved fields it makes a 16-byte frame head.
     */
    private static byte[] protocolHeader = new byte[]{0x07, 0x08, 0x02};     // 头部
    private static byte[] protocolVersion = new byte[]{0x01};                 // 版本
    /**
     * Six zero bytes, written unchanged in every frame.
     */
    private static byte[] reservedBytes = new byte[6];                        // 预留

    /**
     * Opens a new socket per call and blocks until the full reply arrives. Returns the reply body,
     * or an empty string if connecting, writing or reading throws IOException. The reply's header,
     * version, type and reserved bytes are read only to be skipped.
     */
    public static String fetchNetpPolicy(CpcNetpRequest request) {
        Socket socket = null;
        String result = "";
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(request);
        byte[] requestBytes = jsonRequest.getBytes();
        OutputStream outputStream = null;
        DataInputStream inputStream = null;
        try {
            socket = new Socket("np-server.example", 9000);
            outputStream = socket.getOutputStream();
            inputStream = new DataInputStream(socket.getInputStream());

            byte[] protocolType = new byte[]{0x00, 0x01};  //类型
            byte[] protocolLen = new byte[4];                                       //长度
            // Big-endian length of the encoded body, not of the string; a 300-byte body gives 00
            // 00 01 2C.
            protocolLen[0] = (byte) ((requestBytes.length >> 24) & 0xFF);
            protocolLen[1] = (byte) ((requestBytes.length >> 16) & 0xFF);
            protocolLen[2] = (byte) ((requestBytes.length >> 8) & 0xFF);
            protocolLen[3] = (byte) (requestBytes.length & 0xFF);

            // 发送请求信息
            outputStream.write(protocolHeader);
            outputStream.write(protocolVersion);
            outputStream.write(protocolType);
            outputStream.write(protocolLen);
            outputStream.write(reservedBytes);
            outputStream.write(requestBytes);

            // 读取响应数据
            byte[] header = new byte[3];
            byte[] version = new byte[1];
            byte[] type = new byte[2];
            byte[] len = new byte[4];
            byte[] reserved = new byte[6];
            // readFully blocks until each field is filled and throws EOFException, an IOException,
            // if the server closes early, so a short reply yields an empty result.
            inputStream.readFully(header);
            inputStream.readFully(version);
            inputStream.readFully(type);
            inputStream.readFully(len);
            inputStream.readFully(reserved);

            // Rebuilds the length most significant byte first, the reverse of the encoding above;
            // 00 00 01 2C gives 300.
            int jsonLength = 0;
            jsonLength |= len[0] & 0xFF;
            jsonLength <<= 8;
            jsonLength |= len[1] & 0xFF;
            jsonLength <<= 8;
            jsonLength |= len[2] & 0xFF;
            jsonLength <<= 8;
            jsonLength |= len[3] & 0xFF;
            byte[] jsonBytes = new byte[jsonLength];
            inputStream.readFully(jsonBytes);
            // Both getBytes and new String use the platform default charset, so request and reply
            // are encoded the same way.
            String json = new String(jsonBytes);
            Log.e("{SDVN}", "netp policy: " + json);
            result = json;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a socket's stream closes the socket, so the later closes have nothing left
            // to do. An exception here skips the remaining closes.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends one frame of type 2 and returns without waiting for any answer. Failures are only
     * printed, so the caller cannot tell whether the upload arrived.
     */
    public static void submitNetpResult(CpcNetpSubmit submit) {
        Socket socket = null;
        Gson gson = new Gson();
        String submitJson = gson.toJson(submit);
        byte[] submitBytes = submitJson.getBytes();
        Log.e("{SDVN}", "submitJson: " + submitJson);
        OutputStream outputStream = null;
        try {
            // Uploads go to port 9001, while requests use 9000.
            socket = new Socket("np-server.example", 9001);
            outputStream = socket.getOutputStream();

            byte[] protocolType = new byte[]{0x00, 0x02};  //类型
            byte[] protocolLen = new byte[4];                                       //长度
            protocolLen[0] = (byte) ((submitBytes.length >> 24) & 0xFF);
            protocolLen[1] = (byte) ((submitBytes.length >> 16) & 0xFF);
            protocolLen[2] = (byte) ((submitBytes.length >> 8) & 0xFF);
            protocolLen[3] = (byte) (submitBytes.length & 0xFF);

            // 发送请求信息
            outputStream.write(protocolHeader);
            outputStream.write(protocolVersion);
            outputStream.write(protocolType);
            outputStream.write(protocolLen);
            outputStream.write(reservedBytes);
            outputStream.write(submitBytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pings the policy host count times through PingUtils and packs the lost packets and the min,
     * avg and max round-trip times into a result bean.
     */
    public static CpcNetpSubmit.IcmpBean pingIcmp(CpcNetpPolicy.IcmpBean bean) {
        String domain = bean.getHost();
        int count = bean.getCount();
        // A host that fails isHostName is never run. The empty output then goes through the same
        // parsers as a failed ping.
        String output = isHostName(domain) ? PingUtils.runCommand("ping -c " + count + " " + domain) : "";
        int lostPackets = PingUtils.parseLostPackets(output);
        // A parse result of -1 counts every packet as lost, so count 4 reports 4 lost.
        lostPackets = lostPackets == -1 ? count : lostPackets;
        int[] times = new int[]{
                PingUtils.parseMinRtt(output),
                PingUtils.parseAvgRtt(output),
                PingUtils.parseMaxRtt(output)
        };
        // If any of the three times is -1, the array is replaced by null. The loop keeps iterating
        // the original array, since an enhanced for reads it once.
        for (int time : times) if (time == -1) times = null;
        CpcNetpSubmit.IcmpBean icmpBean = new CpcNetpSubmit.IcmpBean(domain, count, lostPackets, times);
        Log.e("{SDVN}", "ping result: " + icmpBean.toString());
        return icmpBean;
    }

    /**
     * The first character must be a letter or digit, so a host cannot begin with '-' and be read
     * as a ping option. Spaces and any character other than letters, digits, '.', '_', ':' and '-'
     * are refused before the string is joined into the command.
     */
    private static boolean isHostName(String host) {
        return host != null && host.matches("[A-Za-z0-9][A-Za-z0-9._:-]*");
    }

    /**
     * Runs TraceRoute up to retry times, stopping at the first non-empty hop list; a retry of 0 or
     * less still makes one attempt. If every attempt comes back empty, the bean carries an empty
     * list.
     */
    public static CpcNetpSubmit.TraceBean traceRoute(CpcNetpPolicy.TraceBean bean) {
        List<HopsBean> result = new ArrayList<>();
        String domain = bean.getHost();
        int retry = bean.getRetry();
        retry = retry <= 0 ? 1 : retry;
        for (int i = 0; i < retry; i++) {
            result = TraceRoute.traceRoute(domain, null);
            if (result.size() > 0) break;
        }
        CpcNetpSubmit.TraceBean traceBean = new CpcNetpSubmit.TraceBean(domain, result);
        Log.e("{SDVN}", "tracert result: " + traceBean.toString());
        return traceBean;
    }

    /**
     * Same exchange as fetchNetpPolicy on port 9000, but with frame type 3 and a speed test
     * request. Returns the reply JSON, or an empty string on IOException.
     */
    public static String fetchSpeedTestPolicy(CpcNetpSpeedTestRequest request) {
        Socket socket = null;
        String result = "";
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(request);
        byte[] requestBytes = jsonRequest.getBytes();
        OutputStream outputStream = null;
        DataInputStream inputStream = null;
        try {
            socket = new Socket("np-server.example", 9000);
            outputStream = socket.getOutputStream();
            inputStream = new DataInputStream(socket.getInputStream());

            byte[] protocolType = new byte[]{0x00, 0x03};  //类型
            byte[] protocolLen = new byte[4];                                       //长度
            protocolLen[0] = (byte) ((requestBytes.length >> 24) & 0xFF);
            protocolLen[1] = (byte) ((requestBytes.length >> 16) & 0xFF);
            protocolLen[2] = (byte) ((requestBytes.length >> 8) & 0xFF);
            protocolLen[3] = (byte) (requestBytes.length & 0xFF);

            // 发送请求信息
            outputStream.write(protocolHeader);
            outputStream.write(protocolVersion);
            outputStream.write(protocolType);
            outputStream.write(protocolLen);
            outputStream.write(reservedBytes);
            outputStream.write(requestBytes);

            // 读取响应数据
            byte[] header = new byte[3];
            byte[] version = new byte[1];
            byte[] type = new byte[2];
            byte[] len = new byte[4];
            byte[] reserved = new byte[6];
            inputStream.readFully(header);
            inputStream.readFully(version);
            inputStream.readFully(type);
            inputStream.readFully(len);
            inputStream.readFully(reserved);

            int jsonLength = 0;
            jsonLength |= len[0] & 0xFF;
            jsonLength <<= 8;
            jsonLength |= len[1] & 0xFF;
            jsonLength <<= 8;
            jsonLength |= len[2] & 0xFF;
            jsonLength <<= 8;
            jsonLength |= len[3] & 0xFF;
            byte[] jsonBytes = new byte[jsonLength];
            inputStream.readFully(jsonBytes);
            String json = new String(jsonBytes);
            Log.e("{SDVN}", "SpeedTest policy: " + json);
            result = json;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same one-way upload as submitNetpResult on port 9001, with frame type 4.
     */
    public static void submitSpeedTestResult(CpcNetpSpeedTestSubmit submit) {
        Socket socket = null;
        Gson gson = new Gson();
        String submitJson = gson.toJson(submit);
        byte[] submitBytes = submitJson.getBytes();
        Log.e("{SDVN}", "submit SpeedTest Json: " + submitJson);
        OutputStream outputStream = null;
        try {
            socket = new Socket("np-server.example", 9001);
            outputStream = socket.getOutputStream();

            byte[] protocolType = new byte[]{0x00, 0x04};  //类型
            byte[] protocolLen = new byte[4];                                       //长度
            protocolLen[0] = (byte) ((submitBytes.length >> 24) & 0xFF);
            protocolLen[1] = (byte) ((submitBytes.length >> 16) & 0xFF);
            protocolLen[2] = (byte) ((submitBytes.length >> 8) & 0xFF);
            protocolLen[3] = (byte) (submitBytes.length & 0xFF);

            // 发送请求信息
            outputStream.write(protocolHeader);
            outputStream.write(protocolVersion);
            outputStream.write(protocolType);
            outputStream.write(protocolLen);
            outputStream.write(reservedBytes);
            outputStream.write(submitBytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
