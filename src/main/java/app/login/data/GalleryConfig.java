/*
 * Holds a mutable static path string, starting as "/funnygallery".
 */
package app.login.data;

public class GalleryConfig {

    public static String path = "/funnygallery";
}
