/*
 * Draws a solid white-bordered, white-filled box with an edge of 4, offset by (6, 38) and shrunk
 * by 12 and 92 from the display size; a 480-by-272 display gives a 468-by-180 box, with 6 left on
 * each side.
 */
package biz.brarorex.hp;

import hp.laserjet.cgui.BorderNode;
import hp.laserjet.cgui.BorderType;
import hp.laserjet.cgui.Color;

class AccountSelectionProfile$8 extends BorderNode {
   private final int displayWidth;
   private final int displayHeight;
   private final AccountSelectionProfile profile;

   AccountSelectionProfile$8(AccountSelectionProfile profile, String id, int flags, int displayWidth, int displayHeight) {
      super(id, flags);
      this.profile = profile;
      this.displayWidth = displayWidth;
      this.displayHeight = displayHeight;
      this.setBorderType(BorderType.Solid);
      this.setBorderColor(Color.White);
      this.setFillColor(Color.White);
      this.setEdgeThickness(4);
      this.setPosition(6, 38);
      this.setSize(this.displayWidth - 12, this.displayHeight - 92);
      this.setVolatile(true);
   }
}
