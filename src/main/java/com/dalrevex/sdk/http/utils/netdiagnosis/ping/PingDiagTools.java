/*
 * Parses the text output of a ping command into a PingDiagResult, one line at a time. The
 * packet-summary line supplies the sent count, loss and total time. The rtt line supplies min, avg
 * and max, and trimNoneDigital cleans each of those values before it is parsed.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.ping;

import android.util.Log;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;

/**
 * PingDiag解析结果的工具类
 */

public class PingDiagTools {
    private static final String lastLinePrefix = "rtt min/avg/max/mdev = ";
    private static final String timeWords = " time ";
    private static final String receivedWords = " received";
    private static final String packetWords = " packets transmitted";

    /**
     * 解析ping的结果
     */
    public static PingDiagResult parseResult(String result) {
        PingDiagResult pingResult = new PingDiagResult();
        // The split runs outside the try block, so a null result throws instead of giving back an
        // empty PingDiagResult.
        String[] lines = result.split("\n");
        int rcv;
        int snd;
        try {
            for (String line : lines) {
                if (line.contains(packetWords)) {
                    String[] strs = line.split(",");
                    if (strs.length == 4) {
                        snd = 0;
                        if (strs[0].length() > packetWords.length()) {
                            // For "4 packets transmitted, 4 received, 0% packet loss, time 3004ms"
                            // this yields snd 4, then rcv 4 from " 4 received", and total 3004
                            // from the text between the six-character " time " prefix and "ms" in
                            // " time 3004ms".
                            snd = Integer.parseInt(strs[0].substring(0, strs[0].length() - packetWords.length()));
                            pingResult.setCount(snd);
                        }

                        rcv = 0;
                        if (strs[1].length() > receivedWords.length()) {
                            rcv = Integer.parseInt(strs[1].substring(0, strs[1].length() - receivedWords.length()).trim());
                        }
                        if (strs[3].length() > 8) {
                            pingResult.setTotal(Long.parseLong(strs[3].substring(timeWords.length(), strs[3].indexOf("ms")).trim()));
                        }

                        // Loss is a packet count, not a percentage. A part too short to parse
                        // leaves its count at 0.
                        pingResult.setLoss(snd - rcv);
                    }
                } else if (line.contains(lastLinePrefix)) {
                    // Drops the prefix and the trailing " ms". "rtt min/avg/max/mdev =
                    // 10.1/12.3/15.2/1.5 ms" splits into four values, and positions 0, 1 and 2
                    // become min, avg and max.
                    String[] stats = line.substring(lastLinePrefix.length(), line.length() - 3).split("/");
                    if (stats.length == 4) {
                        pingResult.setMin(Float.parseFloat(trimNoneDigital(stats[0])));
                        pingResult.setMax(Float.parseFloat(trimNoneDigital(stats[2])));
                        pingResult.setAvg(Float.parseFloat(trimNoneDigital(stats[1])));
                    }
                }

            }
        } catch (Exception ex) {
            // Any parse failure ends the scan, and fields already set stay in the returned result.
            Log.d(PingDiag.TAG, "parseResult error");
        }

        return pingResult;
    }

    /**
     * Keeps only digits and '.'; null or empty input gives an empty string, which makes the
     * caller's parseFloat throw.
     */
    private static String trimNoneDigital(String str) {
        if (null == str || str.length() == 0)
            return "";

        char[] chars = str.toCharArray();
        char[] ds = new char[chars.length];
        int count = 0;
        for (char c : chars) {
            if (c >= '0' && c <= '9' || c == '.')
                ds[count++] = c;
        }

        return new String(ds, 0, count);
    }
}
