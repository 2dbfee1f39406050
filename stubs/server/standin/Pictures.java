// Stand-in for the app's weather servers: draws the map tiles and pictures as small PNGs.
// tiles.example/<kind>/<layer>/<z>/<x>/<y>.png is a 256x256 tile: a plain tile coloured by layer
// (overlay layers are transparent with a coloured grid), or for a radar/satellite frame (a layer name
// holding a yyyyMMddHHmm time) a transparent tile with a blob whose colour and place follow the frame
// time. images.example/... is a 160x120 picture coloured by its path, or a frame picture likewise.
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Pictures {
    private static final Pattern FRAME_TIME = Pattern.compile("(\\d{12})");

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    static byte[] draw(String host, String rest) {
        String[] seg = rest.substring(1, rest.length() - 4).split("/");
        boolean tile = host.startsWith("tiles") && seg.length >= 5;
        int w = tile ? 256 : 160, h = tile ? 256 : 120;
        int x = tile ? parse(seg[3]) : 0, y = tile ? parse(seg[4]) : 0;
        String layer = tile ? seg[1] : String.join("/", seg);
        Matcher m = FRAME_TIME.matcher(layer);
        long minute = m.find() ? Long.parseLong(m.group(1)) % 10000 : -1; // HHmm of the frame
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (minute < 0) {
            Color c = Color.getHSBColor((layer.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
            if (layer.contains("overlay")) {
                g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 160));
                g.setStroke(new BasicStroke(2));
                g.drawRect(0, 0, w - 1, h - 1);
            } else {
                g.setColor(((x + y) & 1) == 0 ? c : c.darker());
                g.fillRect(0, 0, w, h);
                g.setColor(c.darker().darker());
                g.drawRect(0, 0, w - 1, h - 1);
            }
        } else {
            long step = (minute / 100 * 60 + minute % 100) / 5; // 5-minute steps within the day
            boolean satellite = seg[0].startsWith("sat") || layer.contains("sat");
            Color c = satellite ? new Color(235, 235, 235, 170) : Color.getHSBColor(0.55f + (step % 12) / 48f, 0.8f, 0.9f);
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 170));
            int r = Math.min(w, h) / 3, cx = (int) ((step * 13 + x * 29L) % w), cy = (int) ((step * 7 + y * 17L) % h);
            g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int parse(String s) { return s.matches("\\d{1,9}") ? Integer.parseInt(s) : 0; }
}
