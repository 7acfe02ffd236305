/*
 * Records a like for one post with a POST that has no body, sent to the base URL plus
 * "/{id}/like"; for example, id 42 gives "/42/like". It reports a fixed text on success, or the
 * Volley error message on failure, to the OnPostRequestListener.
 */
package com.template.Data.net.dao;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Data.net.Net;
import com.template.Listeners.OnPostRequestListener;
import com.template.Model.Post;
import com.template.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * LikeNetDAO. Here the request is made.
 */
public class LikeNetDAO {

    String TAG = "LIKE_NET_DAO";
    Context mContext;

    public LikeNetDAO(Context context) {
        mContext = context;
    }

    public void postLike(Post post, final OnPostRequestListener listener) {

        final String baseUrl = mContext.getResources().getString(R.string.URL_BASE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, baseUrl + "/" + post.getId()+"/like",
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The content of the response is ignored, and only reaching this listener counts
                // as success. A reply that Volley cannot parse as a JSON object goes to the error
                // listener instead.
                listener.onResponseOk("like posted!");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponseKo(error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("App-Number",mContext.getResources().getString(R.string.APP_NUMBER));
                return headers;

            }
        };
        // Allows up to four attempts in all: the first one plus three retries on timeout, using
        // Volley's default timeout and backoff.
        jsonObjectRequest.setRetryPolicy( new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
