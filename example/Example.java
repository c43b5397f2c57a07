import java.io.File;

import jwm.image.ImageCacheHandler;
import jwm.image.JPGImage;

/** Usage: java -cp target/classes example/Example.java IMAGE CACHE_FOLDER */
public class Example {
    public static void main(String[] args) {
        File image = new File(args[0]).getAbsoluteFile();
        String root = image.getParent() + File.separator;
        String cache = new File(args[1]).getAbsolutePath() + File.separator;
        // A 200x150 cropped copy, the given image also serving as the default picture.
        String tag = ImageCacheHandler.cachedImageTag(image.getName(), root, cache, "/cache/",
                root, image.getName(), "200x150_", 200, 150, "alt=\"Example\"", false);
        String thumb = cache + "thumb_" + image.getName();
        JPGImage.createThumbnail(image.getPath(), thumb);
        System.out.println(tag);
        for (String written : new String[] {cache + "200x150_" + image.getName(), thumb}) {
            System.out.println(written + ": " + JPGImage.toString(written));
        }
    }
}
