package io.realm;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for Realm's RealmObjectSchema (io.realm), in memory, for running the app under Robolectric
 * on the JVM. The fields of one class of a stored realm: plain values (with the Java type, where a
 * primitive type is a required field and a boxed type a nullable one), links to another class, and
 * lists of links. Migrations add fields; the store compares the result with the Java model class.
 */
public class RealmObjectSchema {

    private static final Set<Class<?>> VALUE_TYPES = new HashSet<>(Arrays.asList(
            String.class, boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class,
            int.class, Integer.class, long.class, Long.class, float.class, Float.class,
            double.class, Double.class, byte[].class, Date.class));

    /** One field: a value of a Java type, or a link (or list of links) to a class by name. */
    static final class FieldDef {
        final Class<?> type;
        final String linkedClass;
        final boolean list;
        final boolean primaryKey;

        private FieldDef(Class<?> type, String linkedClass, boolean list, boolean primaryKey) {
            this.type = type;
            this.linkedClass = linkedClass;
            this.list = list;
            this.primaryKey = primaryKey;
        }

        static FieldDef value(Class<?> type, boolean primaryKey) {
            return new FieldDef(type, null, false, primaryKey);
        }

        static FieldDef valueList(Class<?> elementType) {
            return new FieldDef(elementType, null, true, false);
        }

        static FieldDef link(String className, boolean list) {
            return new FieldDef(null, className, list, false);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FieldDef)) {
                return false;
            }
            FieldDef d = (FieldDef) o;
            return type == d.type && Objects.equals(linkedClass, d.linkedClass)
                    && list == d.list && primaryKey == d.primaryKey;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, linkedClass, list, primaryKey);
        }

        @Override
        public String toString() {
            String t = linkedClass != null ? linkedClass : type.getSimpleName();
            return (list ? "list of " : "") + t + (primaryKey ? " (primary key)" : "");
        }
    }

    final String className;
    private final Map<String, FieldDef> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public synchronized boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    /**
     * Adds a value field of a type Realm stores (String, boxed or primitive numbers and booleans,
     * byte[], Date); {@link FieldAttribute#PRIMARY_KEY} makes it the class's primary key. A field
     * name already present is refused.
     */
    public synchronized RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkNewField(fieldName);
        if (fieldType == null || !VALUE_TYPES.contains(fieldType)) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        boolean primaryKey = attributes != null && Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
        if (primaryKey) {
            for (FieldDef d : fields.values()) {
                if (d.primaryKey) {
                    throw new IllegalStateException("A primary key is already defined in class '" + className + "'");
                }
            }
        }
        fields.put(fieldName, FieldDef.value(fieldType, primaryKey));
        return this;
    }

    /** Adds a field linking to one object of the given class. */
    public synchronized RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkNewField(fieldName);
        if (objectSchema == null) {
            throw new IllegalArgumentException("No schema of the linked class for field '" + fieldName + "' of '" + className + "'");
        }
        fields.put(fieldName, FieldDef.link(objectSchema.className, false));
        return this;
    }

    /** Adds a field holding a list of objects of the given class. */
    public synchronized RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkNewField(fieldName);
        if (objectSchema == null) {
            throw new IllegalArgumentException("No schema of the linked class for field '" + fieldName + "' of '" + className + "'");
        }
        fields.put(fieldName, FieldDef.link(objectSchema.className, true));
        return this;
    }

    private void checkNewField(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    synchronized void put(String fieldName, FieldDef def) {
        fields.put(fieldName, def);
    }

    synchronized RealmObjectSchema copy() {
        RealmObjectSchema c = new RealmObjectSchema(className);
        c.fields.putAll(fields);
        return c;
    }

    /**
     * What differs between this stored schema and the schema of the Java model class, or null when
     * they agree on every field name, type, link and the primary key.
     */
    synchronized String differences(RealmObjectSchema model) {
        StringBuilder sb = new StringBuilder();
        Set<String> names = new TreeSet<>(fields.keySet());
        names.addAll(model.fields.keySet());
        for (String n : names) {
            FieldDef stored = fields.get(n);
            FieldDef wanted = model.fields.get(n);
            if (stored == null) {
                sb.append("\n- Property '").append(className).append('.').append(n).append("' has been added.");
            } else if (wanted == null) {
                sb.append("\n- Property '").append(className).append('.').append(n).append("' has been removed.");
            } else if (!stored.equals(wanted)) {
                sb.append("\n- Property '").append(className).append('.').append(n).append("' has been changed from '")
                        .append(stored).append("' to '").append(wanted).append("'.");
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
