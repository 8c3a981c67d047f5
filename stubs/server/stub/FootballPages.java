/*
 * Part of the stand-in server (see StubServer): the non-JSON answers of the football backend. Plain
 * HTML pages that show their title and echo their query parameters, and PNGs drawn at request time
 * for the image URLs the backend hands out.
 */
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class FootballPages {

    private static final Pattern IMAGE = Pattern.compile("img/(?:o|s(\\d+)x(\\d+))/([\\w.-]+)\\.png");

    static byte[] page(String title, String path, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(title))
                .append("</title></head><body><h1>").append(escape(title)).append("</h1><p>")
                .append(escape(path)).append("</p><table>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("<tr><th>").append(escape(entry.getKey())).append("</th><td>")
                    .append(escape(entry.getValue())).append("</td></tr>");
        }
        sb.append("</table></body></html>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** img/o/NAME.png is 120x120, img/sWxH/NAME.png is WxH (at most 1024); the colour comes from NAME. */
    static byte[] png(String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        if (!m.matches()) {
            return null;
        }
        int w = m.group(1) == null ? 120 : Math.min(1024, Math.max(1, Integer.parseInt(m.group(1))));
        int h = m.group(2) == null ? 120 : Math.min(1024, Math.max(1, Integer.parseInt(m.group(2))));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(m.group(3).hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
