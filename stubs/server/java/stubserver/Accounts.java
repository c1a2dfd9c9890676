/*
 * Serves the account-side routes of the stub server. routes binds each method and path to a
 * handler that takes a Req and either returns a JSON value, returns a Raw envelope, or throws
 * fail(status, message). Every handler reads and changes JSON objects held in the server's
 * in-memory store: users, pins, chats, tables, restaurants, products, orders and notifications,
 * plus a tokens object that maps each session token to a user id. A caller's own record leaves
 * through userOut, which strips password, devices and blocked, while other people leave through
 * publicUser. PINs live in pins, keyed by kind and by a phone field (which holds the lowercased
 * address for e-mail resets), and a correct code removes its PIN.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.*;

/** Users and what hangs on them: sign-up, login, SMS PINs, password reset, favourites, people, chats, check-ins. */
final class Accounts {
    private Accounts() {}

    /**
     * Several paths share a handler: readuser and readuserinfo both reach readUser, and checkin
     * and usercheckin both reach checkin. The lambdas fix the resend, add and checkedIn flags that
     * the shared handlers branch on.
     */
    static void routes(StubServer s) {
        s.route("POST", "/api/createuser", Accounts::createUser);
        s.route("POST", "/api/login", Accounts::login);
        s.route("DELETE|POST", "/api/logout", Accounts::logout);
        s.route("GET", "/api/checkuser", Accounts::checkUser);
        s.route("POST|PUT", "/api/updateuser", Accounts::updateUser);
        s.route("POST", "/api/appendphoto", Accounts::appendPhoto);
        s.route("GET", "/api/readuser", Accounts::readUser);
        s.route("*", "/api/readuserinfo", Accounts::readUser);
        s.route("*", "/api/sendvalidationpin", r -> sendPin(r, false));
        s.route("*", "/api/resentvalidationpin", r -> sendPin(r, true));
        s.route("*", "/api/validatephonenumber", Accounts::validatePhone);
        s.route("*", "/api/resetpasswordsms", Accounts::resetPasswordSms);
        s.route("GET", "/api/email/resetpassword", Accounts::resetPasswordEmail);
        s.route("*", "/api/registerdevice", Accounts::registerDevice);
        s.route("*", "/api/addfavorite", r -> favorite(r, true));
        s.route("*", "/api/remfavorite", r -> favorite(r, false));
        s.route("*", "/api/getfavorite", Accounts::getFavorite);
        s.route("GET", "/api/getnotificationlist", Accounts::notifications);
        s.route("GET", "/api/searchuser", Accounts::searchUser);
        s.route("GET", "/api/getuserbylocation", Accounts::usersByLocation);
        s.route("GET", "/maps/getusersnearrestaurant", r -> usersAtRestaurant(r, false));
        s.route("GET", "/maps/getuserscheckinrestaurant", r -> usersAtRestaurant(r, true));
        s.route("POST", "/Service/User/UpdateLocalizacao", Accounts::updateLocation);
        s.route("POST", "/api/createchat", Accounts::createChat);
        s.route("POST|GET", "/api/getchatlist", Accounts::chatList);
        s.route("POST", "/api/checkin", Accounts::checkin);
        s.route("POST", "/maps/usercheckin", Accounts::checkin);
        s.route("GET", "/api/readtable", Accounts::readTable);
        s.route("POST", "/api/alloworder", Accounts::allowOrder);
    }

    // ---------------------------------------------------------------- views

    /** The user as the app stores it: no password, with the session token and address_list_bd. */
    static JsonObject userOut(StubServer s, JsonObject u, String token) {
        // Works on a deep copy, so removing password, devices and blocked leaves the stored user
        // whole, and later edits to the response never reach the store.
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("devices");
        o.remove("blocked");
        if (token != null) o.addProperty("token", token);
        // Both keys carry their own copy of the same stored address_list.
        o.add("address_list", arr(u, "address_list").deepCopy());
        o.add("address_list_bd", arr(u, "address_list").deepCopy());
        String id = str(u, "_id");
        // True only when no order of this user has a status other than 4. A user whose only order
        // has status 4 still counts as a first purchase, while an order with no status reads as 0
        // and counts against it.
        o.addProperty("first_purchase", s.find("orders", x -> id.equals(str(x, "user_id")) && num(x, "status", 0) != 4) == null);
        return o;
    }

