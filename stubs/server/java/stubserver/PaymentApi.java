package stubserver;

// Stand-in server, payment area: featured coupons, applying a coupon, orders (generate-order) and
// recording a payment for an order (make-payment), the only thing that makes a user paid.

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Request;
import static stubserver.StubServer.ok;

class PaymentApi {

    static void register(StubServer s) {
        s.route("discount/get-featured-coupons", PaymentApi::featuredCoupons);
        s.route("discount/apply-coupon", PaymentApi::applyCoupon);
        s.route("master/generate-order", PaymentApi::generateOrder);
        s.route("master/make-payment", PaymentApi::makePayment);
    }

    /** A coupon with the PromoCodeModel keys. */
    static JsonObject promoJson(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("discount_id", c.get("discount_id").getAsInt());
        o.addProperty("code_name", c.get("code_name").getAsString());
        o.addProperty("description", c.get("description").getAsString());
        o.addProperty("discount_type", c.get("discount_type").getAsInt());
        o.addProperty("discount_value", c.get("discount_value").getAsFloat());
        return o;
    }

    /** The active coupons. */
    static JsonObject featuredCoupons(Request req) {
        req.checkApp();
        JsonArray list = new JsonArray();
        for (JsonObject c : req.store().coupons) {
            if (c == null) {
                list.add(JsonNull.INSTANCE);
            } else if (c.get("active").getAsInt() == 1) {
                list.add(promoJson(c));
            }
        }
        JsonObject o = ok("Coupons");
        o.add("data", list);
        return o;
    }

    static JsonObject applyCoupon(Request req) {
        req.checkApp();
        JsonObject c = req.store().coupon(req.text("code"));
        if (c == null) {
            throw new ApiException(0, "Invalid promo code");
        }
        if (c.get("active").getAsInt() != 1) {
            throw new ApiException(0, "This promo code has expired");
        }
        JsonObject o = ok("Promo code applied");
        o.add("data", promoJson(c));
        return o;
    }

    /** A pending order of amount rupees for the user; top-level order_id, data = the order. */
    static JsonObject generateOrder(Request req) {
        Store.User u = req.user();
        double amount = req.number("amount");
        if (amount <= 0) {
            throw new ApiException(0, "Invalid amount");
        }
        Store.Order order = req.store().newOrder(u.id, amount);
        JsonObject data = new JsonObject();
        data.addProperty("id", order.id);
        data.addProperty("entity", "order");
        data.addProperty("amount", Math.round(amount * 100));
        data.addProperty("amount_due", Math.round(amount * 100));
        data.addProperty("currency", "INR");
        data.addProperty("receipt", "receipt_" + order.id);
        data.addProperty("attempts", 0);
        data.addProperty("created_at", String.valueOf(order.createdAt));
        JsonObject o = ok("Order created");
        o.addProperty("order_id", order.id);
        o.add("data", data);
        return o;
    }

    /**
     * Records the payment (reference = payment id) of an order this user got from generate-order,
     * then gives the package's paid access (its access hours over its duration in days, whatever
     * the app sends as totalhrs and access). The same payment again is answered 1 without a second
     * upgrade.
     */
    static JsonObject makePayment(Request req) {
        Store.User u = req.user();
        Store store = req.store();
        Store.Order order = store.orders.get(req.text("order_id"));
        if (order == null || order.userId != u.id) {
            throw new ApiException(0, "Unknown order");
        }
        String reference = req.text("reference");
        if (reference.isEmpty()) {
            throw new ApiException(0, "Payment reference is missing");
        }
        if (order.paymentRef != null) {
            if (order.paymentRef.equals(reference)) {
                return ok("Payment already recorded");
            }
            throw new ApiException(0, "This order is already paid");
        }
        order.paymentRef = reference;
        Map<String, String> payment = new LinkedHashMap<>(req.params);
        payment.remove("service_token");
        order.payment = payment;
        store.setPaid(u.id, store.app.get("access").getAsFloat(), store.app.get("duration").getAsFloat());
        return ok("Payment successful");
    }
}
