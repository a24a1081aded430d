/*
 * Reads response headers from an HTTP connection to judge success, content length and range
 * support for the download probe.
 */
package download;

import android.text.TextUtils;

import java.net.HttpURLConnection;

public class HttpHeaders {

    public static String getAcceptRanges(HttpURLConnection con) {
        return con.getHeaderField("Accept-Ranges");
    }



    public static String getContentRange(HttpURLConnection con) {
        return con.getHeaderField("Content-Range");
    }

    public static long getContentLength(HttpURLConnection conn) {
        // A missing header makes parseLong throw, so the result is -1, the same as for non-numeric
        // text.
        String value = conn.getHeaderField("content-length");
        long len;
        try {
            len = Long.parseLong(value);
        } catch (Exception e) {
            len = -1;
        }
        return len;
    }

    public static boolean isSuccessCode(int code) {
        return code >= 200 && code < 300;
    }

    public static boolean supportsRanges(HttpURLConnection con) {
        String range = getContentRange(con);
        String ranges = getAcceptRanges(con);
        String encoding = getTransferEncoding(con);
        // Either a Content-Range header or Accept-Ranges exactly "bytes" counts, unless
        // Transfer-Encoding is exactly "chunked"; the comparisons are case-sensitive.
        return (!TextUtils.isEmpty(range) || TextUtils.equals(ranges, "bytes")) && !TextUtils.equals(encoding, "chunked");
    }

    public static String getTransferEncoding(HttpURLConnection con) {
        return con.getHeaderField("Transfer-Encoding");
    }

}