    /** What one user sees of another (UserModel). */
    static JsonObject publicUser(JsonObject u) {
        return obj("_id", str(u, "_id"), "username", str(u, "username"), "photo", str(u, "photo"),
                "profile_enabled", bool(u, "profile_enabled"), "checked_in", bool(u, "checked_in"), "restaurant", str(u, "restaurant"));
    }

    static JsonObject byEmail(StubServer s, String email) {
        // The incoming address is trimmed and matched without regard to case. A blank address
        // never matches anyone.
        return empty(email) ? null : s.find("users", u -> email.trim().equalsIgnoreCase(str(u, "email")));
    }

    static JsonObject byPhone(StubServer s, String raw) {
        String p = phone(raw);
        // Both sides pass through phone() before comparing. An input that phone() turns into ""
        // gives null rather than matching users who have no phone.
        return p.isEmpty() ? null : s.find("users", u -> p.equals(phone(str(u, "phone"))));
    }

    static String issueToken(StubServer s, JsonObject u) {
        // The tokens object is created on first use. Each call adds a new 32-character hex token
        // (a UUID without hyphens) and leaves older ones in place, so one user can hold several
        // live tokens.
        if (!s.store.has("tokens")) s.store.add("tokens", new JsonObject());
        String token = UUID.randomUUID().toString().replace("-", "");
        s.store.getAsJsonObject("tokens").addProperty(token, str(u, "_id"));
        return token;
    }

    // ---------------------------------------------------------------- sign-up and login

    static Object createUser(Req r) {
        StubServer s = r.s;
        String name = r.str("username"), email = r.str("email"), phone = phone(r.str("phone")), password = r.str("password");
        // A social sign-up is one that sends social_id or g_token. It needs no password and stores
        // password as null.
        boolean social = !empty(r.str("social_id")) || !empty(r.str("g_token"));
        if (empty(name)) throw fail(400, "Informe o seu nome.");
        if (empty(email) && phone.isEmpty()) throw fail(400, "Informe o e-mail ou o telefone.");
        // Checks run in a fixed order: name, then a contact, then password, then duplicate e-mail
        // or phone (409). The first failure is the one reported.
        if (!social && empty(password)) throw fail(400, "Informe a senha.");
        if (!empty(email) && byEmail(s, email) != null) throw fail(409, "Este e-mail já está cadastrado.");
        if (!phone.isEmpty() && byPhone(s, phone) != null) throw fail(409, "Este telefone já está cadastrado.");
        // The password is stored lowercased, which matches login's case-blind comparison. The cpf
        // keeps digits only, so "123.456.789-09" becomes "12345678909".
        JsonObject u = obj("_id", s.newId("u"), "username", name.trim(), "email", empty(email) ? null : email.trim(),
                "phone", phone.isEmpty() ? null : phone, "cpf", empty(r.str("cpf")) ? null : r.str("cpf").replaceAll("\\D", ""),
                "password", social ? null : password.toLowerCase(), "social_id", r.str("social_id"), "photo", r.str("photo"),
                "enabled", true, "profile_enabled", true, "show_facebook_offer", true, "block_app_payment", false,
                "created", now(), "fav_places", new JsonArray(), "fav_products", new JsonArray());
        u.add("address_list", addresses(s, r.arr("address_list")));
        s.col("users").add(u);
        s.notify(str(u, "_id"), "user", "Bem-vindo(a)!", "Olá, " + name.trim() + "! Sua conta no SocialPlace foi criada.", null);
        // Sign-up logs the user in at once: the response carries a fresh session token.
        return userOut(s, u, issueToken(s, u));
    }

