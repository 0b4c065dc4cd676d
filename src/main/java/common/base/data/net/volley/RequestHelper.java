/*
 * Issues a GET through the given Volley queue and hands the reply text, with the caller's type
 * number, to a ResponseCallback, so one callback can tell several requests apart; failures go
 * straight to the error listener.
 */
package common.base.data.net.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** Sends Volley GET requests whose replies are read as text. */
public class RequestHelper {
    public static void request(String url, Context context, RequestQueue queue, final ResponseCallback callback,
                               Response.ErrorListener errorListener, final int type, Object tag) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response, type);
            }
        }, errorListener);
        request.setTag(tag);
        queue.add(request);
    }
}
