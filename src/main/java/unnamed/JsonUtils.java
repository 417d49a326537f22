/*
 * Converts between JSON text and Java objects through org.json and reflection. fromJson either
 * collects a JSON array into an Object[] or builds an instance through the class's no-argument
 * constructor and fills its fields from keys of the same name. toJson does the reverse: it hands
 * JSON values, numbers, booleans, strings, maps and collections to org.json, and for any other
 * object writes each non-static, non-null field. parse is the lenient reader that answers null
 * instead of throwing.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/** JSON text to objects and back (org.json): arrays of any JSON, and plain classes by their fields. */
public final class JsonUtils {
    public static final JsonUtils INSTANCE = new JsonUtils();

    private JsonUtils() {
    }

    @SuppressWarnings("unchecked")
    public <T> T fromJson(String json, Class<T> type) {
        try {
            // Only the exact Object[] class takes this path, and the elements stay as org.json
            // returns them.
            if (type == Object[].class) {
                JSONArray array = new JSONArray(json);
                Object[] items = new Object[array.length()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = array.get(i);
                }
                return (T) items;
            }
            JSONObject object = new JSONObject(json);
            // The no-argument constructor may be private because it is made accessible. A class
            // without one throws here, and the catch below turns that into
            // IllegalArgumentException.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                // A missing key and a JSON null both count as null, so those fields keep their
                // constructor defaults. Only fields declared on the class itself are visited;
                // inherited ones are not.
                if (Modifier.isStatic(field.getModifiers()) || object.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                // Field types outside the four branches below, such as long, lists or nested
                // objects, are left untouched.
                if (fieldType == String.class) {
                    field.set(result, object.getString(field.getName()));
                } else if (fieldType == Integer.class || fieldType == int.class) {
                    field.set(result, object.getInt(field.getName()));
                } else if (fieldType == Boolean.class || fieldType == boolean.class) {
                    field.set(result, object.getBoolean(field.getName()));
                } else if (fieldType.isEnum()) {
                    // Enum values must match a constant name exactly, e.g. "TCP"; any other name
                    // makes valueOf throw.
                    field.set(result, Enum.valueOf((Class<Enum>) fieldType, object.getString(field.getName())));
                }
            }
            return result;
        } catch (Exception e) {
            // Every failure, bad JSON included, comes out as one unchecked exception, so no
            // half-filled object is returned.
            throw new IllegalArgumentException(e);
        }
    }

    public String toJson(Object value) {
        try {
            if (value == null) {
                // A null value gives a null result, not the text "null".
                return null;
            }
            if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number || value instanceof Boolean) {
                return value.toString();
            }
            if (value instanceof String) {
                // quote adds the surrounding quotes and escapes inner ones, so the text a"b
                // becomes "a\"b".
                return JSONObject.quote((String) value);
            }
            if (value instanceof Map) {
                return new JSONObject((Map<?, ?>) value).toString();
            }
            if (value instanceof Collection) {
                return new JSONArray((Collection<?>) value).toString();
            }
            JSONObject object = new JSONObject();
            for (Field field : value.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object fieldValue = field.get(value);
                if (fieldValue != null) {
                    // Enums are written by name, which is the form fromJson's valueOf reads back.
                    // Null fields are left out, so on reading they keep their defaults.
                    object.put(field.getName(), fieldValue instanceof Enum ? ((Enum<?>) fieldValue).name() : fieldValue);
                }
            }
            return object.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The JSON object in the text, or null when the text is empty or no JSON object. */
    public JSONObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
