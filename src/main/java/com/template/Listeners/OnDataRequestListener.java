/*
 * Result of a posts request: the parsed posts, or an error string.
 */
package com.template.Listeners;

import com.template.Model.Post;

import java.util.List;

public interface OnDataRequestListener {

    void onResponseOk(List<Post> posts);

    void onResponseKo(String error);
}
