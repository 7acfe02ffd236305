/*
 * Holds two ad settings, read from the "CONFIG" preferences with string-resource defaults.
 * getInstance creates the single instance on its first call and reloads both values on every call.
 * fetch asks ConfigDAO for fresh values. On success it writes them to preferences and reloads
 * them; on failure it clears the stored values.
 */
package com.template.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.template.Config.dao.ConfigDAO;
import com.template.Config.listener.ConfigRequestListener;
import com.template.R;

import java.util.HashMap;

public class Config {

    String TAG = "CONFIG";
    private static Config singleton;
    private ConfigDAO mConfigDAO;
    public static String ADGRIDVIEWKEY = "adgridview";
    public static String ADDETAILVIEWKEY = "addetailview";
    private int mAdGridView;
    private int mAdDetailView;
    private SharedPreferences sharedPref;

    /**
     * Static and set only when the instance is built, so context arguments passed to later
     * getInstance calls are not kept.
     */
    private static Context mContext;

    private Config(Context context) {
        mContext = context;
        mConfigDAO = new ConfigDAO(context);
        sharedPref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public int getAdGridView () {
        return mAdGridView;
    }

    public int getAdDetailView () {
        return mAdDetailView;
    }

    public static synchronized Config getInstance(Context context) {
        if (singleton == null) {
            singleton = new Config(context);
        }
        singleton.restore();
        return singleton;
    }

    public void fetch() {
        mConfigDAO.request(new ConfigRequestListener() {
            @Override
            public void onResponseOk(HashMap hashMap) {
                if (hashMap == null) {
                    Log.e(TAG, "Error mapping object");
                } else {
                    Config.this.set(hashMap);
                    Config.this.restore();
                }
            }

            @Override
            public void onResponseKo(String error) {
                Log.e(TAG, "Error making request");
                // Only the preferences are cleared here. The fields keep their current values
                // until the next restore, which then falls back to the resource defaults.
                Config.this.reset();
            }
        });
    }

    private void restore() {
        // With no stored value, the resource string is parsed instead, so "4" gives 4. A
        // non-numeric resource throws NumberFormatException.
        mAdGridView = sharedPref.getInt(ADGRIDVIEWKEY, Integer.parseInt(mContext.getString(R.string.adsdefault_gridview)) );
        mAdDetailView = sharedPref.getInt(ADDETAILVIEWKEY, Integer.parseInt(mContext.getString(R.string.adsdefault_detailview)));
    }

    private void reset() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
    }

    private void set(HashMap hashMap) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(ADGRIDVIEWKEY, Integer.parseInt(hashMap.get(ADGRIDVIEWKEY).toString()));
        editor.putInt(ADDETAILVIEWKEY, Integer.parseInt(hashMap.get(ADDETAILVIEWKEY).toString()));
        editor.commit();
    }
}
