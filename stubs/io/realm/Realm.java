// Stand-in for the Realm object store: an in-memory store shared by all instances,
// saved as JSON to <filesDir>/default.realm after every transaction.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
            transaction.execute(this);
            save();
        }
        for (final Realm realm : OPEN) {
            if (realm.handler == null) {
                realm.notifyListeners();
            } else {
                realm.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        realm.notifyListeners();
                    }
                });
            }
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (LOCK) {
            List<RealmObject> list = STORE.get(object.getClass());
            if (list == null) {
                list = new ArrayList<>();
                STORE.put(object.getClass(), list);
            }
            if (indexOf(list, object) < 0) {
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
            int i = list == null ? -1 : indexOf(list, object);
            if (i >= 0) {
                list.remove(i);
            }
        }
    }

    /** Copy of the stored objects of the class, taken under the lock. */
    static List<RealmObject> objectsOf(Class<?> clazz) {
        synchronized (LOCK) {
            List<RealmObject> list = STORE.get(clazz);
            return list == null ? new ArrayList<RealmObject>() : new ArrayList<>(list);
        }
    }

    private static int indexOf(List<RealmObject> list, RealmObject object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    /** Stored fields: non-static, non-transient fields of the class and its superclasses. */
    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && isStorable(f.getType())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static boolean isStorable(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == double.class || t == Double.class
                || t == float.class || t == Float.class;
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
                JSONObject entry = new JSONObject();
                entry.put("class", e.getKey().getName());
                entry.put("objects", objects);
                classes.put(entry);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(classes.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not save " + file, e);
        }
    }

    private static void load() {
        if (!file.isFile()) {
            return;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            try {
                int n = 0;
                while (n < bytes.length) {
                    int r = in.read(bytes, n, bytes.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
            } finally {
                in.close();
            }
            JSONArray classes = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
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
                        if (json.has(f.getName())) {
                            setField(o, f, json, f.getName());
                        }
                    }
                    list.add(o);
                }
                STORE.put(clazz, list);
            }
        } catch (Exception e) {
            STORE.clear();
        }
    }

    private static void setField(Object o, Field f, JSONObject json, String name) throws Exception {
        Class<?> t = f.getType();
        if (json.isNull(name)) {
            if (!t.isPrimitive()) {
                f.set(o, null);
            }
        } else if (t == String.class) {
            f.set(o, json.getString(name));
        } else if (t == int.class || t == Integer.class) {
            f.set(o, json.getInt(name));
        } else if (t == long.class || t == Long.class) {
            f.set(o, json.getLong(name));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(o, json.getBoolean(name));
        } else if (t == double.class || t == Double.class) {
            f.set(o, json.getDouble(name));
        } else {
            f.set(o, (float) json.getDouble(name));
        }
    }
}
