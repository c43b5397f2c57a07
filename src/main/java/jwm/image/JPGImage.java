/*
 * Resizes image files and saves them as JPEG. Each resizing method loads the file into an
 * ImageIcon, picks one scale factor from its size and the target, and runs an area-averaging
 * filter through a throwaway JPanel. The scale factor fits the longer side to a size, fills the
 * area and crops the overflow, or fits inside the area. writeJPGImage turns any Image into an RGB
 * BufferedImage with toBufferedImage, then encodes it with the com.sun JPEG codec. All methods are
 * static and share no state.
 */
package jwm.image;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class JPGImage {
    public static ImageIcon createScaledImage(String fileName) {
        return createScaledImage(fileName, 450f);
    }
    public static ImageIcon createScaledImage(String fileName, float size) {
        ImageIcon src = new ImageIcon(fileName);
        float scale;
        // The longer side sets the scale, so 900x600 with size 450 gives 450/900 = 0.5 and a
        // 450x300 result.
        if (src.getIconHeight () > src.getIconWidth ()) {
            scale = size/src.getIconHeight();
        } else {
            scale = size/src.getIconWidth();
        }
        // A scale above 1 returns the source as is, so small images are never enlarged; exactly 1
        // still goes through scaleImage.
        if (scale > 1) {
            return src;
        }
        return scaleImage(src, scale);
    }
    public static ImageIcon createScaledImage(String fileName, float size, String outFileName) {
        ImageIcon webSizeImage = createScaledImage(fileName, size);
        writeJPGImage(webSizeImage.getImage(), outFileName);
        return webSizeImage;
    }
    public static ImageIcon createThumbnail(String fileName) {
        return createScaledImage(fileName, 100f);
    }
    public static ImageIcon createThumbnail(String fileName, float size, String outFileName) {
        ImageIcon thumbNail = createScaledImage(fileName, size);
        writeJPGImage(thumbNail.getImage(), outFileName);
        return thumbNail;
    }
    public static ImageIcon createThumbnail(String fileName, String outFileName) {
        return createThumbnail(fileName, 100f, outFileName);
    }
    /**
     * Same longer-side computation as createScaledImage, but without the cap at 1.
     */
    public static float getScale(String fileName, float size) {
        ImageIcon src = new ImageIcon(fileName);
        float scale;
        if (src.getIconHeight () > src.getIconWidth ()) {
            scale = size/src.getIconHeight();
        } else {
            scale = size/src.getIconWidth();
        }
        return scale;
    }
    public static ImageIcon scaleImage(ImageIcon src, float scale) {
        // Rounding, not truncation: 333 wide at 0.5 gives 166.5, which becomes 167.
        int newWidth = Math.round(src.getIconWidth()*scale);
        int newHeight = Math.round(src.getIconHeight()*scale);
        ImageFilter scaleFilter = new AreaAveragingScaleFilter (
            newWidth, newHeight);
        // The panel is used only to turn the filtered producer into an Image.
        JPanel jPanel = new JPanel();
        Image img = jPanel.createImage (new FilteredImageSource(
            src.getImage().getSource(), scaleFilter));
        return new ImageIcon(img);
    }
    public static ImageIcon sizeAndCropImage(String fileName, int width, int height) {
        ImageIcon src =  new ImageIcon(fileName);
        // Calculate scale
        float scaleH = ((float)height)/src.getIconHeight();
        float scaleW = ((float)width)/src.getIconWidth();
        float scale;
        // The larger factor makes both sides at least cover the target. For 800x600 into 200x200,
        // scaleH 0.333 beats scaleW 0.25, giving 267x200.
        if(scaleH > scaleW)  {
            scale = scaleH;
        } else {
            scale = scaleW;
        }
        // Scale image
        int newWidth = Math.round(src.getIconWidth()*scale);
        int newHeight = Math.round(src.getIconHeight()*scale);
        ImageFilter scaleFilter = new AreaAveragingScaleFilter (newWidth, newHeight);
        JPanel jPanel = new JPanel();
        // The cropped image is built from this scaled image's source, so the scale filter runs
        // before the crop.
        Image img = jPanel.createImage (new FilteredImageSource(src.getImage().getSource(), scaleFilter));
        // Crop image
        img = jPanel.createImage (new FilteredImageSource(img.getSource(),
            new CropImageFilter ((newWidth - width)/2, (newHeight - height)/2, width, height)));
        // The crop is centred with integer halves: the 267x200 example starts at x = 67/2 = 33, y
        // = 0.
        return new ImageIcon(img);
    }
    /**
     * Scale image to fit in the area but not crop ; leave empty space if needed
     */
    public static ImageIcon scaleToFit(String fileName, int width, int height) {
        ImageIcon src =  new ImageIcon(fileName);
        // Calculate scale
        float scaleH = ((float)height)/src.getIconHeight();
        float scaleW = ((float)width)/src.getIconWidth();
        float scale;
        // The smaller factor keeps both sides within the area. For 800x600 into 200x200, scaleW
        // 0.25 gives 200x150. No padding is added, so the result can be smaller than the area.
        if(scaleH < scaleW)  {
            scale = scaleH;
        } else {
            scale = scaleW;
        }
        // Scale image
        int newWidth = Math.round(src.getIconWidth()*scale);
        int newHeight = Math.round(src.getIconHeight()*scale);
        ImageFilter scaleFilter = new AreaAveragingScaleFilter (newWidth, newHeight);
        JPanel jPanel = new JPanel();
        Image img = jPanel.createImage (new FilteredImageSource(src.getImage().getSource(), scaleFilter));
        return new ImageIcon(img);
    }
    public static BufferedImage toBufferedImage(Image image) {
        // ImageIcon waits for the image to finish loading, so getWidth(null) and getHeight(null)
        // return real sizes rather than -1.
        image = new ImageIcon(image).getImage();
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
            BufferedImage.TYPE_INT_RGB);
        Graphics g = bufferedImage.createGraphics();
        // JPEG has no alpha channel, so the white fill makes transparent pixels come out white
        // instead of black.
        g.setColor(Color.white);
        g.fillRect(0,0,image.getWidth(null), image.getHeight(null));
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bufferedImage;
    }
    /**
     * Errors are printed to stdout and not rethrown. A file name with no folder is written to the
     * working directory.
     */
    public static void writeJPGImage(Image image, String outFileName) {
        try {
            // output the image to a jpeg file
            File jpgFile = new File(outFileName).getAbsoluteFile();
            // Check dir exists
            if (!jpgFile.getParentFile().exists()) {
                if (!jpgFile.getParentFile().mkdirs()) {
                    System.out.println("mkdirs fail");
                }
            }
            FileOutputStream fos = new FileOutputStream(jpgFile);
            try {
                BufferedImage bi = toBufferedImage(image);
                JPEGImageEncoder jpgEncoder = JPEGCodec.createJPEGEncoder(fos);
                JPEGEncodeParam encodeParams = jpgEncoder.getDefaultJPEGEncodeParam(bi);
                // Quality 1.0 with forceBaseline true asks for the least lossy baseline encoding.
                encodeParams.setQuality(1.0f, true);
                jpgEncoder.setJPEGEncodeParam(encodeParams);
                jpgEncoder.encode(bi);
                fos.flush();
                fos.close();
            } catch (Exception ex) {
                // A partly written file is closed and removed, so that it is not taken for a
                // finished copy.
                fos.close();
                jpgFile.delete();
                // Rethrown only so that the outer catch prints it; callers never see the failure.
                throw ex;
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }
    /**
     * Reports height first, then width, separated by a space.
     */
    public static String toString(String fileName) {
        ImageIcon src =  new ImageIcon(fileName);
        return src.getIconHeight() + " " + src.getIconWidth();
    }
}
