/*
 * Answers the app's cart, order, district and card-gateway requests from the stub server's
 * in-memory JSON store: routes maps each path to a handler, price rebuilds a cart's totals from
 * catalogue records, and withCoupon adds the coupon and the final total. Orders, stock, card
 * tokens, buyers, cards and transactions are changed in place in that store, so later calls within
 * a test see earlier ones. A card charge is declined with 402 only when the server's
 * cardChargesApproved flag is off.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.Base64;

import static stubserver.StubServer.*;

/** Carts priced from the catalogue, delivery fees, coupons, orders, and the card gateway (billing service) stand-in. */
final class Orders {
    private Orders() {}

    static final String[] STATUS = {"Pedido recebido", "Em preparo", "Saiu para entrega", "Entregue", "Cancelado"};

    static void routes(StubServer s) {
        // Without a "cupom" field the cart is only being checked (stock list); with one, its totals are asked for.
        s.route("POST", "/api/v2/orderdeliverycupomsimulate", r -> calculate(r, r.p.has("cupom")));
        s.route("POST", "/api/v2/orderdeliverycupomcalculate", r -> calculate(r, true));
        s.route("POST", "/api/v2/orderdelivery", Orders::createOrder);
        s.route("POST", "/api/v2/orderdeliverycupom", Orders::useCoupon);
        s.route("POST", "/api/v2/orderdeliverypayment", Orders::payOnDelivery);
        s.route("GET", "/api/readorder", r -> orderOut(myOrder(r)));
        s.route("*", "/api/cancelorder", Orders::cancelOrder);
        s.route("*", "/api/checkfreedistrict", Orders::checkDistrict);
        s.route("GET", "/cards/token-credentials", Orders::tokenCredentials);
        s.route("POST", "/v1/marketplaces/*/cards/tokens", Orders::cardToken);
        s.route("POST", "/buyers", Orders::buyer);
        s.route("POST", "/cards/buyer", Orders::cardOfBuyer);
        s.route("POST", "/transactions/buyer", Orders::transaction);
    }

    // ---------------------------------------------------------------- pricing

    /**
     * Prices a cart (OrderDeliveryModel: restaurant_id, delivery_type, products[{product_id, quantity, additionals[ids],
     * promoguide, combo[{product_list[{_id, qtd}]}]}], pizzas[], address_id, pickupplace) from the catalogue; client
     * prices are never read. strict refuses what can't be sold (stock, promotion limit, delivery area).
     */
    static JsonObject price(StubServer s, JsonObject body, boolean strict) {
        JsonObject rest = Catalog.restaurant(s, str(body, "restaurant_id"));
        String rid = str(rest, "_id");
        JsonArray validate = new JsonArray(), items = new JsonArray();
        double subtotal = 0;
        for (JsonObject line : objs(arr(body, "products"))) {
            String pid = str(line, "product_id");
            JsonObject p = s.byId("products", pid);
            if (p == null || !rid.equals(str(p, "restaurant"))) throw fail(400, "Produto não encontrado no cardápio: " + pid + ".");
            String name = str(p, "productname");
            int q = Math.max(0, num(line, "quantity", 1));
            int avail = bool(p, "sale_without_stock") ? q : Math.max(0, num(p, "stock", 0) - num(p, "safety_margin", 0));
            if (strict && q > avail)
                throw fail(400, avail == 0 ? "O produto " + name + " está esgotado."
                        : "Estoque insuficiente para " + name + ": restam " + avail + " unidade(s).", 3001);
            int maxPromo = num(p, "max_promoguide_qnt", 0);
            if (strict && bool(p, "promotion_item") && maxPromo > 0 && q > maxPromo)
                throw fail(400, "Promoção indisponível: o limite é de " + maxPromo + " unidade(s) de " + name + " por pedido.", 2001);
            double adds = 0;
            for (JsonElement a : arr(line, "additionals")) {
                String aid = a.isJsonObject() ? str(a.getAsJsonObject(), "_id") : a.getAsString();
                JsonObject add = named(arr(p, "additionals"), aid);
                if (add == null) throw fail(400, "Adicional inválido para " + name + ".");
                adds += dbl(add, "price");
            }
            double combo = 0;
            for (JsonObject section : objs(arr(line, "combo")))
                for (JsonObject opt : objs(arr(section, "product_list"))) {
                    int qtd = num(opt, "qtd", 1);
                    if (qtd <= 0) continue;
                    JsonObject found = null;
                    for (JsonObject cs : objs(arr(p, "combosession_list")))
                        if (found == null) found = named(arr(cs, "product_list"), empty(str(opt, "_id")) ? str(opt, "productname") : str(opt, "_id"));
                    if (found == null) throw fail(400, "Opção de combo inválida para " + name + ".");
                    combo += dbl(found, "price") * qtd;
                }
            double unit = dbl(p, "price") + combo, total = money((unit + adds) * q);
            validate.add(obj("_id", pid, "product_id", pid, "quantity", Math.min(q, avail), "price", money(unit), "combo_price", money(combo)));
            items.add(obj("product_id", pid, "productname", name, "quantity", q, "unit_price", money(unit), "additionals_price", money(adds),
                    "combo_price", money(combo), "total", total, "additionals", arr(line, "additionals").deepCopy(), "combo", arr(line, "combo").deepCopy()));
            subtotal += total;
        }
        for (JsonObject pz : objs(arr(body, "pizzas"))) {
            int q = Math.max(1, num(pz, "quantity", 1));
            double unit = pizzaPrice(s, rid, pz), total = money(unit * q);
            items.add(obj("pizza", pz.deepCopy(), "productname", "Pizza " + str(pz, "tamanho") + " " + str(pz, "recheio"),
                    "quantity", q, "unit_price", unit, "total", total));
            subtotal += total;
        }
        if (strict && items.size() == 0) throw fail(400, "Seu carrinho está vazio.");
        JsonObject out = obj("product_validate_array", validate, "items", items, "subtotal", money(subtotal), "fee", 0.0);
        try {
            out.addProperty("fee", fee(s, rest, body));
        } catch (Fail f) {
            if (strict) throw f;
            out.addProperty("fee_error", f.getMessage());
        }
        return out;
    }

