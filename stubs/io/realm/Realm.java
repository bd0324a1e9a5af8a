// Stand-in for the Realm object store: an in-memory store shared by all instances,
// saved as JSON to <filesDir>/default.realm after every transaction.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmObject>> STORE = new LinkedHashMap<>();
    private static final List<Realm> OPEN = new CopyOnWriteArrayList<>();
    private static final List<Class<?>> STORABLE = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class);
    private static File file;

    private final Handler handler;
    private final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();

    private Realm(Looper looper) {
        handler = looper == null ? null : new Handler(looper);
    }

    public static void init(Context context) {
        synchronized (LOCK) {
            file = new File(context.getFilesDir(), "default.realm");
            STORE.clear();
            load();
        }
    }

    public static Realm getDefaultInstance() {
        // Unlike Realm, which throws if init was not called, this works without it, in memory
        // only, and saves nothing.
        Realm realm = new Realm(Looper.myLooper());
        OPEN.add(realm);
        return realm;
    }

    public void close() {
        listeners.clear();
        OPEN.remove(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            // If execute throws, its changes stay in memory unsaved and no listener runs; Realm
            // cancels the transaction instead.
            transaction.execute(this);
            save();
        }
        for (Realm realm : OPEN) {
            // A thread without a looper gets its listeners called at once on the committing
            // thread, where Realm refuses such listeners.
            if (realm.handler == null) {
                realm.notifyListeners();
            } else {
                realm.handler.post(realm::notifyListeners);
            }
        }
    }

    /**
     * This stores and returns the object itself, not a managed copy as Realm does, and it accepts
     * calls outside a transaction.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (LOCK) {
            List<RealmObject> list = STORE.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            if (list.stream().noneMatch(o -> o == object)) {
                list.add(object);
            }
        }
        return object;
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        for (RealmChangeListener<Realm> listener : listeners) {
            listener.onChange(this);
        }
    }

    static void remove(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> list = STORE.get(object.getClass());
            if (list != null) {
                list.removeIf(o -> o == object);
            }
        }
    }

    static List<RealmObject> objectsOf(Class<?> clazz) {
        synchronized (LOCK) {
            return new ArrayList<>(STORE.getOrDefault(clazz, new ArrayList<>()));
        }
    }

    // Non-static, non-transient fields of storable types, of the class and its superclasses.
    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only these simple types persist; fields such as Date, byte[] or lists, which
                // Realm keeps, are dropped on save.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && STORABLE.contains(f.getType())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static void save() {
        if (file == null) {
            return;
        }
        try {
            JSONArray classes = new JSONArray();
            for (Map.Entry<Class<?>, List<RealmObject>> e : STORE.entrySet()) {
                List<Field> fields = storedFields(e.getKey());
                JSONArray objects = new JSONArray();
                for (RealmObject o : e.getValue()) {
                    JSONObject json = new JSONObject();
                    for (Field f : fields) {
                        Object v = f.get(o);
                        json.put(f.getName(), v == null ? JSONObject.NULL : v);
                    }
                    objects.put(json);
                }
                classes.put(new JSONObject().put("class", e.getKey().getName()).put("objects", objects));
            }
            Files.write(file.toPath(), classes.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException("Could not save " + file, e);
        }
    }

    private static void load() {
        if (!file.isFile()) {
            return;
        }
        try {
            JSONArray classes = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < classes.length(); i++) {
                JSONObject entry = classes.getJSONObject(i);
                Class<?> clazz = Class.forName(entry.getString("class"), true, Realm.class.getClassLoader());
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                List<Field> fields = storedFields(clazz);
                JSONArray objects = entry.getJSONArray("objects");
                List<RealmObject> list = new ArrayList<>();
                for (int j = 0; j < objects.length(); j++) {
                    JSONObject json = objects.getJSONObject(j);
                    RealmObject o = (RealmObject) constructor.newInstance();
                    for (Field f : fields) {
                        String n = f.getName();
                        Class<?> t = f.getType();
                        if (!json.has(n) || json.isNull(n) && t.isPrimitive()) {
                            continue;
                        }
                        f.set(o, json.isNull(n) ? null : t == String.class ? json.getString(n)
                                : t == int.class || t == Integer.class ? json.getInt(n)
                                : t == long.class || t == Long.class ? json.getLong(n)
                                : t == boolean.class || t == Boolean.class ? json.getBoolean(n)
                                : t == double.class || t == Double.class ? json.getDouble(n)
                                : (Object) (float) json.getDouble(n));
                    }
                    list.add(o);
                }
                STORE.put(clazz, list);
            }
        } catch (Exception e) {
            // A file that cannot be read gives an empty store instead of an error.
            STORE.clear();
        }
    }
}