    static Object login(Req r) {
        StubServer s = r.s;
        String phone = r.str("phone"), email = r.str("email"), password = r.str("password");
        String facebook = r.str("facebook_login"), google = r.str("g_token");
        if (phone != null && phone.contains("@")) { // ActivityLogin sends "+55" + the e-mail in its e-mail mode
            email = phone.replaceFirst("^\\+?55", "");
            phone = null;
        }
        boolean social = !empty(facebook) || !empty(google);
        // The lookup goes by Facebook social_id first, then by e-mail, then by phone. g_token only
        // marks the login as social and is never matched against a user.
        JsonObject u = empty(facebook) ? null : s.find("users", x -> facebook.equals(str(x, "social_id")));
        if (u == null) u = byEmail(s, email);
        if (u == null && !empty(phone)) u = byPhone(s, phone);
        if (u == null) {
            // An unknown social user gets HTTP 200 carrying an envelope with code 206 and null
            // data. An unknown password user gets 404.
            if (social) return new Raw(200, envelope(true, 206, "Usuário ainda não cadastrado.", JsonNull.INSTANCE));
            throw fail(404, "Usuário não encontrado. Verifique os dados ou cadastre-se.");
        }
        if (!social) {
            if (empty(password)) throw fail(400, "Informe a senha.");
            // The comparison ignores case, consistent with passwords being stored lowercased.
            if (!password.equalsIgnoreCase(str(u, "password"))) throw fail(401, "Senha incorreta.");
        }
        // Only an explicit enabled=false blocks the login. A user with no enabled field gets in.
        if (u.has("enabled") && !bool(u, "enabled")) throw fail(403, "Esta conta está desativada.");
        // A Facebook id is linked to an account found by e-mail or phone only when that account
        // has none yet.
        if (!empty(facebook) && empty(str(u, "social_id"))) u.addProperty("social_id", facebook);
        return userOut(s, u, issueToken(s, u));
    }

    static Object logout(Req r) {
        JsonObject u = r.me();
        // Removing the token ends this session only. Other tokens of the same user stay valid.
        r.s.store.getAsJsonObject("tokens").remove(r.token());
        String device = r.str("device_id");
        if (!empty(device)) arr(u, "devices").remove(new JsonPrimitive(device));
        return obj("_id", str(u, "_id"), "logged_out", true);
    }

    static Object checkUser(Req r) {
        String v = r.str("emailOrPhone");
        // A missing value still answers HTTP 200, with a failure envelope instead of an error
        // status.
        if (empty(v)) return new Raw(200, envelope(false, 400, "Informe o e-mail ou o telefone.", null));
        JsonObject u = v.contains("@") ? byEmail(r.s, v) : byPhone(r.s, v);
        return new Raw(200, envelope(true, 200, "", obj("exists", u != null)));
    }

    // ---------------------------------------------------------------- profile

    /** The address list as sent: entries flagged remove are dropped, new ones get an address_id. */
    static JsonArray addresses(StubServer s, JsonArray in) {
        // Entries flagged remove are dropped. Every other entry is copied without that flag.
        JsonArray out = new JsonArray();
        for (JsonObject a : objs(in)) {
            if (bool(a, "remove")) continue;
            JsonObject c = a.deepCopy();
            c.remove("remove");
            if (empty(str(c, "address_id"))) c.addProperty("address_id", s.newId("addr"));
            // A blank address is composed from its parts. For example, street "Rua A", number
            // "10", district "Centro", city "Recife" and state "PE" give "Rua A, 10 - Centro,
            // Recife - PE".
            if (empty(str(c, "address")))
                c.addProperty("address", String.format("%s, %s - %s, %s - %s", str(c, "address_street"), str(c, "address_number"),
                        str(c, "address_district"), str(c, "address_city"), str(c, "address_state")));
            out.add(c);
        }
        return out;
    }

