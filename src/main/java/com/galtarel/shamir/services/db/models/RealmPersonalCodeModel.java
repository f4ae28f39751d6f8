/*
 * Realm-persisted holder for a single personal code string, null until set and stored with no
 * format check.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmPersonalCodeModel extends RealmObject {

    private String personalCode;

    public String getPersonalCode() {
        return personalCode;
    }

    public void setPersonalCode(String mPersonalCode) {
        this.personalCode = mPersonalCode;
    }

}