    /** The entry of a list whose _id, or nome/productname (any case and accents), is key. */
    static JsonObject named(JsonArray list, String key) {
        for (JsonObject o : objs(list))
            if (key != null && (key.equals(str(o, "_id")) || norm(key).equals(norm(str(o, "nome"))) || norm(key).equals(norm(str(o, "productname")))))
                return o;
        return null;
    }

    /** A pizza (PizzaModel_: tamanho, recheio "A/B", massa, borda, by name or id): the dearest flavour plus dough and crust. */
    static double pizzaPrice(StubServer s, String rid, JsonObject pz) {
        JsonObject menu = s.find("pizza_menus", m -> rid.equals(str(m, "restaurant_id")));
        if (menu == null) throw fail(400, "Este restaurante não tem cardápio de pizzas.");
        JsonObject size = named(arr(menu, "tamanhos"), str(pz, "tamanho"));
        if (size == null) throw fail(400, "Escolha o tamanho da pizza.");
        double flavour = 0;
        int n = 0;
        for (String f : String.valueOf(str(pz, "recheio")).split("[/,]")) {
            if (empty(f) || "null".equals(f)) continue;
            JsonObject rec = named(arr(menu, "recheios"), f.trim());
            if (rec == null) throw fail(400, "Sabor de pizza inválido: " + f.trim() + ".");
            for (JsonObject pr : objs(arr(rec, "precos")))
                if (str(size, "_id").equals(str(pr, "tamanho_id"))) flavour = Math.max(flavour, dbl(pr, "preco"));
            n++;
        }
        if (n == 0) throw fail(400, "Escolha ao menos um sabor de pizza.");
        if (n > num(size, "max_sabores", 1)) throw fail(400, "A pizza " + str(size, "nome") + " aceita até " + num(size, "max_sabores", 1) + " sabores.");
        double extras = 0;
        for (String[] k : new String[][]{{"massa", "massas"}, {"borda", "bordas"}}) {
            if (empty(str(pz, k[0]))) continue;
            JsonObject x = named(arr(menu, k[1]), str(pz, k[0]));
            if (x == null) throw fail(400, "Opção de " + k[0] + " inválida: " + str(pz, k[0]) + ".");
            extras += dbl(x, "preco");
        }
        return money(flavour + extras);
    }

