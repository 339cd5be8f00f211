// Stand-in for com.google.firebase.firestore.DocumentReference (Firestore client, not served here):
// reads and writes one document of the in-memory FirebaseFirestore. Objects are stored the way the
// real client maps them: one field per public getter (getX/isX) or public field, with ints as Long
// and floats as Double. Every call returns an already completed play-services Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one document as a map in the shared store: set replaces or merges it, update changes named
 * fields, and get copies it out.
 */
public class DocumentReference {
  private final FirebaseFirestore firestore;
  private final String path;

  DocumentReference(FirebaseFirestore firestore, String path) {
    this.firestore = firestore;
    this.path = path;
  }

  public String getId() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public String getPath() {
    return path;
  }

  public Task<Void> set(Object data) {
    return set(data, null);
  }

  /** Without merge options the stored document is replaced. */
  public Task<Void> set(Object data, SetOptions options) {
    Map<String, Object> fields = toMap(data);
    synchronized (firestore.documents) {
      Map<String, Object> stored = firestore.documents.get(path);
      if (options != null && options.merge && stored != null) {
        stored.putAll(fields);
      } else {
        firestore.documents.put(path, fields);
      }
    }
    return Tasks.forResult(null);
  }

  /** Fails, as the real client does, when the document does not exist. */
  public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
    synchronized (firestore.documents) {
      Map<String, Object> stored = firestore.documents.get(path);
      if (stored == null) {
        return Tasks.forException(
            new IllegalStateException("NOT_FOUND: No document to update: " + path));
      }
      // The name is stored as a literal key here, so "a.b" is not a nested path as in the real
      // client.
      stored.put(field, toValue(value));
      // An unpaired trailing argument is skipped here, where the real client throws
      // IllegalArgumentException.
      for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
        stored.put((String) moreFieldsAndValues[i], toValue(moreFieldsAndValues[i + 1]));
      }
    }
    return Tasks.forResult(null);
  }

  public Task<DocumentSnapshot> get() {
    synchronized (firestore.documents) {
      Map<String, Object> stored = firestore.documents.get(path);
      return Tasks.forResult(
          new DocumentSnapshot(getId(), stored == null ? null : new HashMap<>(stored)));
    }
  }

  private static Map<String, Object> toMap(Object obj) {
    Map<String, Object> map = new HashMap<>();
    if (obj instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
        // Non-string keys are turned into text here; the real mapper rejects them.
        map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
      }
      return map;
    }
    for (Method method : obj.getClass().getMethods()) {
      String name = method.getName();
      // Annotations such as @Exclude or @PropertyName are ignored here, unlike in the real client.
      if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
          || method.getDeclaringClass() == Object.class) {
        continue;
      }
      String property;
      if (name.startsWith("get") && name.length() > 3) {
        property = name.substring(3);
      } else if (name.startsWith("is") && name.length() > 2
          && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
        property = name.substring(2);
      } else {
        continue;
      }
      try {
        map.put(Character.toLowerCase(property.charAt(0)) + property.substring(1),
            toValue(method.invoke(obj)));
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException("Could not serialize object: " + name, e);
      }
    }
    for (Field field : obj.getClass().getFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        try {
          map.put(field.getName(), toValue(field.get(obj)));
        } catch (IllegalAccessException e) {
          throw new RuntimeException("Could not serialize object: " + field.getName(), e);
        }
      }
    }
    return map;
  }

  private static Object toValue(Object value) {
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
    if (value instanceof Character) {
      return value.toString();
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof Collection) {
      List<Object> list = new ArrayList<>();
      for (Object item : (Collection<?>) value) {
        list.add(toValue(item));
      }
      return list;
    }
    return toMap(value);
  }
}
