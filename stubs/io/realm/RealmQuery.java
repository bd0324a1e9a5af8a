// Stand-in for the Realm object store: a query of equality conditions, ANDed.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, value);
    }

    private RealmQuery<E> add(String field, Object value) {
        // This only checks that the field exists; a value of a type Realm would reject for that
        // field just matches nothing here.
        findField(clazz, field);
        fields.add(field);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<>(clazz);
        copy.fields.addAll(fields);
        copy.values.addAll(values);
        return new RealmResults<>(copy, null, Sort.ASCENDING);
    }

    // The stored objects matching every condition, in store order.
    List<E> run() {
        List<E> result = new ArrayList<>();
        next:
        for (RealmObject o : Realm.objectsOf(clazz)) {
            for (int i = 0; i < fields.size(); i++) {
                if (!same(valueOf(o, fields.get(i)), values.get(i))) {
                    continue next;
                }
            }
            result.add(clazz.cast(o));
        }
        return result;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
                return x.doubleValue() == y.doubleValue();
            }
            return x.longValue() == y.longValue();
        }
        return a.equals(b);
    }

    static Object valueOf(Object o, String name) {
        try {
            return findField(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
    }
}
