/*
 * Checks ImageCacheHandler's tag and URL building against fresh PNGs in a temporary folder, then
 * reads back the JPEG copies it writes to the cache. setUp gives each test new pics and cache
 * folders. The url helper fixes the default picture, the "s_" prefix, the "/c/" web path and a
 * 200x200 box, so tests vary only the name, the cache root and fit.
 */
package jwm.image;

import static jwm.image.JPGImageTest.image;
import static jwm.image.JPGImageTest.jpegSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageCacheHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String pics;
    private File cache;

    @Before
    public void setUp() throws Exception {
        // The trailing separator matters because pics is the root that names are appended to.
        pics = tmp.newFolder("pics").getPath() + File.separator;
        cache = tmp.newFolder("cache");
        image(new File(pics), "photo.png", 640, 480);
        // The default picture is portrait, 300x600, so a fallback can be told apart from photo.png
        // by its size alone.
        image(new File(pics), "default.png", 300, 600);
    }

    private String url(String name, String cacheRoot, boolean fit) {
        return ImageCacheHandler.cachedImageURL(name, pics, cacheRoot, "/c/",
                pics, "default.png", "s_", 200, 200, fit);
    }

    @Test
    public void cachedImageTagPointsAtACroppedCopy() throws Exception {
        String tag = ImageCacheHandler.cachedImageTag("photo.png", pics, cache.getPath() + "/", "/c/",
                pics, "default.png", "s_", 200, 150, "alt=\"Photo\"", false);
        // Cropping 640x480 to 200x150 keeps the 4:3 aspect; the tag carries the box size and ends
        // with the given attribute string.
        assertEquals("<img src=\"/c/s_photo.png\" border=\"0\" width=\"200\" height=\"150\" alt=\"Photo\">", tag);
        assertEquals("200x150", jpegSize(new File(cache, "s_photo.png")));
        // A quote in the name stays inside the src attribute.
        tag = ImageCacheHandler.cachedImageTag("a\"b.png", pics, cache.getPath() + "/", "/c/",
                pics, "default.png", "s_", 20, 20, "", false);
        // With an empty attribute string the tag still keeps the space before the closing bracket.
        assertEquals("<img src=\"/c/s_a&quot;b.png\" border=\"0\" width=\"20\" height=\"20\" >", tag);
    }

    @Test
    public void cachedImageURLFitsAndFallsBackToTheDefaultPicture() throws Exception {
        // A root that does not end with a separator is a prefix of the file name.
        assertEquals("/c/s_photo.png", url("photo.png", cache.getPath() + "/fit_", true));
        // Fitting 640x480 into 200x200 scales by 200/640, giving 200x150.
        assertEquals("200x150", jpegSize(new File(cache, "fit_s_photo.png")));
        // A missing source falls back to default.png but keeps the requested name; 300x600 fitted
        // into 200x200 gives 100x200.
        assertEquals("/c/s_missing.png", url("missing.png", cache.getPath() + "/", true));
        assertEquals("100x200", jpegSize(new File(cache, "s_missing.png")));
    }

    @Test
    public void cachedImageURLRejectsANameOutsideItsRoot() {
        try {
            url("../photo.png", cache.getPath() + "/", false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A rejected name must leave the cache folder empty.
        assertEquals(0, cache.list().length);
    }

    @Test
    public void cachedImageURLRewritesOnlyAStaleCopy() throws Exception {
        File source = new File(pics, "photo.png");
        File cached = new File(cache, "s_photo.png");
        url("photo.png", cache.getPath() + "/", false);
        // The source is made older than its copy, so the second call must leave the copy alone,
        // which its unchanged modification time shows.
        source.setLastModified(1000000000000L);
        cached.setLastModified(1100000000000L);
        url("photo.png", cache.getPath() + "/", false);
        assertEquals(1100000000000L, cached.lastModified());
        // Now the source is newer than the copy, so the copy must be written again and its time
        // must change.
        source.setLastModified(1200000000000L);
        url("photo.png", cache.getPath() + "/", false);
        assertFalse(cached.lastModified() == 1100000000000L);
    }
}
