// Stand-in for the app's backend (image part): draws the CODE_128 barcode that /barbecue serves
// and the one-colour placeholder PNGs that /img/<name>.png serves for the data's image URLs.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Images {

    private static final int MODULE = 2;
    private static final int TEXT_HEIGHT = 22;

    private Images() {
    }

    /** The data as CODE_128 bars of the given height, with the data written under them if asked. */
    static byte[] barcode(String data, int height, boolean drawText) throws WriterException, IOException {
        BitMatrix bars = new MultiFormatWriter().encode(data, BarcodeFormat.CODE_128, 0, 1);
        int width = bars.getWidth() * MODULE;
        BufferedImage image = new BufferedImage(width, height + (drawText ? TEXT_HEIGHT : 0), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int x = 0; x < bars.getWidth(); x++) {
            if (bars.get(x, 0)) {
                g.fillRect(x * MODULE, 0, MODULE, height);
            }
        }
        if (drawText) {
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
            int textWidth = g.getFontMetrics().stringWidth(data);
            g.drawString(data, Math.max(0, (width - textWidth) / 2), height + TEXT_HEIGHT - 6);
        }
        g.dispose();
        return png(image);
    }

    /** A 320x200 image of one solid colour, the hue taken from the name. */
    static byte[] placeholder(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.7f));
        g.fillRect(0, 0, 320, 200);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
