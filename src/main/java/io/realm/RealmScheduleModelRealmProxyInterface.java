/*
 * Declares a getter and setter pair for each of seven schedule fields: a meeting time held as a
 * long epoch value, an int store id, and five text fields.
 */
package io.realm;

public interface RealmScheduleModelRealmProxyInterface {
    public long realmGet$epochMeetingDate();
    public String realmGet$phoneNumber();
    public String realmGet$phonePrefix();
    public String realmGet$storeCity();
    public int realmGet$storeId();
    public String realmGet$storeName();
    public String realmGet$timeRange();
    /**
     * Each setter takes the same type its matching getter returns.
     */
    public void realmSet$epochMeetingDate(long value);
    public void realmSet$phoneNumber(String value);
    public void realmSet$phonePrefix(String value);
    public void realmSet$storeCity(String value);
    public void realmSet$storeId(int value);
    public void realmSet$storeName(String value);
    public void realmSet$timeRange(String value);
}
