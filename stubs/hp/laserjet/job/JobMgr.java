// Stand-in for the device's embedded SDK: the accounting info of each job, by job id.
package hp.laserjet.job;

import java.util.Hashtable;

public class JobMgr {
    private static final Hashtable accountingInfo = new Hashtable();

    public static JobAccountingInfo getJobAccountingInfo(Integer jobId) {
        return (JobAccountingInfo) accountingInfo.get(jobId);
    }

    /** The device's part: the job's accounting info is ready. */
    public static void setJobAccountingInfo(int jobId, JobAccountingInfo info) {
        accountingInfo.put(Integer.valueOf(jobId), info);
    }
}
