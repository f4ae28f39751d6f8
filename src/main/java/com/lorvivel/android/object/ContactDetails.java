/*
 * Models a contact's phones, emails and names, and converts them to and from JSON. toJson nests
 * the lists and names under a "details" object beside a top-level "type", and fromJson reads that
 * same layout back by handing the inner object to populateFromJson. PhoneNumber and EmailAddress
 * serialize the list elements. JSON errors are printed and swallowed, so every method still
 * returns an object, which may be only partly filled.
 */
package com.lorvivel.android.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetails {
    public ArrayList<PhoneNumber> phones;
    public ArrayList<EmailAddress> emails;
    public String firstName;
    public String lastName;
    public String type;

    /**
     * Starts with empty lists so toJson can iterate without null checks; the type stays
     * "android_contacts" until fromJson overwrites it.
     */
    public ContactDetails() {
        emails = new ArrayList<EmailAddress>();
        phones = new ArrayList<PhoneNumber>();
        type = "android_contacts";
    }

    /**
     * Produces {"details": {"phones": [...], "emails": [...], "first_name", "last_name"}, "type"};
     * with org.json, putting a null name leaves that key out.
     */
    public JSONObject toJson() {
        JSONObject wrapper = new JSONObject();
        JSONObject details = new JSONObject();
        try {
            JSONArray phonesArray = new JSONArray();
            for (PhoneNumber phone : phones) {
                phonesArray.put(phone.toJson());
            }
            details.put("phones", phonesArray);

            JSONArray emailsArray = new JSONArray();
            for (EmailAddress email : emails) {
                emailsArray.put(email.toJson());
            }
            details.put("emails", emailsArray);

            details.put("first_name", firstName);
            details.put("last_name", lastName);
            wrapper.put("details", details);
            wrapper.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapper;
    }

    /**
     * If "details" is missing or not an object, getJSONObject throws before type is read, so the
     * result keeps its empty lists and default type; when "details" is present, a missing "type"
     * becomes an empty string.
     */
    public static ContactDetails fromJson(JSONObject source) {
        ContactDetails ret = new ContactDetails();

        try {
            populateFromJson(source.getJSONObject("details"), ret);
            ret.type = source.optString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Replaces ret's lists rather than appending to them. An element that is not a JSON object is
     * skipped after its stack trace prints, so an array of two objects and one number yields two
     * entries. Missing arrays give empty lists and missing names give null.
     */
    public static void populateFromJson(JSONObject source, ContactDetails ret) {
        JSONArray jsonPhones = source.optJSONArray("phones");
        ArrayList<PhoneNumber> phones = new ArrayList<PhoneNumber>();
        if (jsonPhones != null) {
            for (int i = 0; i < jsonPhones.length(); i++) {
                try {
                    JSONObject jsonPhone = jsonPhones.getJSONObject(i);
                    phones.add(PhoneNumber.fromJson(jsonPhone));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ret.phones = phones;

        ArrayList<EmailAddress> emails = new ArrayList<EmailAddress>();
        JSONArray jsonEmails = source.optJSONArray("emails");
        if (jsonEmails != null) {
            for (int i = 0; i < jsonEmails.length(); i++) {
                try {
                    JSONObject jsonEmail = jsonEmails.getJSONObject(i);
                    emails.add(EmailAddress.fromJson(jsonEmail));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ret.emails = emails;
        ret.firstName = source.optString("first_name", null);
        ret.lastName = source.optString("last_name", null);
    }
}
