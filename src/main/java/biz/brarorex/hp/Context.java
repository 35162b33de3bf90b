/*
 * Resolves data files inside a permanent folder under the working directory, creating it when
 * absent, and builds settings wrappers tied to this context.
 */
package biz.brarorex.hp;

import com.hp.chai.soe.SOE;

import java.io.File;

public class Context {
   File getDataFile(String fileName) {
      File dir = new File(SOE.getWorkingDir(), "permanent");
      if (!dir.exists()) {
         dir.mkdir();
      }

      return new File(dir, fileName);
   }

   SettingsWrapper getSettings() {
      return new SettingsWrapper(this);
   }
}
