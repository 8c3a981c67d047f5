package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/** Plays the SDK's side of the APM protocol against the stand-in, with the same JDK crypto. */
public class ApmBackendTest {

    private static final String URL = "http://apm.example/api/appReportRest/";

    @Test
    public void productKeySessionAndBatchesFollowTheProtocol() throws Exception {
        ApmBackend apm = StubServer.start().apm;
        apm.reset();
        String t = String.valueOf(System.currentTimeMillis());
        assertNotEquals(0, post("getProductIdAndPublicKey", "t", t, "sign", "00", "e189AppKey", "k1").get("code").getAsInt());
        JsonObject product = post("getProductIdAndPublicKey", "t", t, "sign", ApmBackend.sign("k1", t), "e189AppKey", "k1");
        assertEquals(0, product.get("code").getAsInt());
        String pid = product.get("productId").getAsString();

        // getSession: the record cut into 117-byte chunks (last one NUL-padded), each RSA'd and Base64'd with newlines
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(product.get("publicKey").getAsString())));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, key);
        String record = "2024-01-01 00:00:00 000\tandroid\t" + pid + "\t" + new String(new char[200]).replace('\0', 'x');
        byte[] plain = record.getBytes(StandardCharsets.UTF_8);
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < plain.length; i += 117) {
            data.append(Base64.getMimeEncoder().encodeToString(rsa.doFinal(Arrays.copyOfRange(plain, i, i + 117)))).append('\n');
        }
        JsonObject session = post("getSession", "pid", pid, "v", "v1.2", "batch", "0", "t", t, "data", data.toString());
        assertEquals(0, session.get("code").getAsInt());
        assertEquals(4, session.get("dataUploadStrategy").getAsInt());
        String sid = session.get("sessionid").getAsString();
        assertEquals(record, String.join("\t", apm.sessions().get(apm.sessions().size() - 1).record));

        // packages: rows joined by \r, DES with the session key, gzip, sent as ISO-8859-1 text; the answer's key is for the next batch
        String row = "base\tfields\t-\t2024-01-01 00:00:00 000\nevent-1\nx\t-\t-";
        JsonObject first = post("packages", "pid", pid, "sid", sid, "data", batch(row + "\r" + row, session.get("key").getAsString()));
        assertEquals(0, first.get("code").getAsInt());
        assertEquals(Arrays.asList(row, row), apm.received("packages"));
        assertEquals(Arrays.asList("event-1", "event-1"), apm.customEventIds());
        apm.failNextBatch(-1);
        assertEquals(-1, post("userEvent", "sid", sid, "data", batch("r", first.get("key").getAsString())).get("code").getAsInt());
        assertEquals(-1, post("userEvent", "sid", sid, "data", batch("r", first.get("key").getAsString())).get("code").getAsInt());
        assertEquals(0, apm.received("userEvent").size());
    }

    private static String batch(String rows, String key) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(ApmBackend.des(Cipher.ENCRYPT_MODE, key, rows.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.US_ASCII));
        gzip.close();
        return bytes.toString("ISO-8859-1");
    }

    private static JsonObject post(String endpoint, String... form) throws Exception {
        StringBuilder body = new StringBuilder("SDKVersion=1.5.1");
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "ISO-8859-1"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(URL + endpoint).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.close();
        return new Gson().fromJson(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }
}
