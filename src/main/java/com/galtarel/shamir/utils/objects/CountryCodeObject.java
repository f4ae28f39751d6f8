/*
 * Holds a region code, a numeric country code and a region name, and both ordering and equality
 * look only at regionCode. compareTo compares against a plain String rather than another
 * CountryCodeObject.
 */
package com.galtarel.shamir.utils.objects;

import android.support.annotation.NonNull;

public class CountryCodeObject implements Comparable<String>{
    public String regionCode;
    public int countryCode;
    public String regionName;


    /**
     * Compares lexicographically and case-sensitively against the given string. A null regionCode
     * returns 1, which places this object after any string.
     */
    @Override
    public int compareTo(@NonNull String another) {
        if (regionCode != null) {
            return this.regionCode.compareTo(another);
        }
        else {
            return 1;
        }

    }

    /**
     * Two distinct objects whose regionCode is null are never equal. The countryCode and
     * regionName fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof CountryCodeObject)) return false;
        CountryCodeObject that = (CountryCodeObject) o;
        return (regionCode != null && regionCode.equals(that.regionCode));
    }

    @Override
    public String toString() {
        // May return null when regionCode is unset.
        return regionCode;
    }
}
