// Replacement for okhttputils' PostStringRequest: a POST of a text body built on OkHttp.
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringRequest {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String content;
    private final MediaType mediaType;
    private final int id;
    private final OkHttpClient client;

    /**
     * params are added to the URL's query; client null means the shared OkHttpUtils client.
     */
    public PostStringRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                             String content, MediaType mediaType, int id, OkHttpClient client) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        // A null content becomes an empty body in this stub, unlike okhttputils, whose
        // PostStringRequest throws IllegalArgumentException when content is null.
        this.content = content == null ? "" : content;
        this.mediaType = mediaType == null ? MEDIA_TYPE_PLAIN : mediaType;
        this.id = id;
        this.client = client;
    }

    public RequestCall build() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder()
                .url(urlBuilder.build())
                .post(RequestBody.create(content, mediaType));
        if (tag != null) {
            builder.tag(tag);
        }
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return new RequestCall(builder.build(), id, client);
    }
}
