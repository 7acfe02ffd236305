/*
 * Stand-in for Realm's RealmChangeListener (see Realm.java).
 */
package io.realm;

public interface RealmChangeListener {

    void onChange();
}
