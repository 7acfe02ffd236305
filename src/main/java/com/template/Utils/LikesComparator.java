package com.template.Utils;

import com.template.Model.Post;

import java.util.Comparator;

/**
 * Orders posts by likes, highest first.
 */
public class LikesComparator implements Comparator<Post> {

    @Override
    public int compare(Post file1, Post file2) {
        return (file2.getLikes() - file1.getLikes());
    }
}
