/*
 * Stand-in for Realm's RealmObject (see Realm.java): the base class of what the store holds.
 */
package io.realm;

public abstract class RealmObject {

    public void removeFromRealm() {
        // No transaction needed, unlike Realm.
        Realm.STORE.remove(this);
    }
}
