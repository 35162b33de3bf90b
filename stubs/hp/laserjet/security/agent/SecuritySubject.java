// Stand-in for the device's embedded SDK: one request to an agent, and its answer (result 0
// grants).
package hp.laserjet.security.agent;

public class SecuritySubject {
    private int result = -1;
    private String errorData;

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setErrorData(String errorData) {
        this.errorData = errorData;
    }

    public String getErrorData() {
        return errorData;
    }
}
