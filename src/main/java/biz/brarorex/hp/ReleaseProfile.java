/*
 * Builds a device touch screen that lists the logged-in user's held print jobs and lets them
 * release one job, release all jobs, cancel a job, or refresh the list. `refreshJobs` fills the
 * shared `_heldJobs` list from the server and rebuilds the radio-button titles. `updateDetail`
 * shows the fields of whichever job is selected, and every button reads that same list by the
 * radio value. The window's frame is empty until `onEnter` puts the main panel into it and loads
 * the jobs. `ShowMessage` then swaps that panel for a message panel and back, either after a
 * timeout or after a button press.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ClientException;
import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.Reference;

import com.hp.chai.soe.SOE;

import hp.laserjet.cgui.BaseNode;
import hp.laserjet.cgui.BorderNode;
import hp.laserjet.cgui.BorderType;
import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.Color;
import hp.laserjet.cgui.Font;
import hp.laserjet.cgui.IButtonListener;
import hp.laserjet.cgui.IDataListener;
import hp.laserjet.cgui.IWindowListener;
import hp.laserjet.cgui.Image;
import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.PanelNode;
import hp.laserjet.cgui.Placement;
import hp.laserjet.cgui.RadioButtonNode;
import hp.laserjet.cgui.VerticalTightness;
import hp.laserjet.cgui.Window2Node;
import hp.laserjet.cgui.WindowNode;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

class ReleaseProfile extends Window2Node{

    /**
     * Static so that the static nested `ShowMessage` class can log through it as well.
     */
    static final Logger logger = Logger.getLogger(ReleaseProfile.class);

    final static Font HEADER_FONT = new Font("Default", 13, true, Color.White);
    final static Font BUTTON_FONT = new Font("Default", 13, true, Color.Black);

    /**
     * Both images are loaded once from the shared library directory and reused by every button on
     * this screen and on the message panels.
     */
    final static Image BUTTON_UP_IMAGE = new Image(SOE.getShlibDir() + "button_up.gif");
    final static Image BUTTON_DOWN_IMAGE = new Image(SOE.getShlibDir() + "button_down.gif");

    /**
     * Runs after the superclass constructor, so the window's title font is already available; all
     * labels and panels built below use it.
     */
    final Font _defaultFont = getTitleFont();

    /**
     * Supplies the logged-in username and the server connection for every fetch, release and
     * cancel, plus the look-and-feel settings used for list titles and busy messages.
     */
    final DeviceSession _deviceSession;

    final LabelNode[] _staticLabels; // the left hand labels that describe the data shown next to them
    final LabelNode _documentLabel, _userLabel, _pagesLabel, _timeLabel, _costLabel, _clientLabel; // the labels showing the held job information
    final RadioButtonNode _radioButtonNode; // the radio buttons where the job name is shown and which can be selected
    final LabelNode _noJobsLabel; // tells user that there are no jobs to release
    final BorderNode _radioButtonFrame; // the frame that the radio button node goes into

    /**
     * Holds `ServerConnection.HeldPrintJob` objects in the order shown in the radio list, so the
     * radio value is used directly as an index into it; `refreshJobs` replaces the contents on
     * each refresh.
     */
    final List _heldJobs = new Vector();


    /**
     * With `small` set, the layout is narrower (frame 640x190 instead of 800x250), and the client
     * row and the OK button are left out.
     */
    ReleaseProfile(final ApplicationInstance applicationInstance, final DeviceSession deviceSession, final Locale locale,
                   final boolean small) {
        super("", 0);

        _deviceSession = deviceSession;

        // Indices 0 to 5 are document, user, pages, time, cost and client; rows sit 20 pixels
        // apart from y 5 to y 105, and index 5 is only added to the panel in the large layout.
        _staticLabels = new LabelNode[]{
                new LabelNode("", 0) {{
                    setTitle(Message.getString(getClass(),
                            locale, "ReleaseProfile.document", null) + ":",
                            Placement.Left, 0, 0, _defaultFont);
                    setPosition(5, 5);
                    setSize(70, 20);
                    setVolatile(true);
                }},
                new LabelNode("", 0) {{
                    setTitle(Message.getString(getClass(),
                            locale, "ReleaseProfile.user", null) + ":",
                            Placement.Left, 0, 0, _defaultFont);
                    setPosition(5, 25);
                    setSize(70, 20);
                    setVolatile(true);
                }},
                new LabelNode("", 0) {{
                    setTitle(Message.getString(getClass(),
                            locale, "ReleaseProfile.pages", null) + ":",
                            Placement.Left, 0, 0, _defaultFont);
                    setPosition(5, 45);
                    setSize(70, 20);
                    setVolatile(true);
                }},
                new LabelNode("", 0) {{
                    setTitle(Message.getString(getClass(),
                            locale, "ReleaseProfile.time", null) + ":",
                            Placement.Left, 0, 0, _defaultFont);
                    setPosition(5, 65);
                    setSize(70, 20);
                    setVolatile(true);
                }},
                new LabelNode("", 0) {{
                    setTitle(Message.getString(getClass(),
                            locale, "ReleaseProfile.cost", null) + ":",
                            Placement.Left, 0, 0, _defaultFont);
                    setPosition(5, 85);
                    setSize(70, 20);
                    setVolatile(true);
                }},
                new LabelNode("", 0) {{
                    setTitle(Message.getString(getClass(),
                            locale, "ReleaseProfile.client", null) + ":",
                            Placement.Left, 0, 0, _defaultFont);
                    setPosition(5, 105);
                    setSize(70, 20);
                    setVolatile(true);
                }}
        };

        // Value labels start at x 75, just right of the 70-pixel-wide captions at x 5; their
        // titles stay empty until `updateDetail` fills them from the selected job.
        _documentLabel = new LabelNode("", 0) {{
            setTitle("", Placement.Left, 0, 0, _defaultFont);
            setPosition(75, 5);
            setSize(small ? 120 : 200, 20);
            setVolatile(true);
        }};

        _userLabel = new LabelNode("", 0) {{
            setTitle("", Placement.Left, 0, 0, _defaultFont);
            setPosition(75, 25);
            setSize(small ? 120 : 200, 20);
            setVolatile(true);
        }};

        _pagesLabel = new LabelNode("", 0) {{
            setTitle("", Placement.Left, 0, 0, _defaultFont);
            setPosition(75, 45);
            setSize(small ? 120 : 200, 20);
            setVolatile(true);
        }};

        _timeLabel = new LabelNode("", 0) {{
            setTitle("", Placement.Left, 0, 0, _defaultFont);
            setPosition(75, 65);
            setSize(small ? 120 : 200, 20);
            setVolatile(true);
        }};

        _costLabel = new LabelNode("", 0) {{
            setTitle("", Placement.Left, 0, 0, _defaultFont);
            setPosition(75, 85);
            setSize(small ? 120 : 200, 20);
            setVolatile(true);
        }};

        _clientLabel = new LabelNode("", 0) {{
            setTitle("", Placement.Left, 0, 0, _defaultFont);
            setPosition(75, 105);
            setSize(small ? 120 : 200, 20);
            setVolatile(true);
        }};

        // The two leading spaces indent the header text; the node fills the white frame, which is
        // 11 pixels taller than the list so the 3-pixel border fits around it.
        _radioButtonNode = new RadioButtonNode("", 0) {{
            setTitle("  " + Message.getString(getClass(),
                    locale, "ReleaseProfile.printJobs", null),
                    Placement.Left, VerticalTightness.NoLead, 5, 0, HEADER_FONT);
            setPosition(0, 0);
            setSize(small ? 414 : 494, small ? 120 : 180);
            setVolatile(true);
            setItems(0, 0, 0, 1);
            // Starts with a one-item placeholder list; `refreshJobs` swaps in the real titles, or
            // sets the placeholder again and hides the node when there are no jobs.
            setList(new String[]{"dummy"});
            addDataListener(new IDataListener() {
                public void onCommit(BaseNode source) {
                }

                // Each selection change redraws the detail pane for the newly chosen job; any
                // failure is only logged, so the listener never throws back into the UI toolkit.
                public void onValueUpdated(BaseNode source) {
                    logger.debug("value=" + getValue());
                    try {
                        updateDetail();
                    } catch (Throwable e) {
                        logger.error(e, e);
                    }
                }
            });
        }};

        // Shares the panel with the radio list; `refreshJobs` makes exactly one of the two
        // visible.
        _noJobsLabel = new LabelNode("", 0) {{
            setTitle(Message.getString(getClass(), locale, "ReleaseProfile.noJobs", null), Placement.Left, 0, 0, _defaultFont);
            setPosition(10, 10);
            setSize(small ? 436 : 494, 30);
            setVolatile(true);
        }};

        _radioButtonFrame = new BorderNode("", 0) {{
            setTitle("", Placement.Left, 0, 0, _defaultFont);
            setPosition(5, 5);
            setSize(small ? 420 : 500, small ? 131 : 191);
            setBorderType(BorderType.Solid);
            setEdgeThickness(3);
            setBorderColor(Color.White);
            setFillColor(Color.White);
            setVolatile(true);
            addChild(new PanelNode("", 0) {{
                addChild(_radioButtonNode);
                addChild(_noJobsLabel);
            }});
        }};


        // Any failure while building the rest of the window is logged and swallowed, so the
        // constructor still returns a window, possibly only partly built.
        try {
            setHelp(true);
            setStart(false);
            setHome(true);
            setOkay(false, 0, 0);
            setHelpMsg(Message.getString(getClass(), locale, "ReleaseProfile.helpText", null));
            setWindowTitle(Message.getString(getClass(), locale, "ReleaseProfile.title", null),
                    Placement.Left, VerticalTightness.NoLead, 0, 0, HEADER_FONT);
            setVolatile(true);

            // Mutable holders let the static `ShowMessage` helper and the listeners reach the
            // frame and main panel; the values are filled at the points below, before any listener
            // can fire.
            final Reference mainFrameRef = new Reference();
            final Reference mainPanelRef = new Reference();

            // Main content: the job-list frame on the left, the detail frame on the right, and a
            // row of buttons underneath. It is not attached here; `onEnter` adds it to
            // `mainFrame`.
            BaseNode mainPanel = new PanelNode("", 0, 1) {{
                setWindowTitle("", Placement.Left, 0, 0, _defaultFont);
                addChild(_radioButtonFrame);
                // Sits 10 pixels to the right of the 420 or 500 pixel job frame and has the same
                // height, 131 or 191.
                addChild(new BorderNode("", 0) {{
                    setPosition(small ? 430 : 510, 5);
                    setSize(small ? 205 : 285, small ? 131 : 191);
                    setEdgeThickness(3);
                    setBorderColor(Color.White);
                    setFillColor(Color.White);
                    addChild(new PanelNode("", 0) {{
                        setWindowTitle("", Placement.Left, 0, 0, _defaultFont);
                        addChild(_staticLabels[0]);
                        addChild(_documentLabel);
                        addChild(_staticLabels[1]);
                        addChild(_userLabel);
                        addChild(_staticLabels[2]);
                        addChild(_pagesLabel);
                        addChild(_staticLabels[3]);
                        addChild(_timeLabel);
                        addChild(_staticLabels[4]);
                        addChild(_costLabel);
                        // The client row is left out in the small layout, but `updateDetail` still
                        // sets the hidden client label's text.
                        if (!small) {
                            addChild(_staticLabels[5]);
                            addChild(_clientLabel);
                        }
                    }});
                }});
                // Buttons are spaced 155 pixels apart along one row (x 5, 160, 315, 470), which is
                // y 145 in the small layout and y 205 in the large one.
                addChild(new ButtonNode("", 0) {{
                    setTitle(Message.getString(getClass(), locale, "ReleaseProfile.refresh", null),
                            Placement.Centered, 0, 0, BUTTON_FONT);
                    setPosition(5, small ? 145 : 205);
                    setImages(BUTTON_UP_IMAGE, BUTTON_DOWN_IMAGE);
                    addButtonListener(new IButtonListener() {
                        public void onPress(ButtonNode source) {
                            logger.debug("refresh");
                            try {
                                // Fetches again and redraws; a failed fetch is only logged, so the
                                // list keeps showing what it had before.
                                refreshJobs();
                            } catch (ServerConnection.ConnectionException e) {
                                logger.error("can't retrieve jobs", e);
                            } catch (Throwable e) {
                                logger.error(e, e);
                            }
                        }
                    });
                }});
                if (!small) {
                    addChild(new ButtonNode("", 0) {{
                        setTitle(Message.getString(getClass(), locale, "ReleaseProfile.ok", null),
                                Placement.Centered, 0, 0, BUTTON_FONT);
                        setPosition(647, 205);
                        setImages(BUTTON_UP_IMAGE, BUTTON_DOWN_IMAGE);
                        addButtonListener(new IButtonListener() {
                            public void onPress(ButtonNode source) {
                                logger.debug("ok");
                                try {
                                    // Present only in the large layout; it leaves this screen
                                    // through the window's own home navigation.
                                    returnToHomeScreen();
                                } catch (Throwable e) {
                                    logger.error(e, e);
                                }
                            }
                        });
                    }});
                }
                addChild(new ButtonNode("", 0) {{
                    setTitle(Message.getString(getClass(), locale, "ReleaseProfile.print", null),
                            Placement.Centered, 0, 0, BUTTON_FONT);
                    setPosition(160, small ? 145 : 205);
                    setImages(BUTTON_UP_IMAGE, BUTTON_DOWN_IMAGE);
                    addButtonListener(new IButtonListener() {
                        public void onPress(ButtonNode source) {
                            // The release is wrapped in a `Runnable` so it can run either at once
                            // or later from the OK button of the printer-busy prompt.
                            final Runnable doPrint = new Runnable() {
                                public void run() {
                                    String message;
                                    // Catches both an empty list (value 0 is not less than size 0)
                                    // and a selection that no longer exists after a refresh has
                                    // shortened the list.
                                    if (_radioButtonNode.getValue() < _heldJobs.size()) {
                                        try {
                                            // A final map is filled inside the callback, because
                                            // the anonymous runnable cannot assign a local
                                            // variable that is read afterwards.
                                            final HashMap result = new HashMap();
                                            _deviceSession.withServerConnection(new DeviceSession.ServerRunnable() {
                                                public void run(ServerConnection connection) throws ServerConnection.ConnectionException {
                                                    result.putAll(connection.releaseReleaseStationJob(_deviceSession.getLoggedInUsername(),
                                                            ((ServerConnection.HeldPrintJob) _heldJobs.get(_radioButtonNode.getValue())).printJobId));
                                                }
                                            });
                                            // `SUCCESS` and `NO_CREDIT` map to localized texts.
                                            // Any other status shows the server's `statusMessage`
                                            // if there is one; otherwise it shows the generic
                                            // release error followed by the raw status, e.g.
                                            // status `ERROR` with no message gives "<releaseError
                                            // text>: ERROR".
                                            String status = (String) result.get("status");
                                            if ("SUCCESS".equals(status)) {
                                                message = Message.getString(getClass(), locale, "ReleaseProfile.queuedMsg", null);
                                            } else if ("NO_CREDIT".equals(status)) {
                                                message = Message.getString(getClass(),
                                                        locale, "ReleaseProfile.insufficientCredit", null);
                                            } else if (StringUtils.isBlank((String) result.get("statusMessage"))) {
                                                message = Message.getString(getClass(), locale, "ReleaseProfile.releaseError", null) + ": " + status;
                                            } else {
                                                message = (String) result.get("statusMessage");
                                            }

                                            // Reloads the list so the released job drops out; if
                                            // this call fails, the catch blocks below replace the
                                            // release result with an error message.
                                            refreshJobs();

                                        } catch (InterruptedException e) {
                                            // Interruption while waiting for the connection is
                                            // reported as a system error; connection and client
                                            // failures are reported as a network error.
                                            logger.error(e, e);
                                            message = Message.getString(getClass(), locale, "ReleaseProfile.systemError", null);
                                        } catch (ClientException e) {
                                            logger.error(e, e);
                                            message = Message.getString(getClass(), locale, "ReleaseProfile.networkError", null);
                                        }

                                    } else {
                                        logger.error("no print job selected");
                                        message = Message.getString(getClass(), locale, "ReleaseProfile.noJobSelected", null);
                                    }

                                    // Every outcome, success or failure, ends with a message panel
                                    // that has no buttons and closes itself after 2 seconds.
                                    new ShowMessage(mainFrameRef, mainPanelRef, small, locale).run(message, null);
                                }
                            };
                            // If the device is printing and the session asks for it, a
                            // confirmation prompt comes first, and the release runs only if the
                            // user presses OK on it; Cancel or the 10-second timeout drops the
                            // release.
                            if (applicationInstance.isBusyPrinting() && _deviceSession.isShowBusyOnRelease()) {
                                String message = (String) deviceSession.getLookAndFeel().getCustomMessages().get("busy-on-release");
                                // A blank custom text, or the literal `DEFAULT` in any letter
                                // case, falls back to the localized printer-busy message.
                                if (StringUtils.isBlank(message) || message.equalsIgnoreCase("DEFAULT")) {
                                    message = Message.getString(getClass(),  locale, "ReleaseProfile.printerBusy", null);
                                }
                                new ShowMessage(mainFrameRef, mainPanelRef, small, locale).run(message, doPrint);
                            } else {
                                doPrint.run();
                            }

                        }
                    });
                }});
                // Same flow as Print, but releases every held job for the user in one server call;
                // the busy prompt always uses the localized text, with no custom override.
                addChild(new ButtonNode("", 0) {{
                    setTitle(Message.getString(getClass(), locale, "ReleaseProfile.printAll", null),
                            Placement.Centered, 0, 0, BUTTON_FONT);
                    setPosition(315, small ? 145 : 205);
                    setImages(BUTTON_UP_IMAGE, BUTTON_DOWN_IMAGE);
                    addButtonListener(new IButtonListener() {
                        public void onPress(ButtonNode source) {

                            final Runnable doPrint = new Runnable() {
                                public void run() {
                                    String message;
                                    // Checks only the locally cached list; if the list is stale
                                    // and the server still holds jobs, they are not released from
                                    // here until a refresh.
                                    if (_heldJobs.size() == 0) {
                                        logger.info("no jobs available for release");
                                        message = Message.getString(getClass(), locale, "ReleaseProfile.noJobs", null);
                                    } else {
                                        try {
                                            final HashMap result = new HashMap();
                                            _deviceSession.withServerConnection(new DeviceSession.ServerRunnable() {
                                                public void run(ServerConnection connection) throws ServerConnection.ConnectionException {
                                                    result.putAll(connection.releaseAllReleaseStationJobs(_deviceSession.getLoggedInUsername()));
                                                }
                                            });
                                            String status = (String) result.get("status");
                                            if ("SUCCESS".equals(status)) {
                                                // Uses a different success text from the single-job
                                                // release.
                                                message = Message.getString(getClass(), locale, "ReleaseProfile.queuedMsg2", null);
                                            } else if ("NO_CREDIT".equals(status)) {
                                                message = Message.getString(getClass(), locale, "ReleaseProfile.insufficientCredit", null);
                                            } else if (StringUtils.isBlank((String) result.get("statusMessage"))) {
                                                message = Message.getString(getClass(), locale, "ReleaseProfile.releaseError", null) + ": " + status;
                                            } else {
                                                message = (String) result.get("statusMessage");
                                            }
                                            refreshJobs();
                                        } catch (InterruptedException e) {
                                            logger.error(e, e);
                                            message = Message.getString(getClass(), locale, "ReleaseProfile.systemError", null);
                                        } catch (ClientException e) {
                                            logger.error(e, e);
                                            message = Message.getString(getClass(), locale, "ReleaseProfile.networkError", null);
                                        }
                                    }
                                    new ShowMessage(mainFrameRef, mainPanelRef, small, locale).run(message, null);
                                }
                            };
                            if (applicationInstance.isBusyPrinting() && _deviceSession.isShowBusyOnRelease()) {
                                new ShowMessage(mainFrameRef, mainPanelRef, small, locale).run(
                                        Message.getString(getClass(), locale, "ReleaseProfile.printerBusy2", null), doPrint);
                            } else {
                                doPrint.run();
                            }
                        }
                    });
                }});
                // Cancelling skips the printer-busy prompt and acts at once on the selected job.
                addChild(new ButtonNode("", 0) {{
                    setTitle(Message.getString(getClass(), locale, "ReleaseProfile.cancelJob", null),
                            Placement.Centered, 0, 0, BUTTON_FONT);
                    setPosition(470, small ? 145 : 205);
                    setImages(BUTTON_UP_IMAGE, BUTTON_DOWN_IMAGE);
                    addButtonListener(new IButtonListener() {
                        public void onPress(ButtonNode source) {
                            String message;
                            // The same index guard as Print: no jobs, or a stale selection, gives
                            // the no-job-selected message instead of a server call.
                            if (_radioButtonNode.getValue() < _heldJobs.size()) {
                                try {
                                    _deviceSession.withServerConnection(new DeviceSession.ServerRunnable() {
                                        public void run(ServerConnection connection) throws ServerConnection.ConnectionException {
                                            connection.cancelReleaseStationJob(_deviceSession.getLoggedInUsername(),
                                                    ((ServerConnection.HeldPrintJob) _heldJobs.get(_radioButtonNode.getValue())).printJobId);
                                        }
                                    });
                                    // The confirmation is set before the refresh, so a refresh
                                    // failure still overwrites it with an error message in the
                                    // catch blocks.
                                    message = Message.getString(getClass(), locale, "ReleaseProfile.cancelConfirmation", null);
                                    refreshJobs();
                                } catch (InterruptedException e) {
                                    logger.error(e, e);
                                    message = Message.getString(getClass(), locale, "ReleaseProfile.systemError", null);
                                } catch (ClientException e) {
                                    logger.error(e, e);
                                    message = Message.getString(getClass(), locale, "ReleaseProfile.networkError", null);
                                }
                            } else {
                                logger.error("no print job selected");
                                message = Message.getString(getClass(), locale, "ReleaseProfile.noJobSelected", null);
                            }
                            // Shows the outcome as a self-closing message with no buttons.
                            new ShowMessage(mainFrameRef, mainPanelRef, small, locale).run(message, null);
                        }
                    });
                }});
                setVolatile(true);
            }};
            // Filled only after the panel and all its listeners exist; listeners read the holder
            // only when pressed, by which time it is set.
            mainPanelRef.value = mainPanel;
            // An outer frame with no border, whose only child is either the main panel or a
            // message panel at any one time.
            final BorderNode mainFrame = new BorderNode("", 0) {{
                setBorderType(BorderType.Solid);
                // Each color channel is light gray plus 20, a slightly lighter background; values
                // are not clamped, so this relies on light gray staying at or below 235 in each
                // channel.
                Color color = new Color(Color.LightGray.getRed() + 20, Color.LightGray.getGreen() + 20, Color.LightGray.getBlue() + 20);
                setFillColor(color);
                setBorderColor(color);
                setEdgeThickness(0);
                setPosition(0, 0);
                setSize(small ? 640 : 800, small ? 190 : 250);
                setVolatile(true);
            }};

            mainFrameRef.value = mainFrame;

            // Wraps the frame in a panel so it becomes this window's only child.
            addChild(new PanelNode("", 0, 1) {{
                addChild(mainFrame);
            }});

            // On every entry the frame is reset to show the main panel, so a message left open
            // from an earlier visit is removed, and the job list is fetched again.
            addWindowListener(new IWindowListener() {
                public void onEnter(WindowNode source) {
                    logger.debug("onEnter");
                    try {
                        // Clears the frame first so the main panel is never added twice and any
                        // message panel is dropped.
                        for (Enumeration children = mainFrame.getChildrenEnum(); children.hasMoreElements();) {
                            mainFrame.removeChild((BaseNode) children.nextElement());
                        }
                        mainFrame.addChild((BaseNode) mainPanelRef.value);

                        // A failed fetch here is logged, and the screen stays at whatever list the
                        // nodes last held.
                        refreshJobs();
                        logger.debug("onEnter done");
                    } catch (ServerConnection.ConnectionException e) {
                        logger.error("can't retrieve jobs", e);
                    } catch (Throwable e) {
                        logger.error(e, e);
                    }
                }

                // Leaving the screen only logs; any message timer still running removes its panel
                // later on its own.
                public void onExit(WindowNode source) {
                    logger.debug("onExit");
                }
            });


        } catch (Throwable e) {
            logger.error(e, e);
        }
    }

    /**
     * Runs the fetch through the session's connection. It throws `ClientException` or
     * `InterruptedException` from that call, in which case the list, the radio titles and the
     * detail pane are left unchanged. The callers decide what message, if any, to show.
     */
    void refreshJobs() throws ClientException, InterruptedException {
        // get list of available jobs
        _deviceSession.withServerConnection(new DeviceSession.ServerRunnable() {
            public void run(ServerConnection connection) throws ServerConnection.ConnectionException {
                // Fetches before clearing, so the list is only changed once the server has
                // answered.
                final List jobs = connection.getUserReleaseStationJobs(_deviceSession.getLoggedInUsername(), 0, 500);
                _heldJobs.clear();
                _heldJobs.addAll(jobs);
                logger.debug(_heldJobs.size() + " held jobs");
            }
        });

        if (_heldJobs.size() == 0) {
            // show the "No jobs to release" message
            _radioButtonNode.setList(new String[]{"dummy"});
            // Hides the placeholder list rather than leaving it empty; the no-jobs label takes its
            // place.
            _radioButtonNode.setVisible(false);
            _noJobsLabel.setVisible(true);
        } else {
            // show job list
            final String[] titles = new String[_heldJobs.size()];
            // Builds one title per job in list order, so title i in the radio list always matches
            // `_heldJobs` index i.
            for (int i = 0; i < _heldJobs.size(); i++) {
                ServerConnection.HeldPrintJob job = (ServerConnection.HeldPrintJob) _heldJobs.get(i);
                // The look-and-feel format is read for each job; every placeholder in it is
                // replaced by one field, e.g. "%document% - %pages%" with document "report.pdf"
                // and 3 pages gives "report.pdf - 3".
                String template = _deviceSession.getLookAndFeel().getReleaseListFormat();
                // The time is formatted with the JVM default locale's short time style, not the
                // screen's `locale`, exactly as in `updateDetail`.
                titles[i] = StringUtils.replace(StringUtils.replace(StringUtils.replace(
                        StringUtils.replace(StringUtils.replace(StringUtils.replace(template,
                        "%document%", job.documentName),
                        "%user%", job.printedByUser),
                        "%pages%", String.valueOf(job.pages)),
                        "%time%", DateFormat.getTimeInstance(DateFormat.SHORT).format(job.time)),
                        "%cost%", job.formattedCost),
                        "%client%", job.clientMachine);
            }
            // Setting a new list does not reset the selected value here, so a value past the end
            // after shrinking is caught by the guards in `updateDetail` and the buttons.
            _radioButtonNode.setList(titles);
            _radioButtonNode.setVisible(true);
            _noJobsLabel.setVisible(false);
        }
        // Refreshes the detail pane so it matches the new list, including hiding it when there are
        // no jobs.
        updateDetail();

        // Both nodes are flagged dirty because their visibility or list may have changed.
        _noJobsLabel.setDirty(true);
        _radioButtonNode.setDirty(true);
    }

    /**
     * Called after each refresh and on each selection change; it reads `_heldJobs` and the radio
     * value and writes only the caption and value labels.
     */
    void updateDetail() {
        // show the "details" of the currently selected job
        boolean hasJobs = _heldJobs.size() > 0 && _radioButtonNode.getValue() < _heldJobs.size();

        // The captions share visibility with the values, so an empty list or an out-of-range
        // selection blanks the whole detail pane.
        for (int i = 0; i < _staticLabels.length; i++) {
            _staticLabels[i].setVisible(hasJobs);
            _staticLabels[i].setDirty(true);
        }
        _documentLabel.setVisible(hasJobs);
        _userLabel.setVisible(hasJobs);
        _pagesLabel.setVisible(hasJobs);
        _costLabel.setVisible(hasJobs);
        _timeLabel.setVisible(hasJobs);
        _clientLabel.setVisible(hasJobs);

        // Titles are only changed when a valid job is selected; otherwise the hidden labels keep
        // their last text.
        if (hasJobs) {
            ServerConnection.HeldPrintJob job = (ServerConnection.HeldPrintJob) _heldJobs.get(_radioButtonNode.getValue());
            // Shows at most the first 40 characters of the document name, e.g. a 55-character name
            // loses its last 15; names of 40 characters or fewer are shown whole.
            _documentLabel.setTitle(job.documentName.substring(0, Math.min(job.documentName.length(), 40)));
            _userLabel.setTitle(job.printedByUser);
            _pagesLabel.setTitle(String.valueOf(job.pages));
            _costLabel.setTitle(job.formattedCost);
            _timeLabel.setTitle(DateFormat.getTimeInstance(DateFormat.SHORT).format(job.time));
            _clientLabel.setTitle(job.clientMachine);
        }
        // All six value labels are flagged dirty whether or not their text changed, so the
        // visibility change is also redrawn.
        _documentLabel.setDirty(true);
        _userLabel.setDirty(true);
        _pagesLabel.setDirty(true);
        _costLabel.setDirty(true);
        _timeLabel.setDirty(true);
        _clientLabel.setDirty(true);
    }

    // swaps the main panel for a message panel, which is removed again after a timeout or a button press
    private static final class ShowMessage {

        /**
         * Read on every use, so the helper always acts on whatever frame and main panel the
         * holders contain at that moment.
         */
        private final Reference mainFrameRef;
        private final Reference mainPanelRef;

        /**
         * Selects between the two layouts for message size and button placement; `locale` picks
         * the OK and Cancel texts.
         */
        final boolean small;
        final Locale locale;


        ShowMessage(final Reference mainFrameRef, final Reference mainPanelRef, boolean small, final Locale locale) {
            this.mainFrameRef = mainFrameRef;
            this.mainPanelRef = mainPanelRef;
            this.small = small;
            this.locale = locale;
        }

        /**
         * This instance's auto-close timer. Each call site makes a new `ShowMessage`, so this
         * field only guards against a second `run` on the same instance.
         */
        Thread _timeoutThread;

        /**
         * Called from the timer thread and from the OK and Cancel buttons. Because it is
         * synchronized, it cannot run at the same time as `run` on the same instance, and it stops
         * the timer before restoring the main panel.
         */
        synchronized void removeMessage(BaseNode messageNode) {
            // When the timer itself calls this, it interrupts its own thread after the sleep has
            // already ended, which has no effect.
            if (_timeoutThread != null) {
                _timeoutThread.interrupt();
                _timeoutThread = null;
            }
            // A message that onEnter or a newer message has already taken off leaves the frame as
            // it is, so the main panel is never added twice.
            if (!Collections.list(((BorderNode) mainFrameRef.value).getChildrenEnum()).contains(messageNode)) {
                return;
            }
            logger.debug("removing message panel");
            ((BorderNode) mainFrameRef.value).removeChild(messageNode);
            logger.debug("showing main panel");
            ((BorderNode) mainFrameRef.value).addChild((BaseNode) mainPanelRef.value);
            ((BorderNode) mainFrameRef.value).setDirty(true);
            ((BorderNode) mainFrameRef.value).invalidate();

        }

        /**
         * Empties the frame and shows `message` in a large white box. When `onOK` is given, OK and
         * Cancel buttons are added and the panel closes after 10 seconds; otherwise it has no
         * buttons and closes after 2 seconds. Either way the main panel is put back.
         */
        synchronized void run(final String message, final Runnable onOK) {

            // Removes everything, main panel included, so only the message panel is visible.
            for (Enumeration children = ((BorderNode) mainFrameRef.value).getChildrenEnum(); children.hasMoreElements();) {
                ((BorderNode) mainFrameRef.value).removeChild((BaseNode) children.nextElement());
            }
            logger.debug("showing message panel");
            final BaseNode messageNode;
            ((BorderNode) mainFrameRef.value).addChild(messageNode = new PanelNode("", 1, 1) {{
                // `this` is captured here because the outer `messageNode` variable is not yet
                // assigned while the initializer runs, so the button listeners could not refer to
                // it.
                final BaseNode toClose = this;
                addChild(new BorderNode("", 0) {{
                    setBorderType(BorderType.Solid);
                    setBorderColor(Color.White);
                    setFillColor(Color.White);
                    setEdgeThickness(4);
                    setPosition(5, 5);
                    // Fills the frame minus a 5-pixel margin on each side (640 - 10 = 630, or 800
                    // - 10 = 790); the buttons sit below it at y 145 or 205.
                    setSize(small ? 630 : 790, small ? 135 : 195);
                    setVolatile(true);
                    addChild(new PanelNode("", 0, 1) {{
                        addChild(new LabelNode("", 0) {{
                            setTitle(message, Placement.Left, 0, 0, BUTTON_FONT);
                            setSize(small ? 470 : 550, 30);
                            setPosition(10, 30);
                            setVolatile(true);
                        }});
                    }});
                }});
                // Only a prompt gets buttons; plain status messages rely on the timer alone.
                if (onOK != null) {
                    addChild(new ButtonNode("", 0) {{
                        setTitle(Message.getString(getClass(), locale, "ReleaseProfile.ok", null),
                                Placement.Centered, 0, 0, BUTTON_FONT);
                        setPosition(small ? 332 : 492, small ? 145 : 205);
                        setImages(BUTTON_UP_IMAGE, BUTTON_DOWN_IMAGE);
                        addButtonListener(new IButtonListener() {
                            public void onPress(ButtonNode source) {
                                // The main panel is restored before `onOK` runs, so the action's
                                // own result message replaces the main panel rather than this
                                // prompt.
                                removeMessage(toClose);
                                onOK.run();
                            }
                        });
                    }});

                    addChild(new ButtonNode("", 0) {{
                        setTitle(Message.getString(getClass(), locale, "ReleaseProfile.cancel", null),
                                Placement.Centered, 0, 0, BUTTON_FONT);
                        setPosition(small ? 487 : 647, small ? 145 : 205);
                        setImages(BUTTON_UP_IMAGE, BUTTON_DOWN_IMAGE);
                        addButtonListener(new IButtonListener() {
                            public void onPress(ButtonNode source) {
                                // Cancel only closes the prompt; `onOK` never runs, so nothing is
                                // released.
                                removeMessage(toClose);
                            }
                        });
                    }});
                }
            }});
            ((BorderNode) mainFrameRef.value).setDirty(true);
            ((BorderNode) mainFrameRef.value).invalidate();
            // Stops a timer left from an earlier `run` on this instance, so an older timer cannot
            // close this newer panel.
            if (_timeoutThread != null) {
                _timeoutThread.interrupt();
                _timeoutThread = null;
            }
            // The timer thread removes the panel when it wakes; interrupting it, as the buttons do
            // through `removeMessage`, ends it quietly without removing anything a second time.
            _timeoutThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // 2 seconds for a plain notice, 10 seconds for a prompt; if a prompt times
                        // out, `onOK` is not run.
                        Thread.sleep((onOK==null) ? 2000 : 10000);
                        removeMessage(messageNode);
                    } catch (java.lang.InterruptedException ignored) {
                    } catch (Throwable e) {
                        logger.error(e, e);
                    }
                }
            });
            _timeoutThread.start();
        }
    }
}
