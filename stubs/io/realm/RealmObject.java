// Stand-in for the Realm object store: base class of every stored model class.
package io.realm;

public abstract class RealmObject {

    // Removes this object from the store. Call it inside a transaction.
    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