    static Object updateUser(Req r) {
        StubServer s = r.s;
        JsonObject u = r.me();
        String id = str(u, "_id");
        String email = r.str("email"), phone = phone(r.str("phone"));
        // The address changes only when it differs without regard to case. The conflict check
        // ignores the caller's own record.
        if (!empty(email) && !email.trim().equalsIgnoreCase(str(u, "email"))) {
            JsonObject other = byEmail(s, email);
            if (other != null && !id.equals(str(other, "_id"))) throw fail(409, "Este e-mail já está cadastrado.");
            u.addProperty("email", email.trim());
        }
        if (!phone.isEmpty() && !phone.equals(phone(str(u, "phone")))) {
            JsonObject other = byPhone(s, phone);
            if (other != null && !id.equals(str(other, "_id"))) throw fail(409, "Este telefone já está vinculado a uma conta no app.");
            u.addProperty("phone", phone);
            // A new phone drops phone_validation, so the new number must be validated again.
            u.remove("phone_validation");
        }
        if (!empty(r.str("username"))) u.addProperty("username", r.str("username").trim());
        if (!empty(r.str("cpf"))) u.addProperty("cpf", r.str("cpf").replaceAll("\\D", ""));
        // Lowercased, as in createUser, so login's case-blind comparison still matches.
        if (!empty(r.str("password"))) u.addProperty("password", r.str("password").toLowerCase());
        if (!empty(r.str("photo"))) u.addProperty("photo", r.str("photo"));
        if (r.p.has("address_list")) u.add("address_list", addresses(s, r.arr("address_list")));
        // These flags change only when their key is present, which lets a client send false
        // explicitly.
        for (String k : new String[]{"profile_enabled", "show_facebook_offer"}) if (r.p.has(k)) u.addProperty(k, r.bool(k));
        if (r.p.has("app_info")) u.add("app_info", r.p.get("app_info"));
        u.addProperty("updated", now());
        return userOut(s, u, r.token());
    }

    static Object appendPhoto(Req r) {
        JsonObject u = r.me();
        // Reads only the filename of the multipart photo part from the raw body and records a path
        // to it. For example, user u1 sending "me.jpg" gets photo "uploads/u1/me.jpg".
        Matcher m = Pattern.compile("name=\"photo\"; filename=\"([^\"]*)\"").matcher(r.raw);
        if (!m.find()) throw fail(400, "Envie a foto no campo photo.");
        u.addProperty("photo", "uploads/" + str(u, "_id") + "/" + m.group(1));
        return userOut(r.s, u, r.token());
    }

    static Object readUser(Req r) {
        JsonObject me = r.me();
        String id = r.any("user_id", "id");
        // With no id, or with the caller's own id, the caller gets their full record and token.
        // Anyone else gets the public view with is_fav false.
        if (empty(id) || id.equals(str(me, "_id"))) return userOut(r.s, me, r.token());
        JsonObject u = r.s.byId("users", id);
        if (u == null) throw fail(404, "Usuário não encontrado.");
        JsonObject o = publicUser(u);
        o.addProperty("is_fav", false);
        return o;
    }

    static Object registerDevice(Req r) {
        String device = r.any("device_id", "token_push", "device");
        if (empty(device)) throw fail(400, "Dispositivo não informado.");
        // Works without a session. The device is added to the user's devices only when a session
        // is present and only once.
        JsonObject u = r.meOrNull();
        if (u != null && !contains(arr(u, "devices"), device)) field(u, "devices").add(device);
        return obj("device_id", device, "user_id", u == null ? null : str(u, "_id"));
    }

    // ---------------------------------------------------------------- SMS validation and password reset

    static Object sendPin(Req r, boolean resend) {
        StubServer s = r.s;
        JsonObject me = r.meOrNull();
        String to = r.any("phone", "telefone");
        if (empty(to)) throw fail(400, "Informe o telefone.");
        // In e-mail mode the PIN goes to the phone stored for that address. The request fails when
        // no such account or phone exists.
        if (to.contains("@")) { // ActivityLogin's e-mail mode sends the address: the PIN goes to that account's phone
            JsonObject owner = byEmail(s, to);
            if (owner == null || empty(str(owner, "phone"))) throw fail(400, "Cadastre um telefone para receber o código.");
            to = str(owner, "phone");
        }
        String phone = phone(to);
        // The normalized number must have 10 or 11 characters.
        if (phone.length() < 10 || phone.length() > 11) throw fail(400, "Número de telefone inválido");
        JsonObject owner = byPhone(s, phone);
        // The phone conflicts only when it belongs to a user other than the caller. Callers
        // without a session never hit this.
        if (owner != null && me != null && !str(owner, "_id").equals(str(me, "_id")))
            throw fail(409, "Este telefone já está vinculado a uma conta no app.");
        JsonObject pending = s.find("pins", x -> "validation".equals(str(x, "kind")) && phone.equals(str(x, "phone")));
        // A resend reuses the pending PIN, while a first send draws a new one. Either way the old
        // entry is replaced, so this code keeps at most one validation PIN per phone.
        String pin = resend && pending != null ? str(pending, "pin") : s.pin();
        if (pending != null) s.col("pins").remove(pending);
        // The PIN is tied to the caller, or else to the phone's owner, or else to no one.
        String userId = me != null ? str(me, "_id") : owner != null ? str(owner, "_id") : null;
        s.col("pins").add(obj("kind", "validation", "phone", phone, "pin", pin, "user_id", userId));
        s.sms(phone, pin, "validation", "SocialPlace: seu código de validação é " + pin);
        // The user field holds the tied user's userOut, or JSON null when there is none.
        JsonObject data = validation(phone, false);
        JsonObject u = userId == null ? null : s.byId("users", userId);
        data.add("user", u == null ? JsonNull.INSTANCE : userOut(s, u, r.token()));
        return data;
    }