    /** The delivery fee of the address's district; nothing for the comanda (delivery_type 2) or a pickup. */
    static double fee(StubServer s, JsonObject rest, JsonObject body) {
        if (num(body, "delivery_type", 1) == 2 || !empty(str(body, "pickupplace"))) return 0;
        if (!bool(rest, "delivery")) throw fail(400, str(rest, "restaurantname") + " não faz entregas.", 4002);
        String aid = str(body, "address_id");
        if (empty(aid)) throw fail(400, "address_id_vazio", 4001);
        JsonObject addr = address(s, aid);
        JsonObject dd = servedDistrict(s, rest, addr);
        if (dd == null) throw fail(400, str(rest, "restaurantname") + " não entrega no bairro " + str(addr, "address_district") + ".", 4002);
        return dbl(dd, "fee");
    }

    static JsonObject address(StubServer s, String addressId) {
        for (JsonObject u : s.list("users"))
            for (JsonObject a : objs(arr(u, "address_list"))) if (addressId.equals(str(a, "address_id"))) return a;
        throw fail(404, "Endereço não encontrado.");
    }

    static JsonObject servedDistrict(StubServer s, JsonObject rest, JsonObject addr) {
        JsonObject city = s.find("cities", c -> norm(str(c, "nome")).equals(norm(str(addr, "address_city"))));
        for (JsonObject dd : objs(arr(rest, "delivery_districts")))
            if (norm(str(dd, "bairro")).equals(norm(str(addr, "address_district"))) && (city == null || str(city, "_id").equals(str(dd, "cidade_id"))))
                return dd;
        return null;
    }

    /** The coupon's discount on a subtotal; an empty code is no coupon. */
    static JsonObject coupon(StubServer s, String code, String rid, double subtotal) {
        if (empty(code)) return obj("cupom_id", "", "cupom", "", "valorCupom", 0.0, "urlCompartilhamento", "", "dataFim", "");
        JsonObject c = s.find("coupons", x -> code.trim().equalsIgnoreCase(str(x, "code")));
        if (c == null) throw fail(400, "Cupom inválido.", 1001);
        if (today().toString().compareTo(str(c, "end")) > 0) throw fail(400, "Este cupom expirou.", 1002);
        if (!empty(str(c, "restaurant_id")) && !str(c, "restaurant_id").equals(rid)) throw fail(400, "Este cupom não é válido para este restaurante.", 1004);
        if (subtotal < dbl(c, "min_value")) throw fail(400, "Este cupom vale para pedidos a partir de " + brl(dbl(c, "min_value")) + ".", 1003);
        double v = "percent".equals(str(c, "type")) ? subtotal * dbl(c, "value") / 100 : Math.min(dbl(c, "value"), subtotal);
        return obj("cupom_id", str(c, "_id"), "cupom", str(c, "code"), "valorCupom", money(v),
                "urlCompartilhamento", "https://socialplace.example/cupom/" + str(c, "code"), "dataFim", str(c, "end"));
    }

    /** Adds the coupon's fields and the totals: totalAdjustNewSubtotalCupom = subtotal - valorCupom + fee. */
    static JsonObject withCoupon(JsonObject o, JsonObject c) {
        for (String k : c.keySet()) o.add(k, c.get(k));
        double total = money(dbl(o, "subtotal") - dbl(c, "valorCupom") + dbl(o, "fee"));
        o.addProperty("totalAdjustNewSubtotalCupom", total);
        o.addProperty("total", total);
        return o;
    }

    // ---------------------------------------------------------------- cart, orders

    /** The cart's stock list (product_validate_array) and totals with the coupon (cupom). */
    static Object calculate(Req r, boolean strict) {
        // The payment screens ask for the coupon of an order already created (order_id, cupom).
        if (empty(r.str("restaurant_id")) && !empty(r.str("order_id"))) {
            JsonObject o = myOrder(r);
            JsonObject totals = obj("subtotal", dbl(o, "subtotal"), "fee", dbl(o, "fee"));
            return withCoupon(totals, coupon(r.s, r.str("cupom"), str(o, "restaurant_id"), dbl(o, "subtotal")));
        }
        JsonObject priced = price(r.s, r.p, strict);
        return withCoupon(priced, coupon(r.s, r.str("cupom"), r.str("restaurant_id"), dbl(priced, "subtotal")));
    }

