/*
 * Builds the window where the logged-in user picks the account a job is charged to, and rebuilds
 * its content each time the window is entered. On entry it reloads the user's details from the
 * server. If the user has account choices, it shows only the permitted tabs (from a list, by code,
 * search) and activates the first one. Otherwise it charges the personal or auto-charge shared
 * account directly and shows the account and balance, or an error, through ConfirmAccount. The
 * tabs and panels arrays are parallel by index, and mainFrame, the two account lists and
 * userDetails are shared by the listeners and panels.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.BooleanReference;
import biz.brarorex.hp.util.Reference;

import com.hp.chai.soe.SOE;

import hp.laserjet.cgui.BaseNode;
import hp.laserjet.cgui.BorderNode;
import hp.laserjet.cgui.BorderType;
import hp.laserjet.cgui.ButtonNode;
import hp.laserjet.cgui.Color;
import hp.laserjet.cgui.Font;
import hp.laserjet.cgui.IButtonListener;
import hp.laserjet.cgui.IWindowListener;
import hp.laserjet.cgui.Image;
import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.PanelNode;
import hp.laserjet.cgui.Placement;
import hp.laserjet.cgui.TextBoxNode;
import hp.laserjet.cgui.VerticalTightness;
import hp.laserjet.cgui.Window2Node;
import hp.laserjet.cgui.WindowNode;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

class AccountSelectionProfile extends Window2Node {
  static final Logger logger =
      Logger.getLogger(AccountSelectionProfile.class.getName());

  private static final Font HEADER_FONT =
      new Font("Default", 13, true, Color.White); //$NON-NLS-1$
  static final Font BUTTON_FONT = new Font("Default", 13, true, Color.Black); //$NON-NLS-1$

  static final Image BUTTON_UP_IMAGE =
      new Image(SOE.getShlibDir() + "button_up.gif"); //$NON-NLS-1$
  static final Image BUTTON_DOWN_IMAGE =
      new Image(SOE.getShlibDir() + "button_down.gif"); //$NON-NLS-1$

  /**
   * Upper limit on shared accounts fetched for the list and search tabs. Accounts beyond 400 are
   * not listed.
   */
  static final int MAX_ACCOUNTS = 400;

  /**
   * Reassigned inside the server callback in onEnter, so it must be a field rather than a local,
   * since the anonymous callback can only capture final locals.
   */
  ServerConnection.UserDetails userDetails = new ServerConnection.UserDetails();
  /**
   * Backs the list tab's paging panel (panels[0]). It is cleared on every entry and refilled from
   * the server only for users who may charge shared accounts from a list.
   */
  private final List _sharedAccounts = new Vector(); // <SharedAccount>
  /**
   * Backs the search tab's paging panel (panels[2]). onEnter clears it, and the search panel
   * refills it.
   */
  final List _foundAccounts = new Vector();

  /**
   * Assigned outside this constructor. onEnter calls setCurrentValue on it, so it must be set
   * before the window is first entered, or the resulting exception falls into the Throwable catch
   * and shows the system error.
   */
  TextBoxNode _searchText;

  AccountSelectionProfile(final DeviceSession deviceSession, final Locale locale,
      final boolean isSmallDisplay) {
    super("", 0); //$NON-NLS-1$

    // All layout derives from these sizes. A small display gets 640x240 and any other 800x300, so
    // the cancel button sits at (482, 143) or (642, 203).
    final int PANEL_WIDTH = isSmallDisplay ? 640 : 800;
    final int PANEL_HEIGHT = isSmallDisplay ? 240 : 300;

    // Any failure while building the window is only logged, so the constructor never throws and
    // may leave a partly built window.
    try {
      // no standard start, okay or cancel buttons; our own cancel button is
      // provided on the main panel instead.
      setStart(false);
      setHome(true);
      setOkay(false, 0, 0);
      setCancel(false, 0, 0);
      setHelp(true);
      setHelpMsg(Message.getString(getClass(), locale,
          "AccountSelectionProfile.helpText", null)); //$NON-NLS-1$
      setVolatile(true);

      // Holder for mainFrame, filled only after the frame is built. The panels and confirmations
      // created before that take the holder and read its value when they run.
      final Reference mainFrameRef = new Reference();

      final LabelNode message1 = new LabelNode("", 0) { //$NON-NLS-1$
        {
          setTitle("", Placement.Left, 0, 0, BUTTON_FONT); //$NON-NLS-1$
          // The first message line is 250 less than the panel width: 550 on a large display, 390
          // on a small one.
          setSize(PANEL_WIDTH - 250, 30);
          setPosition(10, 25);
          setVolatile(true);
        }
      };

      final LabelNode accountLabel =
          new AccountSelectionProfile$2(this, "", 0, locale); //$NON-NLS-1$

      final LabelNode accountDisplay =
          new AccountSelectionProfile$3(this, "", 0); //$NON-NLS-1$

      final LabelNode balanceLabel =
          new AccountSelectionProfile$4(this, "", 0, locale); //$NON-NLS-1$

      final LabelNode balanceDisplay =
          new AccountSelectionProfile$5(this, "", 0); //$NON-NLS-1$

      final LabelNode message2 =
          new AccountSelectionProfile$6(this, "", 0, PANEL_WIDTH); //$NON-NLS-1$

      // One message panel, holding the six labels, is shared by every panel and by every
      // ConfirmAccount call, so each confirmation overwrites the previous texts.
      final AccountSelectionProfile$1MessagePanel messagePanel =
          new AccountSelectionProfile$1MessagePanel(this, PANEL_WIDTH,
              PANEL_HEIGHT, message1, accountLabel, accountDisplay, balanceLabel,
              balanceDisplay, message2, locale);

      // Tab index, position in this array and position in panels must all agree, because
      // ActivateTab.run(i) selects tabs[i] and shows panels[i].
      final AccountSelectionProfile$1Tab[] tabs = {
          new AccountSelectionProfile$1Tab(this, 0, Message.getString(getClass(), locale,
              "AccountSelectionProfile.fromList", null), isSmallDisplay), //$NON-NLS-1$
          new AccountSelectionProfile$1Tab(this, 1, Message.getString(getClass(), locale,
              "AccountSelectionProfile.byCode", null), isSmallDisplay), //$NON-NLS-1$
          new AccountSelectionProfile$1Tab(this, 2, Message.getString(getClass(), locale,
              "AccountSelectionProfile.search", null), isSmallDisplay)}; //$NON-NLS-1$

      final PanelNode byCodePanel = new AccountSelectionProfile$7(this, "", 0, 1, //$NON-NLS-1$
          locale, deviceSession, messagePanel, message2, balanceDisplay,
          balanceLabel, accountDisplay, accountLabel, message1, mainFrameRef);

      // panels[0] pages through _sharedAccounts and panels[2] through _foundAccounts. Both are
      // cast to Refreshable on tab press and in onEnter, so they must implement it.
      final PanelNode[] panels = {
          new AccountSelectionProfile$1PagingListNode(this, _sharedAccounts, false,
              locale, isSmallDisplay, deviceSession, messagePanel, message2,
              balanceDisplay, balanceLabel, accountDisplay, accountLabel, message1,
              mainFrameRef),
          byCodePanel,
          new AccountSelectionProfile$1PagingListNode(this, _foundAccounts, true,
              locale, isSmallDisplay, deviceSession, messagePanel, message2,
              balanceDisplay, balanceLabel, accountDisplay, accountLabel, message1,
              mainFrameRef)};

      // The frame whose children ActivateTab swaps. At most one of the three panels is attached to
      // it at a time.
      final BorderNode panelBody = new AccountSelectionProfile$8(this, "", 0, //$NON-NLS-1$
          PANEL_WIDTH, PANEL_HEIGHT);

      // The list and search tabs refresh their panel after it is made current. The by-code tab has
      // no list and is only activated.
      tabs[0].onPress = new Runnable() {
        public void run() {
          new AccountSelectionProfile$1ActivateTab(//
              AccountSelectionProfile.this, //
              tabs, //
              panelBody, //
              panels).run(0);

          ((Refreshable) panels[0]).refresh();
        }
      };

      tabs[1].onPress = new Runnable() {
        public void run() {
          new AccountSelectionProfile$1ActivateTab(//
              AccountSelectionProfile.this, //
              tabs, //
              panelBody, //
              panels).run(1);
        }
      };

      tabs[2].onPress = new Runnable() {
        public void run() {
          new AccountSelectionProfile$1ActivateTab(//
              AccountSelectionProfile.this, //
              tabs, //
              panelBody, //
              panels).run(2);

          ((Refreshable) panels[2]).refresh();
        }
      };

      // Holds the tab frame and the cancel button. The tab buttons are not added here, because
      // onEnter adds the permitted ones each time.
      final PanelNode mainPanel =
          new PanelNode("", 0, 1) { //$NON-NLS-1$
            {
              addChild(panelBody);
              addChild(new ButtonNode("", 0) { //$NON-NLS-1$
                    {
                      setTitle(Message.getString(getClass(), locale,
                          "AccountSelectionProfile.cancel", null), //$NON-NLS-1$
                          Placement.Centered, 0, 0, AccountSelectionProfile.BUTTON_FONT);
                      setPosition(PANEL_WIDTH - 158, PANEL_HEIGHT - 97);
                      setImages(AccountSelectionProfile.BUTTON_UP_IMAGE,
                          AccountSelectionProfile.BUTTON_DOWN_IMAGE);
                      addButtonListener(new IButtonListener() {
                        public void onPress(final ButtonNode source) {
                          returnToHomeScreen();
                        }
                      });
                    }
                  });
            }
          };

      final BorderNode mainFrame = new BorderNode("", 0) { //$NON-NLS-1$
        {
          setBorderType(BorderType.Solid);
          // Fill and border share one colour, LightGray raised by 20 on each channel, and the edge
          // thickness is zero, so the frame shows no separate outline.
          Color fillColor = new Color(Color.LightGray.getRed() + 20,
              Color.LightGray.getGreen() + 20, Color.LightGray.getBlue() + 20);
          setFillColor(fillColor);
          setBorderColor(fillColor);
          setEdgeThickness(0);
          setPosition(0, 0);
          // The frame is 50 shorter than the panel: 250 on a large display, 190 on a small one.
          setSize(PANEL_WIDTH, PANEL_HEIGHT - 50);
          setVolatile(true);
        }
      };
      // Must be set before the window is entered, since every ConfirmAccount reads
      // mainFrameRef.value and casts it to BorderNode.
      mainFrameRef.value = mainFrame;

      addChild(new PanelNode("", 0, 1) { //$NON-NLS-1$
        {
          addChild(mainFrame);
        }
      });

      // onEnter runs on every entry, so all state from a previous visit, including lists, search
      // text, tabs and frame content, is reset here before the new user's details are applied.
      addWindowListener(new IWindowListener() {
        public void onEnter(final WindowNode source) {
          logger.debug("onEnter"); //$NON-NLS-1$
          try {
            _sharedAccounts.clear();
            _foundAccounts.clear();
            _searchText.setCurrentValue("");

            // Results leave the callback through a field or Reference, because the anonymous
            // ServerRunnable cannot assign locals of onEnter.
            deviceSession.withServerConnection(new DeviceSession.ServerRunnable() {
              public void run(ServerConnection connection)
                  throws ServerConnection.ConnectionException {
                userDetails =
                    connection.getUserDetails(deviceSession.getLoggedInUsername());
              }
            });

            if (userDetails.canChargeSharedFromList) {
              deviceSession.withServerConnection(new DeviceSession.ServerRunnable() {
                public void run(ServerConnection connection)
                    throws ServerConnection.ConnectionException {
                  // The returned accounts are appended to the list that was just cleared, so
                  // entries never carry over from an earlier entry.
                  _sharedAccounts.addAll(connection.getUserSharedAccounts( //
                      deviceSession.getLoggedInUsername(), //
                      false, 0, MAX_ACCOUNTS));
                }
              });
            }

            // clear the main frame before showing the tabbed panel
            for (final Enumeration children =
                mainFrame.getChildrenEnum(); children.hasMoreElements();) {
              final BaseNode child = (BaseNode) children.nextElement();
              mainFrame.removeChild(child);
            }

            // The main panel replaces any message panel left by an earlier ConfirmAccount.
            mainFrame.addChild(mainPanel);

            // All three tabs and panels are detached first so that only the ones this user may use
            // are added back, with no duplicates across repeated entries.
            mainPanel.removeChild(tabs[0]);
            mainPanel.removeChild(tabs[1]);
            mainPanel.removeChild(tabs[2]);

            panelBody.removeChild(panels[0]);
            panelBody.removeChild(panels[1]);
            panelBody.removeChild(panels[2]);

            // currentTabButton ends as the index of the first tab shown, and xPosition counts the
            // slots used. For example, a user allowed only code charging gets tab 1 in slot 0 and
            // currentTabButton 1. If none of the three flags holds, it stays -1 and ActivateTab
            // deselects every tab and removes every panel.
            int currentTabButton = -1;
            int xPosition = 0;
            if (userDetails.hasAccountSelectionChoices()) {
              setWindowTitle(Message.getString(getClass(), locale,
                  "AccountSelectionProfile.title", null), //$NON-NLS-1$
                  Placement.Left, VerticalTightness.NoLead, 0, 0, HEADER_FONT);

              // only the tabs the user is allowed to use are shown
              if (userDetails.canChargePersonal
                  || userDetails.canChargeSharedFromList) {
                // Tabs are packed left by slot number, so a hidden tab leaves no gap.
                tabs[0].setXPosition(xPosition);
                mainPanel.addChild(tabs[0]);
                ((Refreshable) panels[0]).refresh();
                // Tab 0 is the first checked, so this always yields 0 here. The same expression
                // keeps the earlier choice in the later branches.
                currentTabButton = currentTabButton >= 0 ? currentTabButton
                    : 0;
                xPosition++;
              }

              if (userDetails.canChargeSharedWithCode) {
                tabs[1].setXPosition(xPosition);
                mainPanel.addChild(tabs[1]);
                currentTabButton = currentTabButton >= 0 ? currentTabButton
                    : 1;
                xPosition++;
              }

              if (userDetails.canChargeSharedFromList) {
                tabs[2].setXPosition(xPosition);
                mainPanel.addChild(tabs[2]);
                ((Refreshable) panels[2]).refresh();
                currentTabButton = currentTabButton >= 0 ? currentTabButton
                    : 2;
                xPosition++;
              }

              new AccountSelectionProfile$1ActivateTab(//
                  AccountSelectionProfile.this, //
                  tabs, //
                  panelBody, //
                  panels).run(currentTabButton);

              mainPanel.setDirty(true);
              // Returns so the direct-charge path below runs only for users without selection
              // choices.
              return;
            }

            // ===============================================================
            // now, no account selection options are available to this user.
            // ===============================================================

            DeviceSession.TxnWrapper txn = deviceSession.getCurrentTxn();

            // Stays null on success, so the confirmation then shows no first message.
            String message1Text = null;
            String accountName = "";

            // Passed to startTxn and read afterwards to tell a pending job apart from insufficient
            // credit when no transaction was started.
            final BooleanReference jobInProgressRef = new BooleanReference();

            // Personal charging takes precedence over the auto-charge shared account. In both
            // branches an existing current transaction is reused, and a new one is started only
            // when there is none.
            if (userDetails.canChargePersonal) {
              accountName = userDetails.userName;

              if (txn == null) {
                txn = deviceSession.startTxn(true, null, jobInProgressRef);
              }
            } else if (StringUtils.isNotBlank(userDetails.autoChargeToSharedWithId)) {
              // Holds the looked-up account, because the callback cannot assign a local.
              final Reference accountRef = new Reference();
              deviceSession.withServerConnection(new DeviceSession.ServerRunnable() {
                public void run(ServerConnection connection)
                    throws ServerConnection.ConnectionException {
                  accountRef.value =
                      connection.getSharedAccountById(deviceSession.getLoggedInUsername(), //
                          userDetails.autoChargeToSharedWithId);
                }
              });
              accountName = ((ServerConnection.SharedAccount) accountRef.value)
                  .getFullAccountName();

              if (txn == null) {
                txn = deviceSession.startTxn(false, //
                    (ServerConnection.SharedAccount) accountRef.value, jobInProgressRef);
              }
            }

            // txn is still null when startTxn returned null, or when the user has neither personal
            // charging nor an auto-charge id and no current transaction. The job-in-progress flag
            // then picks between the two messages.
            if (txn == null) {
              if (jobInProgressRef.value) {
                logger.info(//
                    "job in progress -- restricted user/account"); //$NON-NLS-1$
                message1Text = Message.getString(getClass(), locale, //
                    "AccountSelectionProfile.jobsPending", null); //$NON-NLS-1$
              } else {
                logger.debug("insufficient credit");
                message1Text = Message.getString(getClass(), locale,
                    "AccountSelectionProfile.insufficientCredit", null);  //$NON-NLS-1$
              }

              // Only the first message is passed, so the account and balance labels are hidden and
              // their displays emptied.
              new AccountSelectionProfile$1ConfirmAccount(AccountSelectionProfile.this,
                  mainFrameRef, message1, accountLabel, accountDisplay, balanceLabel,
                  balanceDisplay, message2, messagePanel).run(message1Text, null, null, null);
            } else {
              // On success the first message is empty, and the confirmation shows the account
              // name, a balance formatted by the session's balance format (or the unrestricted
              // text for unrestricted transactions), and a sign-out reminder.
              new AccountSelectionProfile$1ConfirmAccount(AccountSelectionProfile.this,
                  mainFrameRef, message1, accountLabel, accountDisplay, balanceLabel,
                  balanceDisplay, message2, messagePanel).run(//
                  null, //
                  accountName, //
                  txn.isUnrestricted() ? Message.getString(getClass(),
                      locale, "AccountSelectionProfile.unrestricted", null) //$NON-NLS-1$
                      : deviceSession.getBalanceFormat().format(txn.getBalance()), //
                  Message.getString(getClass(), locale, //
                      "AccountSelectionProfile.signOutReminder", null)); //$NON-NLS-1$
            }
          } catch (final ServerConnection.ConnectionException ex) {
            // Any server failure during entry, including the user-details fetch, replaces the
            // frame content with the network error message.
            logger.error(ex, ex);
            new AccountSelectionProfile$1ConfirmAccount(AccountSelectionProfile.this,
                mainFrameRef, message1, accountLabel, accountDisplay, balanceLabel,
                balanceDisplay, message2, messagePanel).run(Message.getString(getClass(), locale,
                "AccountSelectionProfile.networkError", null), null, null, null);  //$NON-NLS-1$
          } catch (final IOException ex) {
            logger.error(ex, ex);
            new AccountSelectionProfile$1ConfirmAccount(AccountSelectionProfile.this,
                mainFrameRef, message1, accountLabel, accountDisplay, balanceLabel,
                balanceDisplay, message2, messagePanel).run(Message.getString(getClass(), locale,
                "AccountSelectionProfile.ioError", null), null, null, null);  //$NON-NLS-1$
          } catch (final Throwable ex) {
            // Other failures, such as no account for the auto-charge id, replace the frame content
            // with a system error message.
            logger.error(ex, ex);
            new AccountSelectionProfile$1ConfirmAccount(AccountSelectionProfile.this,
                mainFrameRef, message1, accountLabel, accountDisplay, balanceLabel,
                balanceDisplay, message2, messagePanel).run(Message.getString(getClass(), locale,
                "AccountSelectionProfile.systemError", null), null, null, null);  //$NON-NLS-1$
          }
        }

        public void onExit(final WindowNode source) {
          logger.debug("onExit"); //$NON-NLS-1$
        }
      });
    } catch (final Throwable ex) {
      // A construction failure is only logged, and the window is still returned to the caller.
      logger.error(ex, ex);
    }
  }

  /**
   * Implemented by the list and search panels, and called on tab press and on entry to reload what
   * they display.
   */
  static interface Refreshable {
    void refresh();
  }

}
