// Stand-in for the device's embedded SDK: an image file; the stand-in draws nothing.
package hp.laserjet.cgui;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The file's name without its folder and ending, e.g. "down_arrow_up". */
    public String getName() {
        String name = new java.io.File(path).getName();
        return name.indexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
    }
}
