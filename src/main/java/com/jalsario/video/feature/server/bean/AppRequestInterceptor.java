/*
 * OkHttp interceptor that rewrites form POST bodies into a signed envelope. The apiCode field
 * becomes sysPara JSON from BaseSysParams, the other fields are packed into a bizPara JSON object,
 * and a sign over both is added. Requests go through unchanged if they are not POST, are not
 * wrapped in CountingRequestBody, already carry sysPara or sign, or lack apiCode.
 */
package com.jalsario.video.feature.server.bean;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.SelneTix.tools.GsonUtil;
import com.zhy.http.okhttp.request.CountingRequestBody;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Keep
public class AppRequestInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.equals("POST", request.method())) {
            return chain.proceed(request);
        }

        if (!(request.body() instanceof CountingRequestBody)) {
            return chain.proceed(request);
        }
        CountingRequestBody requestBody = (CountingRequestBody) request.body();

        // Assumes the wrapped body is a FormBody; any other delegate fails this cast with
        // ClassCastException.
        FormBody formBody = (FormBody) requestBody.delegate;

        FormBody.Builder builder = new FormBody.Builder();

        String apiCode = null, sysParaValue = null, bizPara = "";

        ArrayMap<String, String> map = new ArrayMap<>(formBody.size());
        // Fields are read from last to first, so for duplicate names the earliest form value is
        // written last and wins in the map.
        for (int i = formBody.size() - 1; i >= 0; i--) {
            String name = formBody.name(i);
            String value = formBody.value(i);
            switch (name) {
                case "sysPara":
                    return chain.proceed(request);
                case "apiCode":
                    // parseInt throws NumberFormatException for a non-numeric apiCode. apiCode
                    // itself is not forwarded; only sysPara is.
                    sysParaValue = new BaseSysParams(Integer.parseInt(value)).toJsonString();
                    apiCode = value;
                    builder.add("sysPara", sysParaValue);
                    break;
                case "bizPara":
                    bizPara = value;
                    builder.add(name, value);
                    break;
                case "sign":
                    return chain.proceed(request);

                default:
                    map.put(name, value);
                    break;
            }

        }

        if (apiCode == null) {
            return chain.proceed(request);
        }
        // Fields apiCode=101 and page=2 give bizPara {"page":"2"}, since form values are strings.
        // With no extra fields and no bizPara field, bizPara becomes {}.
        if (map.size() > 0) {
            bizPara = GsonUtil.getGson().toJson(map);
            builder.add("bizPara", bizPara);
        } else {
            if (TextUtils.isEmpty(bizPara)) {
                bizPara = "{}";
                builder.add("bizPara", bizPara);
            }
        }


        builder.add("sign", BaseSysParams.combineSign(sysParaValue, bizPara));

        formBody = builder.build();
        // The new form is swapped into the existing wrapper, so the original request object
        // carries the rewritten body.
        requestBody.delegate = formBody;

        return chain.proceed(request);
    }
}
