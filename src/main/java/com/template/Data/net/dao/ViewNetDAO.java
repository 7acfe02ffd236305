/*
 * Records a view of one post with a POST to the base URL plus "/{id}/view", sending the post's
 * JSON form as the body. It reports a fixed text on success, or the Volley error message on
 * failure, to the OnPostRequestListener.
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
 * ViewNetDAO. Here the request is made.
 */
public class ViewNetDAO {

    String TAG = "VIEW_NET_DAO";
    Context mContext;

    public ViewNetDAO(Context context) {
        mContext = context;
    }

    public void postView(Post post, final OnPostRequestListener listener) {

        final String baseUrl = mContext.getResources().getString(R.string.URL_BASE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, baseUrl + "/" + post.getId()+"/view",
                post.toJSONObject(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The success text is fixed, and the server's reply is not read.
                listener.onResponseOk("view posted!");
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
                // The App-Number header from the string resources is sent on every attempt,
                // including retries.
                headers.put("App-Number",mContext.getResources().getString(R.string.APP_NUMBER));
                return headers;

            }
        };
        // Allows four attempts at most: one plus three retries, with the default timeout and
        // backoff.
        jsonObjectRequest.setRetryPolicy( new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }

}
