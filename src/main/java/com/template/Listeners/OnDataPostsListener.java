/*
 * Completion callback for Data.fetch: null on success, or the error text.
 */
package com.template.Listeners;

public interface OnDataPostsListener {

    void onResponse(String error);
}
