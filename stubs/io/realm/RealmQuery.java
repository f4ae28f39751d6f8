// Stand-in for Realm's RealmQuery (io.realm): conditions on a model class's fields, by field name,
// checked against the rows of the Realm's in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    /** One condition on a row. */
    interface Condition {
        boolean matches(Object row);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqualTo(fieldName, value);
    }

    private RealmQuery<E> addEqualTo(String fieldName, final Object value) {
        final Field field = RealmObject.field(clazz, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object row) {
                Object actual = RealmObject.value(row, field);
                return value == null ? actual == null : value.equals(actual);
            }
        });
        return this;
    }

    /** Rows whose numeric field is above the value; also serves int arguments. */
    public RealmQuery<E> greaterThan(String fieldName, final double value) {
        final Field field = RealmObject.field(clazz, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object row) {
                Object actual = RealmObject.value(row, field);
                return actual instanceof Number && ((Number) actual).doubleValue() > value;
            }
        });
        return this;
    }

    public E findFirst() {
        List<E> found = RealmResults.select(realm.store, clazz, conditions);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.store, clazz, new ArrayList<>(conditions), null, Sort.ASCENDING);
    }
}
