package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.*;

/** Restaurants, menus, products, the pizza menu, places by location, promotions, ratings and the address data. */
final class Catalog {
    private Catalog() {}

    static void routes(StubServer s) {
        s.route("GET", "/api/readrestaurant", Catalog::readRestaurant);
        s.route("GET", "/api/readrestaurantnotoken", Catalog::readRestaurant);
        s.route("GET|POST", "/api/getproductlist", Catalog::productList);
        s.route("GET|POST", "/api/getproductlistnotoken", Catalog::productList);
        s.route("GET", "/pizza/cardapio", Catalog::pizzaMenu);
        s.route("*", "/api/v2/getrestaurantbylocation", Catalog::placesByLocation);
        s.route("*", "/api/v2/gettags", Catalog::tags);
        s.route("*", "/api/prelogin", Catalog::prelogin);
        s.route("GET", "/admin/cidadeuf", Catalog::cities);
        s.route("GET", "/api/getcitydistrict", Catalog::districts);
        s.route("GET", "/api/getcitysp", Catalog::citiesWithPlaces);
        s.route("GET", "/api/getpromoguidesearchdata", Catalog::cityDistrictsAndCategories);
        s.route("GET", "/ws/*/json", Catalog::postcode);
        s.route("GET", "/api/readpushpromotion", Catalog::readPromotion);
        s.route("GET", "/api/getpromotionlist", Catalog::promotionList);
        s.route("POST", "/api/raterestaurant", Catalog::rate);
    }

    static JsonObject restaurant(StubServer s, String id) {
        JsonObject rest = s.byId("restaurants", id);
        if (rest == null) throw fail(404, "Restaurante não encontrado.");
        return rest;
    }

    // ---------------------------------------------------------------- views

    /** The PlaceModel: the seed record with what is computed now (open, favourite, rating, people, agenda, city). */
    static JsonObject placeOut(StubServer s, JsonObject rest, JsonObject user, double[] from) {
        JsonObject o = rest.deepCopy();
        String id = str(rest, "_id");
        for (String k : new String[]{"ratings", "opening_hours", "agenda", "delivery_districts"}) o.remove(k);
        o.addProperty("aberto", isOpen(rest));
        boolean fav = false;
        if (user != null) for (JsonObject f : objs(arr(user, "fav_places"))) fav |= id.equals(str(f, "restaurant_id"));
        o.addProperty("is_fav", fav);
        double sum = 0;
        JsonArray ratings = arr(rest, "ratings");
        for (JsonObject v : objs(ratings)) sum += dbl(v, "vote");
        o.addProperty("rate", ratings.size() == 0 ? 0 : Math.round(sum / ratings.size() * 10) / 10.0);
        o.addProperty("rate_count", ratings.size());
        JsonArray users = new JsonArray();
        for (JsonObject u : s.list("users"))
            if (bool(u, "checked_in") && id.equals(str(u, "restaurant"))) users.add(Accounts.publicUser(u));
        o.add("users", users);
        JsonObject city = s.byId("cities", str(rest, "cidade_id"));
        JsonObject uf = city == null ? null : s.byId("states", str(city, "uf_id"));
        o.addProperty("cidade_string", str(city, "nome"));
        o.addProperty("uf_sigla_string", str(uf, "sigla"));
        if (rest.has("agenda")) o.add("delivery_agenda_days", agendaDays(rest));
        if (from != null) o.addProperty("distance", money(kmTo(rest, from[0], from[1])));
        return o;
    }

    static boolean isOpen(JsonObject rest) {
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        String hm = now.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm"));
        for (JsonObject h : objs(arr(rest, "opening_hours")))
            for (JsonElement d : arr(h, "days"))
                if (d.getAsInt() == now.getDayOfWeek().getValue() && hm.compareTo(str(h, "open")) >= 0 && hm.compareTo(str(h, "close")) < 0) return true;
        return false;
    }

    /** The next days of the restaurant's agenda with their hour slots, for delivery and for pickup. */
    static JsonObject agendaDays(JsonObject rest) {
        JsonObject agenda = rest.getAsJsonObject("agenda");
        JsonArray days = new JsonArray();
        String[] names = {"Seg", "Ter", "Qua", "Qui", "Sex", "Sáb", "Dom"};
        for (int i = 1; i <= num(agenda, "days_ahead", 3); i++) {
            LocalDate d = today().plusDays(i);
            JsonArray hours = new JsonArray();
            for (JsonElement slot : arr(agenda, "slots")) {
                String[] se = slot.getAsString().split("-");
                hours.add(obj("timeString", se[0] + " - " + se[1], "deliveryagenda_id",
                        "ag_" + str(rest, "_id") + "_" + d + "_" + se[0].replace(":", ""), "start", se[0], "end", se[1]));
            }
            days.add(obj("day", names[d.getDayOfWeek().getValue() - 1] + ", " + d.format(DateTimeFormatter.ofPattern("dd/MM")),
                    "day_server", d.toString(), "hour", hours));
        }
        JsonArray pickup = new JsonArray();
        for (JsonElement place : arr(agenda, "pickup_places")) pickup.add(obj("place", place.getAsString(), "days", days.deepCopy()));
        return obj("delivery", days, "pickup", pickup);
    }

