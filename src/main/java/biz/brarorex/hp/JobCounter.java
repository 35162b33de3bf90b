/*
 * Counts the device jobs in progress and reports that count to the ApplicationInstance every two
 * seconds from its own thread. A listener on the printer event manager adds a job id when a start
 * event arrives for a job of a counted type, and removes it on a done or copy-delivered event.
 * Each such change stamps the time of the last activity. If nothing has happened for longer than
 * the configured timeout, the polling loop reports zero instead of the set size. The thread starts
 * in the constructor and release stops it, and the thread's finally block unregisters the listener
 * and empties the set.
 */
package biz.brarorex.hp;

import hp.laserjet.GUID;
import hp.laserjet.evm.EventBuffer;
import hp.laserjet.evm.IEventNotification;
import hp.laserjet.evm.LJEvmListener;
import hp.pml.PMLCommunicator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class JobCounter
{
    private static final Logger logger =
        Logger.getLogger(JobCounter.class);

    /**
     * Single worker that owns the listener registration and the polling loop; started in the
     * constructor, stopped only by release.
     */
    private final Thread trackerThread;

    /**
     * Integer job ids currently counted; guarded by the JobCounter monitor, which both the event
     * callback and the polling loop take.
     */
    private final Set _trackedJobs = new HashSet();

    /**
     * Time in milliseconds of the last activity on a tracked job; it starts at 0, so the first
     * polls report a count of 0 until an event arrives.
     */
    private long _lastEvent;

    /**
     * Read and written only on the tracker thread, so it needs no lock; refreshed from the
     * ApplicationInstance on every poll.
     */
    private long _timeoutSecs = 300;

    JobCounter(final ApplicationInstance applicationInstance)
    {
        trackerThread = new Thread(new Runnable() {
            public void run()
            {
                // Event identifiers the listener compares with equals against each incoming
                // eventId.
                final GUID JOB_INITIALIZED =
                    new GUID(963730266, (short)-29359, (short)4563,
                    (byte)-108, (byte)-80, (byte)0, (byte)96, (byte)-80, (byte)-22,
                    (byte)20, (byte)-52);

                final GUID JOB_DONE =
                    new GUID(966766006, (short)-29359, (short)4563,
                    (byte)-74, (byte)-85, (byte)0, (byte)96, (byte)-80, (byte)-22,
                    (byte)20, (byte)-52);

                final GUID JOB_COPYDELIVERED =
                    new GUID(965371016, (short)-29359, (short)4563,
                    (byte)-79, (byte)121, (byte)0, (byte)96, (byte)-80, (byte)-22, (byte)20,
                    (byte)-52);

                final GUID JOB_PAGESCHEDULED =
                    new GUID(-1756936702, (short)2863, (short)4564,
                    (byte)-123, (byte)-96, (byte)0, (byte)16, (byte)-125, (byte)-49,
                    (byte)-28, (byte)-116);

                try
                {
                    logger.info("adding job listener");

                    final IEventNotification jobListener =
                        new IEventNotification() {
                            public void Event(
                                GUID eventId,
                                int userData,
                                int eventData,
                                EventBuffer eventDetails)
                            {
                                // eventData carries the job id; it is boxed so it can serve as the
                                // set key.
                                final Integer jobId = new Integer(eventData);
                                if (eventId.equals(JOB_INITIALIZED)
                                    || eventId.equals(JOB_PAGESCHEDULED))
                                {
                                    if (eventId.equals(JOB_INITIALIZED))
                                    {
                                        logger.debug("JOB_INITIALIZED ("
                                            + jobId + ")");
                                    }
                                    else if (eventId.equals(JOB_PAGESCHEDULED))
                                    {
                                        logger.debug("JOB_PAGESCHEDULED ("
                                            + jobId + ")");
                                    }

                                    synchronized (JobCounter.this)
                                    {
                                        // A job already tracked is not queried again; a repeated
                                        // start event only refreshes the activity time, and the
                                        // set keeps a single entry.
                                        if (_trackedJobs.contains(jobId))
                                        {
                                            _lastEvent = System
                                                .currentTimeMillis();
                                        }
                                        else
                                        {
                                            // Looks up the job type as a PML signed integer object
                                            // whose id ends with the job id.
                                            final Integer jobType = PMLCommunicator
                                                .GetPMLSignedIntegerObject("1.1.6.5.28.14."
                                                    + jobId);
                                            logger.debug("jobType=" + jobType);

                                            // Only the listed type values are counted; any other
                                            // type is neither added nor stamped, so a later start
                                            // event for that job queries its type again.
                                            switch (jobType.intValue())
                                            {
                                                case 3 :
                                                case 2 :
                                                case 9 :
                                                case 11 :
                                                case 1 :
                                                case 4 :
                                                case 0 :
                                                case 13 :
                                                case 12 :
                                                case 10 :
                                                    _lastEvent = System
                                                        .currentTimeMillis();
                                                    _trackedJobs.add(jobId);
                                                    logger.debug("trackedJobs: "
                                                        + _trackedJobs
                                                            .size());
                                            }
                                        }
                                    }
                                }
                                else if (
                                    eventId.equals(JOB_DONE)
                                        || eventId.equals(JOB_COPYDELIVERED))
                                {
                                    if (eventId.equals(JOB_DONE))
                                    {
                                        logger.debug("JOB_DONE ("
                                            + jobId + ")");
                                    }
                                    else if (eventId.equals(JOB_COPYDELIVERED))
                                    {
                                        logger.debug("JOB_COPYDELIVERED ("
                                            + jobId + ")");
                                    }

                                    synchronized (JobCounter.this)
                                    {
                                        // remove returns true only for a tracked job, so finish
                                        // events for unknown or uncounted jobs leave both the set
                                        // and the activity time unchanged.
                                        if (_trackedJobs.remove(jobId))
                                        {
                                            _lastEvent =
                                                System.currentTimeMillis();
                                            logger.debug("trackedJobs: "
                                                + _trackedJobs.size());
                                        }
                                    }
                                }
                            }
                        };

                    // Collects what the finally block must undo, so the listeners are removed
                    // however the loop ends.
                    final Set resources = new HashSet();
                    try
                    {
                        // The initializer registers the one listener for all four events, and
                        // releaseImpl removes the same four registrations.
                        resources
                            .add(
                                new Resource("event listener bundle") {
                                    {
                                        LJEvmListener.AddListenerForEvent(
                                            jobListener,
                                            JOB_INITIALIZED);
                                        LJEvmListener.AddListenerForEvent(
                                            jobListener,
                                            JOB_PAGESCHEDULED);
                                        LJEvmListener.AddListenerForEvent(
                                            jobListener,
                                            JOB_DONE);
                                        LJEvmListener.AddListenerForEvent(
                                            jobListener,
                                            JOB_COPYDELIVERED);
                                    }

                                    void releaseImpl() throws InterruptedException
                                    {
                                        LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_INITIALIZED);
                                        LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_PAGESCHEDULED);
                                        LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_DONE);
                                        LJEvmListener.RemoveListenerFromEvent(jobListener, JOB_COPYDELIVERED);
                                    }
                                });

                        logger.debug("job counting start");
                        logger.debug("control thread sleeping");

                        // The loop has no exit condition; only the InterruptedException thrown by
                        // sleep after release() ends it.
                        while (true)
                        {
                            Thread.sleep(2000);

                            synchronized (JobCounter.this)
                            {
                                // With a 300 s timeout the limit is 300000 ms. If the last
                                // activity was 301 s ago, 0 is reported even when jobs remain in
                                // the set. At 299 s the set size is reported.
                                applicationInstance.setJobCount(
                                    System.currentTimeMillis() - _lastEvent > _timeoutSecs * 1000
                                        ? 0
                                        : _trackedJobs.size());
                            }

                            // The timeout is checked after reporting, so a changed value takes
                            // effect from the next poll two seconds later.
                            if (_timeoutSecs != applicationInstance.getJobCountTimeoutSecs())
                            {
                                _timeoutSecs =
                                    applicationInstance.getJobCountTimeoutSecs();
                                logger.debug(
                                    "new job count timeout: "
                                        + _timeoutSecs);
                            }
                        }
                    }
                    finally
                    {
                        logger.debug("job counting done");
                        // Listeners are removed before the set is cleared, so no callback refills
                        // it afterwards.
                        for (Iterator i = resources.iterator(); i.hasNext();)
                        {
                            ((Resource)i.next()).release();
                        }
                        synchronized (JobCounter.this)
                        {
                            _trackedJobs.clear();
                        }
                    }
                }
                catch (InterruptedException ex)
                {
                    // The InterruptedException ends the thread quietly; the cleanup has already
                    // run in the finally block.
                    logger.debug("thread interrupted");
                }
            }
        }, "PaperCut: job counter");

        trackerThread.start();
    }

    /**
     * Interrupting wakes the sleep, and join returns only after the finally block has unregistered
     * the listener and cleared the set.
     */
    void release() throws InterruptedException
    {
        trackerThread.interrupt();
        trackerThread.join();
    }
}
