// Stand-in for the Realm object store: sort order for RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
