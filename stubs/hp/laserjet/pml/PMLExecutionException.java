// Stand-in for the device's embedded SDK.
package hp.laserjet.pml;

public class PMLExecutionException extends Exception {
    public PMLExecutionException(String message) {
        super(message);
    }
}