    static Object createOrder(Req r) {
        StubServer s = r.s;
        JsonObject u = r.me();
        JsonObject rest = Catalog.restaurant(s, r.str("restaurant_id"));
        JsonObject priced = price(s, r.p, true);
        if (empty(r.str("deliveryagenda_date")) && !Catalog.isOpen(rest)) throw fail(400, str(rest, "restaurantname") + " está fechado agora.");
        if (r.num("delivery_type", 1) == 2 && !bool(rest, "comanda_facil")) throw fail(400, str(rest, "restaurantname") + " não aceita pedidos na comanda.");
        JsonObject c = coupon(s, r.str("cupom"), str(rest, "_id"), dbl(priced, "subtotal"));
        for (JsonObject line : objs(r.arr("products"))) {
            JsonObject p = s.byId("products", str(line, "product_id"));
            if (!bool(p, "sale_without_stock")) p.addProperty("stock", num(p, "stock", 0) - num(line, "quantity", 1));
        }
        String aid = r.str("address_id");
        JsonObject o = obj("_id", s.newId("ord"), "pedido_id", s.nextSeq("pedido", 1001), "user_id", str(u, "_id"),
                "restaurant_id", str(rest, "_id"), "restaurantname", str(rest, "restaurantname"), "delivery_type", r.num("delivery_type", 1),
                "comanda", r.str("comanda"), "address_id", aid, "address", empty(aid) ? r.str("address") : address(s, aid).deepCopy(),
                "pickupplace", r.str("pickupplace"), "deliveryagenda_date", r.str("deliveryagenda_date"), "deliveryagenda_id", r.str("deliveryagenda_id"),
                "promoguide_id", r.str("promoguide_id"), "observacao", r.p.has("observacao") ? r.p.get("observacao").deepCopy() : new JsonArray(),
                "items", priced.get("items"), "subtotal", priced.get("subtotal"), "fee", priced.get("fee"), "status", 0, "paid", false, "created", now());
        withCoupon(o, c);
        s.col("orders").add(o);
        s.notify(str(u, "_id"), "restaurant", str(rest, "restaurantname"),
                "Pedido #" + num(o, "pedido_id", 0) + " recebido. Total: " + brl(dbl(o, "total")) + ".", str(rest, "_id"));
        return orderOut(o);
    }

    static JsonObject orderOut(JsonObject o) {
        JsonObject out = o.deepCopy();
        int st = num(o, "status", 0);
        out.addProperty("order_id", str(o, "_id"));
        out.addProperty("status_text", STATUS[Math.max(0, Math.min(4, st))]);
        out.addProperty("can_cancel", st < 2);
        return out;
    }

    static JsonObject myOrder(Req r) {
        JsonObject u = r.me();
        JsonObject o = r.s.byId("orders", r.any("order_id", "id"));
        if (o == null || !str(u, "_id").equals(str(o, "user_id"))) throw fail(404, "Pedido não encontrado.");
        return o;
    }

    static Object useCoupon(Req r) {
        JsonObject o = myOrder(r);
        if (bool(o, "paid") || num(o, "status", 0) != 0) throw fail(400, "Não é possível alterar o cupom deste pedido.");
        withCoupon(o, coupon(r.s, r.str("cupom"), str(o, "restaurant_id"), dbl(o, "subtotal")));
        return orderOut(o);
    }

    /** Payment on delivery: how the user will pay at the door (payment_type, change for). */
    static Object payOnDelivery(Req r) {
        JsonObject o = myOrder(r);
        if (num(o, "status", 0) == 4) throw fail(400, "Este pedido foi cancelado.");
        if (bool(o, "paid")) throw fail(409, "Este pedido já foi pago.");
        double change = r.dbl("change", 0);
        if (change > 0 && change < dbl(o, "total")) throw fail(400, "O troco deve ser para um valor maior que o total do pedido (" + brl(dbl(o, "total")) + ").");
        o.add("payment", obj("method", "entrega", "payment_type", r.num("payment_type", 1), "change", change));
        return orderOut(o);
    }

