/*
 * Stand-in for the Firebase Realtime Database's data snapshot (a server that can't be had here):
 * one JSON value; an object's children come in key order, and getValue fills the public fields of
 * a class by name.
 */
package app.alert;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class DataNode {

    private final Object value;

    DataNode(Object value) {
        this.value = value;
    }

    public Iterable<DataNode> getChildren() {
        List<DataNode> children = new ArrayList<DataNode>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            TreeSet<String> keys = new TreeSet<String>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            // TreeSet sorts keys as plain strings, so "10" comes before "9"; Firebase puts integer
            // keys first, in numeric order.
            for (String key : keys) {
                children.add(new DataNode(object.opt(key)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        try {
            T result = type.getConstructor().newInstance();
            // Only public fields of the five listed types get filled; Firebase also uses setters
            // and maps nested objects and lists.
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                String name = field.getName();
                if (fieldType == boolean.class) {
                    field.setBoolean(result, object.getBoolean(name));
                } else if (fieldType == int.class) {
                    field.setInt(result, object.getInt(name));
                } else if (fieldType == long.class) {
                    field.setLong(result, object.getLong(name));
                } else if (fieldType == double.class) {
                    field.setDouble(result, object.getDouble(name));
                } else if (fieldType == String.class) {
                    field.set(result, object.getString(name));
                }
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot convert " + value + " to " + type.getName(), e);
        }
    }
}
