package jwm.image;

import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;

/**
 * Builds cached, resized JPEG copies of images and the HTML or URL that points at them.
 */
public class ImageCacheHandler {
    /**
     * Process HTML image tag with cropping/resizing.
     * @param imageName  Name of image file.
     * @param imageFilePathRoot  File path root of the image file.
     * @param cacheFilePathRoot  File path root of for the cache file.
     * @param cacheURLRoot  URL of the cached file.
     * @param defaultImageFilePathRoot  File path root of the default image if the image file does not exists.
     * @param defaultImageName  Name of the default image file.
     * @param cachedFilePrefix  Prefix to be added to the cached file to be distinguished from the original file.
     * @param width  Image width.
     * @param height  Image height.
     * @param additionalAttributes  Additional HTML attributes of the HTML tag. For example, "alt=\"Online Music\"". It
     * should follow the HTML spec of <code>&lt;img src="#" border="0" width="w" height="h" ?></code>.
     * @param scaleOnlyNoCrop If true, will only scale to fit in area. If false, will scale image and crop
     * @return Returns the HTML image tag.
     */
    public static String cachedImageTag(String imageName, String imageFilePathRoot,
            String cacheFilePathRoot, String cacheURLRoot,
            String defaultImageFilePathRoot, String defaultImageName, String cachedFilePrefix,
            int width, int height, String additionalAttributes, boolean scaleOnlyNoCrop) {
        String cachedImageURL = cachedImageURL(imageName, imageFilePathRoot,
                cacheFilePathRoot, cacheURLRoot,
                defaultImageFilePathRoot, defaultImageName, cachedFilePrefix,
                width, height, scaleOnlyNoCrop);

        // The URL is escaped for the attribute; additionalAttributes goes into the tag as given.
        // The width and height attributes come from the arguments, not from the size of the
        // generated file.
        String tag = "<img src=\"" + cachedImageURL.replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;") + "\" border=\"0\" ";
        tag += "width=\"" + width + "\" height=\"" + height + "\" " + additionalAttributes + ">";
        return tag;
    }

    public static String cachedImageURL(String imageName, String imageFilePathRoot,
            String cacheFilePathRoot, String cacheURLRoot,
            String defaultImageFilePathRoot, String defaultImageName, String cachedFilePrefix,
            int width, int height, boolean scaleOnlyNoCrop) {
        // Both the source path and the cache path are checked before any file is touched. A name
        // that resolves outside its root, for example through "../", is rejected.
        if (!isInsideRoot(imageFilePathRoot, imageName)
                || !isInsideRoot(cacheFilePathRoot, cachedFilePrefix + imageName)) {
            throw new IllegalArgumentException("Invalid image name: " + imageName);
        }
        File sourceImageFile = new File(imageFilePathRoot + imageName);
        // A blank name would point at the root itself, which can exist, so it is tested
        // separately.
        if (!sourceImageFile.exists() || imageName.trim().equals("")) {
            // Fall back to default picture
            sourceImageFile = new File(defaultImageFilePathRoot + defaultImageName);
        }
        // The cache file is named after the requested image even when the default picture was
        // used.
        File cachedImageFile = new File(cacheFilePathRoot + cachedFilePrefix + imageName);
        // If cached image does not exists or if original file has been modified since cached file was
        // created
        if (!cachedImageFile.exists() || sourceImageFile.lastModified() > cachedImageFile.lastModified()) {
            // To process
            ImageIcon newImage;
            if (!scaleOnlyNoCrop) {
                newImage = JPGImage.sizeAndCropImage(
                    sourceImageFile.getAbsolutePath(),
                    width, height);
            } else {
                newImage = JPGImage.scaleToFit(
                    sourceImageFile.getAbsolutePath(),
                    width, height);
            }
            // writeJPGImage reports its own errors and never throws, so the URL is returned even
            // if writing failed.
            JPGImage.writeJPGImage(newImage.getImage(), cachedImageFile.getAbsolutePath());
        }
        return cacheURLRoot + cachedFilePrefix + imageName;
    }

    /**
     * The root is a plain string prefix. If it does not end with a separator, its parent directory
     * is the base, so root "/data/pic" with name "x.jpg" must stay under "/data". Any IOException
     * counts as outside.
     */
    private static boolean isInsideRoot(String root, String name) {
        try {
            File base;
            if (root.length() == 0) {
                base = new File(".");
            } else if (root.endsWith("/") || root.endsWith(File.separator)) {
                base = new File(root);
            } else {
                File parent = new File(root).getParentFile();
                base = parent != null ? parent : new File(".");
            }
            base = base.getCanonicalFile();
            // Walk up from the canonical target until the canonical base is found.
            for (File f = new File(root + name).getCanonicalFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
