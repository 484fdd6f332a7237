/*
 * Stand-in for the ad service (not the product) that the ad library (com.mellerex.ad) talks to at
 * {base}/adservice/... on port 8082: it serves one ad of each type (1 text, 2 picture, 3 picture
 * with text) in the JSON that AdInfo.parse reads, generated images for them, and takes the gzipped
 * stat upload, keeping each one received.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;

public final class AdServer {
    public static final int PORT = 8082;
    /** The JSON texts of the stat uploads received, oldest first. */
    public static final List<String> STATS = new CopyOnWriteArrayList<>();

    private AdServer() {
    }

    /** Serves the ad service under base path (the path part of the library's load URL, e.g. "/adApi"). */
    public static void start(String base) {
        StandIn.handle(PORT, base + "/adservice/qryMobileNew.htm", exchange -> {
            String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + base + "/img/";
            String ads = "{\"result\":\"00\",\"resultlist\":["
                    + "{\"ad_id\":201,\"ad_name\":\"picture\",\"ad_category\":\"1\",\"ad_desc\":\"picture ad\",\"ad_type\":2,"
                    + "\"test_flag\":\"false\",\"dyn_content\":\"\",\"ipad_url\":\"\",\"pic_url\":\"" + images + "201.png\","
                    + "\"ad_event\":1,\"open_url\":\"http://www.example.com/ad/201\"},"
                    + "{\"ad_id\":202,\"ad_name\":\"text\",\"ad_category\":\"1\",\"ad_desc\":\"text ad\",\"ad_type\":1,"
                    + "\"test_flag\":\"false\",\"ad_backcolor\":\"#FFF3C4\",\"text_main_title\":\"Free Wi-Fi all day\","
                    + "\"main_title_color\":\"#202020\",\"main_title_size\":\"16\",\"text_sub_title\":\"Tap to learn more\","
                    + "\"sub_title_color\":\"#505050\",\"sub_title_size\":\"12\",\"main_is_scroll\":2,\"sub_is_scroll\":2,"
                    + "\"ad_event\":1,\"open_url\":\"http://www.example.com/ad/202\",\"openself_url\":\"\"},"
                    + "{\"ad_id\":203,\"ad_name\":\"stream\",\"ad_category\":\"2\",\"ad_desc\":\"picture and text ad\",\"ad_type\":3,"
                    + "\"test_flag\":\"false\",\"ad_backcolor\":\"default\",\"text_main_title\":\"Coffee nearby\","
                    + "\"main_title_color\":\"default\",\"main_title_size\":\"16\",\"text_sub_title\":\"Second cup free\","
                    + "\"sub_title_color\":\"default\",\"sub_title_size\":\"12\",\"main_is_scroll\":2,\"sub_is_scroll\":2,"
                    + "\"default_picurl\":\"" + images + "203.png\",\"ad_event\":1,\"open_url\":\"http://www.example.com/ad/203\"}]}";
            StandIn.reply(exchange, 200, "application/json;charset=UTF-8", ads.getBytes(StandardCharsets.UTF_8));
        });
        StandIn.handle(PORT, base + "/img/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            name = name.substring(name.lastIndexOf('/') + 1);
            boolean banner = name.startsWith("201");
            StandIn.reply(exchange, 200, "image/png", image(banner ? 320 : 48, banner ? 54 : 48,
                    banner ? new Color(0x1565C0) : new Color(0x2E7D32), name.replace(".png", "")));
        });
        StandIn.handle(PORT, base + "/adservice/mobileStatNew.htm", exchange -> {
            STATS.add(new String(new GZIPInputStream(new ByteArrayInputStream(StandIn.body(exchange))).readAllBytes(),
                    StandardCharsets.UTF_8));
            // An empty reply tells the library the upload was taken.
            StandIn.reply(exchange, 200, null, new byte[0]);
        });
    }

    /** A solid rectangle with a white word on it. */
    private static byte[] image(int width, int height, Color color, String word) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString(word, 6, height / 2 + 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
