/*
 * Implements TransferModel to measure HTTP throughput. download reads a response body and upload
 * sends a fixed 1 MiB body. Each method reports byte counts to the ProgressListener in batches of
 * 1025, then sends whatever is left as a final count. The listener receives increments, not
 * running totals. Each call opens and closes its own connection, and onStart and onFinish do
 * nothing. Exceptions are caught and only printed or logged, so on failure the listener just stops
 * receiving counts.
 */
package cn.obvetro.speedtest.stsdk.net;

import cn.obvetro.speedtest.stsdk.util.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * http数据传输
 */
public class HttpTransfer implements TransferModel {

    /**
     * Body size of every upload, 1,048,576 bytes. It serves as the Content-Length header, the
     * fixed-length streaming size and the write loop bound, so all three change together.
     */
    public static final int uploadSize = 1024 * 1024;

    public HttpTransfer() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void download(String csurl, ProgressListener progressListener) {
        HttpURLConnection con = null;
        InputStream is = null;

        try {
            URL url = new URL(csurl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("accept", "*/*");
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            //不用缓存
            con.setUseCaches(false);
            // 建立实际的连接
            con.connect();
            // Response headers are only logged, not checked, so a non-2xx status still goes on to
            // getInputStream.
            Map<String, List<String>> headers = con.getHeaderFields();

            for (String key : headers.keySet()) {
                Logger.log(key + "---->" + headers.get(key));
            }

            is = con.getInputStream();

            int l = 0;
            long progress = 0;

            // Only the byte count matters; the value read is discarded.
            while ((l = is.read()) != -1) {
                progress++;
                // The counter resets after each report, so the listener gets deltas. For example,
                // a 3000-byte body is reported as 1025, 1025, then 950 after the loop.
                if (progress > 1024) {
                    progressListener.onProgress(progress);
                    progress = 0;
                }
            }
            if (progress > 0) {
                progressListener.onProgress(progress);
            }

        } catch (Exception e) {
            Logger.log("发送GET请求出现异常！" + e);
            e.printStackTrace();
        } finally {
            // The stream is closed before disconnect, and each is skipped if it was never opened.
            try {
                if (is != null) {
                    is.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void upload(String csurl, ProgressListener progressListener) {
        OutputStream output = null;
        HttpURLConnection con = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(csurl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("User-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            con.setRequestProperty("Content-Type", "application/octet-stream");
            // Must match the number of bytes written below; the fixed-length streaming mode set
            // next refuses any other count.
            con.setRequestProperty("Content-Length", String.valueOf(uploadSize));
            // Streams the body as it is written instead of buffering it all before sending.
            con.setFixedLengthStreamingMode(uploadSize);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setDefaultUseCaches(false);
            output = new BufferedOutputStream(con.getOutputStream());
            long progress = 0;
            for (int i = 0; i < uploadSize; i++) {
                // write(int) keeps only the low 8 bits of i, so the body cycles through byte
                // values 0 to 255.
                output.write(i);
                progress++;
                // Flushes every 1025 bytes so the buffered bytes go to the connection as one chunk
                // and the progress reports follow data handed to it rather than just buffered.
                if (progress > 1024) {
                    progressListener.onProgress(progress);
                    output.flush();
                    progress = 0;
                }
            }
            // With 1,048,576 bytes the loop reports 1023 batches of 1025 (1,048,575 bytes),
            // leaving 1 byte for this final report.
            if (progress > 0) {
                progressListener.onProgress(progress);
            }
            output.flush();
            // getInputStream waits for the server's response to the upload. Its lines are read to
            // the end and discarded.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while (reader.readLine() != null) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