    /** The SmsDataResponse kept on the user as phone_validation. */
    static JsonObject validation(String phone, boolean validated) {
        // The "to" field prefixes 55 to the number, and messageId is a fresh random UUID on each
        // call.
        return obj("phone", phone, "validated", validated, "infobip_return",
                obj("smsStatus", "MESSAGE_SENT", "to", "55" + phone, "messageId", UUID.randomUUID().toString()));
    }

    static Object validatePhone(Req r) {
        StubServer s = r.s;
        String phone = phone(r.any("phone", "telefone")), code = r.any("code", "pin");
        JsonObject pending = s.find("pins", x -> "validation".equals(str(x, "kind")) && phone.equals(str(x, "phone")));
        if (pending == null) throw fail(400, "Nenhum código foi enviado para este telefone.");
        // The code is trimmed and must equal the stored PIN exactly. A wrong code leaves the PIN
        // in place, so the user can try again.
        if (empty(code) || !code.trim().equals(str(pending, "pin"))) throw fail(400, "Código inválido. Confira o SMS e tente de novo.");
        JsonObject u = r.meOrNull();
        // Without a session, validation falls back to the user tied to the PIN. With neither, the
        // reply is 401.
        if (u == null) u = s.byId("users", str(pending, "user_id"));
        if (u == null) throw fail(401, "Sessão expirada. Faça login novamente.");
        s.col("pins").remove(pending);
        u.addProperty("phone", phone);
        u.add("phone_validation", validation(phone, true));
        // An existing session keeps its token. Otherwise a token is issued, so validating a phone
        // also logs the user in.
        String token = r.meOrNull() != null ? r.token() : issueToken(s, u);
        return userOut(s, u, token);
    }

    static Object resetPasswordSms(Req r) {
        StubServer s = r.s;
        String to = r.any("phone", "email"), action = r.str("action");
        if (empty(to)) throw fail(400, "Informe o telefone.");
        boolean byMail = to.contains("@");
        // The key is the trimmed, lowercased address or the normalized phone. Both are stored in
        // the PIN's phone field.
        String key = byMail ? to.trim().toLowerCase() : phone(to);
        JsonObject u = byMail ? byEmail(s, to) : byPhone(s, to);
        if (u == null) throw fail(404, byMail ? "E-mail não encontrado." : "Não encontramos uma conta com este telefone.");
        JsonObject pending = s.find("pins", x -> "reset".equals(str(x, "kind")) && key.equals(str(x, "phone")));
        // With action VALIDATE the code is checked and consumed, and the user comes back logged
        // in. Any other action sends a new PIN instead. This handler never changes the password
        // itself.
        if ("VALIDATE".equalsIgnoreCase(action)) {
            String code = r.any("code", "pin");
            if (pending == null || empty(code) || !code.trim().equals(str(pending, "pin")))
                throw fail(400, "Código inválido. Confira o SMS e tente de novo.");
            s.col("pins").remove(pending);
            return userOut(s, u, issueToken(s, u));
        }
        // A new send replaces any pending reset PIN for the same key.
        if (pending != null) s.col("pins").remove(pending);
        String pin = s.pin();
        s.col("pins").add(obj("kind", "reset", "phone", key, "pin", pin, "user_id", str(u, "_id")));
        if (byMail) s.mail(key, pin, "Redefinição de senha", "Use o código " + pin + " para redefinir sua senha no SocialPlace.");
        else s.sms(key, pin, "reset", "SocialPlace: seu código para redefinir a senha é " + pin);
        return obj("phone", key, "sent", true);
    }

