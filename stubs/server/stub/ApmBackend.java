/*
 * Part of the stand-in server (see StubServer): the APM servers apm.example and report.example.
 * It speaks the SDK's protocol: product key (an RSA key pair made at start), session (the RSA
 * record decrypted, a session id and a DES key issued), the batch endpoints (gunzip, DES-decrypt,
 * keep the rows), the screenshot upload and the server time (header uedDate). It keeps what it
 * received for tests and runs to read back, and has knobs a test can set (reset() clears them).
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ApmBackend {

    private static final String PATH = "/api/appReportRest/";
    private static final List<String> BATCHES = Arrays.asList(
            "packages", "userBehavior", "userEvent", "customEvent", "httpRecord", "exception");

    /** A session issued by getSession; a voided one answers -1 to its batches. */
    public static class Session {
        public final String id;
        /** The DES key the next batch of this session is encrypted with. */
        public volatile String key;
        public volatile boolean voided;

        Session(String id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    /** A screenshot upload: its header data decrypted ("productId\t1\tappVersionName\timei") and the PNG. */
    public static class Screenshot {
        public final String sessionId;
        public final List<String> data;
        public final byte[] png;

        Screenshot(String sessionId, List<String> data, byte[] png) {
            this.sessionId = sessionId;
            this.data = data;
            this.png = png;
        }
    }

    // knobs (reset() restores them)
    /** dataUploadStrategy handed out by getSession: 4 any network, 0 Wi-Fi only. */
    public volatile int dataUploadStrategy = 4;
    /** Non-zero: getSession refuses with this code. */
    public volatile int sessionCode = 0;
    /** Server clock minus real clock, ms, for the uedDate header. */
    public volatile long clockOffsetMs = 0;
    private Integer nextBatchCode;

    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, String> products = new HashMap<String, String>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();
    private final List<Screenshot> screenshots = new ArrayList<Screenshot>();

    ApmBackend() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- read back and knobs ----

    /** The rows received by a batch endpoint ("packages", "userBehavior", ..., "exception"), in order. */
    public synchronized List<String> received(String endpoint) {
        List<String> rows = received.get(endpoint);
        return rows == null ? new ArrayList<String>() : new ArrayList<String>(rows);
    }

    public synchronized List<Session> sessions() {
        return new ArrayList<Session>(sessions.values());
    }

    public synchronized List<Screenshot> screenshots() {
        return new ArrayList<Screenshot>(screenshots);
    }

    /** The next batch (any batch endpoint) answers this code instead of 0; -1 also voids its session. */
    public synchronized void failNextBatch(int code) {
        nextBatchCode = code;
    }

    /** Restores the knobs and forgets rows and screenshots; products and sessions stay. */
    public synchronized void reset() {
        dataUploadStrategy = 4;
        sessionCode = 0;
        clockOffsetMs = 0;
        nextBatchCode = null;
        received.clear();
        screenshots.clear();
    }

    // ---- dispatch ----

    void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith(PATH) ? path.substring(PATH.length()) : "";
        exchange.getResponseHeaders().set("uedDate", serverDate());
        Map<String, Object> answer;
        if (!exchange.getRequestMethod().equals("POST")) {
            answer = null;
        } else if (host.equals("report.example")) {
            answer = name.equals("utc") ? code(0) : null;
        } else if (name.equals("getProductIdAndPublicKey")) {
            answer = productKey(form(exchange));
        } else if (name.equals("getSession")) {
            answer = session(form(exchange));
        } else if (BATCHES.contains(name)) {
            answer = batch(name, form(exchange));
        } else if (name.equals("screenshot")) {
            StubServer.send(exchange, screenshot(exchange) ? 200 : 400, null, new byte[0]);
            return;
        } else {
            answer = null;
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 200, "application/json;charset=UTF-8",
                    gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String serverDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + clockOffsetMs));
    }

    // ---- endpoints ----

    private synchronized Map<String, Object> productKey(Map<String, String> form) {
        String appKey = form.get("e189AppKey");
        String t = form.get("t");
        String sign = form.get("sign");
        if (appKey == null || appKey.isEmpty() || t == null || sign == null
                || !sign.equalsIgnoreCase(sign(appKey, t))) {
            return code(1);
        }
        String productId = products.get(appKey);
        if (productId == null) {
            productId = String.valueOf(1001 + products.size());
            products.put(appKey, productId);
        }
        Map<String, Object> answer = code(0);
        answer.put("productId", productId);
        answer.put("publicKey", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
        return answer;
    }

    private synchronized Map<String, Object> session(Map<String, String> form) {
        if (sessionCode != 0) {
            return code(sessionCode);
        }
        String pid = form.get("pid");
        if (pid == null || !products.containsValue(pid)) {
            return code(2);
        }
        try {
            rsaDecrypt(form.get("data"));
        } catch (GeneralSecurityException | RuntimeException e) {
            return code(3);
        }
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), newKey());
        sessions.put(session.id, session);
        Map<String, Object> answer = code(0);
        answer.put("sessionid", session.id);
        answer.put("key", session.key);
        answer.put("dataUploadStrategy", dataUploadStrategy);
        return answer;
    }

    private synchronized Map<String, Object> batch(String endpoint, Map<String, String> form) {
        Session session = form.get("sid") == null ? null : sessions.get(form.get("sid"));
        if (session == null || session.voided) {
            return code(-1);
        }
        String rows;
        try {
            rows = desDecrypt(session.key, gunzip(form.get("data").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            // not this session's key: void it, so the SDK keeps its rows and asks for a new one
            session.voided = true;
            return code(-1);
        }
        if (nextBatchCode != null) {
            int code = nextBatchCode;
            nextBatchCode = null;
            session.voided = code == -1;
            return code(code);
        }
        List<String> list = received.get(endpoint);
        if (list == null) {
            list = new ArrayList<String>();
            received.put(endpoint, list);
        }
        list.addAll(Arrays.asList(rows.split(endpoint.equals("packages") ? "\r" : "\n", -1)));
        session.key = newKey();
        Map<String, Object> answer = code(0);
        answer.put("key", session.key);
        return answer;
    }

    private boolean screenshot(HttpExchange exchange) throws IOException {
        byte[] png = readAll(exchange.getRequestBody());
        String sid = exchange.getRequestHeaders().getFirst("sid");
        synchronized (this) {
            Session session = sid == null ? null : sessions.get(sid);
            String data = exchange.getRequestHeaders().getFirst("data");
            if (session == null || session.voided || data == null) {
                return false;
            }
            try {
                data = desDecrypt(session.key, data.getBytes(StandardCharsets.US_ASCII));
            } catch (GeneralSecurityException | RuntimeException e) {
                return false;
            }
            screenshots.add(new Screenshot(sid, Arrays.asList(data.split("\t", -1)), png));
            return true;
        }
    }

    private static Map<String, Object> code(int code) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", code);
        return answer;
    }

    // ---- the protocol's encodings ----

    /** The sign the SDK sends: hex of XXTEA(UTF-8(appKey + t)) with the length word, keyed by upper-case MD5-hex(appKey + t). */
    private static String sign(String appKey, String t) {
        try {
            byte[] text = (appKey + t).getBytes(StandardCharsets.UTF_8);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text)) {
                md5.append(String.format("%02X", b));
            }
            int[] k = toInts(md5.toString().getBytes(StandardCharsets.US_ASCII), 0);
            int[] v = toInts(text, 1);
            v[v.length - 1] = text.length;
            int n = v.length - 1;
            int z = v[n], y, sum = 0, p, e;
            for (int rounds = 6 + 52 / (n + 1); rounds > 0; rounds--) {
                sum += 0x9E3779B9;
                e = (sum >>> 2) & 3;
                for (p = 0; p < n; p++) {
                    y = v[p + 1];
                    z = v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
                }
                y = v[0];
                z = v[n] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            }
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < v.length * 4; i++) {
                hex.append(String.format("%02x", (v[i >>> 2] >>> ((i & 3) << 3)) & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int[] toInts(byte[] bytes, int extra) {
        int[] ints = new int[(bytes.length + 3) / 4 + extra];
        for (int i = 0; i < bytes.length; i++) {
            ints[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
        }
        return ints;
    }

    /** getSession's data: Base64 RSA blocks of 117-byte chunks, concatenated with newlines; each must decrypt with the key pair. */
    private void rsaDecrypt(String data) throws GeneralSecurityException {
        String base64 = data.replaceAll("\\s", "");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        for (int i = 0; i < base64.length(); i += 172) {
            cipher.doFinal(Base64.getDecoder().decode(base64.substring(i, Math.min(i + 172, base64.length()))));
        }
    }

    /** Undoes the SDK's DesCipher (DES/CBC/PKCS5Padding, key and IV = the key string's bytes): Base64 in, UTF-8 text out. */
    private static String desDecrypt(String key, byte[] input) throws GeneralSecurityException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(input)), StandardCharsets.UTF_8);
    }

    private String newKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        return key.toString();
    }

    private static byte[] gunzip(byte[] gz) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(gz)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The form as the SDK's HttpPoster sends it, percent-encoded UTF-8. The batches' data is gzip
     * bytes carried as ISO-8859-1 text, so its characters are those bytes.
     */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
