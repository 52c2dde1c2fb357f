// A stand-in for the CyviZo SDK server (which cannot be had here), for the tests and the start.
// It listens on 127.0.0.1 only, issues tokens only for the client key id and secret it was started with,
// serves the eye configuration and the encrypted stand-in TensorFlow Lite models, and answers diagnosis
// uploads from what was uploaded (which parts, and a brightness/contrast check of each picture).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SdkServer {
    // Label colours (0xRRGGBB) the stand-in models list; tests paint pictures with them.
    public static final int COLOUR_BLUR = 0x9E9E9E, COLOUR_CLOSE_EYE = 0xE0C090,
            COLOUR_DARK = 0x202020, COLOUR_FUR = 0x8B5A2B;
    public static final int COLOUR_DOG = 0xE67E22, COLOUR_CAT = 0x9B59B6, COLOUR_HUMAN = 0xF1C6A8, COLOUR_ETC = 0x2ECC71;
    public static final int COLOUR_EYER = 0xC0392B, COLOUR_EYEL = 0xF1C40F;
    /** The IV the app's ModelLoader decrypts with (ClassifierBase.modelKey). */
    public static final String MODEL_IV = "PLACEHOLDER_KEY_";

    public final String clientKeyId, clientKeySecret, clientKey;
    /** When true every request is answered with HTTP 503 (maintenance). */
    public volatile boolean maintenance;
    /** Lifetime of the access tokens issued from now on (may be negative to issue already expired ones). */
    public volatile long tokenLifetimeMillis = 3_600_000L;
    /** A picture passes when its mean luminance (0..255) and its luminance standard deviation reach these. */
    public volatile double minBrightness = 40, minContrast = 4;
    /** The eye configuration per animal, keyed as EyeModelCallback reads it. */
    public final Map<String, Double> dogConfig = eyeConfig(), catConfig = eyeConfig();
    /** Model versions (blur_cat, blur_dog, classification, detect); change one to make the app download it again. */
    public final Map<String, Integer> modelVersions = new ConcurrentHashMap<>(
            Map.of("blur_cat", 1, "blur_dog", 1, "classification", 1, "detect", 1));
    /** Known diseases: name (lower case) -> rows {title, text} or {title, text, text}; {title} {part} {pet} are filled in. */
    public final Map<String, String[][]> diseases = new ConcurrentHashMap<>();
    /** Requests received per path (query left out), maintenance ones included. */
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();
    /** Every upload answer (JSON text) by its id. */
    public final Map<Integer, String> diagnoses = new ConcurrentHashMap<>();

    private final Map<Integer, Map<String, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();   // token -> expiration time
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh token -> its access token
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;

    public SdkServer(String clientKeyId, String clientKeySecret, String clientKey) {
        int n = clientKey.getBytes(StandardCharsets.UTF_8).length;
        if (n != 16 && n != 24 && n != 32) throw new IllegalArgumentException("clientKey must be 16, 24 or 32 bytes");
        this.clientKeyId = clientKeyId;
        this.clientKeySecret = clientKeySecret;
        this.clientKey = clientKey;
        diseases.put("conjunctivitis", new String[][] {
                {"What it is", "{title} is an inflammation of the tissue lining the {part} of your {pet}."},
                {"Signs", "Red, swollen {part}.", "Watery or thick discharge and squinting."},
                {"Care", "See a vet if the {part} stays red for more than a day."}});
        diseases.put("cataract", new String[][] {
                {"What it is", "{title} clouds the lens of the {part}; it is common in older {pet}s."},
                {"Signs", "A milky-white pupil.", "Bumping into things in dim light."}});
        diseases.put("dermatitis", new String[][] {
                {"What it is", "{title} is an inflammation of the skin on the {part} of your {pet}."},
                {"Care", "Keep the {part} clean and dry.", "Ask a vet before using any cream."}});
        diseases.put("otitis", new String[][] {
                {"What it is", "{title} is an infection of the {part} canal, frequent in {pet}s with floppy ears."}});
    }

    private static Map<String, Double> eyeConfig() {
        Map<String, Double> c = new ConcurrentHashMap<>();
        c.put("DIAG_PHOTO_RATIO_A_H", 0.05);
        c.put("DIAG_PHOTO_RATIO_A_L", 0.01);
        for (String k : new String[] {"BLUR_BLUR", "BLUR_CLOSE_EYE", "BLUR_DARK", "BLUR_FUR", "CLASSIFICATION_ETC", "DETECT_EYEL", "DETECT_EYER"}) c.put(k, 0.5);
        c.put("CLASSIFICATION_DOG", 0.8);
        c.put("CLASSIFICATION_CAT", 0.8);
        c.put("CLASSIFICATION_HUMAN", 0.9);
        c.put("BLUR_OK", 0.95);
        return c;
    }

    /** The plain text of a stand-in model, by its name in the eye configuration. */
    public static String modelText(String name) {
        StringBuilder b = new StringBuilder();
        String[] labels;
        int[] colours;
        if (name.startsWith("blur_")) {
            b.append("tflite-standin classifier\n");
            labels = new String[] {"ok", "blur", "close_eye", "dark", "fur"}; // "ok": a clear photo of that animal
            colours = new int[] {name.equals("blur_dog") ? COLOUR_DOG : COLOUR_CAT, COLOUR_BLUR, COLOUR_CLOSE_EYE, COLOUR_DARK, COLOUR_FUR};
        } else if (name.equals("classification")) {
            b.append("tflite-standin classifier\n");
            labels = new String[] {"dog", "cat", "human", "etc"};
            colours = new int[] {COLOUR_DOG, COLOUR_CAT, COLOUR_HUMAN, COLOUR_ETC};
        } else if (name.equals("detect")) {
            b.append("tflite-standin detector\n");
            labels = new String[] {"EYER", "EYEL"};
            colours = new int[] {COLOUR_EYER, COLOUR_EYEL};
        } else {
            return null;
        }
        b.append("input 1 320 320 3\n");
        for (int i = 0; i < labels.length; i++) b.append(String.format("label %s %06X\n", labels[i], colours[i]));
        return b.toString();
    }

    /** A model's text encrypted as ModelLoader decrypts it (AES/GCM, 128-bit tag, key clientKey, IV MODEL_IV). */
    public byte[] encryptedModel(String name) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clientKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, MODEL_IV.getBytes(StandardCharsets.UTF_8)));
        return c.doFinal(modelText(name).getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    /** Requests received whose path starts with the given prefix. */
    public int count(String pathPrefix) {
        int n = 0;
        for (Map.Entry<String, Integer> e : requests.entrySet()) if (e.getKey().startsWith(pathPrefix)) n += e.getValue();
        return n;
    }

    private static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static Reply json(int code, Object json) {
        return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) throws Exception {
        return json(code, new JSONObject().put("status", "ERROR").put("code", code).put("message", message));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.merge(path, 1, Integer::sum);
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply r;
            try {
                r = maintenance ? error(503, "the server is under maintenance") : route(ex, path, body);
            } catch (Exception e) {
                r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String path, byte[] body) throws Exception {
        boolean post = ex.getRequestMethod().equals("POST"), get = ex.getRequestMethod().equals("GET");
        String[] p = path.split("/");
        if (post && path.equals("/sdk/v1/token")) return signIn(form(new String(body, StandardCharsets.UTF_8)));
        if (post && path.equals("/sdk/v1/token/refresh")) return refresh(form(new String(body, StandardCharsets.UTF_8)));
        if (post && path.equals("/sdk/v1/eye/config")) return eyeConfig(form(new String(body, StandardCharsets.UTF_8)));
        if (get && path.startsWith("/sdk/v1/models/") && path.endsWith(".tflite")) {
            String name = path.substring("/sdk/v1/models/".length(), path.length() - ".tflite".length());
            if (modelText(name) == null) return error(404, "no model " + name);
            if (ex.getRequestHeaders().getFirst("TT-Service") == null) return error(400, "TT-Service header missing");
            return new Reply(200, "application/octet-stream", encryptedModel(name));
        }
        if (post && p.length == 5 && path.matches("/sdk/v1/diagnosis/(dog|cat)-(skin|eye)"))
            return diagnose(ex, p[4].split("-")[0].toUpperCase(Locale.ROOT), p[4].split("-")[1], body);
        if (get && p.length == 5 && path.matches("/sdk/v1/diagnosis/\\d{1,9}")) {
            String d = diagnoses.get(Integer.parseInt(p[4]));
            return d == null ? error(404, "no diagnosis " + p[4]) : new Reply(200, "application/json; charset=utf-8", d.getBytes(StandardCharsets.UTF_8));
        }
        if (get && p.length == 6 && path.matches("/sdk/v1/diagnosis/\\d{1,9}/[a-z]+\\.png")) {
            byte[] png = uploads.getOrDefault(Integer.parseInt(p[4]), Map.of()).get(p[5]);
            return png == null ? error(404, "no picture " + path) : new Reply(200, "image/png", png);
        }
        if (get && p.length == 4 && path.startsWith("/careDisease/diseaseInfo/"))
            return diseaseInfo(p[3], form(ex.getRequestURI().getRawQuery()));
        if (get && p.length == 4 && path.startsWith("/careDisease/images/") && path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (x + y) % 16 < 8 ? COLOUR_DOG : COLOUR_FUR);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
        return error(404, "no such endpoint: " + ex.getRequestMethod() + " " + path);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private Reply issueTokens() throws Exception {
        String access = newToken(), refresh = newToken();
        long expires = System.currentTimeMillis() + tokenLifetimeMillis;
        accessTokens.put(access, expires);
        refreshTokens.put(refresh, access);
        return json(200, new JSONObject().put("accessToken", access).put("refreshToken", refresh)
                .put("accessTokenExpirationTime", expires));
    }

    private Reply signIn(Map<String, String> f) throws Exception {
        if (!clientKeyId.equals(f.get("clientKeyId")) || !clientKeySecret.equals(f.get("clientKeySecret")))
            return error(401, "unknown client key id or secret");
        return issueTokens();
    }

    private Reply refresh(Map<String, String> f) throws Exception {
        String refresh = f.getOrDefault("refreshToken", ""), access = refreshTokens.get(refresh);
        if (access == null || !access.equals(f.get("accessToken"))) return error(401, "unknown refresh token or access token");
        refreshTokens.remove(refresh);
        accessTokens.remove(access);
        return issueTokens();
    }

    private Reply eyeConfig(Map<String, String> f) throws Exception {
        if (f.getOrDefault("clientId", "").isEmpty()) return error(400, "clientId missing");
        JSONArray models = new JSONArray();
        for (String name : new String[] {"blur_cat", "blur_dog", "classification", "detect"}) {
            String path = url() + "/sdk/v1/models/" + name + ".tflite?v=" + modelVersions.get(name);
            models.put(new JSONObject().put("name", name).put("version", modelVersions.get(name))
                    .put("path1", path).put("path2", path + "&partner=1"));
        }
        JSONObject eye = new JSONObject().put("dog", new JSONObject(new HashMap<>(dogConfig)))
                .put("cat", new JSONObject(new HashMap<>(catConfig)));
        return json(200, new JSONObject().put("eye", eye).put("models", models));
    }

    /** Multipart form parts: name -> list of {filename (or null), bytes}. */
    private static Map<String, List<Object[]>> multipart(String contentType, byte[] body) {
        Map<String, List<Object[]>> parts = new LinkedHashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.endsWith("\r\n")) continue;
            String headers = part.substring(0, h);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new Object[] {file.find() ? file.group(1) : null, data});
        }
        return parts;
    }

    private static String field(Map<String, List<Object[]>> parts, String name) {
        List<Object[]> l = parts.get(name);
        return l == null ? null : new String((byte[]) l.get(0)[1], StandardCharsets.UTF_8);
    }

    private Reply diagnose(HttpExchange ex, String pet, String kind, byte[] body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long expires = auth != null && auth.startsWith("sdk") ? accessTokens.get(auth.substring(3)) : null;
        if (expires == null || expires < System.currentTimeMillis()) return error(401, "unknown or expired access token");
        int id = nextId.getAndIncrement();
        Reply r = diagnose(id, pet, kind, multipart(ex.getRequestHeaders().getFirst("Content-Type"), body));
        diagnoses.put(id, new String(r.body, StandardCharsets.UTF_8));
        return r;
    }

    private Reply diagnose(int id, String pet, String kind, Map<String, List<Object[]>> parts) throws Exception {
        List<String> allowed = kind.equals("eye") ? List.of("eyer.png", "eyel.png") : List.of("ear.png", "belly.png", "foot.png", "etc.png");
        String problem = null;
        for (String f : new String[] {"fileType", "vendorId", "petId"}) if (field(parts, f) == null) problem = f + " missing";
        if (problem == null && !"IMAGE".equals(field(parts, "fileType"))) problem = "fileType must be IMAGE";
        List<Object[]> files = parts.getOrDefault("files", List.of());
        if (problem == null && files.isEmpty()) problem = "no files uploaded";
        Map<String, byte[]> pictures = new LinkedHashMap<>();
        JSONArray checked = new JSONArray(), retry = new JSONArray();
        for (Object[] f : files) {
            String file = String.valueOf(f[0]);
            if (problem != null) break;
            if (!allowed.contains(file)) { problem = "unexpected file " + file + " for the " + kind + " diagnosis"; break; }
            if (pictures.put(file, (byte[]) f[1]) != null) { problem = file + " uploaded twice"; break; }
            BufferedImage img;
            try { img = ImageIO.read(new ByteArrayInputStream((byte[]) f[1])); } catch (IOException e) { img = null; }
            if (img == null) { problem = file + " is not an image"; break; }
            String part = file.substring(0, file.length() - 4).toUpperCase(Locale.ROOT);
            String picture = url() + "/sdk/v1/diagnosis/" + id + "/" + file;
            double[] bc = brightnessContrast(img);
            double brightness = Math.round(bc[0] * 10) / 10.0, contrast = Math.round(bc[1] * 10) / 10.0;
            checked.put(new JSONObject().put("part", part).put("file", file).put("width", img.getWidth()).put("height", img.getHeight())
                    .put("brightness", brightness).put("contrast", contrast).put("picture", picture));
            String what = partName(part);
            if (brightness < minBrightness)
                retry.put(new JSONArray().put(part).put("DARK").put("<b>" + what + "</b> photo is too dark")
                        .put("Its mean brightness is " + brightness + ", below " + minBrightness + ".").put(picture)
                        .put("Turn on the flash or move to a brighter place, then take the " + what.toLowerCase(Locale.ROOT) + " again."));
            else if (contrast < minContrast)
                retry.put(new JSONArray().put(part).put("BLANK").put("<b>" + what + "</b> photo shows nothing clearly")
                        .put("Its contrast is " + contrast + ", below " + minContrast + ": the picture is blank or out of focus.").put(picture)
                        .put("Hold the camera steady, close to the " + what.toLowerCase(Locale.ROOT) + ", then take it again."));
        }
        if (problem != null) return json(400, new JSONObject().put("status", "ERROR").put("code", 400).put("id", id).put("message", problem));
        uploads.put(id, pictures);
        if (retry.length() > 0) return json(200, new JSONObject().put("status", "RETRY").put("code", 200).put("id", id).put("data", retry));
        JSONObject data = new JSONObject().put("id", id).put("kind", kind).put("petType", pet).put("petId", field(parts, "petId"))
                .put("vendorId", field(parts, "vendorId")).put("parts", checked);
        return json(200, new JSONObject().put("status", "OK").put("code", 200).put("id", id).put("data", data));
    }

    private static String partName(String part) {
        switch (part) {
            case "EYER": return "Right eye";
            case "EYEL": return "Left eye";
            case "ETC": return "Other skin";
            default: return part.charAt(0) + part.substring(1).toLowerCase(Locale.ROOT);
        }
    }

    /** Mean and standard deviation of the luminance (0..255), over at most about 200x200 sampled pixels. */
    private static double[] brightnessContrast(BufferedImage img) {
        int stepX = Math.max(1, img.getWidth() / 200), stepY = Math.max(1, img.getHeight() / 200);
        double sum = 0, sq = 0;
        int n = 0;
        for (int y = 0; y < img.getHeight(); y += stepY) for (int x = 0; x < img.getWidth(); x += stepX) {
            int rgb = img.getRGB(x, y);
            double l = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
            sum += l; sq += l * l; n++;
        }
        double mean = sum / n;
        return new double[] {mean, Math.sqrt(Math.max(0, sq / n - mean * mean))};
    }

    private Reply diseaseInfo(String name, Map<String, String> q) throws Exception {
        String[][] rows = diseases.get(name.toLowerCase(Locale.ROOT));
        if (rows == null) return json(404, new JSONObject().put("status", "ERROR").put("code", 404).put("message", "unknown disease " + name));
        String title = q.getOrDefault("diagName", "").isEmpty() || q.get("diagName").equals("null") ? name : q.get("diagName");
        String part = q.getOrDefault("part", "").toLowerCase(Locale.ROOT), pet = q.getOrDefault("petType", "").toLowerCase(Locale.ROOT);
        if (part.isEmpty() || pet.isEmpty()) return error(400, "petType and part are required");
        JSONArray info = new JSONArray();
        for (String[] row : rows) {
            JSONArray contents = new JSONArray();
            for (int i = 1; i < row.length; i++) contents.put(row[i].replace("{title}", title).replace("{part}", part).replace("{pet}", pet));
            info.put(new JSONObject().put("title", row[0]).put("contents", contents));
        }
        JSONArray images = new JSONArray().put(url() + "/careDisease/images/" + name + "-1.png").put(url() + "/careDisease/images/" + name + "-2.png");
        JSONObject result = new JSONObject().put("diagName", name).put("petType", pet.toUpperCase(Locale.ROOT)).put("part", part)
                .put("diseaseTitle", title).put("diseaseInfo", info).put("diseaseImages", images);
        return json(200, new JSONObject().put("status", "OK").put("code", 200).put("result", result));
    }
}
