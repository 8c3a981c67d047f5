package stub;

import com.almetor.footballapp.utils.crypto.RequestSigner;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** The football stand-in, reached through the proxy settings as the app reaches it. */
public class FootballBackendTest {

    private FootballBackend backend;

    @Before
    public void setUp() {
        backend = StubServer.start().football;
        backend.reset();
    }

    @Test
    public void loginChecksTheSignAndItsTokenOpensTheProfile() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800138000");
        params.put("password", "123456");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        Map<String, String> signed = RequestSigner.sign(params);
        signed.put("password", "654321");
        JsonObject refused = call("POST", "uc/app/login.do", signed);
        assertEquals(1001, refused.get("ret").getAsInt());
        assertNotNull(refused.get("msg"));

        JsonObject login = call("POST", "uc/app/login.do", RequestSigner.sign(params));
        assertEquals(0, login.get("ret").getAsInt());
        assertEquals(1, login.get("isBind").getAsInt());
        JsonObject info = call("POST", "uc/userInfo.do", map("token", login.get("token").getAsString()));
        assertEquals("张伟", info.get("vipName").getAsString());
        assertEquals(1200, info.get("score").getAsInt());
        Long.parseLong(info.get("expireTime").getAsString());
        assertEquals(-1000, call("POST", "uc/userInfo.do", map("token", "seed-token-13800138000")).get("ret").getAsInt());
    }

    @Test
    public void registersWithTheCaptchaItSent() throws Exception {
        assertEquals(0, call("GET", "uc/getCaptcha.do", map("mobile", "13500135000")).get("ret").getAsInt());
        Map<String, String> params = map("mobile", "13500135000");
        params.put("password", "abc123");
        params.put("captcha", "x");
        assertNotEquals(0, call("POST", "uc/register.do", RequestSigner.sign(params)).get("ret").getAsInt());
        params.put("captcha", backend.captchaFor("13500135000"));
        assertEquals(0, call("POST", "uc/register.do", RequestSigner.sign(params)).get("ret").getAsInt());
        assertEquals(1, call("GET", "uc/isUserExist.do", map("mobile", "13500135000")).get("isExist").getAsInt());
    }

    @Test
    public void homeNewsPagesEndWithAnEmptyPage() throws Exception {
        int[] sizes = new int[3];
        for (int page = 1; page <= 3; page++) {
            Map<String, String> params = map("pageNo", String.valueOf(page));
            params.put("pageSize", "20");
            params.put("listIds", "100289c");
            sizes[page - 1] = call("GET", "app/homeNews.do", params).getAsJsonArray("list").size();
        }
        assertEquals(20, sizes[0]);
        assertNotEquals(0, sizes[1]);
        assertEquals(0, sizes[2]);
    }

    @Test
    public void ticketStagesSpanNowAndTheCurrentOneIsOnSale() throws Exception {
        JsonArray stages = call("GET", "ticket/strategy", map("token", "seed-token-13800138000")).getAsJsonArray("list");
        long now = System.currentTimeMillis();
        int ended = 0, onSale = 0, notStarted = 0;
        for (JsonElement e : stages) {
            long start = e.getAsJsonObject().get("startTime").getAsLong();
            long end = e.getAsJsonObject().get("endTime").getAsLong();
            ended += end <= now ? 1 : 0;
            onSale += start <= now && now < end ? 1 : 0;
            notStarted += now < start ? 1 : 0;
        }
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(new int[]{ended, onSale, notStarted}));
        JsonObject current = call("GET", "ticket/currentStrategy", map()).getAsJsonObject("strategy");
        assertEquals(true, current.get("startTime").getAsLong() <= now && now < current.get("endTime").getAsLong());
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static JsonObject call(String method, String path, Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        boolean post = method.equals("POST");
        URL url = new URL("http://api.football.example/" + path + (post ? "" : "?" + query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }
}
