// Stand-in for Realm's Sort (io.realm): the order RealmResults.sort(field, Sort) arranges rows in.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
