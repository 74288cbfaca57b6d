/*
 * Lets Gson read and write any Collection type while tolerating some bad input. For a collection
 * type, the factory builds an adapter for the element type and an ObjectConstructor for the
 * concrete collection. It passes both to CollectionAdapter. Reading consumes a null, boolean or
 * string token and returns a new empty collection; otherwise it reads a JSON array one element at
 * a time. Writing turns a null collection into [] and sends each element through
 * RuntimeTypeAdapter, which may pick the adapter for the element's runtime class.
 */
package com.velnelia.cgcore.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;

/**
 * Adapt a homogeneous collection of objects.
 */
public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Supplies the ObjectConstructor that creates the concrete collection for each requested type,
     * such as ArrayList for List; one instance is shared by every create call.
     */
    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();

        Class<? super T> rawType = typeToken.getRawType();
        // Returning null tells Gson this factory does not handle the type, so Gson tries the next
        // factory; a Map or String takes this path.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        // For List<String> this resolves to String; for a raw List, Gson resolves it to Object.
        Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

        // Created raw because the element type E is not known at compile time here, so the
        // assignment is unchecked.
        @SuppressWarnings({"unchecked", "rawtypes"})
        TypeAdapter<T> result = new CollectionAdapter(gson, elementType, elementTypeAdapter, constructor);
        return result;
    }

    private static final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {
        private final TypeAdapter<E> elementAdapter;
        private final ObjectConstructor<? extends Collection<E>> constructor;

        public CollectionAdapter(Gson context, Type elementType,
                                 TypeAdapter<E> elementAdapter,
                                 ObjectConstructor<? extends Collection<E>> constructor) {
            // Wrapping affects writes only: reads pass straight to the element adapter, while
            // writes may switch to the adapter for each element's runtime class.
            this.elementAdapter =
                    new RuntimeTypeAdapter<>(context, elementAdapter, elementType);
            this.constructor = constructor;
        }

        @Override
        public Collection<E> read(JsonReader in) throws IOException {
            // The token is consumed so the reader moves past the value before the empty collection
            // is returned; for example "items": false reads as an empty list. A number or object
            // token reaches beginArray and makes Gson throw.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();

                return constructor.construct();
            } else if (in.peek() == JsonToken.BOOLEAN) {
                //如果服务器返回的是boolean,客户端就不解析.直接返回空list
                in.nextBoolean();

                return constructor.construct();
            } else if (in.peek() == JsonToken.STRING) {
                //如果服务器返回的是String,客户端就不解析.直接返回空list
                in.nextString();

                return constructor.construct();
            }
            // Elements are added in array order, and an element that reads as null is added as
            // null.
            Collection<E> collection = constructor.construct();
            in.beginArray();
            while (in.hasNext()) {
                E instance = elementAdapter.read(in);
                collection.add(instance);
            }
            in.endArray();
            return collection;
        }

        @Override
        public void write(JsonWriter out, Collection<E> collection) throws IOException {
            // A null collection is written as [] rather than null, so reading it back gives an
            // empty collection.
            if (collection == null) {
                out.beginArray();
                out.endArray();
                return;
            }
            out.beginArray();
            // If an element write throws, the remaining elements are not written, the exception is
            // printed and rethrown to the caller.
            try {
                for (E element : collection) {
                    elementAdapter.write(out, element);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            out.endArray();
        }

    }

    /**
     * Chooses an adapter per written value: the adapter for the declared element type, or the one
     * for the value's runtime class when that is more specific.
     */
    private static class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
        private final Gson gson;
        private final TypeAdapter<T> delegate;
        private final Type declaredType;

        RuntimeTypeAdapter(Gson context, TypeAdapter<T> delegate, Type declaredType) {
            this.gson = context;
            this.delegate = delegate;
            this.declaredType = declaredType;
        }

        /**
         * The declared type is replaced only when the value is non-null and the type is Object, a
         * type variable or a plain Class. For example, a declared Animal holding a Dog gives Dog,
         * while a parameterized type such as List<String> is kept.
         */
        private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
            if (value != null
                    && (type == Object.class || type instanceof TypeVariable<?> || type instanceof Class<?>)) {
                type = value.getClass();
            }
            return type;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            return delegate.read(in);
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            TypeAdapter chosen = delegate;
            Type runtimeType = getRuntimeTypeIfMoreSpecific(declaredType, value);
            // Compared by identity. A value whose class equals the declared class yields the same
            // Class object, so no extra adapter lookup happens.
            if (runtimeType != declaredType) {
                TypeAdapter runtimeTypeAdapter = gson.getAdapter(TypeToken.get(runtimeType));
                // Use the type adapter for the runtime type by default
                chosen = runtimeTypeAdapter;
                if (runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter
                        && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                    // A non-reflective adapter for the declared type is preferred over the
                    // reflective type adapter for the runtime type
                    chosen = delegate;
                }
            }
            chosen.write(out, value);
        }
    }
}
