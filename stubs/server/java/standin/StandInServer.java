// Stand-in for the app's REST server and the store's Wi-Fi hotspot router (it is not the real server).
// State lives in memory, seeded from stubs/server/seed.json; the SMS gateway is the log and lastToken().
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private static final String SEED = "stubs/server/seed.json";
    private static final Gson GSON = new Gson();

    private final Random mRandom = new SecureRandom();
    private final Seed mSeed;
    private final Path mImages;
    private final HttpServer mServer;
    private final String mBase;
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Integer> mVisits = new HashMap<>();
    private final Map<String, Progress> mProgress = new HashMap<>();
    private final Set<String> mUsedTokens = new HashSet<>();
    private final Map<String, Integer> mReads = new HashMap<>();
    private final Map<String, String> mRouterCodes = new HashMap<>();
    private final Map<String, String> mLiberations = new HashMap<>();
    private final Set<String> mFreed = new HashSet<>();
    private int mNextUserId = 1;
    private int mNextPhotoId = 1;

    private StandInServer(int port, Path seed) throws IOException {
        mSeed = GSON.fromJson(Files.readString(seed), Seed.class);
        mImages = seed.resolveSibling("images");
        for (Photo p : mSeed.photos) {
            p.bytes = Files.readAllBytes(mImages.resolve(p.file));
            p.type = "image/png";
            mNextPhotoId = Math.max(mNextPhotoId, p.id + 1);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get(args.length > 1 ? args[1] : SEED));
        System.out.println("stand-in server on " + s.mBase);
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, Paths.get(SEED));
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized String lastToken(String phone) {
        User u = mUsers.get(phone);
        return u == null ? null : u.token;
    }

    public synchronized User user(String phone) {
        return mUsers.get(phone);
    }

    public synchronized int visits(int userId, int storeId) {
        return mVisits.getOrDefault(userId + ":" + storeId, 0);
    }

    public synchronized Progress progress(int userId, int campaignId) {
        return mProgress.getOrDefault(userId + ":" + campaignId, new Progress());
    }

    public synchronized int readCount(String messageId) {
        return mReads.getOrDefault(messageId, 0);
    }

    public synchronized List<Photo> photos() {
        return new ArrayList<>(mSeed.photos);
    }

    public synchronized boolean freed(String address) {
        return mFreed.contains(address);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
            Object answer = host.equals(mSeed.router.host) ? router(ex) : api(ex);
            if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
            }
        } catch (Fail | NumberFormatException | IndexOutOfBoundsException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(1, "Parâmetros inválidos");
            send(ex, 400, "application/json; charset=utf-8",
                    GSON.toJson(map("status", "fail", "error_id", f.id, "message", f.getMessage())).getBytes(UTF_8));
        }
    }

    private Object router(HttpExchange ex) {
        String device = ex.getRemoteAddress().getAddress().getHostAddress();
        if (mFreed.contains(device)) {
            return ok(map("hotspot_status", "authorized"));
        }
        String code = hex();
        mRouterCodes.put(code, device);
        return ok(map("hotspot_status", "not_authorized", "authorization_code", code));
    }

    private Object api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> f = new HashMap<>();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String kv : new String(body, UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
            }
        }
        String access = ex.getRequestHeaders().getFirst("Access-Token");
        User u = null;
        for (User x : mUsers.values()) {
            if (x.accessToken != null && x.accessToken.equals(access)) {
                u = x;
            }
        }
        String[] segments = path.split("/");
        String rest = segments.length > 0 ? segments[segments.length - 1] : "";
        switch (path) {
            case "/User/RegStatus/": {
                String phone = req(f, "phone");
                User x = mUsers.get(phone);
                if (x == null) {
                    boolean sp = phone.replaceAll("\\D", "").startsWith("5511");
                    return ok(map("status", "not_registered", "phone", phone,
                            "guessed_state_id", sp ? 26 : 0, "guessed_city_id", sp ? 9668 : 0));
                }
                sendToken(x);
                return ok(map("status", x.activated ? "activated" : "not_activated", "phone", phone,
                        "guessed_state_id", x.state_id, "guessed_city_id", x.city_id, "versions", versions(x)));
            }
            case "/User/Register/": {
                String phone = req(f, "phone");
                if (mUsers.containsKey(phone)) {
                    throw new Fail(2, "Telefone já cadastrado");
                }
                req(f, "name");
                req(f, "email");
                User x = new User();
                x.user_id = mNextUserId++;
                x.phone = phone;
                x.photo_url = f.get("photo_url");
                x.social_type = f.get("social_type");
                x.social_token = f.get("social_token");
                x.timeversion = "1";
                edit(x, f);
                mUsers.put(phone, x);
                sendToken(x);
                return ok(x);
            }
            case "/User/ResendToken/": {
                User x = mUsers.get(req(f, "phone"));
                if (x == null) {
                    throw new Fail(4, "Telefone não cadastrado");
                }
                sendToken(x);
                return ok(null);
            }
            case "/User/Validate/": {
                User x = mUsers.get(req(f, "phone"));
                if (x == null || x.token == null || !x.token.equals(f.get("token"))) {
                    throw new Fail(3, "invalid_token");
                }
                x.activated = true;
                x.accessToken = hex() + hex();
                x.deviceToken = f.getOrDefault("device_token", x.deviceToken);
                return ok(map("access_token", x.accessToken, "versions", versions(x), "user_info", x));
            }
            case "/User/Update/": {
                User x = need(u);
                edit(x, f);
                x.timeversion = String.valueOf(Long.parseLong(x.timeversion) + 1);
                return ok(x);
            }
            case "/User/Status/":
                return ok(map("versions", versions(need(u))));
            case "/User/SaveDeviceToken/":
                need(u).deviceToken = f.get("device_token");
                return ok(null);
            case "/User/VisitedPlaces/": {
                User x = need(u);
                List<Object> l = new ArrayList<>();
                for (Store s : mSeed.stores) {
                    Integer n = mVisits.get(x.user_id + ":" + s.store_id);
                    if (n != null) {
                        l.add(map("place", s.title, "total", n));
                    }
                }
                return ok(l);
            }
            case "/Message/ListMessages/": {
                need(u);
                String since = f.get("timeversion");
                long from = since == null || since.isEmpty() ? 0 : Long.parseLong(since);
                List<Object> messages = new ArrayList<>();
                Set<Integer> ids = new LinkedHashSet<>();
                for (Message m : mSeed.messages) {
                    if (m.timeversion > from) {
                        Media d = m.media_data;
                        messages.add(map("message_id", m.message_id, "store_id", m.store_id, "text", m.text,
                                "media_data", d == null ? null : map("media_type", d.media_type, "url", abs(d.url),
                                        "width", d.width, "height", d.height, "preview", abs(d.preview)),
                                "timestamp", m.timestamp, "timeversion", String.valueOf(m.timeversion)));
                        ids.add(m.store_id);
                    }
                }
                List<Object> stores = new ArrayList<>();
                for (Store s : mSeed.stores) {
                    if (ids.contains(s.store_id)) {
                        stores.add(map("store_id", s.store_id, "title", s.title, "thumbnail", abs(s.thumbnail)));
                    }
                }
                return ok(map("messages", messages, "stores", stores, "timeversion", newest()));
            }
            case "/Hotspot/ListSpots/": {
                String[] ne = req(f, "ne").split(","), sw = req(f, "sw").split(",");
                List<Object> l = new ArrayList<>();
                for (Store s : mSeed.stores) {
                    if (s.latitude >= Double.parseDouble(sw[0]) && s.latitude <= Double.parseDouble(ne[0])
                            && s.longitude >= Double.parseDouble(sw[1]) && s.longitude <= Double.parseDouble(ne[1])) {
                        l.add(map("store_id", s.store_id, "title", s.title, "thumbnail", s.thumbnail,
                                "icon_map", s.icon_map, "local_url", abs(s.local_url),
                                "latitude", s.latitude, "longitude", s.longitude));
                    }
                }
                return ok(l);
            }
            case "/Hotspot/Liberate/": {
                User x = need(u);
                String code = req(f, "authorization_code");
                if (!mRouterCodes.containsKey(code)) {
                    throw new Fail(5, "Código de autorização inválido");
                }
                String key = hex();
                mLiberations.put(code, key);
                mVisits.merge(x.user_id + ":" + mSeed.router.store_id, 1, Integer::sum);
                return ok(map("liberation_host", mBase + "/router/login",
                        "liberation_args", map("code", code, "key", key)));
            }
            case "/router/login": {
                String code = f.get("code");
                String key = code == null ? null : mLiberations.remove(code);
                if (key == null || !key.equals(f.get("key"))) {
                    throw new Fail(5, "Liberação recusada");
                }
                mFreed.add(mRouterCodes.remove(code));
                return ok(null);
            }
            case "/Fidelidade/Stores/": {
                need(u);
                List<Object> l = new ArrayList<>();
                for (Store s : mSeed.stores) {
                    if (mSeed.campaigns.stream().anyMatch(c -> c.loja == s.store_id)) {
                        l.add(map("store_id", s.store_id, "name", s.title, "thumbnail", abs(s.thumbnail)));
                    }
                }
                return ok(l);
            }
            case "/Fidelidade/Token/": {
                User x = need(u);
                Campaign c = campaign(f);
                String token = f.get("token");
                if (!c.tokens.contains(token) || !mUsedTokens.add(c.id + ":" + token)) {
                    throw new Fail(3, "invalid_token");
                }
                progress(x, c).points++;
                return ok(null);
            }
            case "/Fidelidade/Reset/": {
                mProgress.remove(need(u).user_id + ":" + campaign(f).id);
                return ok(null);
            }
        }
        if (path.startsWith("/Fidelidade/Campaigns/")) {
            User x = need(u);
            int store = Integer.parseInt(rest);
            List<Object> l = new ArrayList<>();
            for (Campaign c : mSeed.campaigns) {
                if (c.loja == store) {
                    Progress p = progress(x, c);
                    l.add(map("id", c.id, "loja", c.loja, "nome", c.nome, "descricao", c.descricao,
                            "thumbnail", abs(c.thumbnail), "mensagem_parabens", c.mensagem_parabens,
                            "finalizado", p.points >= c.goal, "retirado", p.collected));
                }
            }
            Map<String, Object> r = ok(l);
            if (l.isEmpty()) {
                r.put("message", "no_campaigns");
            }
            return r;
        }
        if (path.startsWith("/Fidelidade/Redeem/")) {
            User x = need(u);
            Campaign c = campaign(f);
            Progress p = progress(x, c);
            if (p.points < c.goal || p.collected || !String.valueOf(c.pin).equals(rest)) {
                throw new Fail(6, "PIN inválido ou campanha incompleta");
            }
            p.collected = true;
            return ok(null);
        }
        if (path.startsWith("/Message/ReadCont/")) {
            mReads.merge(rest, 1, Integer::sum);
            return ok(null);
        }
        if (path.startsWith("/Mural/listPhotos/")) {
            User x = need(u);
            int store = Integer.parseInt(rest);
            List<Object> l = new ArrayList<>();
            for (Photo p : mSeed.photos) {
                if (p.loja == store) {
                    l.add(0, map("id", String.valueOf(p.id), "data", p.data, "url", mBase + "/mural/" + p.id,
                            "thumb", mBase + "/mural/" + p.id, "aprovado", "1", "proprio", p.owner == x.user_id ? "1" : "0"));
                }
            }
            return ok(l);
        }
        if (path.startsWith("/Mural/sendPhoto/")) {
            User x = need(u);
            Photo p = multipart(type, body);
            p.loja = Integer.parseInt(rest);
            p.id = mNextPhotoId++;
            p.owner = x.user_id;
            p.data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            mSeed.photos.add(p);
            return ok(map("image", mBase + "/mural/" + p.id, "thumb", mBase + "/mural/" + p.id));
        }
        if (path.startsWith("/Mural/removePhoto/")) {
            User x = need(u);
            Photo p = photo(rest);
            if (p == null || p.owner != x.user_id) {
                return map("status", "fail", "message", p == null ? "not_found" : "not_owner");
            }
            mSeed.photos.remove(p);
            return ok(null);
        }
        Photo photo = path.startsWith("/mural/") ? photo(rest) : null;
        Store store = null;
        for (Store s : mSeed.stores) {
            if (path.equals("/pages/store/" + s.store_id)) {
                store = s;
            }
        }
        if (photo != null) {
            send(ex, 200, photo.type, photo.bytes);
        } else if (store != null) {
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>"
                    + store.title + "</h1><button onclick=\"Android.chamarViewMural(" + store.store_id + ")\">Mural de fotos"
                    + "</button><button onclick=\"Android.compartilharFoto()\">Compartilhar foto</button></body></html>")
                    .getBytes(UTF_8));
        } else if ((path.startsWith("/images/") || path.startsWith("/public/images/mapa/"))
                && Files.isRegularFile(mImages.resolve(rest))) {
            send(ex, 200, "image/png", Files.readAllBytes(mImages.resolve(rest)));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
        return null;
    }

    private static Photo multipart(String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h > 0 && part.substring(0, h).contains("name=\"photo\"")) {
                Matcher m = Pattern.compile("(?i)content-type: *([^\\s;]+)").matcher(part.substring(0, h));
                Photo p = new Photo();
                p.type = m.find() ? m.group(1) : "image/jpeg";
                p.bytes = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
                return p;
            }
        }
        throw new Fail(1, "Foto ausente");
    }

    private Photo photo(String id) {
        for (Photo p : mSeed.photos) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    private Campaign campaign(Map<String, String> f) {
        int id = Integer.parseInt(f.get("campaign"));
        return mSeed.campaigns.stream().filter(c -> c.id == id).findFirst()
                .orElseThrow(() -> new Fail(7, "Campanha não encontrada"));
    }

    private Progress progress(User x, Campaign c) {
        return mProgress.computeIfAbsent(x.user_id + ":" + c.id, k -> new Progress());
    }

    private static void edit(User x, Map<String, String> f) {
        x.name = f.getOrDefault("name", x.name);
        x.email = f.getOrDefault("email", x.email);
        x.cpf = f.getOrDefault("cpf", x.cpf);
        x.birthday = f.getOrDefault("birthday", x.birthday);
        x.gender = f.getOrDefault("gender", x.gender);
        x.state_id = Integer.parseInt(f.getOrDefault("state_id", String.valueOf(x.state_id)));
        x.city_id = Integer.parseInt(f.getOrDefault("city_id", String.valueOf(x.city_id)));
    }

    private void sendToken(User x) {
        x.token = String.format("%04d", mRandom.nextInt(10000));
        System.out.println("token for " + x.phone + ": " + x.token);
    }

    private Map<String, Object> versions(User x) {
        return map("user_info", x.timeversion, "messages", newest());
    }

    private String newest() {
        return String.valueOf(mSeed.messages.stream().mapToLong(m -> m.timeversion).max().orElse(0));
    }

    private static User need(User u) {
        if (u == null) {
            throw new Fail(8, "Sessão expirada");
        }
        return u;
    }

    private static String req(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(1, "Campo obrigatório ausente: " + key);
        }
        return v;
    }

    private String abs(String path) {
        return path != null && path.startsWith("/") ? mBase + path : path;
    }

    private String hex() {
        return Long.toHexString(mRandom.nextLong());
    }

    private static Map<String, Object> ok(Object content) {
        return map("status", "ok", "content", content);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** A user as the API shows it; the transient fields are server-side state. */
    public static class User {
        public int user_id;
        public String name, email, cpf, birthday, gender;
        public int city_id, state_id;
        public String phone, timeversion, photo_url, social_token, social_type;
        public transient boolean activated;
        public transient String token, accessToken, deviceToken;
    }

    public static class Photo {
        public int id, loja, owner;
        public String data, file;
        public transient String type;
        public transient byte[] bytes;
    }

    public static class Progress {
        public int points;
        public boolean collected;
    }

    static class Seed {
        List<Store> stores;
        List<Message> messages;
        List<Campaign> campaigns;
        List<Photo> photos;
        Router router;
    }

    static class Store {
        int store_id;
        String title, thumbnail, icon_map, local_url;
        double latitude, longitude;
    }

    static class Message {
        int message_id, store_id;
        String text, timestamp;
        long timeversion;
        Media media_data;
    }

    static class Media {
        String media_type, url, preview;
        int width, height;
    }

    static class Campaign {
        int id, loja, goal, pin;
        String nome, descricao, thumbnail, mensagem_parabens;
        List<String> tokens;
    }

    static class Router {
        String host;
        int store_id;
    }

    static class Fail extends RuntimeException {
        final int id;

        Fail(int id, String message) {
            super(message);
            this.id = id;
        }
    }
}
