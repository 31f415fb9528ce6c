/*
 * Serializes a value to a JSON string by recursive reflection. toJson fills one buffer through
 * write, which picks a form by the value's type. Strings, chars and enums are quoted; numbers and
 * booleans are appended as they are; org.json values are copied through toString. Maps and plain
 * objects become JSON objects, and collections and arrays become JSON arrays. fields gathers an
 * object's fields, and quote escapes the text of keys and strings.
 */
package com.belnelia.inner.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes objects as JSON: each object's own and inherited fields by name, whatever their access;
 * null fields, static, transient and synthetic ones are left out.
 */
public final class JSON {

    private JSON() {
    }

    public static String toJson(Object value) {
        StringBuilder out = new StringBuilder(512);
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            quote(value.toString(), out);
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof JSONObject || value instanceof JSONArray) {
            out.append(value.toString());
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Map entries with null values are dropped, like null fields. Null items in
                // collections and arrays are still written as null.
                if (entry.getValue() == null) {
                    continue;
                }
                // The first flag puts commas only between members that are written, so skipped
                // entries leave no stray comma.
                if (!first) {
                    out.append(',');
                }
                first = false;
                // Keys go through String.valueOf, so a null key is written as "null".
                quote(String.valueOf(entry.getKey()), out);
                out.append(':');
                write(entry.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(item, out);
            }
            out.append(']');
        } else if (value.getClass().isArray()) {
            out.append('[');
            for (int i = 0; i < Array.getLength(value); i++) {
                if (i > 0) {
                    out.append(',');
                }
                // Array.get boxes primitive elements, so an int[] of {1, 2} is written as [1,2].
                write(Array.get(value, i), out);
            }
            out.append(']');
        } else {
            out.append('{');
            boolean first = true;
            // Any other object is written from fields(), superclass fields first, each in its
            // declared order.
            for (Field field : fields(value.getClass())) {
                Object fieldValue;
                try {
                    // setAccessible lets private fields be read. A field that still throws
                    // IllegalAccessException is skipped without a member.
                    field.setAccessible(true);
                    fieldValue = field.get(value);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (fieldValue == null) {
                    continue;
                }
                if (!first) {
                    out.append(',');
                }
                first = false;
                quote(field.getName(), out);
                out.append(':');
                write(fieldValue, out);
            }
            out.append('}');
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // The recursion stops below Object, whose own fields are never listed.
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            fields.addAll(fields(type.getSuperclass()));
        }
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Synthetic fields, such as an inner class's hidden reference to its outer instance,
            // are left out along with static and transient ones.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static void quote(String text, StringBuilder out) {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
