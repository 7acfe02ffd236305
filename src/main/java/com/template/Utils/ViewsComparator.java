/*
 * Sorts posts by view count in descending order, most-viewed first.
 */
package com.template.Utils;

import com.template.Model.Post;

import java.util.Comparator;

public class ViewsComparator implements Comparator<Post> {

    @Override
    public int compare(Post post1, Post post2) {
        return (post2.getViews() - post1.getViews());
    }
}
