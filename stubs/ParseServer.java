/*
 * Plain stand-in for Parse's server as parse-android 1.13.1 calls it (not a rebuilt server): object
 * saves under classes/ (the app's _Installation) kept in memory; any other Parse call gets {}.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class ParseServer {

    static JsonArray objects = new JsonArray();

    static JsonElement handle(String method, String rel, JsonObject in) {
        String[] p = rel.split("/");
        // Any GET or call outside classes/ gets {} here, while Parse returns stored objects or
        // query results.
        if (!p[0].equals("classes") || p.length < 2 || method.equals("GET")) return new JsonObject();
        JsonObject o = null;
        for (JsonElement e : StubServer.where(objects, "className", p[1])) {
            JsonObject c = e.getAsJsonObject();
            boolean same = p.length > 2 ? p[2].equals(StubServer.str(c, "objectId"))
                    : in.has("installationId") && in.get("installationId").equals(c.get("installationId"));
            if (same) o = c;
        }
        String now = StubServer.now("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        if (o == null) {
            o = StubServer.obj("className", p[1], "objectId", p.length > 2 ? p[2] : "obj" + ++StubServer.seq, "createdAt", now);
            objects.add(o);
        }
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            JsonElement v = e.getValue();
            String op = v.isJsonObject() ? StubServer.str(v.getAsJsonObject(), "__op") : null;
            if (op == null) {
                o.add(e.getKey(), v);
            } else if (op.equals("AddUnique")) {
                JsonArray list = o.has(e.getKey()) ? o.getAsJsonArray(e.getKey()) : new JsonArray();
                for (JsonElement item : v.getAsJsonObject().getAsJsonArray("objects")) {
                    if (!list.contains(item)) list.add(item);
                }
                o.add(e.getKey(), list);
            }
        }
        o.addProperty("updatedAt", now);
        return StubServer.obj("objectId", o.get("objectId"), "createdAt", o.get("createdAt"), "updatedAt", now);
    }
}
