// Stand-in for the Realm object store: listener told after each committed transaction.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
