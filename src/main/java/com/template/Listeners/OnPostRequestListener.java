/*
 * Result of a single post request: the response text, or an error string.
 */
package com.template.Listeners;

public interface OnPostRequestListener {

    void onResponseOk(String answer);

    void onResponseKo(String error);
}
