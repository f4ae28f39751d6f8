// Stand-in for Realm's RealmObject (io.realm): the base of the app's models. A model made by
// Realm.createObject is kept in its Realm's store; its plain fields are the stored values, read
// by name through reflection for queries.
package io.realm;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RealmObject {

    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    /** The store that holds this object, or null while it is not managed by a Realm. */
    transient Realm.Store realmStore;
    transient boolean realmDeleted;

    /**
     * False once the object was deleted from its Realm; an object never stored is valid.
     */
    public final boolean isValid() {
        return !realmDeleted;
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        if (realmDeleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realmStore.remove(this);
    }

    /** The field of a model class by its name, searched from the model up to RealmObject. */
    static Field field(Class<?> modelClass, String fieldName) {
        String key = modelClass.getName() + "#" + fieldName;
        Field found = FIELDS.get(key);
        if (found == null) {
            for (Class<?> c = modelClass; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                try {
                    found = c.getDeclaredField(fieldName);
                    found.setAccessible(true);
                    break;
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + modelClass.getSimpleName());
            }
            FIELDS.put(key, found);
        }
        return found;
    }

    static Object value(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
