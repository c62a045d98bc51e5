/*
 * Plain stand-in for Braintree's gateway as braintree-api 1.6.2 calls it (not a rebuilt gateway):
 * client tokens, the configuration they point to (PayPal on, offline), and tokenization into nonces.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class BraintreeGateway {

    static final Map<String, String> nonces = new HashMap<>();

    static String clientToken(String base) {
        JsonObject token = StubServer.obj("configUrl", base + "braintree/gateway/v1/configuration",
                "authorizationFingerprint", UUID.randomUUID().toString());
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Nonces stay valid after use here, while Braintree accepts a payment method nonce only once.
     */
    static String number(String nonce) {
        if (!nonces.containsKey(nonce)) throw new StubServer.Fail(422, "Unknown payment method nonce");
        return nonces.get(nonce);
    }

    static JsonElement handle(String rel, JsonObject in, String base) {
        // Every client token points to this one fixed configuration, while Braintree returns the
        // merchant account's own settings.
        if (rel.equals("v1/configuration")) {
            return StubServer.obj("clientApiUrl", base + "braintree/gateway", "challenges", new JsonArray(), "paypalEnabled", true,
                    "paypal", StubServer.obj("displayName", "Stub merchant", "clientId", "stub-client", "environment", "offline",
                            "privacyUrl", base + "privacy", "userAgreementUrl", base + "terms", "touchDisabled", true),
                    "venmo", "off", "merchantId", "stub-merchant");
        }
        boolean card = rel.equals("v1/payment_methods/credit_cards");
        if (!card && !rel.equals("v1/payment_methods/paypal_accounts")) throw new StubServer.Fail(404, "Not found");
        String number = card ? in.getAsJsonObject("creditCard").get("number").getAsString() : "";
        String nonce = UUID.randomUUID().toString();
        nonces.put(nonce, number);
        String lastTwo = number.substring(Math.max(0, number.length() - 2));
        JsonArray methods = new JsonArray();
        methods.add(StubServer.obj("type", card ? "CreditCard" : "PayPalAccount", "nonce", nonce,
                "description", card ? "ending in " + lastTwo : "PayPal", "details", StubServer.obj("lastTwo", lastTwo)));
        return StubServer.obj(card ? "creditCards" : "paypalAccounts", methods);
    }
}
