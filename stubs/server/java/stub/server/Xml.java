package stub.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Writes responses in the shape XStream reads them into the app's model classes: the root
 * ResponseContainer, the payload as {@code <response class="ALIAS">}, fields as elements named
 * after the Java fields, arrays and lists as one element per item named by the item's alias.
 * Also the date formats and the small images (captcha, codes, logos) the answers carry or link to.
 */
final class Xml {
    private final StringBuilder sb = new StringBuilder();

    static Xml of(String alias) {
        Xml x = new Xml();
        x.sb.append("<ResponseContainer><response class=\"").append(alias).append("\">");
        return x;
    }

    static String ok() {
        return of("OK").end();
    }

    /** The exception envelope: the app reads only code and message. */
    static String error(int code, String message) {
        return "<ResponseContainer><response class=\"Exception\"><code>" + code + "</code><message>"
                + esc(message == null ? "" : message) + "</message></response></ResponseContainer>";
    }

    /** A field; null values are left out. */
    Xml v(String tag, Object value) {
        if (value != null) {
            sb.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
        }
        return this;
    }

    /** A nested object field. */
    Xml obj(String tag, Consumer<Xml> body) {
        sb.append('<').append(tag).append('>');
        body.accept(this);
        sb.append("</").append(tag).append('>');
        return this;
    }

    /** An array or list field; each item is written as an element named by its alias. */
    <T> Xml list(String tag, String itemAlias, Collection<T> items, BiConsumer<Xml, T> body) {
        sb.append('<').append(tag).append('>');
        for (T item : items) {
            obj(itemAlias, x -> body.accept(x, item));
        }
        sb.append("</").append(tag).append('>');
        return this;
    }

    /** A String[] or List&lt;String&gt; field. */
    Xml strings(String tag, Collection<String> values) {
        return list(tag, "string", values, (x, s) -> x.sb.append(esc(s)));
    }

    String end() {
        return sb.append("</response></ResponseContainer>").toString();
    }

    static String esc(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    // ---- time ----

    /** The zone of the paid-parking hours (server rules only; the app parses every date in the device zone). */
    static final TimeZone WARSAW = TimeZone.getTimeZone("Europe/Warsaw");

    /** "yyyy-MM-dd HH:mm:ss" in the device (JVM default) time zone, as the app parses its string timestamps. */
    static String ts(long millis) {
        return local("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** A java.util.Date field: the app's converter reads it in the device time zone. */
    static String date(long millis) {
        return ts(millis);
    }

    /** A date text in the device time zone, the zone in which the app parses and formats dates. */
    static String local(String pattern, long millis) {
        return format(pattern, TimeZone.getDefault(), millis);
    }

    static String format(String pattern, TimeZone zone, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(zone);
        return f.format(new Date(millis));
    }

    /** Parses a device-time timestamp the app sent in the given pattern; code 21 when it does not match. */
    static long parse(String pattern, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            throw new StubServer.Fail(21, "BAD_DATE " + text);
        }
    }

    // ---- images (Base64 PNG, as the app's image fields) ----

    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    // x, y, width, height of the segments a..g of one digit
    private static final int[][] SEGMENT_BOXES = {{4, 0, 14, 4}, {18, 4, 4, 16}, {18, 24, 4, 16}, {4, 40, 14, 4},
            {0, 24, 4, 16}, {0, 4, 4, 16}, {4, 20, 14, 4}};

    /** A captcha picture: the digits drawn as seven-segment figures. */
    static String captcha(String digits) {
        BufferedImage img = canvas(20 + 30 * digits.length(), 64);
        for (int i = 0; i < digits.length(); i++) {
            int bits = SEGMENTS[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) != 0) {
                    int[] b = SEGMENT_BOXES[s];
                    fill(img, 10 + 30 * i + b[0], 10 + b[1], b[2], b[3]);
                }
            }
        }
        return png(img);
    }

    /**
     * A square dot pattern drawn from the given content (ticket codes, logos). It stands for the
     * picture; it is not a scannable QR code.
     */
    static String pattern(String content) {
        int cells = 21, scale = 8;
        BufferedImage img = canvas((cells + 2) * scale, (cells + 2) * scale);
        Random bits = new Random(content.hashCode());
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                int fx = x < 7 ? x : x >= cells - 7 ? x - cells + 7 : -1;
                int fy = y < 7 ? y : y >= cells - 7 ? y - cells + 7 : -1;
                boolean finder = fx >= 0 && fy >= 0 && !(x >= 7 && y >= 7);
                boolean on = finder ? fx % 6 == 0 || fy % 6 == 0 || fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4
                        : bits.nextBoolean();
                if (on) {
                    fill(img, (x + 1) * scale, (y + 1) * scale, scale, scale);
                }
            }
        }
        return png(img);
    }

    private static BufferedImage canvas(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        return img;
    }

    private static void fill(BufferedImage img, int x0, int y0, int w, int h) {
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                img.setRGB(x, y, 0x000000);
            }
        }
    }

    /** A tile: the word in white on a solid rounded rectangle of the given colour, as PNG bytes. */
    static byte[] tile(String word, int rgb) {
        BufferedImage img = new BufferedImage(240, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        g.fillRoundRect(0, 0, 240, 64, 16, 16);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        FontMetrics m = g.getFontMetrics();
        g.drawString(word, (240 - m.stringWidth(word)) / 2, (64 - m.getHeight()) / 2 + m.getAscent());
        g.dispose();
        return bytes(img);
    }

    private static String png(BufferedImage img) {
        return Base64.getEncoder().encodeToString(bytes(img));
    }

    private static byte[] bytes(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
