/*
 * Builds a volatile panel at the given position holding three children in a fixed order: a first
 * child, a code text box, and a third child. The third child receives that text box together with
 * the message panel, the message, balance and account labels and the main frame reference, so it
 * works on those nodes directly rather than through the panel.
 */
package biz.brarorex.hp;

import biz.brarorex.hp.util.Reference;

import hp.laserjet.cgui.LabelNode;
import hp.laserjet.cgui.PanelNode;
import hp.laserjet.cgui.TextBoxNode;

import java.util.Locale;

class AccountSelectionProfile$7 extends PanelNode {
   final Locale locale;
   final DeviceSession deviceSession;
   private final AccountSelectionProfile$1MessagePanel messagePanel;
   private final LabelNode message2Display;
   private final LabelNode balanceDisplay;
   private final LabelNode balanceLabel;
   private final LabelNode accountDisplay;
   private final LabelNode accountLabel;
   private final LabelNode message1Display;
   private final Reference mainFrameRef;
   /**
    * Package-visible like locale and deviceSession, so the child nodes, which are each given this
    * panel, can reach them.
    */
   final AccountSelectionProfile profile;

   AccountSelectionProfile$7(AccountSelectionProfile profile, String id, int olTop, int olLeft, Locale locale, DeviceSession deviceSession, AccountSelectionProfile$1MessagePanel messagePanel, LabelNode message2Display, LabelNode balanceDisplay, LabelNode balanceLabel, LabelNode accountDisplay, LabelNode accountLabel, LabelNode message1Display, Reference mainFrameRef) {
      super(id, olTop, olLeft);
      this.profile = profile;
      this.locale = locale;
      this.deviceSession = deviceSession;
      this.messagePanel = messagePanel;
      this.message2Display = message2Display;
      this.balanceDisplay = balanceDisplay;
      this.balanceLabel = balanceLabel;
      this.accountDisplay = accountDisplay;
      this.accountLabel = accountLabel;
      this.message1Display = message1Display;
      this.mainFrameRef = mainFrameRef;
      this.setVolatile(true);
      this.addChild(new AccountSelectionProfile$7$1(this, "", 0));
      TextBoxNode codeBox;
      // The text box is held in a local because the third child takes a reference to it, so it
      // must be created and added before that child.
      this.addChild(codeBox = new AccountSelectionProfile$7$2(this, "", 0));
      this.addChild(new AccountSelectionProfile$7$3(this, "", 0, codeBox, messagePanel, message2Display, balanceDisplay, balanceLabel, accountDisplay, accountLabel, message1Display, mainFrameRef));
   }
}
