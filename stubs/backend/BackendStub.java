/*
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers every endpoint
 * ApiService calls, in the shapes ApiService parses, from its own in-memory state. Its fixed data
 * (games, coin types, users, places, results, codes, texts) comes from one JSON file read at start.
 * Verification and reset codes are printed to the console as its stand-in for SMS.
 *
 *   java -cp gson-2.10.1.jar stubs/backend/BackendStub.java [port] [datafile]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BackendStub implements HttpHandler {
    private static final String EXPIRED = "Token expired. Please log in again.";
    // Lists the app reads from one member: an ended token leaves the message there instead.
    private static final Map<String, String> LIST_KEYS = Map.of("get_settings_info", "success",
            "get_coin_info", "success", "get_user_latest_bet_by_drawtime", "success",
            "get_user_transaction_history", "history", "view_claims", "claims", "get_request_buy_code", "requests");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    // An empty zip archive: the placeholder update APK.
    private static final byte[] APK = {80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("M/d/yy hh:mm a", Locale.US);
    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US);

    private final HttpServer server;
    // The stand-in's clock: draws, cut-offs and dates follow it. Tests may replace it.
    public volatile Clock clock = Clock.systemDefaultZone();
    // Endpoints that answer with an error instead of their data, as a failing server does. Tests
    // may fill it.
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());

    private final JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, String[]> results = new HashMap<>(); // key -> {numbers, jackpot}
    private final Set<String> usedCodes = new HashSet<>();
    private final Set<String> usedPurchases = new HashSet<>();
    private final List<String[]> sms = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private String host;

    private static class User {
        String id, name, email, phone, password, sponsor, region, province, city, provinceCode, uid;
        String code, resetCode, appVersion, registrationId;
        boolean verified, blocked;
        double winnings;
        Map<String, Double> coins = new LinkedHashMap<>();
        List<Txn> history = new ArrayList<>();
        List<Req> requests = new ArrayList<>();
        List<ClaimRec> claims = new ArrayList<>();
        Map<String, String> contacts = new LinkedHashMap<>();
    }

    private static class Txn {
        LocalDateTime at;
        String description;
        double amount;
    }

    private static class Ticket {
        String ref, gameId, coin, date, time;
        User user;
        LocalDateTime created;
        List<Bet> bets = new ArrayList<>();
        boolean claimed;
    }

    private static class Bet {
        int id;
        String number;
        boolean rambol;
        double amount;
    }

    private static class Req {
        String id, amount, status, message, attachment = "", refNo, created;
    }

    private static class ClaimRec {
        String refno, description, status, message, imageUrl;
        LocalDateTime at;
    }

    private BackendStub(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.id = String.valueOf(users.size() + 1);
            u.name = s(j, "name");
            u.email = s(j, "email");
            u.phone = s(j, "phone");
            u.password = s(j, "password");
            u.region = s(j, "region");
            u.province = s(j, "province");
            u.city = s(j, "city");
            u.provinceCode = s(j, "province_code");
            u.uid = s(j, "uid");
            u.verified = j.has("verified") && j.get("verified").getAsBoolean();
            u.blocked = j.has("blocked") && j.get("blocked").getAsBoolean();
            u.winnings = j.has("winnings") ? j.get("winnings").getAsDouble() : 0;
            for (JsonElement c : data.getAsJsonArray("coin_types")) {
                String id = s(c.getAsJsonObject(), "id");
                JsonObject coins = j.getAsJsonObject("coins");
                u.coins.put(id, coins != null && coins.has(id) ? coins.get(id).getAsDouble() : 0);
            }
            users.put(u.phone, u);
        }
        for (JsonElement e : data.getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            results.put(s(r, "game_id") + "|" + s(r, "date") + "|" + s(r, "time"), new String[]{s(r, "numbers"), s(r, "jackpot")});
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    public static BackendStub start(int port, String dataFile) throws IOException {
        BackendStub stub = new BackendStub(port, dataFile);
        stub.server.createContext("/", stub);
        stub.server.start();
        return stub;
    }

    /** The last text message the stand-in "sent" to the number, or null. */
    public synchronized String lastSms(String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i)[0].equals(phone)) return sms.get(i)[1];
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : "stubs/backend/data.json";
        start(port, file);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/ with " + file);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            JsonElement reply;
            synchronized (this) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "127.0.0.1:" + server.getAddress().getPort();
                reply = path.startsWith("files/") ? null
                        : failing.contains(path) ? err("Service unavailable.") : route(path, p);
            }
            if (path.startsWith("files/")) {
                body = path.endsWith(".apk") ? APK : path.endsWith(".png") ? PNG : null;
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
            } else {
                body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                status = 404;
                body = "{\"error\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8);
            }
            System.out.println(ex.getRequestMethod() + " /" + path + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private JsonElement route(String path, Map<String, String> p) {
        switch (path) {
            case "user_registration": return register(p, false);
            case "save_user_from_authid": return register(p, true);
            case "resend_code": {
                User u = users.get(v(p, "mobile"));
                if (u == null) return err("Mobile number is not registered.");
                if (u.verified) return err("Account is already verified.");
                sendCode(u);
                return ok("A new verification code was sent.");
            }
            case "verify_code": {
                User u = users.get(v(p, "mobile"));
                if (u == null || u.code == null || !u.code.equals(v(p, "code"))) return err("Invalid verification code.");
                u.verified = true;
                u.code = null;
                return o("token", newToken(u));
            }
            case "login": {
                User u = users.get(v(p, "mobile"));
                if (u == null) return err("Mobile number is not registered.");
                if (u.password == null || !u.password.equals(v(p, "password"))) return err("Incorrect password.");
                if (!u.verified) return err("Account is not yet verified.");
                u.appVersion = v(p, "app_version");
                return o("token", newToken(u));
            }
            case "check_user_id_from_auth": {
                String uid = v(p, "uidFromAuth");
                for (User u : users.values()) {
                    if (!uid.isEmpty() && uid.equals(u.uid)) {
                        return u.verified ? o("isExist", "true", "isVerified", "true", "token", newToken(u))
                                : o("isExist", "true", "isVerified", "false", "message", "Please verify your mobile number first.");
                    }
                }
                return o("isExist", "false", "isVerified", "false");
            }
            case "forgot_password": {
                User u = users.get(v(p, "mobile"));
                if (u == null) return err("Mobile number is not registered.");
                u.resetCode = code();
                text(u.phone, "Your password reset code is " + u.resetCode);
                return ok("A reset code was sent to your mobile number.");
            }
            case "reset_password": {
                User u = users.get(v(p, "mobile"));
                if (u == null || u.resetCode == null || !u.resetCode.equals(v(p, "code"))) return err("Invalid reset code.");
                if (v(p, "newpassword").isEmpty()) return err("Password cannot be empty.");
                u.password = v(p, "newpassword");
                u.resetCode = null;
                return ok("Password changed. You may now log in.");
            }
            case "get_province_list": return o("data", data.get("provinces"));
            case "get_cities_list": return o("data", data.get("cities"));
            case "getgame": return o("game", data.get("games"));
            case "get_info": return info(p);
            case "getresults": return resultsList(p);
            case "get_latest_announcement": return o("message", text("announcement"));
            case "get_contact": return o("message", text("contact"));
            case "get_credit_info": return o("info", text("credit_info"));
            case "get_messenger_url": return o("url", text("messenger_url"));
            case "get_all_hearing_numbers": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("hearing_numbers")) a.add(o("number", e.getAsString()));
                return o("hearingNumbers", a);
            }
            case "get_hearing_drawing": return o("hearingDrawing", o("imageUrl", url("files/hearing.png")));
            case "get_merchants": return o("merchants", data.get("merchants"));
            case "get_amount_details": {
                JsonElement a = data.getAsJsonObject("amounts").get(v(p, "amount_type"));
                return a == null ? err("Unknown amount type.") : o("amount", a);
            }
            case "get_cashin_details": {
                JsonElement d = data.getAsJsonObject("cashin_details").get(v(p, "type"));
                return d == null ? err("No details for this type.") : o("details", d);
            }
            case "get_app_version": {
                String latest = text("latest_app_version");
                if (newer(latest, v(p, "version"))) {
                    return o("message", p.containsKey("isStore") ? "Version " + latest + " is available in the store."
                            : "Version " + latest + " is available. Download it at " + url("files/update.apk"));
                }
                return o("message", "Your app is up to date.");
            }
            case "check_app_version":
                return o("url", newer(text("latest_app_version"), v(p, "version")) ? url("files/update.apk") : "");
            case "get_hotnumbers": return hotNumbers(p);
            case "get_claim_request_by_reference": {
                Ticket t = tickets.get(v(p, "app_bet_reference"));
                if (t == null) return o("success", o("bets", "No ticket found for this reference.", "claim", false));
                double won = ticketWinnings(t);
                String status = t.claimed ? "Already claimed." : result(t.gameId, t.date, t.time) == null
                        ? "Draw result is not yet available." : won > 0 ? "Winning ticket." : "No winning bet.";
                return o("success", o("bets", ticketText(t) + "<br>" + status, "claim", !t.claimed && won > 0));
            }
            case "get_products": {
                JsonArray a = new JsonArray();
                if (user(p) != null) {
                    for (JsonElement e : data.getAsJsonArray("products")) a.add(s(e.getAsJsonObject(), "sku"));
                }
                return a;
            }
        }
        User u = user(p);
        if (u == null) return LIST_KEYS.containsKey(path) ? o(LIST_KEYS.get(path), EXPIRED) : err(EXPIRED);
        return userRoute(path, p, u);
    }

    private JsonElement userRoute(String path, Map<String, String> p, User u) {
        String coin = p.containsKey("coin_type") ? v(p, "coin_type") : firstCoin();
        switch (path) {
            case "logout":
                tokens.values().removeIf(x -> x == u);
                return ok("Logged out.");
            case "check_token_validity": return ok("Token is valid.");
            case "get_user_info":
                return o("name", u.name, "email", u.email, "phone", u.phone, "user_id", u.id, "username", u.phone,
                        "has_password", u.password != null && !u.password.isEmpty() ? "true" : "false",
                        "region", u.region, "province", u.province, "city", u.city, "province_code", u.provinceCode);
            case "update_user_profile":
                if (v(p, "name").isEmpty()) return err("Name cannot be empty.");
                u.name = v(p, "name");
                u.email = v(p, "email");
                if (p.containsKey("sponsor_id")) u.sponsor = v(p, "sponsor_id");
                return ok("Profile updated.");
            case "update_user_password":
                if (u.password != null && !u.password.equals(v(p, "oldpassword"))) return err("Incorrect old password.");
                if (v(p, "newpassword").isEmpty()) return err("Password cannot be empty.");
                u.password = v(p, "newpassword");
                return ok("Password changed.");
            case "update_user_mobile": {
                String phone = v(p, "phone");
                if (u.password != null && !u.password.equals(v(p, "password"))) return err("Incorrect password.");
                if (phone.isEmpty() || users.containsKey(phone)) return err("Mobile number is not available.");
                users.remove(u.phone);
                u.phone = phone;
                users.put(phone, u);
                return ok("Mobile number changed.");
            }
            case "saveuserregistrationid":
                u.registrationId = v(p, "registrationid");
                return ok("Registration id saved.");
            case "save_contact":
                if (v(p, "mobile").isEmpty()) return err("Mobile number cannot be empty.");
                u.contacts.put(v(p, "mobile"), v(p, "name"));
                return ok("Contact saved.");
            case "get_user_balance":
                return o("result", o("claim_balance", money(u.winnings), "balance", money(u.coins.get(firstCoin())),
                        "server_date", now().format(YMD), "server_time", now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))));
            case "get_coin_info": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("coin_types")) {
                    String id = s(e.getAsJsonObject(), "id");
                    a.add(o("id", id, "name", coinName(id), "coin_balance", money(u.coins.get(id)), "image_path", url("files/coin_" + id + ".png")));
                }
                return o("success", a);
            }
            case "get_settings_info": {
                JsonArray a = new JsonArray();
                a.add(data.get("settings"));
                return o("success", a);
            }
            case "get_live_draw_url": return o("all_live_draw", data.get("live_draws"));
            case "get_outlets_info": {
                JsonObject out = data.getAsJsonObject("outlets");
                return o("outlet_types", out.get("outlet_types"), "remittances", out.get("remittances"), "banks", out.get("banks"), "other", out.get("other"));
            }
            case "user_cash_in": {
                if (u.blocked) return err("User account blocked.");
                String code = v(p, "cashin_code");
                JsonObject c = null;
                for (JsonElement e : data.getAsJsonArray("cashin_codes")) {
                    if (s(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) c = e.getAsJsonObject();
                }
                if (c == null) return err("Invalid code.");
                if (usedCodes.contains(s(c, "code"))) return err("Code has already been used.");
                double amount = c.get("amount").getAsDouble();
                if (!v(p, "cashin_amount").isEmpty() && num(v(p, "cashin_amount")) != amount) return err("Amount does not match the code.");
                if (!u.coins.containsKey(coin)) return err("Unknown coin type.");
                usedCodes.add(s(c, "code"));
                move(u, coin, amount, "Cash-in code " + s(c, "code"));
                return ok(money(amount) + " " + coinName(coin) + " added.");
            }
            case "convert_winning_wallet": {
                double amount = num(v(p, "convertAmount"));
                if (!(amount > 0)) return err("Enter a valid amount.");
                if (amount > u.winnings) return err("Insufficient winnings.");
                if (!u.coins.containsKey(coin)) return err("Unknown coin type.");
                move(u, null, -amount, "Converted to " + coinName(coin));
                move(u, coin, amount, "Converted from winnings");
                return ok("Converted " + money(amount) + " to " + coinName(coin) + ".");
            }
            case "send_credit": {
                double amount = num(v(p, "amount"));
                User to = users.get(v(p, "mobile"));
                if (u.password == null || !u.password.equals(v(p, "password"))) return err("Incorrect password.");
                if (to == null || to == u) return err("Recipient mobile number is not registered.");
                if (!(amount > 0)) return err("Enter a valid amount.");
                if (!u.coins.containsKey(coin)) return err("Unknown coin type.");
                if (amount > u.coins.get(coin)) return err("Insufficient balance.");
                move(u, coin, -amount, "Sent to " + to.phone);
                move(to, coin, amount, "Received from " + u.phone);
                return ok("Sent " + money(amount) + " " + coinName(coin) + " to " + to.phone + ".");
            }
            case "cashin_deposit": {
                if (!(num(v(p, "amount")) > 0)) return err("Enter a valid amount.");
                if (v(p, "refno").isEmpty()) return err("Reference number is required.");
                Req r = request(u, money(num(v(p, "amount"))), "Deposit via " + v(p, "type") + " from " + v(p, "sender_number")
                        + " to " + v(p, "receiver_number") + "<br>Ref: " + v(p, "refno") + "<br>" + v(p, "note"));
                r.refNo = v(p, "refno");
                r.attachment = r.refNo;
                r.status = "For verification";
                return o("id", r.id);
            }
            case "request_buy_code": {
                String outlet = outletName(v(p, "outlet_type"), v(p, "outlet_id"));
                if (outlet == null) return err("Unknown outlet.");
                if (!(num(v(p, "amount")) > 0)) return err("Enter a valid amount.");
                Req r = request(u, money(num(v(p, "amount"))), "Pay " + money(num(v(p, "amount"))) + " through " + outlet
                        + ".<br>Then confirm this request with the payment's reference number.");
                return o("message", "Request #" + r.id + " submitted. Pay through " + outlet + " and confirm it here.");
            }
            case "get_request_buy_code": {
                JsonArray a = new JsonArray();
                for (int i = u.requests.size() - 1; i >= 0; i--) {
                    Req r = u.requests.get(i);
                    a.add(o("id", r.id, "date_requested", r.created, "amount", r.amount, "status", r.status, "message", r.message, "attachment", r.attachment));
                }
                return o("requests", a);
            }
            case "buy_code_attachment": {
                for (Req r : u.requests) {
                    if (!r.id.equals(v(p, "request_id"))) continue;
                    if (!r.attachment.isEmpty()) return err("Request is already confirmed.");
                    if (v(p, "ref_no").isEmpty()) return err("Reference number is required.");
                    r.attachment = v(p, "attachment").isEmpty() ? "none" : v(p, "attachment");
                    r.refNo = v(p, "ref_no");
                    r.status = "For verification";
                    r.message += "<br>Reference number: " + r.refNo;
                    return o("message", "Request #" + r.id + " confirmed. It will be credited once verified.");
                }
                return err("Request not found.");
            }
            case "purchase_token": {
                JsonObject prod = null;
                for (JsonElement e : data.getAsJsonArray("products")) {
                    if (s(e.getAsJsonObject(), "sku").equals(v(p, "sku"))) prod = e.getAsJsonObject();
                }
                if (prod == null) return err("Unknown product.");
                if (v(p, "purchase_token").isEmpty() || !usedPurchases.add(v(p, "purchase_token"))) return err("Purchase was already credited.");
                String to = s(prod, "coin_type");
                double amount = prod.get("amount").getAsDouble();
                move(u, to.equals("winnings") ? null : to, amount, "Purchase " + s(prod, "sku"));
                return o("message", money(amount) + " " + (to.equals("winnings") ? "DIAMOND" : coinName(to)) + " added.");
            }
            case "get_user_transaction_history": return history(p, u);
            case "check_soldout_and_limit": {
                JsonObject g = game(v(p, "gameid"));
                if (g == null) return err("Unknown game.");
                String[] draw = draw(g, v(p, "drawdate"), v(p, "drawtime"));
                String drawErr = drawError(g, draw);
                if (drawErr != null) return err(drawErr);
                String number = norm(g, v(p, "betnumber"));
                boolean rambol = "1".equals(v(p, "rambol"));
                double amount = num(v(p, "betamount"));
                String betErr = checkBet(g, coin, draw, number, amount, rambol, 0);
                if (betErr != null) return err(betErr);
                return o("winning_amount", money(winning(g, coin, number, amount, rambol)));
            }
            case "savebet": return saveBets(p, u, coin);
            case "get_user_latest_bet_by_drawtime": {
                String latest = null;
                for (Ticket t : tickets.values()) {
                    if (t.user == u && t.gameId.equals(v(p, "gameid")) && t.time.equals(v(p, "drawtime"))
                            && (latest == null || t.date.compareTo(latest) > 0)) latest = t.date;
                }
                JsonArray a = new JsonArray();
                for (Ticket t : tickets.values()) {
                    if (t.user == u && t.gameId.equals(v(p, "gameid")) && t.time.equals(v(p, "drawtime")) && t.date.equals(latest)) addBets(a, t);
                }
                return o("success", a);
            }
            case "get_user_advance_bet": {
                LocalDate from = date(v(p, "drawdatefrom")), to = date(v(p, "drawdateto"));
                List<Ticket> list = new ArrayList<>();
                for (Ticket t : tickets.values()) {
                    LocalDate d = LocalDate.parse(t.date);
                    if (t.user == u && t.gameId.equals(v(p, "gameid")) && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) list.add(t);
                }
                list.sort(Comparator.comparing((Ticket t) -> t.date).thenComparing(t -> clockOf(t.time)).thenComparing(t -> t.created));
                JsonArray a = new JsonArray();
                for (Ticket t : list) addBets(a, t);
                return o("success", a);
            }
            case "get_total_entry": {
                Ticket last = null;
                for (Ticket t : tickets.values()) {
                    if (t.user == u && (last == null || !t.created.isBefore(last.created))) last = t;
                }
                if (last == null) return o("success", o("isCutOff", false));
                double total = 0;
                for (Ticket t : tickets.values()) {
                    if (t.user == u && t.date.equals(last.date) && t.time.equals(last.time)) total += ticketTotal(t);
                }
                boolean cut = !now().isBefore(LocalDate.parse(last.date).atTime(clockOf(last.time)).minusMinutes(cutoffMinutes(game(last.gameId))));
                return o("success", o("isCutOff", cut, "drawtime", last.time, "bet_id", String.valueOf(last.bets.get(last.bets.size() - 1).id),
                        "bet_time", last.created.format(STAMP), "total_bet", money(total)));
            }
            case "get_numbers_for_number_table": {
                List<String[]> list = collectResults(null, null, now().toLocalDate().minusDays(6), now().toLocalDate());
                List<String> nums = new ArrayList<>();
                for (int i = 0; i < list.size() && i < 20; i++) nums.add(list.get(i)[3]);
                return o("numbers", String.join(",", nums));
            }
            case "update_claim_request_by_reference": {
                Ticket t = tickets.get(v(p, "app_bet_reference"));
                if (t == null) return err("No ticket found for this reference.");
                if (t.claimed) return err("Ticket was already claimed.");
                if (result(t.gameId, t.date, t.time) == null) return err("Draw result is not yet available.");
                double won = ticketWinnings(t);
                if (won <= 0) return err("Ticket has no winning bet.");
                t.claimed = true;
                move(u, null, won, "Claimed ticket " + shortRef(t.ref));
                ClaimRec c = claim(u, "Ticket " + shortRef(t.ref) + " winnings " + money(won), "Claimed", ticketText(t).replace("<br>", "\n"));
                c.imageUrl = url("files/receipt_" + c.refno + ".png");
                return ok(money(won) + " added to your winnings.");
            }
            case "calculate_claim_transaction": {
                double amount = num(v(p, "amount"));
                if (!(amount > 0)) return err("Enter a valid amount.");
                double fee = fee(amount);
                if (amount + fee > u.winnings) return err("Insufficient winnings. Amount plus fee is " + money(amount + fee) + ".");
                return ok("Amount: " + money(amount) + "<br>Fee: " + money(fee) + "<br>Total deducted: " + money(amount + fee));
            }
            case "add_claim": {
                double amount = num(v(p, "amount"));
                String outlet = outletName(v(p, "type"), v(p, "outlet_id"));
                if (u.password != null && !u.password.equals(v(p, "password"))) return err("Incorrect password.");
                if (outlet == null) return err("Unknown outlet.");
                if (!(amount > 0)) return err("Enter a valid amount.");
                double fee = fee(amount);
                if (amount + fee > u.winnings) return err("Insufficient winnings.");
                move(u, null, -(amount + fee), "Claim request via " + outlet);
                ClaimRec c = claim(u, "Claim " + money(amount) + " via " + outlet, "Pending", "Name: " + v(p, "name")
                        + "\nAddress: " + v(p, "address") + "\nAccount: " + v(p, "account_number") + "\nMobile: " + v(p, "mobile")
                        + "\nAmount: " + money(amount) + "\nFee: " + money(fee));
                return ok("Claim request " + c.refno + " submitted.");
            }
            case "view_claims": {
                JsonArray a = new JsonArray();
                for (int i = u.claims.size() - 1; i >= 0; i--) {
                    ClaimRec c = u.claims.get(i);
                    a.add(o("refno", c.refno, "date", c.at.format(APP_DATE), "description", c.description, "status", c.status,
                            "message", c.message, "image_url", c.imageUrl));
                }
                return o("claims", a);
            }
        }
        return null;
    }

    // ---- accounts ----

    private JsonElement register(Map<String, String> p, boolean fb) {
        String phone = v(p, "phone");
        if (phone.isEmpty() || v(p, "name").isEmpty()) return err("Name and mobile number are required.");
        if (!fb && v(p, "password").isEmpty()) return err("Password is required.");
        if (users.containsKey(phone)) return err("Mobile number is already registered.");
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.name = v(p, "name");
        u.email = v(p, "email");
        u.phone = phone;
        u.password = fb ? null : v(p, "password");
        u.sponsor = v(p, "sponsor_id");
        u.region = v(p, "region");
        u.province = v(p, "province");
        u.city = v(p, "city");
        u.provinceCode = v(p, "province_code");
        for (JsonElement c : data.getAsJsonArray("coin_types")) u.coins.put(s(c.getAsJsonObject(), "id"), 0.0);
        users.put(phone, u);
        if (fb) {
            u.uid = v(p, "uidfromauth");
            u.verified = true;
            return o("token", newToken(u));
        }
        sendCode(u);
        return o("result", "true");
    }

    private void sendCode(User u) {
        u.code = code();
        text(u.phone, "Your verification code is " + u.code);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private void text(String phone, String message) {
        sms.add(new String[]{phone, message});
        System.out.println("[SMS to " + phone + "] " + message);
    }

    private String newToken(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u);
        return token;
    }

    private User user(Map<String, String> p) {
        return tokens.get(v(p, "token"));
    }

    // ---- wallet ----

    private void move(User u, String coin, double amount, String description) {
        if (coin == null) u.winnings += amount;
        else u.coins.put(coin, u.coins.get(coin) + amount);
        Txn t = new Txn();
        t.at = now();
        t.amount = amount;
        t.description = description + " (" + (coin == null ? "DIAMOND" : coinName(coin)) + ")";
        u.history.add(t);
    }

    private JsonElement history(Map<String, String> p, User u) {
        LocalDate from = date(v(p, "fromdate")), to = date(v(p, "todate"));
        if (from == null || to == null) {
            to = now().toLocalDate();
            from = to.minusDays(30);
        }
        JsonArray a = new JsonArray();
        for (int i = u.history.size() - 1; i >= 0; i--) {
            Txn t = u.history.get(i);
            LocalDate d = t.at.toLocalDate();
            if (d.isBefore(from) || d.isAfter(to)) continue;
            JsonObject j = o("date", d.format(YMD), "date_string", d.format(LONG_DATE), "description", t.description);
            j.addProperty(t.amount >= 0 ? "debit" : "credit", money(Math.abs(t.amount)));
            a.add(j);
        }
        return o("history", a.size() == 0 ? JsonNull.INSTANCE : a);
    }

    private Req request(User u, String amount, String message) {
        Req r = new Req();
        r.id = String.valueOf(nextId++);
        r.amount = amount;
        r.status = "Pending";
        r.message = message;
        r.created = now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        u.requests.add(r);
        return r;
    }

    private ClaimRec claim(User u, String description, String status, String message) {
        ClaimRec c = new ClaimRec();
        c.refno = "CL" + (nextId++);
        c.at = now();
        c.description = description;
        c.status = status;
        c.message = message;
        u.claims.add(c);
        return c;
    }

    private double fee(double amount) {
        return Math.round(amount * data.get("claim_fee_percent").getAsDouble()) / 100.0;
    }

    private String outletName(String type, String id) {
        JsonObject out = data.getAsJsonObject("outlets");
        String list = null;
        for (JsonElement e : out.getAsJsonArray("outlet_types")) {
            if (s(e.getAsJsonObject(), "key").equals(type)) list = s(e.getAsJsonObject(), "list");
        }
        if (list == null) return null;
        for (JsonElement e : out.getAsJsonArray(list)) {
            if (s(e.getAsJsonObject(), "key").equals(id)) return s(e.getAsJsonObject(), "value");
        }
        return null;
    }

    // ---- games and bets ----

    private JsonObject game(String id) {
        for (JsonElement e : data.getAsJsonArray("games")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private List<String> times(JsonObject g) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("schedules")) list.add(s(e.getAsJsonObject(), "time"));
        list.sort(Comparator.comparing(BackendStub::clockOf));
        return list;
    }

    private static LocalTime clockOf(String time) {
        String t = time.trim().toUpperCase(Locale.US).replace(" ", "");
        boolean pm = t.endsWith("PM");
        String[] hm = t.substring(0, t.length() - 2).split(":");
        return LocalTime.of(Integer.parseInt(hm[0]) % 12 + (pm ? 12 : 0), hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
    }

    private int cutoffMinutes(JsonObject g) {
        return g == null ? 0 : g.get("cutoff_minutes").getAsInt();
    }

    /** The next draw whose draw time has not come yet: {date, time}, or null without schedules. */
    private String[] currentDraw(JsonObject g) {
        LocalDateTime now = now();
        for (int d = 0; d < 2; d++) {
            for (String t : times(g)) {
                if (now.toLocalDate().plusDays(d).atTime(clockOf(t)).isAfter(now)) return new String[]{now.toLocalDate().plusDays(d).format(YMD), t};
            }
        }
        return null;
    }

    private String[] draw(JsonObject g, String date, String time) {
        if (date.isEmpty() || time.isEmpty()) return currentDraw(g);
        LocalDate d = date(date);
        return new String[]{d == null ? "" : d.format(YMD), time};
    }

    private String drawError(JsonObject g, String[] draw) {
        if (s(g, "has_disabled").equals("true") || draw == null) return "Game is unavailable.";
        if (draw[0].isEmpty()) return "Invalid draw date.";
        if (!times(g).contains(draw[1])) return "Invalid draw time.";
        LocalDateTime at = LocalDate.parse(draw[0]).atTime(clockOf(draw[1]));
        if (!now().isBefore(at.minusMinutes(cutoffMinutes(g)))) return "Betting for the " + draw[1] + " draw of " + draw[0] + " is already closed.";
        return null;
    }

    private JsonElement info(Map<String, String> p) {
        JsonObject g = game(v(p, "game_id"));
        if (g == null) return err("Unknown game.");
        String coin = p.containsKey("coin_type") ? v(p, "coin_type") : firstCoin();
        String[] cd = currentDraw(g);
        JsonObject info = o("bet_limit", s(g, "bet_limit"), "date", cd == null ? "" : cd[0], "time", cd == null ? "" : cd[1]);
        if (cd == null) {
            info.addProperty("cutoff", "false");
            info.addProperty("cutofftime", "No draw");
            info.addProperty("cutoffdisplay", "No draw");
        } else {
            LocalDateTime cut = LocalDate.parse(cd[0]).atTime(clockOf(cd[1])).minusMinutes(cutoffMinutes(g));
            info.addProperty("cutoff", !now().isBefore(cut) ? "true" : "false");
            info.addProperty("cutofftime", cut.format(DateTimeFormatter.ofPattern("HH:mm")));
            info.addProperty("cutoffdisplay", cut.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
        }
        info.addProperty("disabled", s(g, "has_disabled").equals("true") || cd == null ? "true" : "false");
        info.addProperty("game_code", s(g, "game_code"));
        JsonArray sold = new JsonArray();
        if (cd != null) {
            double limit = g.get("bet_limit").getAsDouble();
            Set<String> numbers = new TreeSet<>(soldout(g));
            for (Map.Entry<String, Double> e : totals(g, coin, cd).entrySet()) {
                if (e.getValue() >= limit) numbers.add(e.getKey());
            }
            numbers.forEach(sold::add);
        }
        info.add("soldout_number", sold);
        info.add("multipliers", g.get("multipliers"));
        return o("info", info);
    }

    private List<String> soldout(JsonObject g) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("soldout")) list.add(norm(g, e.getAsString()));
        return list;
    }

    /** Amount bet on each number of the draw with the coin, over every user. */
    private Map<String, Double> totals(JsonObject g, String coin, String[] draw) {
        Map<String, Double> map = new HashMap<>();
        for (Ticket t : tickets.values()) {
            if (t.gameId.equals(s(g, "id")) && t.coin.equals(coin) && t.date.equals(draw[0]) && t.time.equals(draw[1])) {
                for (Bet b : t.bets) map.merge(b.number, b.amount, Double::sum);
            }
        }
        return map;
    }

    /** The number as "n-n-n" with the game's parts and range, or null when it is not valid. */
    private String norm(JsonObject g, String number) {
        String[] parts = number.trim().split("-");
        if (parts.length != g.get("digitCount").getAsInt()) return null;
        List<String> out = new ArrayList<>();
        for (String part : parts) {
            int n;
            try {
                n = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (n < g.get("minNumber").getAsInt() || n > g.get("maxNumber").getAsInt()) return null;
            out.add(String.valueOf(n));
        }
        if (!g.get("haveDuplicate").getAsBoolean() && new HashSet<>(out).size() != out.size()) return null;
        return String.join("-", out);
    }

    private String checkBet(JsonObject g, String coin, String[] draw, String number, double amount, boolean rambol, double pending) {
        if (coinName(coin) == null) return "Unknown coin type.";
        if (number == null) return "Invalid bet number.";
        if (!(amount > 0) || amount != Math.floor(amount)) return "Invalid bet amount.";
        if (rambol && g.getAsJsonArray("type").size() < 2) return "Rambol is not available for this game.";
        double limit = g.get("bet_limit").getAsDouble();
        double used = totals(g, coin, draw).getOrDefault(number, 0.0) + pending;
        if (soldout(g).contains(number) || used >= limit) return "Number " + number + " is sold out.";
        if (used + amount > limit) return "Bet limit for " + number + " is " + money(limit) + ". Remaining: " + money(limit - used) + ".";
        return null;
    }

    private double multiplier(JsonObject g, String coin) {
        for (JsonElement e : g.getAsJsonArray("multipliers")) {
            if (s(e.getAsJsonObject(), "coin_type").equals(coin)) return e.getAsJsonObject().get("multiplier").getAsDouble();
        }
        return 0;
    }

    private double winning(JsonObject g, String coin, String number, double amount, boolean rambol) {
        return (rambol ? amount / permutations(number) : amount) * multiplier(g, coin);
    }

    private static int permutations(String number) {
        String[] parts = number.split("-");
        Map<String, Integer> counts = new HashMap<>();
        for (String part : parts) counts.merge(part, 1, Integer::sum);
        long n = factorial(parts.length);
        for (int c : counts.values()) n /= factorial(c);
        return (int) n;
    }

    private static long factorial(int n) {
        return n <= 1 ? 1 : n * factorial(n - 1);
    }

    private JsonElement saveBets(Map<String, String> p, User u, String coin) {
        String ref = v(p, "app_bet_reference");
        if (ref.isEmpty()) return err("Missing bet reference.");
        if (tickets.containsKey(ref)) return err("Ticket " + shortRef(ref) + " was already saved.");
        JsonObject g = game(v(p, "game_id"));
        if (g == null) return err("Unknown game.");
        String[] draw = draw(g, v(p, "drawdatefrom"), v(p, "drawtime"));
        String drawErr = drawError(g, draw);
        if (drawErr != null) return err(drawErr);
        Ticket t = new Ticket();
        Map<String, Double> pending = new HashMap<>();
        double total = 0;
        for (int i = 0; p.containsKey("bets[" + i + "][bet_number]"); i++) {
            Bet b = new Bet();
            b.number = norm(g, v(p, "bets[" + i + "][bet_number]"));
            b.amount = num(v(p, "bets[" + i + "][bet_amount]"));
            b.rambol = "1".equals(v(p, "bets[" + i + "][rambol]"));
            String betErr = checkBet(g, coin, draw, b.number, b.amount, b.rambol, pending.getOrDefault(b.number, 0.0));
            if (betErr != null) return err(betErr);
            pending.merge(b.number, b.amount, Double::sum);
            total += b.amount;
            t.bets.add(b);
        }
        if (t.bets.isEmpty()) return err("No bets to save.");
        if (total > u.coins.get(coin)) return err("Insufficient " + coinName(coin) + " balance.");
        for (Bet b : t.bets) b.id = nextId++;
        t.ref = ref;
        t.user = u;
        t.gameId = s(g, "id");
        t.coin = coin;
        t.date = draw[0];
        t.time = draw[1];
        t.created = now();
        tickets.put(ref, t);
        move(u, coin, -total, "Bet " + s(g, "name") + " " + t.date + " " + t.time + " ticket " + shortRef(ref));
        return ok("Bets saved!<br>Ticket: " + shortRef(ref) + "<br>Draw: " + t.date + " " + t.time + "<br>Total: " + money(total));
    }

    private void addBets(JsonArray a, Ticket t) {
        for (Bet b : t.bets) {
            a.add(o("description", s(game(t.gameId), "name") + " " + coinName(t.coin), "bet_number", b.number, "rambol", b.rambol ? "1" : "0",
                    "bet_amt", money(b.amount), "bet_draw", t.time, "bet_date", t.date, "bet_ref", t.ref, "bet_id", String.valueOf(b.id),
                    "bet_created", t.created.format(STAMP)));
        }
    }

    private double ticketTotal(Ticket t) {
        double total = 0;
        for (Bet b : t.bets) total += b.amount;
        return total;
    }

    private double betWinning(Ticket t, Bet b, String numbers) {
        JsonObject g = game(t.gameId);
        boolean won = b.rambol ? sorted(b.number).equals(sorted(numbers)) : b.number.equals(norm(g, numbers));
        return won ? winning(g, t.coin, b.number, b.amount, b.rambol) : 0;
    }

    private static List<String> sorted(String number) {
        List<String> list = new ArrayList<>(List.of(number.split("-")));
        Collections.sort(list);
        return list;
    }

    private double ticketWinnings(Ticket t) {
        String[] r = result(t.gameId, t.date, t.time);
        double won = 0;
        if (r != null) for (Bet b : t.bets) won += betWinning(t, b, r[0]);
        return won;
    }

    private String ticketText(Ticket t) {
        String[] r = result(t.gameId, t.date, t.time);
        StringBuilder sb = new StringBuilder("Ticket: " + shortRef(t.ref) + "<br>Game: " + s(game(t.gameId), "name")
                + "<br>Draw: " + t.date + " " + t.time);
        for (Bet b : t.bets) {
            double won = r == null ? 0 : betWinning(t, b, r[0]);
            sb.append("<br>").append(b.number).append(b.rambol ? " R " : " S ").append(money(b.amount)).append(won > 0 ? " WIN " + money(won) : "");
        }
        sb.append("<br>Result: ").append(r == null ? "none yet" : r[0]);
        return sb.toString();
    }

    private static String shortRef(String ref) {
        String r = ref.replace("-", "");
        return r.length() >= 12 ? r.substring(0, 6) + "-" + r.substring(6, 12) : ref;
    }

    // ---- results ----

    /** The draw's result, drawn by the stand-in once the draw time has passed: {numbers, jackpot}. */
    private String[] result(String gameId, String date, String time) {
        String key = gameId + "|" + date + "|" + time;
        String[] r = results.get(key);
        if (r != null) return r;
        JsonObject g = game(gameId);
        if (g == null || now().isBefore(LocalDate.parse(date).atTime(clockOf(time)))) return null;
        Random rnd = new Random(key.hashCode());
        List<String> parts = new ArrayList<>();
        int min = g.get("minNumber").getAsInt(), max = g.get("maxNumber").getAsInt();
        while (parts.size() < g.get("digitCount").getAsInt()) {
            String n = String.valueOf(min + rnd.nextInt(max - min + 1));
            if (g.get("haveDuplicate").getAsBoolean() || !parts.contains(n)) parts.add(n);
        }
        r = new String[]{String.join("-", parts), s(g, "jackpot")};
        results.put(key, r);
        return r;
    }

    /** Results of enabled games in the date range, newest first: {gameId, date, time, numbers, jackpot}. */
    private List<String[]> collectResults(String gameId, String time, LocalDate from, LocalDate to) {
        List<String[]> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            if (s(g, "has_disabled").equals("true") || (gameId != null && !gameId.equals(s(g, "id")))) continue;
            for (LocalDate d = to; !d.isBefore(from) && !d.isBefore(to.minusDays(366)); d = d.minusDays(1)) {
                for (String t : times(g)) {
                    String[] r = time == null || time.equals(t) ? result(s(g, "id"), d.format(YMD), t) : null;
                    if (r != null && seen.add(s(g, "id") + "|" + d.format(YMD) + "|" + t)) list.add(new String[]{s(g, "id"), d.format(YMD), t, r[0], r[1]});
                }
            }
        }
        for (Map.Entry<String, String[]> e : results.entrySet()) { // the data file's results outside the schedules
            String[] k = e.getKey().split("\\|");
            LocalDate d = LocalDate.parse(k[1]);
            if ((gameId == null || gameId.equals(k[0])) && (time == null || time.equals(k[2])) && !d.isBefore(from) && !d.isAfter(to)
                    && seen.add(e.getKey())) list.add(new String[]{k[0], k[1], k[2], e.getValue()[0], e.getValue()[1]});
        }
        list.sort(Comparator.comparing((String[] r) -> LocalDate.parse(r[1]).atTime(clockOf(r[2]))).reversed());
        return list;
    }

    private JsonElement resultsList(Map<String, String> p) {
        LocalDate to = date(v(p, "dateto")), from = date(v(p, "datefrom"));
        if (to == null) to = now().toLocalDate();
        if (from == null) from = to.minusDays(6);
        String gameId = v(p, "gameid").isEmpty() ? null : v(p, "gameid");
        String time = v(p, "drawtime").isEmpty() ? null : v(p, "drawtime");
        JsonArray a = new JsonArray();
        for (String[] r : collectResults(gameId, time, from, to)) {
            int winners = 0;
            for (Ticket t : tickets.values()) {
                if (t.gameId.equals(r[0]) && t.date.equals(r[1]) && t.time.equals(r[2])) {
                    for (Bet b : t.bets) if (betWinning(t, b, r[3]) > 0) winners++;
                }
            }
            if (game(r[0]) == null) continue;
            a.add(o("lotto_number", r[3], "draw_date", LocalDate.parse(r[1]).atTime(clockOf(r[2])).format(APP_DATE), "draw_time", r[2],
                    "jackpot", r[4], "winners", winners, "game", game(r[0])));
            if (a.size() >= 100) break;
        }
        return o("results", a);
    }

    private JsonElement hotNumbers(Map<String, String> p) {
        if (user(p) == null) return err(EXPIRED);
        LocalDate to = date(v(p, "dateto")), from = date(v(p, "datefrom"));
        if (to == null) to = now().toLocalDate();
        if (from == null) from = to.minusDays(30);
        List<String[]> list = collectResults(v(p, "gameid").isEmpty() ? null : v(p, "gameid"),
                v(p, "drawtime").isEmpty() ? null : v(p, "drawtime"), from, to);
        if (list.isEmpty()) return err("No results for this search.");
        Map<String, Integer> counts = new TreeMap<>();
        for (String[] r : list) for (String n : r[3].split("-")) counts.merge(n, 1, Integer::sum);
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        JsonArray a = new JsonArray();
        for (int i = 0; i < entries.size() && i < 10; i++) a.add(o("number", entries.get(i).getKey(), "count", String.valueOf(entries.get(i).getValue())));
        return o("success", o("latest_result", o("result", list.get(0)[3]), "hotnumbers", a));
    }

    // ---- helpers ----

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private String firstCoin() {
        return s(data.getAsJsonArray("coin_types").get(0).getAsJsonObject(), "id");
    }

    private String coinName(String id) {
        for (JsonElement e : data.getAsJsonArray("coin_types")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return s(e.getAsJsonObject(), "name");
        }
        return null;
    }

    private String text(String key) {
        return s(data.getAsJsonObject("texts"), key);
    }

    private String url(String path) {
        return "http://" + host + "/" + path;
    }

    private static boolean newer(String latest, String version) {
        String[] a = latest.split("\\."), b = version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? (int) num(a[i]) : 0, y = i < b.length ? (int) num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /** A date in yyyy-M-d (padded or not) or M/d/yyyy, or null. */
    private static LocalDate date(String text) {
        for (String pattern : new String[]{"yyyy-M-d", "M/d/yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static String money(Double amount) {
        return String.format(Locale.US, "%.2f", amount == null ? 0 : amount);
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static String s(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject err(String message) {
        return o("error", message);
    }

    private static JsonObject ok(String message) {
        return o("success", message);
    }

    /** A JSON object of the given key/value pairs in the given order. */
    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object value = kv[i + 1];
            j.add((String) kv[i], value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString()));
        }
        return j;
    }
}
