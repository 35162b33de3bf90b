/*
 * Hooks an application exposes for job counts, locale override and printing state.
 */
package biz.brarorex.hp;

import java.util.Locale;

interface ApplicationInstance {
   void setJobCount(int jobCount);

   Locale getLocaleOverride();

   boolean isBusyPrinting();

   int getJobCountTimeoutSecs();
}
