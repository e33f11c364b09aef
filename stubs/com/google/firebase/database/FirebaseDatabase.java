// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): an in-memory JSON tree whose listeners fire on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the whole database as one tree. A node is a String, Long, Double, Boolean or a
 * TreeMap of child nodes (lists are stored as maps keyed "0", "1", ...); an absent or empty node
 * is null. Nodes are never changed once built: a write copies the maps along its path, so
 * snapshots share nodes with the tree safely, and after each write every listener whose node
 * changed gets its events, posted to the main looper.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();

    /** Firebase's key order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) return Integer.compare(ia, ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    /**
     * The whole database lives only in this field, so it is lost when the process ends, unlike
     * Firebase, which keeps data on its servers and syncs it across devices.
     */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        // Path parts are split on "/" with no character check, whereas Firebase throws a
        // DatabaseException for a path containing ".", "#", "$", "[" or "]".
        return new DatabaseReference(this, segments(path));
    }

    /** Replaces the whole tree with the given JSON document; listeners see the change. */
    public static void seedFromJson(String json) {
        // seedFromJson and reset have no counterpart in the public FirebaseDatabase API.
        getInstance().write(Collections.<String>emptyList(), fromJson(new JsonParser().parse(json)));
    }

    /** Empties the tree and drops every listener, without firing anything (for tests). */
    public static void reset() {
        FirebaseDatabase db = getInstance();
        synchronized (db) {
            db.root = null;
            for (Registration r : db.registrations) r.active = false;
            db.registrations.clear();
        }
    }

    // ---- reading and writing the tree ----

    synchronized Object read(List<String> path) {
        return getAt(root, path);
    }

    /** Sets the node at path to value (a node already, or null to delete) and fires the events. */
    synchronized void write(List<String> path, Object value) {
        Object oldRoot = root;
        root = setAt(root, path, 0, value);
        dispatch(oldRoot);
    }

    static Object getAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = newMap();
        if (node instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> old = (Map<String, Object>) node;
            map.putAll(old);
        }
        Object child = setAt(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    // ---- listeners ----

    synchronized void register(List<String> path, ValueEventListener value, ChildEventListener child) {
        final Registration r = new Registration(path, value, child);
        registrations.add(r);
        final Object node = read(path);
        final DatabaseReference ref = new DatabaseReference(this, path);
        final List<Runnable> events = new ArrayList<>();
        if (value != null) {
            events.add(new Runnable() {
                @Override
                public void run() {
                    r.value.onDataChange(new DataSnapshot(ref, node));
                }
            });
        } else if (node instanceof TreeMap) {
            @SuppressWarnings("unchecked") TreeMap<String, Object> children = (TreeMap<String, Object>) node;
            String prev = null;
            for (Map.Entry<String, Object> e : children.entrySet()) {
                final DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                final String prevKey = prev;
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        r.child.onChildAdded(snap, prevKey);
                    }
                });
                prev = e.getKey();
            }
        }
        post(r, events);
    }

    synchronized void unregister(Object listener, List<String> path) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if ((r.value == listener || r.child == listener) && r.path.equals(path)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Works out, for every listener, what changed between oldRoot and root, child events first. */
    private void dispatch(Object oldRoot) {
        List<Registration> valueRegs = new ArrayList<>();
        for (final Registration r : new ArrayList<>(registrations)) {
            Object before = getAt(oldRoot, r.path);
            Object after = getAt(root, r.path);
            if (Objects.equals(before, after)) continue;
            if (r.value != null) {
                valueRegs.add(r);
                continue;
            }
            DatabaseReference ref = new DatabaseReference(this, r.path);
            TreeMap<String, Object> oldChildren = childrenOf(before);
            TreeMap<String, Object> newChildren = childrenOf(after);
            List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, Object> e : oldChildren.entrySet()) {
                if (newChildren.containsKey(e.getKey())) continue;
                final DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        r.child.onChildRemoved(snap);
                    }
                });
            }
            for (Map.Entry<String, Object> e : newChildren.entrySet()) {
                final boolean added = !oldChildren.containsKey(e.getKey());
                if (!added && oldChildren.get(e.getKey()).equals(e.getValue())) continue;
                final DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                final String prevKey = newChildren.lowerKey(e.getKey());
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (added) r.child.onChildAdded(snap, prevKey);
                        else r.child.onChildChanged(snap, prevKey);
                    }
                });
            }
            post(r, events);
        }
        for (final Registration r : valueRegs) {
            final DataSnapshot snap = new DataSnapshot(new DatabaseReference(this, r.path), getAt(root, r.path));
            post(r, Collections.<Runnable>singletonList(new Runnable() {
                @Override
                public void run() {
                    r.value.onDataChange(snap);
                }
            }));
        }
    }

    private static void post(final Registration r, final List<Runnable> events) {
        if (events.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Runnable event : events) {
                    if (r.active) event.run();
                }
            }
        });
    }

    static final class Registration {
        final List<String> path;
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener value, ChildEventListener child) {
            this.path = path;
            this.value = value;
            this.child = child;
        }
    }

    // ---- conversions between Java values, JSON and tree nodes ----

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> childrenOf(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : newMap();
    }

    private static Integer asInt(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Turns a value given to setValue (primitive, Map, List or model object) into a node. */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Map) {
            TreeMap<String, Object> map = newMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(e.getValue());
                // Keys of any type are turned into strings here, whereas Firebase rejects a Map
                // whose keys are not Strings.
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            TreeMap<String, Object> map = newMap();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Gson builds the JSON for a model object from its fields, whereas Firebase maps public
        // fields and getters and honours its own annotations such as @Exclude and @PropertyName.
        return fromJson(GSON.toJsonTree(value));
    }

    static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            TreeMap<String, Object> map = newMap();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                Object child = fromJson(e.getValue());
                if (child != null) map.put(e.getKey(), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (json.isJsonArray()) {
            TreeMap<String, Object> map = newMap();
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String number = p.getAsString();
        if (number.matches("-?\\d+")) {
            try {
                return Long.parseLong(number);
            } catch (NumberFormatException e) {
                // too long for a Long: kept as a Double below
            }
        }
        return p.getAsDouble();
    }

    /** A map whose keys are 0..n-1 (some may be missing) is read back as a list, as Firebase does. */
    private static boolean isArray(TreeMap<String, Object> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = asInt(key);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return max < 2 * map.size();
    }

    static JsonElement toJson(Object node) {
        if (node instanceof TreeMap) {
            @SuppressWarnings("unchecked") TreeMap<String, Object> map = (TreeMap<String, Object>) node;
            if (isArray(map)) {
                JsonArray array = new JsonArray();
                for (int i = 0; i <= asInt(map.lastKey()); i++) array.add(toJson(map.get(String.valueOf(i))));
                return array;
            }
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> e : map.entrySet()) object.add(e.getKey(), toJson(e.getValue()));
            return object;
        }
        return GSON.toJsonTree(node);
    }

    /** The node as plain Java values: Map, List, String, Long, Double, Boolean or null. */
    static Object toJava(Object node) {
        if (!(node instanceof TreeMap)) return node;
        @SuppressWarnings("unchecked") TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        if (isArray(map)) {
            List<Object> list = new ArrayList<>(Arrays.asList(new Object[asInt(map.lastKey()) + 1]));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(asInt(e.getKey()), toJava(e.getValue()));
            return list;
        }
        Map<String, Object> out = new java.util.HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }
}
