/*
 * Stand-in for Realm's RealmQuery (see Realm.java): filters the objects of one class by a field's value.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Filters a list by reflected field values; equalTo returns a new query in this stub, unlike
 * Realm, whose equalTo returns the same query.
 */
public class RealmQuery<E extends RealmObject> {

    private final List<E> mObjects;

    RealmQuery(List<E> objects) {
        mObjects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matches = new ArrayList<>();
        for (E object : mObjects) {
            if (Objects.equals(value, read(object, fieldName))) {
                matches.add(object);
            }
        }
        return new RealmQuery<>(matches);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mObjects);
    }

    private static Object read(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }
}
