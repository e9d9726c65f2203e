// Stand-in for Fast Android Networking's gzip request interceptor (com.androidnetworking.interceptors.GzipRequestInterceptor).
package com.androidnetworking.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        // A request that already carries a Content-Encoding header is gzipped again here, unlike
        // the library, which passes such a request on unchanged.
        if (body == null) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        BufferedSink gzip = Okio.buffer(new GzipSink(buffer));
        body.writeTo(gzip);
        gzip.close();
        return chain.proceed(request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method(), RequestBody.create(body.contentType(), buffer.readByteString()))
                .build());
    }
}
