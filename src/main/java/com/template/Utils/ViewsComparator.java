package com.template.Utils;

import com.template.Model.Post;

import java.util.Comparator;

/**
 * Orders posts by views, highest first.
 */
public class ViewsComparator implements Comparator<Post> {

    @Override
    public int compare(Post file1, Post file2) {
        return (file2.getViews() - file1.getViews());
    }
}