    static Object resetPasswordEmail(Req r) {
        StubServer s = r.s;
        JsonObject u = byEmail(s, r.str("email"));
        // An unknown address still answers HTTP 200, with a failure envelope.
        if (u == null) return new Raw(200, envelope(false, 404, "E-mail não encontrado.", null));
        // The key is the stored address lowercased, the same key resetPasswordSms builds for an
        // e-mail. A code sent here can therefore be checked there with action VALIDATE.
        String key = str(u, "email").toLowerCase(), pin = s.pin();
        JsonObject pending = s.find("pins", x -> "reset".equals(str(x, "kind")) && key.equals(str(x, "phone")));
        if (pending != null) s.col("pins").remove(pending);
        s.col("pins").add(obj("kind", "reset", "phone", key, "pin", pin, "user_id", str(u, "_id")));
        s.mail(key, pin, "Redefinição de senha", "Olá, " + str(u, "username") + ". Use o código " + pin + " para redefinir sua senha no SocialPlace.");
        return new Raw(200, envelope(true, 200, "Enviamos as instruções para " + key + ".", obj("email", key)));
    }

    // ---------------------------------------------------------------- favourites and notifications

    static Object favorite(Req r, boolean add) {
        StubServer s = r.s;
        JsonObject u = r.me();
        // The request is about a product when item is "product" or a product_id is sent. Otherwise
        // it is about a restaurant.
        boolean product = "product".equalsIgnoreCase(r.str("item")) || !empty(r.str("product_id"));
        if (product) {
            String id = r.any("product_id", "id");
            if (s.byId("products", id) == null) throw fail(404, "Produto não encontrado.");
            JsonArray favs = field(u, "fav_products");
            // Removing before adding keeps at most one entry per id, so adding twice has the same
            // effect as adding once.
            favs.remove(new JsonPrimitive(id));
            if (add) favs.add(id);
        } else {
            String id = r.any("restaurant_id", "id");
            JsonObject rest = s.byId("restaurants", id);
            if (rest == null) throw fail(404, "Restaurante não encontrado.");
            JsonArray favs = field(u, "fav_places");
            // Stepping i back after a removal keeps the next entry, which has shifted into slot i,
            // from being skipped.
            for (int i = 0; i < favs.size(); i++) if (id.equals(str(favs.get(i).getAsJsonObject(), "restaurant_id"))) favs.remove(i--);
            // The restaurant's name and address are copied at the time the favourite is added.
            if (add) favs.add(obj("restaurant_id", id, "name", str(rest, "restaurantname"), "address", str(rest, "address")));
        }
        return userOut(s, u, r.token());
    }

    static Object getFavorite(Req r) {
        StubServer s = r.s;
        JsonObject u = r.me();
        String rid = r.any("id", "restaurant_id");
        JsonArray out = new JsonArray();
        if ("product".equalsIgnoreCase(r.str("item"))) {
            // Product favourites can be narrowed to one restaurant by id. Place favourites whose
            // restaurant no longer exists are skipped.
            for (JsonObject p : s.list("products"))
                if (contains(arr(u, "fav_products"), str(p, "_id")) && (empty(rid) || rid.equals(str(p, "restaurant"))))
                    out.add(Catalog.productOut(p, u));
        } else {
            for (JsonObject f : objs(arr(u, "fav_places"))) {
                JsonObject rest = s.byId("restaurants", str(f, "restaurant_id"));
                if (rest != null) out.add(Catalog.placeOut(s, rest, u, null));
            }
        }
        return out;
    }

