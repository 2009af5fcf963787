/*
 * Wraps every Gson type adapter so that reading first loads the whole JSON value as a tree and
 * rejects an object whose cod field is 404, throwing IllegalArgumentException with its message
 * text. Any other value, including cod 200 or no cod at all, goes to the normal adapter for that
 * type, and writing is left unchanged.
 */
package com.selrelix.fastlane.wallet.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the wrapper does not end up calling itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {

            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {

                JsonElement tree = elementAdapter.read(in);
                if (tree.isJsonObject()) {
                    JsonObject jsonObject = tree.getAsJsonObject();
                    if (jsonObject.has("cod")) {

                        int statusCode = jsonObject.get("cod").getAsInt();
                        if (statusCode == 404) {

                            String responseMessage = jsonObject.get("message").getAsString();
                            throw new IllegalArgumentException(responseMessage);
                        }
                    }

                }

                // Parses from the tree because the reader has already been consumed.
                return delegate.fromJsonTree(tree);
            }

        }.nullSafe();
    }

}
