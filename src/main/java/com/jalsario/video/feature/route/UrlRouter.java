/*
 * Turns a deep-link URL into a route request and launches it. The constructor calls parse, which
 * decodes the URL and accepts it only when its scheme is com.jalsario.video. It then copies
 * non-empty query parameters into params and maps the host to a route path plus marker entries.
 * open, or openFrom after adding from_where, copies every param onto the RouteBuilder and launches
 * it. The callback hears success for empty or rejected links and failure when open has no route.
 */
package com.jalsario.video.feature.route;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlRouter {
    String url;

    String host;
    String routePath;
    RouteBuilder request;
    Map<String, String> params = new HashMap<>();

    RouteCallback callback;

    public UrlRouter(String url, RouteCallback callback) {
        this.callback = callback;
        parse(url);
    }

    /**
     * Falls back to the raw string if UTF-8 is unsupported; URLDecoder also turns '+' into a
     * space.
     */
    private String decodeUrl(String urlStr) {
        String result;
        try {
            result = URLDecoder.decode(urlStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = urlStr;
        }
        return result;
    }

    /**
     * Every case, and the default, returns the home route; the host only decides which marker
     * entries go into params, e.g. host VipIntroView with ?sdl=x stores VipIntroView=x. It reads
     * params, so collectParams must run first.
     */
    private String resolveRoute(String host) {
        String route = "/feature/app/home";
        switch (host) {
            case "VideoMakeup":
                route = "/feature/app/home";
                params.put("VideoMakeup", "VideoMakeup");
                break;

            case "VipIntroView":
                route = "/feature/app/home";
                if (params.containsKey("sdl")) {
                    String sdl = params.get("sdl");
                    params.put("VipIntroView", sdl);
                } else {
                    params.put("VipIntroView", "VipIntroView");
                }
                break;

            case "OpenURL":
                route = "/feature/app/home";
                if (params.containsKey("url")) {
                    String urlString = params.get("url");
                    params.put("OpenURL", urlString);
                }
                break;

            case "KinMarket":
                route = "/feature/app/home";
                params.put("KinMarket", "KinMarket");
                break;
            case "upscale_video":
                route = "/feature/app/home";
                params.put("upscale_video", "upscale_video");
                if (params.containsKey("id")) {
                    String id = params.get("id");
                    params.put("id", id);
                }
                break;

            default:
                break;
        }
        return route;
    }

    private void notifyFailure(String url) {
        if (null != callback) {
            callback.onFailed(url);
        }
    }

    private void notifySuccess(String url) {
        if (null != callback) {
            callback.onSuccess(url);
        }
    }

    private void collectParams(Uri uri) {
        Set<String> names = uri.getQueryParameterNames();
        if (null != names) {
            for (String name : names) {
                String param = uri.getQueryParameter(name);
                // Empty values are dropped, so ?sdl= leaves no sdl key and VipIntroView falls back
                // to its own name.
                if (TextUtils.isEmpty(param)) {
                    continue;
                }
                // getQueryParameter 返回的值已解码
                params.put(name, param);
            }
        }
    }

    /**
     * The scheme is checked on the decoded form, but the original undecoded string is returned on
     * a match; any other or missing scheme gives "", which parse treats as nothing to route.
     */
    private String validateUrl(String url) {
        Uri uri = Uri.parse(decodeUrl(url));
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return "";
        }

        if ("com.jalsario.video".equals(scheme)) {
            return url;

        } else {
            return "";
        }
    }

    public RouteBuilder getRequest() {
        return request;
    }

    public void parse(String deepLink) {
        // Empty input and rejected schemes both report success, not failure, and leave request
        // null, so a later open reports failure; on empty input url is still null when reported.
        if (TextUtils.isEmpty(deepLink)) {
            notifySuccess(this.url);
            return;
        }

        url = validateUrl(deepLink);
        if (url.trim().isEmpty()) {
            notifySuccess(this.url);
        } else {
            Uri uri = Uri.parse(url);

            //获取参数
            collectParams(uri);

            //获取路由地址
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                //数据为空，执行兜底逻辑
                notifySuccess(url);
                return;
            }

            routePath = resolveRoute(host);
            if (TextUtils.isEmpty(routePath)) {
                notifyFailure(routePath);
                return;
            }

            //封装参数
            this.host = uri.getHost();

            // The request starts without params; applyParams copies them in when open runs.
            request = new RouteBuilder(routePath);
        }
    }

    public boolean applyParams() {
        // Returns false when parse produced no route, which open turns into a failure callback.
        if (TextUtils.isEmpty(routePath) || null == request) {
            return false;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
           request.putString(entry.getKey(), entry.getValue());
        }
        return true;
    }

    public void open(Context context) {
        if (TextUtils.isEmpty(routePath) || !applyParams()) {
            notifyFailure(url);
            return;
        }

        // Activities launch the request directly; any other context uses navigate().
        if (context instanceof Activity) {
            request.build().launch((Activity)context);
        } else {
            request.build().navigate();
        }
    }

    public void openFrom(Context context, int from) {
        // from_where is added only when a request exists; without one, open still reports failure.
        if (null != request) {
            request.putInt("from_where", from);
        }

        open(context);
    }
}
