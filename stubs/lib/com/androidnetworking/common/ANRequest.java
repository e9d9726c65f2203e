// Stand-in for Fast Android Networking's request and its builders (com.androidnetworking.common.ANRequest), sent with OkHttp.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    private final OkHttpClient client;

    private final Request request;

    ANRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public void getAsString(final StringRequestListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                deliver(listener, body, response.isSuccessful() ? null : new ANError(response.code(), body));
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    listener.onError(new ANError(e));
                    return;
                }
                listener.onResponse(json);
            }

            @Override
            public void onError(ANError anError) {
                listener.onError(anError);
            }
        });
    }

    private static void deliver(final StringRequestListener listener, final String body, final ANError error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                listener.onResponse(body);
            } else {
                listener.onError(error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> implements RequestBuilder {

        final HttpUrl.Builder url;

        private final Request.Builder request = new Request.Builder();

        private OkHttpClient client = DEFAULT_CLIENT;

        Builder(String url) {
            this.url = HttpUrl.parse(url).newBuilder();
        }

        @Override
        public B addHeaders(Map<String, String> headerMap) {
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            return (B) this;
        }

        /**
         * The priority is ignored here, unlike the library, which uses it to order the requests
         * waiting in its queue.
         */
        public B setPriority(Priority priority) {
            return (B) this;
        }

        public B setOkHttpClient(OkHttpClient okHttpClient) {
            client = okHttpClient;
            return (B) this;
        }

        abstract RequestBody body();

        public ANRequest build() {
            RequestBody body = body();
            return new ANRequest(client, request.url(url.build()).method(body == null ? "GET" : "POST", body).build());
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super(url);
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            url.addQueryParameter(key, value);
            return this;
        }

        @Override
        RequestBody body() {
            return null;
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {

        private final FormBody.Builder form = new FormBody.Builder();

        private String stringBody;

        private String contentType = "text/plain; charset=utf-8";

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            stringBody = body;
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            stringBody = body.toString();
            contentType = "application/json; charset=utf-8";
            return this;
        }

        @Override
        RequestBody body() {
            return stringBody == null ? form.build() : RequestBody.create(MediaType.parse(contentType), stringBody);
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {

        private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            super(url);
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            multipart.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            return this;
        }

        @Override
        RequestBody body() {
            return multipart.build();
        }
    }
}