    static Object notifications(Req r) {
        String id = str(r.me(), "_id"), type = r.str("type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : r.s.list("notifications"))
            if (id.equals(str(n, "user_id")) && (empty(type) || type.equalsIgnoreCase(str(n, "type")))) list.add(n);
        // Notifications are sorted newest first by their created values, compared as strings.
        list.sort(Comparator.comparing((JsonObject n) -> str(n, "created")).reversed());
        // Pages hold 20 notifications, starting at page 1 by default. total counts every match
        // before paging.
        return obj("notifications", page(list, r.num("page", 1), 20), "total", list.size());
    }

    // ---------------------------------------------------------------- people

    static Object searchUser(Req r) {
        JsonObject me = r.me();
        String q = norm(r.any("search", "nome", "name"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : r.s.list("users"))
            if (visible(me, u) && norm(str(u, "username")).contains(q)) found.add(publicUser(u));
        found.sort(Comparator.comparing((JsonObject u) -> norm(str(u, "username"))));
        // Results are sorted by normalized name, 10 per page.
        return obj("user", page(found, r.num("page", 1), 10));
    }

    static boolean visible(JsonObject me, JsonObject u) {
        // Hides the caller, users whose profile is disabled, and any pair where either side has
        // blocked the other.
        return !str(u, "_id").equals(str(me, "_id")) && bool(u, "profile_enabled")
                && !contains(arr(me, "blocked"), str(u, "_id")) && !contains(arr(u, "blocked"), str(me, "_id"));
    }

    static Object usersByLocation(Req r) {
        JsonObject me = r.me();
        // Latitude and longitude default to 0, and the distance limit to 30.
        double lat = r.dbl("lat", 0), lng = r.dbl("lng", 0), max = r.dbl("distance", 30);
        String q = norm(r.str("search"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : r.s.list("users")) {
            double d = kmTo(u, lat, lng);
            // A negative kmTo result excludes the user, as does one beyond the limit.
            if (!visible(me, u) || d < 0 || d > max || !norm(str(u, "username")).contains(q)) continue;
            JsonObject o = publicUser(u);
            o.addProperty("distance", money(d));
            found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> dbl(o, "distance")));
        return obj("user", page(found, 1, 0));
    }

    /** People near a restaurant (5 km, logged-in view) or checked in at it. */
    static Object usersAtRestaurant(Req r, boolean checkedIn) {
        JsonObject rest = r.s.byId("restaurants", r.str("restaurant_id"));
        if (rest == null) throw fail(404, "Restaurante não encontrado.");
        // The checked-in list needs no session. Only the nearby list loads the caller and applies
        // visible.
        JsonObject me = checkedIn ? null : r.me();
        JsonObject loc = rest.getAsJsonObject("location");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : r.s.list("users")) {
            // Checked-in users must be checked in at this restaurant with their profile enabled,
            // and blocks are not checked. Nearby users must be visible and between 0 and 5 km from
            // the restaurant's location.
            boolean in = checkedIn ? bool(u, "checked_in") && str(rest, "_id").equals(str(u, "restaurant")) && bool(u, "profile_enabled")
                    : visible(me, u) && kmTo(u, dbl(loc, "lat"), dbl(loc, "lng")) >= 0 && kmTo(u, dbl(loc, "lat"), dbl(loc, "lng")) <= 5;
            if (in) found.add(publicUser(u));
        }
        // Page size comes from qtd, 10 by default.
        return page(found, r.num("page", 1), r.num("qtd", 10));
    }

    static Object updateLocation(Req r) {
        // The user is found by the id in the request, not by a session. Missing coordinates become
        // 0.
        JsonObject u = r.s.byId("users", r.any("UserId", "user_id"));
        if (u == null) throw fail(404, "Usuário não encontrado.");
        u.add("location", obj("lat", r.dbl("Latitude", 0), "lng", r.dbl("Longitude", 0)));
        return publicUser(u);
    }

    // ---------------------------------------------------------------- chats

    static JsonObject chatOut(StubServer s, JsonObject c) {
        // The stored user_ids are replaced by public views, skipping users who no longer exist.
        // hidden_for is stripped from the output.
        JsonObject o = c.deepCopy();
        JsonArray users = new JsonArray();
        for (JsonElement id : arr(c, "user_ids")) {
            JsonObject u = s.byId("users", id.getAsString());
            if (u != null) users.add(publicUser(u));
        }
        o.add("users", users);
        o.remove("hidden_for");
        return o;
    }

    static Object createChat(Req r) {
        StubServer s = r.s;
        JsonObject me = r.me();
        JsonObject other = s.byId("users", r.str("user_id"));
        // Unknown users and the caller themself give 404. Users who are not visible to the caller
        // give 403.
        if (other == null || str(other, "_id").equals(str(me, "_id"))) throw fail(404, "Usuário não encontrado.");
        if (!visible(me, other)) throw fail(403, "Não é possível conversar com este usuário.");
        // An existing chat between the pair is reused in either order, so this handler creates at
        // most one chat per pair.
        JsonObject c = s.find("chats", x -> contains(arr(x, "user_ids"), str(me, "_id")) && contains(arr(x, "user_ids"), str(other, "_id")));
        if (c == null) {
            JsonArray ids = new JsonArray();
            ids.add(str(me, "_id"));
            ids.add(str(other, "_id"));
            c = obj("_id", s.newId("chat"), "user_ids", ids, "messages", new JsonArray(), "last_message", "",
                    "blocked", false, "hidden_for", new JsonArray(), "created", now(), "updated", now());
            s.col("chats").add(c);
        }
        // Opening a chat unhides it for the caller only.
        arr(c, "hidden_for").remove(new JsonPrimitive(str(me, "_id")));
        return chatOut(s, c);
    }

    static Object chatList(Req r) {
        String me = str(r.me(), "_id");
        JsonArray out = new JsonArray();
        for (JsonObject c : r.s.list("chats"))
            if (contains(arr(c, "user_ids"), me) && !contains(arr(c, "hidden_for"), me)) out.add(chatOut(r.s, c));
        return obj("chat", out);
    }

    // ---------------------------------------------------------------- check-in and tables

    static JsonObject tableOut(StubServer s, JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonArray users = new JsonArray();
        for (JsonElement id : arr(t, "users")) {
            JsonObject u = s.byId("users", id.getAsString());
            if (u != null) users.add(publicUser(u));
        }
        o.add("users", users);
        return o;
    }

    static void leaveTable(StubServer s, JsonObject u) {
        // Removes the user from their current table, if it exists, and clears the table field.
        // restaurant and checked_in are left as they are.
        JsonObject t = s.byId("tables", str(u, "table"));
        if (t != null) t.getAsJsonArray("users").remove(new JsonPrimitive(str(u, "_id")));
        u.add("table", JsonNull.INSTANCE);
    }

    static Object checkin(Req r) {
        StubServer s = r.s;
        JsonObject u = r.me();
        String rid = r.any("restaurant_id", "EstabelecimentoId");
        if (s.byId("restaurants", rid) == null) throw fail(404, "Restaurante não encontrado.");
        String tid = r.str("table_id");
        JsonObject t = empty(tid) ? null : s.byId("tables", tid);
        // A table_id that is sent must name a table of this restaurant.
        if (!empty(tid) && (t == null || !rid.equals(str(t, "restaurant_id")))) throw fail(404, "Mesa não encontrada neste restaurante.");
        // Leaving first keeps the user at no more than one table. Checking in again at the same
        // table removes the user and re-adds them without a duplicate.
        leaveTable(s, u);
        if (t != null) {
            t.getAsJsonArray("users").add(str(u, "_id"));
            u.addProperty("table", tid);
        }
        // A check-in without a table still sets restaurant and checked_in, and leaves table null.
        u.addProperty("restaurant", rid);
        u.addProperty("checked_in", true);
        return userOut(s, u, r.token());
    }

    static Object readTable(Req r) {
        // Only the session is required here. The caller's record is not used.
        r.me();
        JsonObject t = r.s.byId("tables", r.str("table_id"));
        if (t == null) throw fail(404, "Mesa não encontrada.");
        return tableOut(r.s, t);
    }

    static Object allowOrder(Req r) {
        JsonObject me = r.me();
        // The caller must be at a table, and the target user must be at that same table. Each user
        // is added to allowed at most once.
        JsonObject t = r.s.byId("tables", str(me, "table"));
        if (t == null) throw fail(400, "Faça check-in em uma mesa primeiro.");
        String uid = r.str("user_id");
        if (!contains(arr(t, "users"), uid)) throw fail(400, "Este usuário não está na sua mesa.");
        if (!contains(arr(t, "allowed"), uid)) t.getAsJsonArray("allowed").add(uid);
        return tableOut(r.s, t);
    }
}
