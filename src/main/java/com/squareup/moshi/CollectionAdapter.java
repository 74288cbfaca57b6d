/*
 * Converts collections to JSON arrays, choosing the container by raw type: List and Collection get
 * an ArrayList-backed adapter, Set gets a LinkedHashSet one, and each is wrapped in nullSafe.
 * Annotated types and any other raw type return null so other factories can try them. Both
 * variants look up the element adapter from Moshi and differ only in newCollection(). Reading adds
 * elements in stream order, and writing follows the collection's iteration order.
 */
package com.squareup.moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Converts List, Collection and Set types to JSON arrays containing their converted contents.
 */
abstract class CollectionAdapter<C extends Collection<T>, T> extends JsonAdapter<C> {
  public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
    @Override public @Nullable JsonAdapter<?> create(
        Type type, Set<? extends Annotation> annotations, Moshi moshi) {
      Class<?> rawType = Types.getRawType(type);
      if (!annotations.isEmpty()) return null;
      // Only the exact interfaces match, so a declared type of ArrayList or HashSet is not handled
      // by this factory.
      if (rawType == List.class || rawType == Collection.class) {
        return newArrayListAdapter(type, moshi).nullSafe();
      } else if (rawType == Set.class) {
        return newLinkedHashSetAdapter(type, moshi).nullSafe();
      }
      return null;
    }
  };

  static <T> JsonAdapter<Collection<T>> newArrayListAdapter(Type type, Moshi moshi) {
    // The element type is resolved by viewing type as a Collection, so a Set<String> resolves the
    // same way as a List<String>.
    Type elementType = Types.collectionElementType(type, Collection.class);
    JsonAdapter<T> elementAdapter = moshi.adapter(elementType);
    return new CollectionAdapter<Collection<T>, T>(elementAdapter) {
      @Override Collection<T> newCollection() {
        return new ArrayList<>();
      }
    };
  }

  static <T> JsonAdapter<Set<T>> newLinkedHashSetAdapter(Type type, Moshi moshi) {
    Type elementType = Types.collectionElementType(type, Collection.class);
    JsonAdapter<T> elementAdapter = moshi.adapter(elementType);
    return new CollectionAdapter<Set<T>, T>(elementAdapter) {
      @Override Set<T> newCollection() {
        return new LinkedHashSet<>();
      }
    };
  }

  private final JsonAdapter<T> elementAdapter;

  /**
   * The constructor is private, so the two anonymous subclasses above are the only ones.
   */
  private CollectionAdapter(JsonAdapter<T> elementAdapter) {
    this.elementAdapter = elementAdapter;
  }

  @Override public C fromJson(JsonReader reader) throws IOException {
    // Each call builds a new, empty container from newCollection().
    C result = newCollection();
    reader.beginArray();
    while (reader.hasNext()) {
      // For a Set, a repeated value is dropped and the first-seen order is kept, so [1,1,2] reads
      // as {1, 2}.
      result.add(elementAdapter.fromJson(reader));
    }
    reader.endArray();
    return result;
  }

  @Override public void toJson(JsonWriter writer, C value) throws IOException {
    writer.beginArray();
    for (T element : value) {
      elementAdapter.toJson(writer, element);
    }
    writer.endArray();
  }

  /**
   * Must return a new mutable container on each call, because fromJson fills and returns it
   * directly.
   */
  abstract C newCollection();

  @Override public String toString() {
    return elementAdapter + ".collection()";
  }
}
