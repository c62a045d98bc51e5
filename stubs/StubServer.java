/*
 * Stand-in for the app's server on this machine: sign-in, users, visits, emergency contacts, saved
 * cards and billing (plans from stubs/plans.json). Sign-in and billing are plain stand-ins; billing
 * answers unpaid unless a test calls setBillingPaid(true). It also serves BraintreeGateway and ParseServer.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class StubServer {

    static HttpServer server;
    static String base;
    static JsonObject data;
    static boolean paid;
    static int seq;
    static JsonArray users, visits, sightings, panics, contacts, cards, subs;

    static {
        reset();
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String status) {
            super(status);
            this.code = code;
        }
    }

    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) return;
        URL url = new URL(baseUrl);
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/plans.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        base = baseUrl;
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), StubServer::serve);
        server.start();
    }

    public static synchronized void setBillingPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static synchronized void reset() {
        paid = false;
        users = new JsonArray();
        visits = new JsonArray();
        sightings = new JsonArray();
        panics = new JsonArray();
        contacts = new JsonArray();
        cards = new JsonArray();
        subs = new JsonArray();
        BraintreeGateway.nonces.clear();
        ParseServer.objects = new JsonArray();
    }

    public static synchronized JsonObject user(int id) {
        return userJson(account(String.valueOf(id)));
    }

    public static synchronized JsonArray visits(int userId) {
        JsonArray out = where(visits, "userId", String.valueOf(userId)).deepCopy();
        for (JsonElement e : out) {
            JsonObject v = e.getAsJsonObject();
            v.add("sightings", where(sightings, "visitId", v.get("id").getAsString()));
            v.add("panics", where(panics, "visitId", v.get("id").getAsString()));
        }
        return out;
    }

    public static synchronized JsonArray contacts(int userId) {
        return where(contacts, "userId", String.valueOf(userId));
    }

    public static synchronized JsonArray cards(int userId) {
        return where(cards, "userId", String.valueOf(userId));
    }

    public static synchronized JsonArray subscriptions(int userId) {
        return where(subs, "userId", String.valueOf(userId));
    }

    public static synchronized JsonArray installations() {
        return where(ParseServer.objects, "className", "_Installation");
    }

    static void serve(HttpExchange x) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            String rel = x.getRequestURI().getPath().substring(x.getHttpContext().getPath().length());
            JsonElement in = new JsonParser().parse(new InputStreamReader(x.getRequestBody(), StandardCharsets.UTF_8));
            synchronized (StubServer.class) {
                out = route(x.getRequestMethod(), rel, in.isJsonObject() ? in.getAsJsonObject() : new JsonObject());
            }
        } catch (Fail f) {
            code = f.code;
            out = obj("status", f.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            out = obj("status", "Bad request");
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static JsonElement route(String method, String rel, JsonObject in) {
        if (rel.startsWith("parse/")) return ParseServer.handle(method, rel.substring(6), in);
        if (rel.startsWith("braintree/gateway/")) return BraintreeGateway.handle(rel.substring(18), in, base);
        String[] p = rel.split("/");
        JsonObject u = p[0].equals("users") ? account(p[1]) : null;
        String uid = u == null ? null : u.get("id").getAsString();
        String key = method + " " + rel.replaceFirst("^(users|visits|credit_cards|emergency_contacts)/[^/]+", "$1/*")
                .replaceFirst("subscriptions/[^/]+$", "subscriptions/*");
        switch (key) {
            case "POST login":
                return login(in);
            case "GET users/*":
                return userJson(u);
            case "PUT users/*":
                copy(u, in, "name", "lastName", "phoneNumber", "oldPhoneNumber", "promoCode");
                u.addProperty("promoCodeClaimed", data.getAsJsonArray("discounts").contains(in.get("promoCode")));
                return userJson(u);
            case "POST users/*/visits":
                JsonObject visit = add(visits, obj("userId", u.get("id")));
                sighting(visit, in);
                return visit;
            case "PUT visits/*/end":
                visit = find(visits, "id", p[1], "Visit");
                visit.addProperty("endedAt", now("yyyy-MM-dd'T'HH:mm:ss"));
                return visit;
            case "POST visits/*/sightings":
                return sighting(find(visits, "id", p[1], "Visit"), in);
            case "POST visits/*/panic":
                visit = find(visits, "id", p[1], "Visit");
                return add(panics, obj("visitId", visit.get("id"), "contacts", where(contacts, "userId", visit.get("userId").getAsString()).deepCopy()));
            case "GET users/*/emergency_contacts":
                return where(contacts, "userId", uid);
            case "POST users/*/emergency_contacts":
                return add(contacts, copy(obj("userId", u.get("id")), in, "name", "lastName", "phoneNumber"));
            case "PUT emergency_contacts/*":
                return copy(find(contacts, "id", p[1], "Contact"), in, "name", "lastName", "phoneNumber");
            case "DELETE emergency_contacts/*":
                contacts.remove(find(contacts, "id", p[1], "Contact"));
                return obj("status", "Deleted");
            case "GET users/*/credit_cards":
                return where(cards, "userId", uid);
            case "POST users/*/credit_cards":
                String number = BraintreeGateway.number(str(in, "paymentMethodNonce"));
                JsonObject card = obj("userId", u.get("id"), "token", "card" + ++seq, "last_four", number.substring(number.length() - 4));
                cards.add(card);
                return card;
            case "DELETE credit_cards/*":
                cards.remove(find(cards, "token", p[1], "Card"));
                return obj("status", "Deleted");
            case "GET braintree/plans":
                return data.get("plans");
            case "GET braintree/client_token":
                return obj("token", BraintreeGateway.clientToken(base));
            case "POST braintree/subscriptions":
                return subscribe(in);
            case "GET users/*/subscriptions":
                return where(subs, "userId", uid);
            case "DELETE users/*/subscriptions/*":
                JsonObject sub = find(where(subs, "userId", uid), "id", p[3], "Subscription");
                sub.addProperty("status", "Canceled");
                sub.remove("nextBillingDate");
                return sub;
        }
        throw new Fail(404, "Not found");
    }

    static JsonObject login(JsonObject in) {
        String email = str(in, "email");
        if (email == null || email.isEmpty()) throw new Fail(422, "Email is required");
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (!email.equals(str(u, "email"))) continue;
            if (!String.valueOf(str(in, "password")).equals(str(u, "password"))) throw new Fail(401, "Wrong password");
            return userJson(u);
        }
        return userJson(add(users, obj("email", email, "password", String.valueOf(str(in, "password")), "changeDevice", false, "promoCodeClaimed", false)));
    }

    static JsonObject subscribe(JsonObject in) {
        JsonObject u = account(str(in, "userId"));
        JsonObject plan = find(data.getAsJsonArray("plans"), "id", str(in, "planId"), "Plan");
        String discount = str(in, "discountId");
        if (discount != null && !discount.isEmpty() && !data.getAsJsonArray("discounts").contains(new JsonPrimitive(discount))) {
            throw new Fail(422, "Invalid promo code");
        }
        if (str(in, "paymentMethodNonce") != null) BraintreeGateway.number(str(in, "paymentMethodNonce"));
        else if (discount == null || discount.isEmpty() || str(in, "paymentMethodToken") != null) find(where(cards, "userId", u.get("id").getAsString()), "token", str(in, "paymentMethodToken"), "Card");
        if (!paid) throw new Fail(402, "Payment declined");
        JsonObject sub = obj("id", "sub" + ++seq, "userId", u.get("id"), "planId", plan.get("id"), "planName", plan.get("name"),
                "discountId", discount, "status", "Active", "nextBillingDate", LocalDate.now().plusMonths(1).toString());
        subs.add(sub);
        return sub;
    }

    static JsonObject sighting(JsonObject visit, JsonObject in) {
        return add(sightings, obj("visitId", visit.get("id"), "latitude", in.get("latitude"), "longitude", in.get("longitude")));
    }

    static JsonObject account(String id) {
        return find(users, "id", id, "User");
    }

    static JsonObject userJson(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("password");
        out.add("subscriptions", where(subs, "userId", u.get("id").getAsString()));
        out.add("creditCards", where(cards, "userId", u.get("id").getAsString()));
        return out;
    }

    static JsonObject copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) {
            if (from.has(k)) to.add(k, from.get(k));
            else to.remove(k);
        }
        return to;
    }

    static JsonObject add(JsonArray list, JsonObject o) {
        o.addProperty("id", ++seq);
        list.add(o);
        return o;
    }

    static JsonObject find(JsonArray list, String key, String value, String what) {
        for (JsonElement e : where(list, key, value)) return e.getAsJsonObject();
        throw new Fail(404, what + " not found");
    }

    static JsonArray where(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) out.add(e);
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String now(String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.now(ZoneOffset.UTC));
    }
}