    /** Cancelling is allowed only until the order leaves for delivery; stock comes back, a payment is refunded. */
    static Object cancelOrder(Req r) {
        StubServer s = r.s;
        JsonObject o = myOrder(r);
        int st = num(o, "status", 0);
        if (st == 4) throw fail(400, "Este pedido já foi cancelado.");
        if (st >= 2) throw fail(400, "O pedido já saiu para entrega e não pode mais ser cancelado.");
        o.addProperty("status", 4);
        for (JsonObject it : objs(arr(o, "items"))) {
            JsonObject p = s.byId("products", str(it, "product_id"));
            if (p != null && !bool(p, "sale_without_stock")) p.addProperty("stock", num(p, "stock", 0) + num(it, "quantity", 0));
        }
        if (bool(o, "paid")) o.getAsJsonObject("payment").addProperty("refunded", true);
        s.notify(str(o, "user_id"), "restaurant", str(o, "restaurantname"), "Pedido #" + num(o, "pedido_id", 0) + " cancelado.", str(o, "restaurant_id"));
        return orderOut(o);
    }

    /** Does the restaurant deliver to the address's district: atende, fee. */
    static Object checkDistrict(Req r) {
        JsonObject rest = Catalog.restaurant(r.s, r.any("restaurant_id", "place_id", "restaurant"));
        JsonObject addr = address(r.s, String.valueOf(r.str("address_id")));
        JsonObject dd = bool(rest, "delivery") ? servedDistrict(r.s, rest, addr) : null;
        return obj("atende", dd != null, "fee", dd == null ? 0.0 : dbl(dd, "fee"), "district", str(addr, "address_district"),
                "restaurant_id", str(rest, "_id"));
    }

    // ---------------------------------------------------------------- card gateway (billing service stand-in)

    static Object tokenCredentials(Req r) {
        r.me();
        JsonObject g = r.s.store.getAsJsonObject("gateway");
        return new Raw(200, obj("marketplace_id", str(g, "marketplace_id"), "zpk", str(g, "zpk")));
    }

