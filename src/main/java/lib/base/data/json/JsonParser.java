package lib.base.data.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Turns objects into JSON and back with Gson. */
public class JsonParser {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object, Type type) {
        return GSON.toJson(object, type);
    }

    public static <T> T parse(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
