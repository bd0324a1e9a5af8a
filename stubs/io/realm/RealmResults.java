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

    /**
     * The field is only looked up when the results are read, not checked here as Realm does.
     */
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

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(current()).iterator();
    }

    @SuppressWarnings("unchecked")
    private List<E> current() {
        List<E> list = query.run();
        if (sortField != null) {
            Comparator<E> byField = Comparator.comparing(e -> (Comparable<Object>) RealmQuery.valueOf(e, sortField),
                    Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder()));
            list.sort(order == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return list;
    }
}
