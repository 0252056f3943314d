package com.d.b.g;

import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.HttpUtil;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Loader;
import com.koushikdutta.ion.ResponseServedFrom;

public class e extends com.koushikdutta.ion.loader.SimpleLoader{
    public e(){
    }

    @Override
    public com.koushikdutta.async.future.Future<com.koushikdutta.async.DataEmitter> load(final Ion manager, final AsyncHttpRequest request, final com.koushikdutta.async.future.FutureCallback<Loader.LoaderEmitter> callback){
        // Only http and https URIs are handled here; returning null lets another loader take other
        // schemes.
        if(!request.getUri().getScheme().startsWith("http")){
            return null;
        }

        return (com.koushikdutta.async.future.Future<com.koushikdutta.async.DataEmitter>) (com.koushikdutta.async.future.Future) manager
                .getHttpClient()
                .execute(request, new com.koushikdutta.async.http.callback.HttpConnectCallback(){
                    @Override
                    public void onConnectCompleted(final Exception e, final AsyncHttpResponse response){
                        // Stays -1 when there is no response, so callers get an unknown length.
                        long length = -1;
                        ResponseServedFrom loadedFrom = ResponseServedFrom.LOADED_FROM_NETWORK;

                        HeadersResponse headers = null;
                        AsyncHttpRequest request = null;

                        if(response != null){
                            request = response.getRequest();

                            headers = new HeadersResponse(response.code(), response.message(), response.headers());
                            length = HttpUtil.contentLength(headers.getHeaders());

                            // The cache layer reports where the body came from in this header; any
                            // other value, or none, counts as network.
                            final String fromHeader = response.headers().get("X-Served-From");

                            if(TextUtils.equals(fromHeader, "cache"))
                                loadedFrom = ResponseServedFrom.LOADED_FROM_CACHE;
                            else if(TextUtils.equals(fromHeader, "conditional-cache"))
                                loadedFrom = ResponseServedFrom.LOADED_FROM_CONDITIONAL_CACHE;
                        }

                        // Always invoked, even on failure, with null headers and request when no
                        // response arrived.
                        callback.onCompleted(e, new Loader.LoaderEmitter(response, length, loadedFrom, headers, request));
                    }
                });
    }
}
