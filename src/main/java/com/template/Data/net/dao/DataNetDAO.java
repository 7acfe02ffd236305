/*
 * Loads the list of posts with a GET to the base URL plus "/items" through the shared Net queue.
 * DataNetMapper turns the "results" array into Post objects, which go to the
 * OnDataRequestListener. Any failure reaches the listener as one localized connection-error
 * message.
 */
package com.template.Data.net.dao;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Data.net.Net;
import com.template.Data.net.mapper.DataNetMapper;
import com.template.Listeners.OnDataRequestListener;
import com.template.Model.Post;
import com.template.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataNetDao. Here the request is made.
 */
public class DataNetDAO {

    String TAG = "DATA_NET_DAO";
    String API_URL_GET_DATA_LIST = "/items";
    Context mContext;
    DataNetMapper mDataNetMapper;

    public DataNetDAO(Context context) {
        mContext = context;
        mDataNetMapper = new DataNetMapper();
    }

    public void getData(final OnDataRequestListener listener) {

        final String baseUrl = mContext.getResources().getString(R.string.URL_BASE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + API_URL_GET_DATA_LIST,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "results" array throws JSONException, which is reported with the
                    // same message as a network failure, so the caller cannot tell the two apart.
                    JSONArray jsonPosts = response.getJSONArray("results");
                    List<Post> posts= mDataNetMapper.getList(jsonPosts);
                    listener.onResponseOk(posts);
                } catch (JSONException e) {
                    listener.onResponseKo(mContext.getResources().getString(R.string.msg_error_fail_connection));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError detail is not passed on here, while ConfigDAO passes on the
                // error's own message.
                listener.onResponseKo(mContext.getResources().getString(R.string.msg_error_fail_connection));
            }
        }) {

            // Every attempt carries the App-Number header from the string resources.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("App-Number", mContext.getResources().getString(R.string.APP_NUMBER));
                return headers;
            }
        };
        // No retry policy is set, so Volley's default applies. The tag still allows these requests
        // to be cancelled by tag.
        jsonObjectRequest.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }

}
