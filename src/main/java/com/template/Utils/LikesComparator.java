/*
 * Sorts posts by like count in descending order, most-liked first.
 */
package com.template.Utils;

import com.template.Model.Post;

import java.util.Comparator;

public class LikesComparator implements Comparator<Post> {

    @Override
    public int compare(Post post1, Post post2) {
        return (post2.getLikes() - post1.getLikes());
    }
}
