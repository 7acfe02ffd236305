/*
 * Turns the config JSON into a map holding both ad keys. It returns null when there is no "ads"
 * object.
 */
package com.template.Config.mapper;

import android.content.Context;
import android.support.annotation.Nullable;

import com.template.Config.Config;
import com.template.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMapper {

    @Nullable
    public HashMap getData(Context context, JSONObject jsonItem) {

        try {
            HashMap config = new HashMap();

            JSONObject jsonAds = jsonItem.getJSONObject("ads");

            // A missing key takes the resource default, so a non-null result always holds both
            // keys. For example, {"adgridview":6} yields 6 plus the detail default.
            config.put(Config.ADGRIDVIEWKEY, jsonAds.has(Config.ADGRIDVIEWKEY)? jsonAds.getInt(Config.ADGRIDVIEWKEY):Integer.parseInt(context.getString(R.string.adsdefault_gridview)));
            config.put(Config.ADDETAILVIEWKEY, jsonAds.has(Config.ADDETAILVIEWKEY)? jsonAds.getInt(Config.ADDETAILVIEWKEY):Integer.parseInt(context.getString(R.string.adsdefault_detailview)));

            return config;
        } catch (JSONException exception) {
            return null;
        }
    }
}
