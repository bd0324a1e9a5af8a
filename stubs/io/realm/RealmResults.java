// Stand-in for the Realm object store: a live result list that re-runs its query
// (and sort) against the store on every read.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort order;

    RealmResults(RealmQuery<E> query, String sortField, Sort order) {
        this.query = query;
        this.sortField = sortField;
        this.order = order;
    }

    public RealmResults<E> sort(String field, Sort order) {
        return new RealmResults<>(query, field, order);
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    /** Iterates over the objects matching at the moment this is called. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(current()).iterator();
    }

    private List<E> current() {
        List<E> list = query.run();
        if (sortField != null) {
            Comparator<E> byField = new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) RealmQuery.valueOf(a, sortField);
                    Object y = RealmQuery.valueOf(b, sortField);
                    if (x == null || y == null) {
                        return x == null ? (y == null ? 0 : -1) : 1;
                    }
                    return x.compareTo(y);
                }
            };
            Collections.sort(list, order == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        return list;
    }
}
