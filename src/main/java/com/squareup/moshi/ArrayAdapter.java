/*
 * Maps Java arrays to JSON arrays and back. FACTORY accepts only array types with no qualifier
 * annotations, asks the Moshi instance for the component type's adapter, and wraps the result in
 * nullSafe so a JSON null reads and writes as null. Reading buffers elements in a list first,
 * because the length is unknown until endArray, then copies them into an array of elementClass.
 */
package com.squareup.moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Reads and writes Java arrays as JSON arrays, converting each element through elementAdapter.
 */
final class ArrayAdapter extends JsonAdapter<Object> {
  public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
    @Override public @Nullable JsonAdapter<?> create(
        Type type, Set<? extends Annotation> annotations, Moshi moshi) {
      Type elementType = Types.arrayComponentType(type);
      // Returning null for a non-array type lets Moshi try the next factory.
      if (elementType == null) return null;
      // An annotated array type is left to other factories, since the elements here would use an
      // unannotated adapter.
      if (!annotations.isEmpty()) return null;
      Class<?> elementClass = Types.getRawType(elementType);
      JsonAdapter<Object> elementAdapter = moshi.adapter(elementType);
      return new ArrayAdapter(elementClass, elementAdapter).nullSafe();
    }
  };

  private final Class<?> elementClass;
  private final JsonAdapter<Object> elementAdapter;

  ArrayAdapter(Class<?> componentType, JsonAdapter<Object> componentAdapter) {
    this.elementClass = componentType;
    this.elementAdapter = componentAdapter;
  }

  @Override public Object fromJson(JsonReader reader) throws IOException {
    List<Object> list = new ArrayList<>();
    reader.beginArray();
    while (reader.hasNext()) {
      list.add(elementAdapter.fromJson(reader));
    }
    reader.endArray();
    // The array is created with the raw element class, so a component type like List<String>
    // produces a List[].
    Object array = Array.newInstance(elementClass, list.size());
    for (int i = 0; i < list.size(); i++) {
      Array.set(array, i, list.get(i));
    }
    return array;
  }

  @Override public void toJson(JsonWriter writer, Object value) throws IOException {
    writer.beginArray();
    // The length is read once, and Array.get boxes primitive elements before they reach
    // elementAdapter.
    for (int i = 0, size = Array.getLength(value); i < size; i++) {
      elementAdapter.toJson(writer, Array.get(value, i));
    }
    writer.endArray();
  }

  @Override public String toString() {
    return elementAdapter + ".array()";
  }
}
