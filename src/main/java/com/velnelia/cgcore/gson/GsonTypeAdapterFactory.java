package com.velnelia.cgcore.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;

/**
 * 字段类型错误如果直接抛出，会导致GSON无法完全解析
 * 所以用这个拦截会好些
 */
public class GsonTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // we grab their delegate adapter
        final TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
        // Every type gets this wrapper, so a failed read becomes null for that one value instead
        // of aborting the whole parse.
        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader in) throws IOException {
                // Throwable is caught, errors included; the whole value is read first, so a failed
                // delegate read leaves the reader just after that value.
                JsonElement value = JsonParser.parseReader(in);
                try {
                    // try the original first
                    JsonReader copy = new JsonReader(new StringReader(value.toString()));
                    copy.setLenient(in.isLenient());
                    return delegateAdapter.read(copy);
                } catch (Throwable e) {
                    // there was a type problem
                    return null;
                }
            }

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Writes are not intercepted, so write failures still propagate.
                delegateAdapter.write(out, value);
            }
        };
    }
}
