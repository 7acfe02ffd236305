/*
 * Fetches the remote configuration with one GET to the base URL plus "/config" through the shared
 * Net queue. On success it passes the "results" object, turned into a map by ConfigMapper, to the
 * caller's ConfigRequestListener. On a network or parse failure it passes an error text instead.
 */
package com.template.Config.dao;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Config.listener.ConfigRequestListener;
import com.template.Config.mapper.ConfigMapper;
import com.template.Data.net.Net;
import com.template.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigDAO {

    String TAG = "CONFIG_DAO";
    Context mContext;
    ConfigMapper mConfigMapper;
    private final String API_URL_CONFIG = "/config";
    private static String RESULTSKEY = "results";

    public ConfigDAO(Context context) {
        mContext = context;
        mConfigMapper = new ConfigMapper();
    }

    public void request(final ConfigRequestListener listener) {

        final String baseUrl = mContext.getResources().getString(R.string.URL_BASE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + API_URL_CONFIG,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject config = response.getJSONObject(RESULTSKEY);
                    // The mapper returns null when "results" has no "ads" object. In that case the
                    // listener is still called through onResponseOk, with null.
                    HashMap hashMap = mConfigMapper.getData(mContext, config);
                    listener.onResponseOk(hashMap);
                } catch (JSONException exception) {
                    listener.onResponseKo("Error parsing JSON");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponseKo(error.getMessage());
            }
        }) {

            // Every attempt sends the App-Number header taken from the app's string resources.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("App-Number", mContext.getResources().getString(R.string.APP_NUMBER));
                return headers;
            }
        };
        // Three retries on timeout, with the default timeout and backoff, allow up to four
        // attempts before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag groups this DAO's requests so they can be cancelled together through Volley's
        // cancel-by-tag.
        jsonObjectRequest.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }
}
