/*
 * Builds a model object from a JSON document in a stream. deserialize reads the whole stream into
 * one string, read creates the class through its no-argument constructor and fills matching
 * fields, and convert turns each JSON value into the field's declared type. convert calls read
 * again for nested objects and itself for list items, and any reflective failure surfaces as a
 * JSONException.
 */
package media.effects.sdk.platform.core.base.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads a JSON object into a model class, field by field name: strings, numbers, booleans, lists
 * and nested models. Keys the class has no field for are skipped; fields the JSON lacks keep their
 * initial values.
 */
public class Serializer {

    public <T> T deserialize(InputStream stream, Class<T> clz) throws JSONException {
        // The \\A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream has no token, and the empty string then makes the
        // JSONObject constructor throw.
        Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
        return read(new JSONObject(scanner.hasNext() ? scanner.next() : ""), clz);
    }

    private static <T> T read(JSONObject json, Class<T> clz) throws JSONException {
        try {
            // A no-argument constructor is required, but it may be private because of
            // setAccessible.
            Constructor<T> constructor = clz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            // Stops before Object, so fields inherited from every superclass are filled too.
            for (Class<?> type = clz; type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(model, convert(json.get(field.getName()), field.getGenericType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new JSONException("cannot create " + clz.getName() + ": " + e);
        }
    }

    private static Object convert(Object value, Type type) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType
                ? ((ParameterizedType) type).getRawType() : type);
        if (List.class.isAssignableFrom(raw) && value instanceof JSONArray) {
            // The item type is the field's first type argument, e.g. List<Integer> turns [1, 2]
            // into Integers through the int branch.
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), item));
            }
            return list;
        }
        if (raw == String.class) {
            // Any JSON value fits a String field: 5 becomes "5" and true becomes "true".
            return String.valueOf(value);
        }
        if (value instanceof Number && (raw == int.class || raw == Integer.class)) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number && (raw == long.class || raw == Long.class)) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean && (raw == boolean.class || raw == Boolean.class)) {
            return value;
        }
        if (value instanceof JSONObject) {
            return read((JSONObject) value, raw);
        }
        // Reached by any other pairing, e.g. the text "5" for an int field or any value for a
        // double field.
        throw new JSONException("cannot read " + raw.getSimpleName() + " from " + value);
    }
}
