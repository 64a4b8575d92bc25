package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for Realm (io.realm), in memory, for running the app under Robolectric on the
 * JVM where Realm's native library cannot load. Reflection data of one model class: the fields that
 * Realm would persist (not static, not transient, not {@code @Ignore}, not {@code @LinkingObjects}),
 * the {@code @PrimaryKey} field and the no-argument constructor.
 */
final class ModelInfo {

    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    /** The Realm class name: the simple name of the Java class, as RealmSchema uses it. */
    final String name;
    final List<Field> fields;
    final Field primaryKey;
    private final Map<String, Field> byName = new LinkedHashMap<>();
    private final Constructor<?> constructor;

    static ModelInfo of(Class<?> type) {
        return CACHE.computeIfAbsent(type, ModelInfo::new);
    }

    private ModelInfo(Class<?> type) {
        if (!RealmObject.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " is not a Realm model class (it does not extend RealmObject)");
        }
        this.type = type;
        this.name = type.getSimpleName();
        List<Field> list = new ArrayList<>();
        Field key = null;
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Ignore.class) || f.isAnnotationPresent(LinkingObjects.class)) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
                byName.put(f.getName(), f);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                }
            }
        }
        this.fields = Collections.unmodifiableList(list);
        this.primaryKey = key;
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    /** The persisted field of that name; a name the class lacks is an invalid query. */
    Field field(String fieldName) {
        Field f = byName.get(fieldName);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + name + "'.");
        }
        return f;
    }

    RealmObject newInstance() {
        try {
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + type.getName(), e);
        }
    }

    static Object get(Object target, Field f) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, Field f, Object value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the field links to another model object. */
    static boolean isLink(Field f) {
        return RealmObject.class.isAssignableFrom(f.getType());
    }

    /** Element type of a RealmList field, from its type argument (Object when it has none). */
    static Class<?> listElement(Field f) {
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    /** The schema that this Java class stands for, as Realm would derive it from the model. */
    RealmObjectSchema schema() {
        RealmObjectSchema s = new RealmObjectSchema(name);
        for (Field f : fields) {
            if (isLink(f)) {
                s.put(f.getName(), RealmObjectSchema.FieldDef.link(f.getType().getSimpleName(), false));
            } else if (RealmList.class.isAssignableFrom(f.getType())) {
                Class<?> element = listElement(f);
                s.put(f.getName(), RealmObject.class.isAssignableFrom(element)
                        ? RealmObjectSchema.FieldDef.link(element.getSimpleName(), true)
                        : RealmObjectSchema.FieldDef.valueList(element));
            } else {
                s.put(f.getName(), RealmObjectSchema.FieldDef.value(f.getType(), f == primaryKey));
            }
        }
        return s;
    }

    /** Model classes that this one links to, directly or through a RealmList. */
    List<Class<?>> linkedClasses() {
        List<Class<?>> out = new ArrayList<>();
        for (Field f : fields) {
            if (isLink(f)) {
                out.add(f.getType());
            } else if (RealmList.class.isAssignableFrom(f.getType())
                    && RealmObject.class.isAssignableFrom(listElement(f))) {
                out.add(listElement(f));
            }
        }
        return out;
    }

    /**
     * Unmanaged deep copy of a stored object, as copyFromRealm returns it: linked objects and list
     * elements are copied as well, each one once (the map keeps shared and circular links intact).
     */
    static RealmObject detach(RealmObject source, IdentityHashMap<RealmObject, RealmObject> done) {
        RealmObject known = done.get(source);
        if (known != null) {
            return known;
        }
        ModelInfo info = of(source.getClass());
        RealmObject copy = info.newInstance();
        done.put(source, copy);
        for (Field f : info.fields) {
            Object v = get(source, f);
            if (v instanceof RealmObject) {
                v = detach((RealmObject) v, done);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v) {
                    list.add(e instanceof RealmObject ? detach((RealmObject) e, done) : e);
                }
                v = list;
            } else {
                v = RealmStore.copyValue(v);
            }
            set(copy, f, v);
        }
        return copy;
    }
}
