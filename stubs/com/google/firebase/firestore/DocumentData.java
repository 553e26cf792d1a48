// Stand-in for Firebase Firestore (not served): turns app objects into stored document maps and back, and compares field values.
package com.google.firebase.firestore;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects map to documents through their public getters, setters and public fields. Stored values
 * are plain maps, lists, strings, booleans, Long and Double, always copied on the way in and out.
 */
final class DocumentData {

    /**
     * Parcelable has a default getStability() method that would otherwise be stored as a field of
     * every Parcelable model.
     */
    @JsonIgnoreProperties({"stability"})
    private interface ParcelableMixIn {
    }

    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            // a private field behind a public getter is not written on read, only public setters
            // and public fields are
            .disable(MapperFeature.INFER_PROPERTY_MUTATORS)
            .visibility(PropertyAccessor.GETTER, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.IS_GETTER, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
            .addMixIn(Parcelable.class, ParcelableMixIn.class)
            .build();

    private DocumentData() {
    }

    /**
     * Converts a Map or a bean into a fresh document map.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toDocument(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Provided data must not be null.");
        }
        Object value = normalize(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException(
                    "Invalid data. Data must be a Map or a suitable POJO object, but it was of type: "
                            + data.getClass().getName());
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> document) {
        return document == null ? null : (Map<String, Object>) normalize(document);
    }

    static <T> T toObject(Map<String, Object> document, Class<T> valueType) {
        return MAPPER.convertValue(copy(document), valueType);
    }

    /**
     * Deep copy that also brings every value to its stored form: whole numbers become Long,
     * floating numbers Double, beans maps, arrays and collections lists.
     */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Number) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof Collection) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                copy.add(normalize(element));
            }
            return copy;
        }
        return normalize(MAPPER.convertValue(value, Object.class));
    }

    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return java.util.Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Orders values the way Firestore does across types: null, booleans, numbers, strings,
     * bytes, lists, maps.
     */
    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            if (isWhole(a) && isWhole(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof byte[]) {
            return java.util.Arrays.compareUnsigned((byte[]) a, (byte[]) b);
        }
        if (a instanceof List) {
            Iterator<?> itA = ((List<?>) a).iterator();
            Iterator<?> itB = ((List<?>) b).iterator();
            while (itA.hasNext() && itB.hasNext()) {
                int result = compare(itA.next(), itB.next());
                if (result != 0) {
                    return result;
                }
            }
            return Boolean.compare(itA.hasNext(), itB.hasNext());
        }
        return 0;
    }

    private static boolean isWhole(Object number) {
        return number instanceof Long || number instanceof Integer
                || number instanceof Short || number instanceof Byte;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        if (value instanceof byte[]) {
            return 4;
        }
        if (value instanceof List) {
            return 5;
        }
        return 6;
    }
}
