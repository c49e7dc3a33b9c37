/*
 * Runs the system ping command against a host, collects its combined output, and passes the text
 * to PingDiagTools for parsing. A failed launch or read is only logged, so a result is still
 * parsed from whatever text was gathered, and the host is set on it.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.ping;

import android.util.Log;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Pings a host with the system's ping and parses its summary.
 */
public class PingDiag {
    public static final String TAG = "PingDiag";

    public static PingDiagResult ping(String host, int count) {
        String output = "";
        try {
            // Error output is merged into standard output, so one read loop drains the process and
            // keeps any error text for parsing.
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), host).redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                output = out.toString("UTF-8");
            }
            // Waits for ping to exit only after its output is fully read; the exit code is not
            // checked.
            process.waitFor();
        } catch (Exception e) {
            Log.d(TAG, "ping " + host + " failed: " + e);
        }
        // When the launch or the read fails, output stays empty and is still parsed.
        PingDiagResult result = PingDiagTools.parseResult(output);
        result.setHost(host);
        return result;
    }
}