    static JsonObject productOut(JsonObject p, JsonObject user) {
        JsonObject o = p.deepCopy();
        o.addProperty("favorite", user != null && contains(arr(user, "fav_products"), str(p, "_id")));
        o.addProperty("productname_search", norm(str(p, "productname")));
        if (!o.has("enabled")) o.addProperty("enabled", true);
        if (!o.has("promotion_item")) o.addProperty("promotion_item", false);
        if (!o.has("price_original")) o.addProperty("price_original", dbl(p, "price"));
        if (!o.has("combosession_list")) o.add("combosession_list", new JsonArray());
        JsonArray adds = new JsonArray();
        for (JsonObject a : objs(arr(p, "additionals"))) {
            JsonObject c = a.deepCopy();
            c.addProperty("check", false);
            adds.add(c);
        }
        o.add("additionals", adds);
        return o;
    }

    // ---------------------------------------------------------------- restaurants and products

    static Object readRestaurant(Req r) {
        JsonObject user = r.path.endsWith("notoken") ? null : r.me();
        return placeOut(r.s, restaurant(r.s, r.any("restaurant_id", "id")), user, null);
    }

    /** Products of a restaurant: by menu type, search text and subtype name, sorted (sort=name|price|-price), paged. */
    static Object productList(Req r) {
        StubServer s = r.s;
        JsonObject user = r.path.endsWith("notoken") ? null : r.me();
        JsonObject rest = restaurant(s, r.any("restaurant_id", "id"));
        String type = r.str("type"), search = norm(r.str("search")), subtype = r.str("subtype");
        String subtypeId = null;
        if (!empty(subtype)) {
            subtypeId = subtype;
            for (JsonObject m : objs(arr(rest, "menu")))
                for (JsonObject st : objs(arr(m, "subtype")))
                    if (norm(subtype).equals(norm(str(st, "name")))) subtypeId = str(st, "subtype_id");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : s.list("products")) {
            if (!str(rest, "_id").equals(str(p, "restaurant")) || (p.has("enabled") && !bool(p, "enabled"))) continue;
            if (!empty(type) && !type.equalsIgnoreCase(str(p, "type")) && !type.equals(str(p, "categoria_id"))) continue;
            if (subtypeId != null && !subtypeId.equals(str(p, "subtype_id"))) continue;
            if (!search.isEmpty() && !(norm(str(p, "productname")) + " " + norm(str(p, "description")) + " "
                    + norm(str(p, "categoria"))).contains(search)) continue;
            found.add(productOut(p, user));
        }
        String sort = r.str("sort");
        if ("name".equals(sort)) found.sort(Comparator.comparing(p -> str(p, "productname_search")));
        if ("price".equals(sort)) found.sort(Comparator.comparingDouble(p -> dbl(p, "price")));
        if ("-price".equals(sort)) found.sort(Comparator.comparingDouble(p -> -dbl(p, "price")));
        return page(found, r.num("page", 1), r.num("limit", 0));
    }

    static Object pizzaMenu(Req r) {
        String rid = restaurant(r.s, r.str("restaurant_id")).get("_id").getAsString();
        JsonObject menu = r.s.find("pizza_menus", m -> rid.equals(str(m, "restaurant_id")));
        if (menu == null) throw fail(404, "Este restaurante não tem cardápio de pizzas.");
        return menu.deepCopy();
    }

    // ---------------------------------------------------------------- places by location

