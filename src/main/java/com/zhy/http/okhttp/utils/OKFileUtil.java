/*
 * Downloads a URL to a file through the OkHttp client shared by OkHttpUtils, either asynchronously
 * with a Consumer callback or by blocking. Both paths end in saveToFile, which streams the body
 * into a .temp file and renames it to the requested name once the write completes. Callers get
 * null on any failure instead of an exception.
 */
package com.zhy.http.okhttp.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Consumer;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class OKFileUtil {

    public static void download(String url, String destDir, String destName, Consumer<File> callback) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue returns at once and both callbacks run on an OkHttp worker thread, so a Consumer
        // that touches views must switch threads first.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // A network failure reports null, the same value saveToFile returns for an
                    // HTTP error.
                    callback.accept(null);
                }
                String.format("downloadFailed:%s dir:%s file:%s", url, destDir, destName);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // saveToFile closes the body and returns null for non-2xx answers, so the callback
                // sees null there too.
                File file = saveToFile(response, destDir, destName);
                if (callback != null) {
                    callback.accept(file);
                }
            }
        });
    }

    /**
     * Writes to name + ".temp" first and renames only after a full write, so the final name
     * appears only for a completed download. Returns null when the answer is an error or has no
     * body, or the write or the rename fails.
     */
    public static File saveToFile(Response response, String destDir, String fileName) {
        File dir = new File(destDir);
        if (!dir.exists()) {
            // If mkdirs fails, opening the sink throws and the catch runs; the method then returns
            // null because no .temp file exists.
            dir.mkdirs();
        }
        File target = new File(dir, fileName + ".temp");

        try (ResponseBody body = response.body();
             BufferedSink sink = Okio.buffer(Okio.sink(target))) {
            if (body == null || !response.isSuccessful()) {
                return null;
            }
            sink.writeAll(body.source());
            sink.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written .temp file so the check below cannot rename an incomplete
            // download.
            target.delete();
        }
        if (target.exists()) {
            File real = new File(dir, fileName);
            if (target.renameTo(real)) {
                return real;
            }
        }
        return null;
    }


    /**
     * Blocking variant: an existing file with that name is returned without any request and
     * without checking its content. execute() blocks the calling thread, so call this off the main
     * thread.
     */
    public static File synDownloadFile(String url, String destDir, String fileName) {
        File file = new File(destDir, fileName);
        if (file.exists()) {
            return file;
        }
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            file = OKFileUtil.saveToFile(response, destDir, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }
}
