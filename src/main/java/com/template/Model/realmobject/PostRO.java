/*
 * A Realm-persisted record of a liked post, made of seven strings that the constructor sets once
 * and the getters read back. The shown code has no setters, so a new value means storing a new
 * object.
 */
package com.template.Model.realmobject;

import io.realm.RealmObject;

/**
 * The stored form of a liked post. Queries match on the field names, e.g. "id".
 */
public class PostRO extends RealmObject {

    private String id;
    private String title;
    private String type;
    private String content;
    private String description;
    private String pubdate;
    private String pubtime;

    /**
     * content is the image URL and pubtime the timestamp.
     */
    public PostRO(String id, String title, String type, String content, String description,
                  String pubdate, String pubtime) {
        // None of the arguments is checked, so null or empty strings are stored as given.
        this.id = id;
        this.title = title;
        this.type = type;
        this.content = content;
        this.description = description;
        this.pubdate = pubdate;
        this.pubtime = pubtime;
    }

    /**
     * Tests compare this value with the post ids in the backend's /items list, for example "103".
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getPubtime() {
        return pubtime;
    }
}