    /** Zoop-style tokenisation: card fields in the form body (none in the URL), Basic auth with the zpk; Luhn and a future expiry. */
    static Object cardToken(Req r) {
        StubServer s = r.s;
        if (r.ex.getRequestURI().getRawQuery() != null) throw fail(400, "Os dados do cartão vão no corpo do pedido.");
        JsonObject g = s.store.getAsJsonObject("gateway");
        if (!r.seg(0).equals(str(g, "marketplace_id"))) throw fail(404, "Marketplace não encontrado.");
        String auth = "Basic " + Base64.getEncoder().encodeToString((str(g, "zpk") + ":").getBytes(StandardCharsets.UTF_8));
        if (!auth.equals(r.header("Authorization"))) throw fail(401, "Chave de acesso inválida.");
        String number = String.valueOf(r.str("card_number")).replaceAll("\\D", ""), holder = r.str("holder_name");
        if (empty(holder)) throw fail(400, "Informe o nome do titular do cartão.");
        if (!luhn(number)) throw fail(400, "Número do cartão inválido.");
        int month = r.num("expiration_month", 0), year = r.num("expiration_year", 0);
        if (year < 100) year += 2000;
        if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now(ZONE))) throw fail(400, "Cartão vencido ou validade inválida.");
        if (!String.valueOf(r.str("security_code")).matches("\\d{3,4}")) throw fail(400, "Código de segurança inválido.");
        JsonObject token = obj("id", s.newId("tok"), "resource", "token", "type", "card", "used", false, "created_at", now(),
                "card", obj("holder_name", holder.trim(), "first4_digits", number.substring(0, 4), "last4_digits", number.substring(number.length() - 4),
                        "card_brand", brand(number), "expiration_month", month, "expiration_year", year));
        s.col("card_tokens").add(token);
        return new Raw(200, token);
    }

    static boolean luhn(String n) {
        if (n.length() < 13 || n.length() > 19) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String brand(String n) {
        if (n.startsWith("4")) return "Visa";
        if (n.matches("^(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (n.matches("^3[47].*")) return "American Express";
        if (n.matches("^(4011|4312|4389|4514|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550).*")) return "Elo";
        return "Outra";
    }

    static Object buyer(Req r) {
        StubServer s = r.s;
        JsonObject u = r.me();
        if (!empty(r.str("user_id")) && !r.str("user_id").equals(str(u, "_id"))) throw fail(403, "Comprador diferente do usuário logado.");
        JsonObject b = s.find("buyers", x -> str(u, "_id").equals(str(x, "user_id")));
        if (b == null) {
            b = obj("id", s.newId("buy"), "user_id", str(u, "_id"), "name", empty(r.str("name")) ? str(u, "username") : r.str("name"), "created_at", now());
            s.col("buyers").add(b);
        }
        return new Raw(200, b.deepCopy());
    }

    static JsonObject myBuyer(Req r) {
        JsonObject u = r.me();
        JsonObject b = r.s.byId("buyers", r.str("buyer_id"));
        if (b == null || !str(u, "_id").equals(str(b, "user_id"))) throw fail(404, "Comprador não encontrado.");
        return b;
    }

    static Object cardOfBuyer(Req r) {
        StubServer s = r.s;
        JsonObject b = myBuyer(r);
        JsonObject t = s.byId("card_tokens", r.str("token"));
        if (t == null) throw fail(400, "Token do cartão inválido.");
        if (bool(t, "used")) throw fail(400, "Este token de cartão já foi usado.");
        String cpf = String.valueOf(r.str("owner_taxpayer_id")).replaceAll("\\D", "");
        if (cpf.length() != 11) throw fail(400, "CPF do titular inválido.");
        t.addProperty("used", true);
        JsonObject card = t.getAsJsonObject("card");
        JsonObject c = obj("id", s.newId("crd"), "buyer_id", str(b, "id"), "token_id", str(t, "id"), "description", r.str("description"),
                "owner_taxpayer_id", cpf, "holder_name", str(card, "holder_name"), "card_brand", str(card, "card_brand"),
                "last4_digits", str(card, "last4_digits"), "created_at", now());
        s.col("cards").add(c);
        return new Raw(200, c.deepCopy());
    }

    /** Charges the order's own total (reference_id) to the buyer's card: declined unless approved, else the order becomes paid. */
    static Object transaction(Req r) {
        StubServer s = r.s;
        JsonObject b = myBuyer(r);
        JsonObject card = s.byId("cards", r.str("card_id"));
        if (card == null || !str(b, "id").equals(str(card, "buyer_id"))) throw fail(400, "Cartão não encontrado para este comprador.");
        JsonObject o = s.byId("orders", r.str("reference_id"));
        if (o == null || !str(b, "user_id").equals(str(o, "user_id"))) throw fail(404, "Pedido não encontrado.");
        if (num(o, "status", 0) == 4) throw fail(400, "Este pedido foi cancelado.");
        if (bool(o, "paid")) throw fail(409, "Este pedido já foi pago.");
        if (!s.cardChargesApproved) throw fail(402, "Pagamento recusado pela operadora do cartão.");
        JsonObject t = obj("id", s.newId("tra"), "status", "succeeded", "amount", dbl(o, "total"), "currency", "BRL",
                "description", r.str("description"), "seller_id", r.str("seller_id"), "buyer_id", str(b, "id"), "card_id", str(card, "id"),
                "reference_id", str(o, "_id"), "created_at", now());
        s.col("transactions").add(t);
        o.addProperty("paid", true);
        o.add("payment", obj("method", "online", "transaction_id", str(t, "id"), "card_brand", str(card, "card_brand"),
                "last4_digits", str(card, "last4_digits"), "amount", dbl(o, "total")));
        s.notify(str(o, "user_id"), "restaurant", str(o, "restaurantname"),
                "Pagamento de " + brl(dbl(o, "total")) + " aprovado para o pedido #" + num(o, "pedido_id", 0) + ".", str(o, "restaurant_id"));
        return new Raw(200, t.deepCopy());
    }
}
