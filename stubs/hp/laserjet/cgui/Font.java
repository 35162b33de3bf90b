// Stand-in for the device's embedded SDK: a font; the stand-in draws nothing.
package hp.laserjet.cgui;

public class Font {
    public Font(String name, int size, boolean bold, Color color) {
    }
}
