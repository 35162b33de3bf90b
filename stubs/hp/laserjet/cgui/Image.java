// Stand-in for the device's embedded SDK: an image file; the stand-in draws nothing.
package hp.laserjet.cgui;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }
}
