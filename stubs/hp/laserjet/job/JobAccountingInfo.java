// Stand-in for the device's embedded SDK: what the device counted for a finished job.
package hp.laserjet.job;

public class JobAccountingInfo {
    private final int monoPages;
    private final int colorPages;
    private final int mediaSize;
    private final int simplexCount;
    private final int duplexCount;

    public JobAccountingInfo(int monoPages, int colorPages, int mediaSize, int simplexCount,
            int duplexCount) {
        this.monoPages = monoPages;
        this.colorPages = colorPages;
        this.mediaSize = mediaSize;
        this.simplexCount = simplexCount;
        this.duplexCount = duplexCount;
    }

    public int getNumMonoPages() {
        return monoPages;
    }

    public int getNumColorPages() {
        return colorPages;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public int getMediaSimplexCount() {
        return simplexCount;
    }

    public int getMediaDuplexCount() {
        return duplexCount;
    }
}
