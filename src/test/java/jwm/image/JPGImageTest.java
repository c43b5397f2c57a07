/*
 * Checks JPGImage's scaling, cropping, thumbnail, JPEG writing and size string on PNGs drawn by
 * image. The helpers image and jpegSize are shared with ImageCacheHandlerTest. jpegSize fails
 * unless the file really is a JPEG, so a test can't pass on a copied PNG.
 */
package jwm.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JPGImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A blue PNG of w x h with red bands on its outer tenths, left and right. */
    static String image(File dir, String name, int w, int h) throws Exception {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.blue);
        // w / 10 is integer division, so at 640 wide each red band is 64 pixels and the blue
        // middle is 512.
        g.fillRect(w / 10, 0, w - 2 * (w / 10), h);
        g.dispose();
        File f = new File(dir, name);
        ImageIO.write(b, "png", f);
        return f.getPath();
    }

    /** The size of a JPEG file as "WxH". */
    static String jpegSize(File f) throws Exception {
        byte[] bytes = Files.readAllBytes(f.toPath());
        // A JPEG starts with the start-of-image marker 0xFF 0xD8; masking with 0xff turns the
        // signed bytes into 0..255 before comparing.
        assertTrue(f + " is no JPEG", (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
        BufferedImage b = ImageIO.read(new ByteArrayInputStream(bytes));
        return b.getWidth() + "x" + b.getHeight();
    }

    static String size(ImageIcon icon) {
        return icon.getIconWidth() + "x" + icon.getIconHeight();
    }

    @Test
    public void createScaledImageBringsTheLongerSideDownAndNeverEnlarges() throws Exception {
        File out = new File(tmp.getRoot(), "web.jpg");
        // 1944 times 450/2592 is 337.5, which is expected as 338.
        JPGImage.createScaledImage(image(tmp.getRoot(), "land.png", 2592, 1944), 450f, out.getPath());
        assertEquals("450x338", jpegSize(out));
        // Without a size, the longer side of 900 comes down to 450, giving 300x450.
        assertEquals("300x450", size(JPGImage.createScaledImage(image(tmp.getRoot(), "port.png", 600, 900))));
        String small = image(tmp.getRoot(), "small.png", 200, 100);
        // getScale still reports 450/200 = 2.25, but createScaledImage keeps the image at 200x100
        // rather than enlarging it.
        assertEquals("200x100", size(JPGImage.createScaledImage(small, 450f)));
        assertEquals(2.25f, JPGImage.getScale(small, 450f), 0f);
    }

    @Test
    public void createThumbnailHasLongestSide100() throws Exception {
        File out = new File(tmp.getRoot(), "thumb.jpg");
        JPGImage.createThumbnail(image(tmp.getRoot(), "a.png", 171, 120), out.getPath());
        // 120 times 100/171 is about 70.2, giving 100x70.
        assertEquals("100x70", jpegSize(out));
    }

    @Test
    public void sizeAndCropImageFillsTheBoxCentred() throws Exception {
        // Filling 250 in height scales by 250/480, so 640 becomes about 333 wide with bands of
        // about 33; centring drops about 41 columns on each side.
        ImageIcon icon = JPGImage.sizeAndCropImage(image(tmp.getRoot(), "a.png", 640, 480), 250, 250);
        assertEquals("250x250", size(icon));
        BufferedImage b = JPGImage.toBufferedImage(icon.getImage());
        // The red bands are cut off on both sides, and the last row is filled.
        for (int[] p : new int[][] {{0, 0}, {249, 0}, {0, 249}, {249, 249}}) {
            // Blue at all four corners shows that both bands are gone and that no edge row or
            // column is left empty.
            assertEquals(Color.blue.getRGB(), b.getRGB(p[0], p[1]));
        }
    }

    @Test
    public void scaleToFitKeepsTheAspectInsideTheBox() throws Exception {
        // 1080 times 250/1920 is 140.6, expected as 141; the second case swaps the sides.
        assertEquals("250x141", size(JPGImage.scaleToFit(image(tmp.getRoot(), "a.png", 1920, 1080), 250, 250)));
        assertEquals("141x250", size(JPGImage.scaleToFit(image(tmp.getRoot(), "b.png", 1080, 1920), 250, 250)));
    }

    @Test
    public void writeJPGImageMakesFoldersTurnsTransparencyWhiteAndNeverThrows() throws Exception {
        // A new ARGB image is fully transparent black, so any white in the JPEG must come from
        // writeJPGImage itself.
        BufferedImage clear = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        File out = new File(tmp.getRoot(), "a/b/clear.jpg");
        JPGImage.writeJPGImage(clear, out.getPath());
        assertEquals("40x30", jpegSize(out));
        int white = ImageIO.read(out).getRGB(20, 15) & 0xffffff;
        // JPEG compression can shift channels slightly, so red and blue only need to be above
        // 0xf0.
        assertTrue(Integer.toHexString(white), (white & 0xff) > 0xf0 && (white >> 16) > 0xf0);
        // A plain name is in the working directory.
        File plain = new File("jwm-image-test.jpg").getAbsoluteFile();
        try {
            // Only the bare name is passed, so the file lands in the working directory and is
            // deleted afterwards.
            JPGImage.writeJPGImage(clear, plain.getName());
            assertEquals("40x30", jpegSize(plain));
        } finally {
            plain.delete();
        }
        // An image that can't be read is reported on stdout, not thrown.
        JPGImage.writeJPGImage(new ImageIcon("no such file").getImage(), out.getPath());
    }

    @Test
    public void toStringGivesHeightThenWidth() throws Exception {
        // Height comes first: 100 rows, then 200 columns.
        assertEquals("100 200", JPGImage.toString(image(tmp.getRoot(), "a.png", 200, 100)));
    }
}
