package com.d.b.g;

import android.text.TextUtils;

import com.d.a.c.c_2;
import com.d.a.c.d_2;
import com.d.a.c.p;
import com.d.b.g_2;
import com.d.b.h;
import com.d.b.q;
import com.d.b.u;

public class e extends j{
    public e(){
    }

    @Override
    public com.d.a.b.e<com.d.a.l> a(final h manager, final c_2 request, final com.d.a.b.f<q.a_2> callback){
        // Only http and https URIs are handled here; returning null lets another loader take other
        // schemes.
        if(!request.d().getScheme().startsWith("http")){
            return null;
        }

        return (com.d.a.b.e<com.d.a.l>) (com.d.a.b.e) manager
                .e()
                .a(request, new com.d.a.c.c.a_2(){
                    @Override
                    public void a(final Exception e, final d_2 response){
                        // Stays -1 when there is no response, so callers get an unknown length.
                        long length = -1;
                        u loadedFrom = u.LOADED_FROM_NETWORK;

                        g_2 headers = null;
                        c_2 request = null;

                        if(response != null){
                            request = response.n();

                            headers = new g_2(response.h(), response.c_(), response.j());
                            length = p.a(headers.a());

                            // The cache layer reports where the body came from in this header; any
                            // other value, or none, counts as network.
                            final String fromHeader = response.j().a("X-Served-From");

                            if(TextUtils.equals(fromHeader, "cache"))
                                loadedFrom = u.LOADED_FROM_CACHE;
                            else if(TextUtils.equals(fromHeader, "conditional-cache"))
                                loadedFrom = u.LOADED_FROM_CONDITIONAL_CACHE;
                        }

                        // Always invoked, even on failure, with null headers and request when no
                        // response arrived.
                        callback.a(e, new q.a_2(response, length, loadedFrom, headers, request));
                    }
                });
    }
}
