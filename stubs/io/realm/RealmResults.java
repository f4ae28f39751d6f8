// Stand-in for Realm's RealmResults (io.realm): the rows a query matched, as a read-only list.
// Like a live result it follows later writes to the store; iterating walks a copy taken when the
// iteration starts, so rows may be changed inside the loop.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<RealmQuery.Condition> conditions;
    private final String sortField;
    private final Sort sortOrder;

    private List<E> rows;
    private long rowsVersion = -1;

    RealmResults(Realm.Store store, Class<E> clazz, List<RealmQuery.Condition> conditions, String sortField, Sort sortOrder) {
        this.store = store;
        this.clazz = clazz;
        this.conditions = conditions;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        if (sortField != null) {
            RealmObject.field(clazz, sortField);
        }
    }

    static <E extends RealmObject> List<E> select(Realm.Store store, Class<E> clazz, List<RealmQuery.Condition> conditions) {
        List<E> selected = new ArrayList<>();
        for (RealmObject row : store.rows(clazz)) {
            boolean matches = true;
            for (RealmQuery.Condition condition : conditions) {
                if (!condition.matches(row)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                selected.add(clazz.cast(row));
            }
        }
        return selected;
    }

    private synchronized List<E> current() {
        long version = store.version();
        if (rows == null || version != rowsVersion) {
            List<E> selected = select(store, clazz, conditions);
            if (sortField != null) {
                final Field field = RealmObject.field(clazz, sortField);
                Comparator<E> comparator = new Comparator<E>() {
                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public int compare(E a, E b) {
                        Object x = RealmObject.value(a, field);
                        Object y = RealmObject.value(b, field);
                        if (x == null || y == null) {
                            return x == null ? (y == null ? 0 : -1) : 1;
                        }
                        return ((Comparable) x).compareTo(y);
                    }
                };
                Collections.sort(selected, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
            }
            rows = selected;
            rowsVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(current())).iterator();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(store, clazz, conditions, fieldName, sortOrder);
    }
}
