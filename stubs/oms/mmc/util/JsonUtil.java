// Stand-in for the maker's utility library (oms.mmc.util): object to JSON text and back (Gson, with
// the class name kept beside the data), and object streams for cache files.
package oms.mmc.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    /** {"class": name, "data": fields}, or null if the object cannot be written. */
    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        try {
            JsonObject json = new JsonObject();
            json.addProperty("class", object.getClass().getName());
            json.add("data", GSON.toJsonTree(object));
            return json.toString();
        } catch (RuntimeException e) {
            Logger.error("JsonUtil", "toJson", e);
            return null;
        }
    }

    /** Reads text made by toJson; null if it cannot be read. */
    public static Object fromJson(String text) {
        try {
            JsonObject json = new JsonParser().parse(text).getAsJsonObject();
            Class<?> type = Class.forName(json.get("class").getAsString());
            return GSON.fromJson(json.get("data"), type);
        } catch (Exception e) {
            Logger.error("JsonUtil", "fromJson", e);
            return null;
        }
    }

    public static void writeObject(Serializable object, OutputStream out) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(object);
        oos.flush();
    }

    public static Serializable readObject(InputStream in) throws IOException, ClassNotFoundException {
        return (Serializable) new ObjectInputStream(in).readObject();
    }
}
