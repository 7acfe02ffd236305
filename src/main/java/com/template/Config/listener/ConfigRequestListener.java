/*
 * Callback for ConfigDAO: it receives a settings map on success or an error text on failure.
 */
package com.template.Config.listener;

import java.util.HashMap;

public interface ConfigRequestListener {

    void onResponseOk (HashMap hashMap);

    void onResponseKo(String errorRequest);
}
