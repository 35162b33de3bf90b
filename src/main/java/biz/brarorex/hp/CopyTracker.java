/*
 * Watches the device's job events on a background thread and charges each tracked scan or output
 * job to the user transaction that is current when the job's first event arrives. The constructor
 * starts the thread, which registers one listener for nine job event kinds and then sleeps until
 * release() interrupts it; the listener is removed in the thread's finally block.
 * updateDeviceSession swaps the session that new jobs read, while jobs already recorded keep the
 * transaction they started with. Scan jobs report pages and completion one at a time; output jobs
 * report their page split only after the device's accounting info is read once the job is done.
 */
package biz.brarorex.hp;

import hp.laserjet.GUID;
import hp.laserjet.evm.EventBuffer;
import hp.laserjet.evm.IEventNotification;
import hp.laserjet.evm.LJEvmListener;
import hp.laserjet.job.JobAccountingInfo;
import hp.laserjet.job.JobMgr;
import hp.pml.PMLCommunicator;
import biz.brarorex.extdevice.client.ServerConnection;

import org.apache.log4j.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CopyTracker {

  static final Logger logger = Logger.getLogger(CopyTracker.class);

  /**
   * Read by the listener only when a job is first seen. Null there means the new job is cancelled
   * and the user logged out.
   */
  DeviceSession _deviceSession;

  /**
   * Lives as long as the tracker; all listener registration and removal happens on this thread.
   */
  private final Thread _trackingThread = new Thread(new Runnable() {

    public void run() {
      try {
        // Event kinds the listener is registered for. The three JOB_DS ones drive the scan-job
        // path; the others drive the output-job path, except JOB_CANCELLED, which only touches
        // scan jobs.
        final GUID JOB_INITIALIZED = new GUID(963730266, (short) -29359, (short) 4563, (byte) -108, (byte) -80, (byte) 0, (byte) 96, (byte) -80, (byte) -22, (byte) 20, (byte) -52);
        final GUID JOB_DONE = new GUID(966766006, (short) -29359, (short) 4563, (byte) -74, (byte) -85, (byte) 0, (byte) 96, (byte) -80, (byte) -22, (byte) 20, (byte) -52);
        final GUID JOB_COPYDELIVERED = new GUID(965371016, (short) -29359, (short) 4563, (byte) -79, (byte) 121, (byte) 0, (byte) 96, (byte) -80, (byte) -22, (byte) 20, (byte) -52);
        final GUID JOB_PAGESCHEDULED = new GUID(-1756936702, (short) 2863, (short) 4564, (byte) -123, (byte) -96, (byte) 0, (byte) 16, (byte) -125, (byte) -49, (byte) -28, (byte) -116);
        final GUID JOB_CANCELLED = new GUID(966538196, (short) -29359, (short) 4563, (byte) -111, (byte) 119, (byte) 0, (byte) 96, (byte) -80, (byte) -22, (byte) 20, (byte) -52);
        final GUID JOB_ACCT_INFO_READY = new GUID(1076112018, (short) 30376, (short) 4567, (byte) -88, (byte) -6, (byte) 0, (byte) 16, (byte) -125, (byte) -49, (byte) -28, (byte) -98);
        final GUID JOB_DS_INITIALIZED = new GUID(-192856348, (short) -3274, (short) 18796, (byte) -94, (byte) -104, (byte) -119, (byte) -10, (byte) 72, (byte) 77, (byte) 76, (byte) 82);
        final GUID JOB_DS_NONPRINTINGPAGESCHEDULED = new GUID(-64080330, (short) 12130, (short) 4565, (byte) -88, (byte) 86, (byte) 0, (byte) 16, (byte) -125, (byte) -1, (byte) 39, (byte) -44);
        final GUID JOB_DS_JOBDONE = new GUID(-1472055040, (short) 12130, (short) 4565, (byte) -88, (byte) -53, (byte) 0, (byte) 16, (byte) -125, (byte) -1, (byte) 39, (byte) -44);

        IEventNotification jobListener = new IEventNotification() {

          // Output jobs keyed by job id. An entry is added on a job's first JOB_INITIALIZED or
          // JOB_PAGESCHEDULED and removed only once accounting info has been read.
          final Map jobMap = new HashMap();

          // Scan jobs keyed by job id, mapped straight to their transaction. An entry is removed
          // on JOB_DS_JOBDONE or JOB_CANCELLED.
          final Map dsJobTxnMap = new HashMap();

          // The transaction and the server locale are fixed at the job's first event, so a later
          // session change does not move its pages to another user.
          class Job {

            DeviceSession.TxnWrapper _txn;

            final String _serverLocale = _deviceSession.getServerLocale();

            /**
             * Set by JOB_DONE or JOB_COPYDELIVERED. JOB_ACCT_INFO_READY is ignored until this is
             * true.
             */
            boolean _done;

            Job(DeviceSession.TxnWrapper txn) {
              _txn = txn;
            }
          }

          // Synchronized on the listener, so events are handled one at a time and the two maps
          // need no other guard. Any throwable is logged by the catch at the end and not passed
          // back to the event manager.
          public synchronized void Event(GUID eventId, int userData, int eventData, EventBuffer eventDetails) {

            try {

              // For every event kind handled here, eventData is taken as the job id.
              Integer jobId = new Integer(eventData);

              if (eventId.equals(JOB_DS_INITIALIZED) || eventId.equals(JOB_DS_NONPRINTINGPAGESCHEDULED)) {

                if (eventId.equals(JOB_DS_INITIALIZED)) {
                  logger.debug("JOB_DS_INITIALIZED (" + jobId + ")");
                } else if (eventId.equals(JOB_DS_NONPRINTINGPAGESCHEDULED)) {
                  logger.debug("JOB_DS_NONPRINTINGPAGESCHEDULED (" + jobId + ")");
                }

                // Only a job's first scan event runs the checks below. Later events reuse the
                // stored transaction, even after the device session has changed.
                DeviceSession.TxnWrapper jobTxn = (DeviceSession.TxnWrapper) dsJobTxnMap.get(jobId);
                if (jobTxn == null) {

                  // The job type is read over PML by appending the job id to the prefix. Only type
                  // 10 continues on this path; the log calls the others "not a scan job".
                  Integer jobType = PMLCommunicator.GetPMLSignedIntegerObject("1.1.6.5.28.14." + jobId);
                  logger.debug("jobType=" + jobType);

                  if (jobType == null) {
                    logger.warn("couldn't retrieve job type");
                    return;
                  }

                  if (10 != jobType.intValue()) {
                    logger.debug("not a scan job");
                    return;
                  }

                  // check that we have device session
                  if (_deviceSession == null) {
                    logger.error("no current device session, canceling job");
                    // abort the job
                    PMLCommunicator.SetPMLSignedIntegerObject("1.1.6.1.2", jobId);
                    Utils.logout();
                    return;
                  }

                  // When scan tracking is off, the job is not stored. Each later event for it
                  // repeats the PML lookup and returns here again.
                  if (!_deviceSession.isTrackScanning()) {
                    logger.debug("not tracking scanning");
                    return;
                  }

                  // get the current user's transaction
                  jobTxn = _deviceSession.getCurrentTxn();
                  if (jobTxn == null) {
                    logger.error("no current transaction, canceling job");
                    PMLCommunicator.SetPMLSignedIntegerObject("1.1.6.1.2", jobId);
                    Utils.logout();
                    return;
                  }

                  // update the job transaction map with the new job
                  dsJobTxnMap.put(jobId, jobTxn);

                  logger.debug("#ds jobs: " + dsJobTxnMap.size());
                }

                // Only the page event adds a page. JOB_DS_INITIALIZED just records the job and
                // checks the cost.
                if (eventId.equals(JOB_DS_NONPRINTINGPAGESCHEDULED)) {
                  jobTxn.addScanPage(jobId);
                }

                // Checked on every scan event, including the first. Each page scheduled after an
                // overrun sends the cancel and logout again.
                if (jobTxn.isCostOverrun()) {
                  logger.debug("canceling job");
                  PMLCommunicator.SetPMLSignedIntegerObject("1.1.6.1.2", jobId);
                  Utils.logout();
                }

              } else if (eventId.equals(JOB_DS_JOBDONE)) {

                logger.debug("JOB_DS_JOBDONE (" + jobId + ")");

                DeviceSession.TxnWrapper jobTxn = (DeviceSession.TxnWrapper) dsJobTxnMap.get(jobId);
                if (jobTxn == null) {
                  logger.debug("no such job on JOB_DS_JOBDONE (jobId=" + jobId + ")");
                  return;
                }

                // Removed before completeScanJob, so if that call throws, the catch logs it and
                // the job is not completed a second time.
                dsJobTxnMap.remove(jobId);

                logger.debug("#ds jobs: " + dsJobTxnMap.size());

                jobTxn.completeScanJob(jobId);

              } else if (eventId.equals(JOB_INITIALIZED) || eventId.equals(JOB_PAGESCHEDULED)) {

                if (eventId.equals(JOB_INITIALIZED)) {
                  logger.debug("JOB_INITIALIZED (" + jobId + ")");
                } else if (eventId.equals(JOB_PAGESCHEDULED)) {
                  logger.debug("JOB_PAGESCHEDULED (" + jobId + ")");
                }

                DeviceSession.TxnWrapper jobTxn;
                Job job = (Job) jobMap.get(jobId);
                if (job == null) {

                  // Same type lookup as the scan path. Only types 2, 3 and 13 go on, and the log
                  // calls them output jobs.
                  Integer jobType = PMLCommunicator.GetPMLSignedIntegerObject("1.1.6.5.28.14." + jobId);
                  logger.debug("jobType=" + jobType);

                  if (jobType == null) {
                    logger.warn("couldn't retrieve job type");
                    return;
                  }

                  // we handle only output jobs
                  if (
                    2 != jobType.intValue() &&
                    3 != jobType.intValue() &&
                    13 != jobType.intValue()) {
                    logger.debug("not an output job");
                    return;
                  }

                  // check that we have device session
                  if (_deviceSession == null) {
                    logger.error("no device session, canceling job");
                    PMLCommunicator.SetPMLSignedIntegerObject("1.1.6.1.2", jobId);
                    Utils.logout();
                    return;
                  }

                  // As on the scan path, an untracked job is not stored, so later events query its
                  // type again.
                  if (!_deviceSession.isTrackCopying()) {
                    logger.debug("not tracking copying");
                    return;
                  }

                  // get the current user's transaction
                  jobTxn = _deviceSession.getCurrentTxn();
                  if (jobTxn == null) {
                    logger.error("no current transaction, canceling job");
                    PMLCommunicator.SetPMLSignedIntegerObject("1.1.6.1.2", jobId);
                    Utils.logout();
                    return;
                  }

                  // add new job
                  jobMap.put(jobId, new Job(jobTxn));

                  logger.debug("#jobs: " + jobMap.size());

                } else {
                  jobTxn = job._txn;
                }

                if (eventId.equals(JOB_PAGESCHEDULED)) {
                  jobTxn.addCopyPage(jobId);
                }

                // Runs on the first event and on every page, so later pages of an overrun job
                // trigger repeat cancels.
                if (jobTxn.isCostOverrun()) {
                  logger.debug("canceling job");
                  PMLCommunicator.SetPMLSignedIntegerObject("1.1.6.1.2", jobId);
                  Utils.logout();
                }

              } else if (eventId.equals(JOB_CANCELLED)) {

                logger.debug("JOB_CANCELLED (" + jobId + ")");

                // Output jobs are left in jobMap here. They are cleared only by the accounting
                // branch below.
                DeviceSession.TxnWrapper jobTxn = (DeviceSession.TxnWrapper) dsJobTxnMap.get(jobId);
                if (jobTxn != null) {

                  dsJobTxnMap.remove(jobId);

                  logger.debug("#ds jobs: " + dsJobTxnMap.size());

                  jobTxn.cancelScanJob(jobId);

                }

              } else if (eventId.equals(JOB_ACCT_INFO_READY) ||
                      eventId.equals(JOB_DONE) || eventId.equals(JOB_COPYDELIVERED)
                      ) {

                if (eventId.equals(JOB_DONE)) {
                  logger.debug("JOB_DONE (" + jobId + ")");
                } else if (eventId.equals(JOB_COPYDELIVERED)) {
                  logger.debug("JOB_COPYDELIVERED (" + jobId + ")");
                } else if (eventId.equals(JOB_ACCT_INFO_READY)) {
                  logger.debug("JOB_ACCT_INFO_READY (" + jobId + ")");
                }

                Job job = (Job) jobMap.get(jobId);
                if (job == null) {
                  logger.debug("no such job on JOB_DONE/JOB_COPYDELIVERED/JOB_ACCT_INFO_READY (jobId=" + jobId + ")");
                  return;
                }

                DeviceSession.TxnWrapper jobTxn = job._txn;

                // Either finishing event marks the job done and tries to read accounting. If the
                // info is not ready yet, the job stays in the map and a later JOB_ACCT_INFO_READY
                // retries, since _done is now set.
                if (eventId.equals(JOB_DONE) || eventId.equals(JOB_COPYDELIVERED)) {
                  job._done = true;
                } else if (eventId.equals(JOB_ACCT_INFO_READY)) {
                  if (!job._done) {
                    logger.debug("job not done on JOB_ACCT_INFO_READY (jobId=" + jobId + ")");
                    return;
                  }
                }

                // A null result leaves the job in jobMap, so any later finishing event for the
                // same id tries again.
                final JobAccountingInfo acctInfo = JobMgr.getJobAccountingInfo(jobId);
                if (acctInfo != null) {

                  jobMap.remove(jobId);

                  logger.debug("#jobs: " + jobMap.size());

                  int monoCount = acctInfo.getNumMonoPages();
                  int colorCount = acctInfo.getNumColorPages();

                  logger.debug("grayscale pages: " + monoCount);
                  logger.debug("color pages: " + colorCount);

                  logger.debug("paper size: " + acctInfo.getMediaSize());
                  final String paperSize;
                  // Media size 2 maps to LETTER and 26 to A4. Any other value falls back to the
                  // job's locale: a locale ending in "US" or "CA" gives TABLOID, anything else
                  // gives A3.
                  if (acctInfo.getMediaSize() == 2) {
                    paperSize = "LETTER";
                  } else if (acctInfo.getMediaSize() == 26) {
                    paperSize = "A4";
                  } else {
                    paperSize = (job._serverLocale.endsWith("US") || job._serverLocale.endsWith("CA") ? "TABLOID" : "A3");
                  }

                  int simplexCount = acctInfo.getMediaSimplexCount();
                  // Each duplex count is doubled, so duplex and simplex are in the same unit
                  // before the ratio is taken. For example, 4 simplex and 3 duplex give 6 and a
                  // total of 10.
                  int duplexCount = acctInfo.getMediaDuplexCount() * 2;

                  int totalPages = simplexCount + duplexCount;

                  logger.debug("simplex pages: " + simplexCount);
                  logger.debug("duplex pages: " + duplexCount);
                  logger.debug("total pages: " + totalPages);

                  // An empty job still completes, with a single zero-count entry, and the return
                  // skips the division below.
                  if (totalPages == 0) {
                    jobTxn.completeCopyJob(jobId,
                            new Vector() {
                              {
                                add(new ServerConnection.CopyDetails(paperSize, false, false, 0));
                              }
                            });
                    return;
                  }

                  // The share of pages that were duplex is applied to both the mono and the color
                  // counts, since accounting gives no duplex split per color mode.
                  float duplexRatio = (float) duplexCount / totalPages;

                  logger.debug("duplex ratio: " + duplexRatio);

                  // split the mono and color page counts into duplex and simplex parts by the duplex ratio
                  jobTxn.completeCopyJob(jobId,
                          new Vector() {
                            {
                              // The four entries cover duplex mono, simplex mono, duplex color and
                              // simplex color; the two flags follow that order as placed here.
                              // Each simplex part is the remainder, so each pair sums exactly to
                              // its count. With mono 7, color 3 and ratio 0.6, the entries are 4,
                              // 3, 2 and 1.
                              add(new ServerConnection.CopyDetails(paperSize, true, true, Math.round(monoCount * duplexRatio)));
                              add(new ServerConnection.CopyDetails(paperSize, false, true, monoCount - Math.round(monoCount * duplexRatio)));
                              add(new ServerConnection.CopyDetails(paperSize, true, false, Math.round(colorCount * duplexRatio)));
                              add(new ServerConnection.CopyDetails(paperSize, false, false, colorCount - Math.round(colorCount * duplexRatio)));
                            }
                          });

                } else {
                  logger.debug("no account info on JOB_DONE/JOB_COPYDELIVERED/JOB_ACCT_INFO_READY (jobId=" + jobId + ")");
                }
              }

            } catch (Throwable e) {
              logger.error(e, e);
            }

          }
        };

        // Everything added here is released in the finally block, whichever way the thread leaves
        // the try.
        Set resources = new HashSet();
        try {

          // The anonymous Resource registers all nine events in its initializer. releaseImpl
          // removes the same nine, so the two lists must be kept in step.
          resources.add(new Resource("event listener bundle") {
            {
              LJEvmListener.AddListenerForEvent(jobListener, JOB_INITIALIZED);
              LJEvmListener.AddListenerForEvent(jobListener, JOB_PAGESCHEDULED);

              LJEvmListener.AddListenerForEvent(jobListener, JOB_DONE);
              LJEvmListener.AddListenerForEvent(jobListener, JOB_COPYDELIVERED);

              LJEvmListener.AddListenerForEvent(jobListener, JOB_CANCELLED);
              LJEvmListener.AddListenerForEvent(jobListener, JOB_ACCT_INFO_READY);

              LJEvmListener.AddListenerForEvent(jobListener, JOB_DS_INITIALIZED);
              LJEvmListener.AddListenerForEvent(jobListener, JOB_DS_NONPRINTINGPAGESCHEDULED);
              LJEvmListener.AddListenerForEvent(jobListener, JOB_DS_JOBDONE);
            }

            void releaseImpl() throws InterruptedException {
              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_INITIALIZED);
              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_PAGESCHEDULED);

              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_DONE);
              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_COPYDELIVERED);

              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_CANCELLED);
              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_ACCT_INFO_READY);

              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_DS_INITIALIZED);
              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_DS_NONPRINTINGPAGESCHEDULED);
              LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_DS_JOBDONE);
            }
          });

          logger.debug("copy tracking start");
          // The loop only keeps the thread alive; the listener does all the work. It ends only by
          // an exception, normally the InterruptedException raised when release() interrupts the
          // sleep.
          while (true) {
            Thread.sleep(10000);
          }
        } finally {
          logger.debug("copy tracking done");
          // Removes the listener from every event so no callbacks arrive after the thread stops.
          for (Iterator i = resources.iterator(); i.hasNext();) {
            ((Resource) i.next()).release();
          }
        }

      } catch (InterruptedException ex) {
        // An interrupt is the normal way to stop, so it is only logged as a warning.
        logger.warn(ex);
      }
    }
  }, "Printhub: copy process");

  /**
   * The thread and its listeners start before any session is set. A tracked job type that arrives
   * first finds _deviceSession null and is cancelled.
   */
  CopyTracker() {
    _trackingThread.start();
  }

  /**
   * Only jobs first seen after this call use the new session; jobs already in either map keep
   * their stored transaction. notifyAll wakes any thread waiting on this tracker's monitor.
   */
  synchronized void updateDeviceSession(DeviceSession deviceSession) {
    logger.debug("updateDeviceSession: " + deviceSession);

    _deviceSession = deviceSession;

    notifyAll();
  }

  /**
   * Only interrupts the thread. Listener removal happens on that thread in its finally block, so
   * it may finish after this call has returned.
   */
  void release() {
    _trackingThread.interrupt();
  }
}