    /** FilterModel: lat, lng, sort (0 name, 1 distance, 2 delivery time, 3 rating), delivery, local, tags, card_brands, distance (m). */
    static Object placesByLocation(Req r) {
        StubServer s = r.s;
        JsonObject user = r.meOrNull();
        double[] from = {r.dbl("lat", 0), r.dbl("lng", 0)};
        double maxKm = r.dbl("distance", 50000) / 1000.0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rest : s.list("restaurants")) {
            if (kmTo(rest, from[0], from[1]) > maxKm) continue;
            if (r.num("delivery", 0) == 1 && !bool(rest, "delivery")) continue;
            if (r.num("local", 0) == 1 && !bool(rest, "local")) continue;
            if (!anyIn(r.arr("tags"), arr(rest, "tags")) || !anyIn(r.arr("card_brands"), arr(rest, "card_brands"))) continue;
            found.add(placeOut(s, rest, user, from));
        }
        int sort = r.num("sort", 1);
        Comparator<JsonObject> c = sort == 0 ? Comparator.comparing(p -> norm(str(p, "restaurantname")))
                : sort == 2 ? Comparator.comparingDouble(p -> dbl(p, "delivery_time"))
                : sort == 3 ? Comparator.comparingDouble(p -> -dbl(p, "rate"))
                : Comparator.comparingDouble(p -> dbl(p, "distance"));
        found.sort(c);
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject p : found) for (JsonElement t : arr(p, "tags")) tags.add(t.getAsString());
        JsonArray carousel = new JsonArray();
        for (String t : tags)
            carousel.add(obj("_id", t, "tag", t, "tag_name", t.substring(0, 1).toUpperCase() + t.substring(1), "photo", "img/tag_" + t + ".png"));
        return obj("results", page(found, 1, 0), "carousel", carousel);
    }

    /** True when the filter is empty or shares an entry (any case) with the values. */
    static boolean anyIn(JsonArray filter, JsonArray values) {
        if (filter.size() == 0) return true;
        for (JsonElement f : filter) for (JsonElement v : values) if (f.getAsString().equalsIgnoreCase(v.getAsString())) return true;
        return false;
    }

    static Object tags(Req r) {
        Set<String> brands = new LinkedHashSet<>(), tags = new LinkedHashSet<>();
        for (JsonObject rest : r.s.list("restaurants")) {
            for (JsonElement b : arr(rest, "card_brands")) brands.add(b.getAsString());
            for (JsonElement t : arr(rest, "tags")) tags.add(t.getAsString());
        }
        JsonArray b = new JsonArray(), t = new JsonArray();
        brands.forEach(b::add);
        tags.forEach(t::add);
        return obj("card_brands", b, "search_tags", t);
    }

    // ---------------------------------------------------------------- pre-login and address data

    /** PreLogin: the app's restaurant (restaurant_id, else the seed's app_restaurant_id), states, cities, districts. */
    static Object prelogin(Req r) {
        StubServer s = r.s;
        String rid = r.any("restaurant_id", "restaurant");
        JsonObject rest = restaurant(s, empty(rid) ? str(s.store, "app_restaurant_id") : rid);
        JsonObject city = s.byId("cities", str(rest, "cidade_id"));
        JsonArray cities = new JsonArray(), states = new JsonArray(), districts = new JsonArray();
        for (JsonObject c : s.list("cities"))
            if (city == null || str(city, "uf_id").equals(str(c, "uf_id"))) cities.add(obj("_id", str(c, "_id"), "nome", str(c, "nome")));
        for (JsonObject uf : s.list("states")) states.add(uf.deepCopy());
        for (JsonObject d : s.list("districts")) if (str(rest, "cidade_id").equals(str(d, "cidade_id"))) districts.add(str(d, "nome"));
        return obj("restaurant_data", placeOut(s, rest, r.meOrNull(), null), "cidade_list", cities, "uf_list", states,
                "district_list", districts, "support_link", str(s.store, "support_link"),
                "tag_photo_mobile", "img/tag_" + str(rest, "_id") + ".png", "webapp_banner_image_mobile", "img/banner_" + str(rest, "_id") + ".png");
    }

    static Object cities(Req r) {
        String uf = r.str("uf_id");
        JsonArray out = new JsonArray();
        for (JsonObject c : r.s.list("cities"))
            if (empty(uf) || uf.equals(str(c, "uf_id"))) out.add(obj("_id", str(c, "_id"), "nome", str(c, "nome")));
        return out;
    }

    /** District names of a city (cidade_id, else the restaurant's city), sorted. */
    static Object districts(Req r) {
        String cid = r.str("cidade_id");
        if (empty(cid)) cid = str(restaurant(r.s, r.str("restaurant")), "cidade_id");
        List<String> names = new ArrayList<>();
        for (JsonObject d : r.s.list("districts")) if (cid.equals(str(d, "cidade_id"))) names.add(str(d, "nome"));
        if (names.isEmpty() && r.s.byId("cities", cid) == null) throw fail(404, "Cidade não encontrada.");
        names.sort(Comparator.comparing(StubServer::norm));
        JsonArray out = new JsonArray();
        names.forEach(out::add);
        return out;
    }

    /** The cities that have places (CidadeFiltro: _id, nome, uf). */
    static Object citiesWithPlaces(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : r.s.list("cities")) {
            if (r.s.find("restaurants", x -> str(c, "_id").equals(str(x, "cidade_id"))) == null) continue;
            out.add(obj("_id", str(c, "_id"), "nome", str(c, "nome"), "uf", str(r.s.byId("states", str(c, "uf_id")), "sigla")));
        }
        return out;
    }

    /** A city's (id or name) districts and its places' categories. */
    static Object cityDistrictsAndCategories(Req r) {
        String q = r.any("city", "cidade", "cidade_id");
        JsonObject city = r.s.find("cities", c -> str(c, "_id").equals(q) || norm(str(c, "nome")).equals(norm(q)));
        if (city == null) throw fail(404, "Cidade não encontrada.");
        JsonArray districts = new JsonArray(), categories = new JsonArray();
        for (JsonObject d : r.s.list("districts")) if (str(city, "_id").equals(str(d, "cidade_id"))) districts.add(str(d, "nome"));
        for (JsonObject rest : r.s.list("restaurants"))
            if (str(city, "_id").equals(str(rest, "cidade_id")))
                for (JsonElement t : arr(rest, "tags")) if (!categories.contains(t)) categories.add(t);
        return obj("district", districts, "category", categories);
    }

    /** viacep.com.br's reply for /ws/<cep>/json/. */
    static Object postcode(Req r) {
        String cep = r.seg(0).replaceAll("-", "");
        if (!cep.matches("\\d{8}")) return new Raw(400, obj("erro", true));
        JsonObject pc = r.s.find("postcodes", p -> cep.equals(str(p, "cep")));
        if (pc == null) return new Raw(200, obj("erro", true));
        JsonObject city = r.s.byId("cities", str(pc, "cidade_id"));
        // The reply always has an empty complemento and carries only these eight fields, unlike
        // viacep.com.br, which fills complemento with the stored complement when the postcode has
        // one and also sends fields such as gia and siafi.
        return new Raw(200, obj("cep", cep.substring(0, 5) + "-" + cep.substring(5), "logradouro", str(pc, "logradouro"),
                "complemento", "", "bairro", str(pc, "bairro"), "localidade", str(city, "nome"),
                "uf", str(r.s.byId("states", str(city, "uf_id")), "sigla"), "ibge", str(pc, "ibge"), "ddd", str(pc, "ddd")));
    }

    // ---------------------------------------------------------------- promotions and ratings

    static JsonObject promotionOut(StubServer s, JsonObject p) {
        JsonObject o = p.deepCopy();
        JsonObject rest = s.byId("restaurants", str(p, "restaurant_id"));
        o.add("restaurant_details", rest == null ? JsonNull.INSTANCE : obj("_id", str(rest, "_id"),
                "restaurantname", str(rest, "restaurantname"), "photo", str(rest, "photo"), "address", str(rest, "address")));
        String today = today().toString();
        o.addProperty("active", today.compareTo(str(p, "start")) >= 0 && today.compareTo(str(p, "end")) <= 0);
        return o;
    }

    static Object readPromotion(Req r) {
        JsonObject p = r.s.byId("promotions", r.any("pushpromotion_id", "id"));
        if (p == null) throw fail(404, "Promoção não encontrada.");
        return promotionOut(r.s, p);
    }

    /** The promotions running today, nearest first when lat/lng are given. */
    static Object promotionList(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : r.s.list("promotions")) {
            JsonObject o = promotionOut(r.s, p);
            if (!bool(o, "active")) continue;
            JsonObject rest = r.s.byId("restaurants", str(p, "restaurant_id"));
            if (r.p.has("lat") && rest != null) o.addProperty("distance", money(kmTo(rest, r.dbl("lat", 0), r.dbl("lng", 0))));
            found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> dbl(o, "distance")));
        return page(found, r.num("page", 1), r.num("limit", 0));
    }

    /** One vote (1-5) per user; the restaurant's rate is their average. */
    static Object rate(Req r) {
        JsonObject u = r.me();
        JsonObject rest = restaurant(r.s, r.str("restaurant_id"));
        int vote = r.num("rate_vote", 0);
        if (vote < 1 || vote > 5) throw fail(400, "Escolha uma nota de 1 a 5.");
        JsonArray ratings = field(rest, "ratings");
        for (int i = 0; i < ratings.size(); i++)
            if (str(u, "_id").equals(str(ratings.get(i).getAsJsonObject(), "user_id"))) ratings.remove(i--);
        ratings.add(obj("user_id", str(u, "_id"), "vote", vote));
        JsonObject place = placeOut(r.s, rest, u, null);
        return obj("restaurant_id", str(rest, "_id"), "rate", place.get("rate"), "rate_count", ratings.size());
    }
}
