/*
 * Decides whether a copy or scan may start, acting as the device's authentication agent. Another
 * thread pushes the current session in through updateDeviceSession, and each request reads it
 * under the object's lock. It then checks tracking flags, login, colour rights and any open
 * transaction, starting one automatically when the user has no account to choose. Each outcome
 * becomes a grant or a localized error on the subject before the callback fires. Subclasses supply
 * their own GUID and the scan and colour flags.
 */
package biz.brarorex.hp;

import biz.brarorex.extdevice.client.ServerConnection;
import biz.brarorex.hp.util.BooleanReference;
import biz.brarorex.hp.util.ValidFlag;

import hp.laserjet.GUID;
import hp.laserjet.security.agent.AuthCallback;
import hp.laserjet.security.agent.BaseAuthAgent;
import hp.laserjet.security.agent.SecuritySubject;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

class CopyProfile extends BaseAuthAgent {
   private static final Logger logger = Logger.getLogger(CopyProfile.class);
   /**
    * Null until the first update, which makes every request fail with the not-connected message.
    */
   private DeviceSession _deviceSession;
   private final ValidFlag _validFlag = new ValidFlag();

   CopyProfile() {
      super(new GUID(-589105665, (short)16025, (short)17344, (byte)-123, (byte)-37, (byte)34, (byte)116, (byte)-105, (byte)-56, (byte)-117, (byte)-43));
      this.setName("PaperCut Copy Control");
   }

   CopyProfile(GUID guid) {
      super(guid);
   }

   /**
    * Swaps the session under the monitor and wakes any threads waiting on this object.
    */
   synchronized void updateDeviceSession(DeviceSession deviceSession) {
      logger.debug("updateDeviceSession: " + deviceSession);
      this._deviceSession = deviceSession;
      this.notifyAll();
   }

   synchronized void release() {
      this._validFlag.release();
      this.notifyAll();
   }

   /**
    * isScan picks which tracking flag applies and the account prompt wording; isColor only matters
    * for copies. An error still null at the end means access is granted.
    */
   void internalRequestAuthentication(SecuritySubject subject, AuthCallback callback, boolean isScan, boolean isColor) {
      String error = null;
      // Result 3 is preset and stays for every refusal; only a grant overwrites it with 0.
      subject.setResult(3);
      DeviceSession deviceSessionCopy;
      // Read the field once under the lock so the rest of the request uses one session even if
      // another thread replaces it meanwhile.
      synchronized (this) {
         deviceSessionCopy = this._deviceSession;
      }

      Locale locale;
      DeviceSession.TxnWrapper txn;
      if (deviceSessionCopy == null) {
         // Without a session there is no user locale, so the message falls back to English.
         locale = Locale.ENGLISH;
         error = Message.getString(this.getClass(), locale, "CopyProfile.notConnected", null);
         logger.warn("not conneted to server");
      } else {
         locale = deviceSessionCopy.getLocale();
         // When this kind of job isn't tracked, error stays null and the job is let through with
         // no login needed.
         if (!isScan && !deviceSessionCopy.isTrackCopying()) {
            error = null;
            logger.debug("not tracking copying");
         } else if (isScan && !deviceSessionCopy.isTrackScanning()) {
            error = null;
            logger.debug("not tracking scanning");
         } else if (deviceSessionCopy.getLoggedInUsername() == null) {
            error = Message.getString(this.getClass(), locale, "CopyProfile.notLoggedIn", null);
            logger.warn("not logged in");
         } else {
            try {
               // The callback cannot assign a local variable, so it stores the fetched details in
               // this holder, which is read after withServerConnection returns.
               class UserDetailsRef {
                  ServerConnection.UserDetails value;
               }

               final UserDetailsRef userDetailsRef = new UserDetailsRef();
               deviceSessionCopy.withServerConnection(new DeviceSession.ServerRunnable() {
                  public void run(ServerConnection sc) throws ServerConnection.ConnectionException {
                     userDetailsRef.value = sc.getUserDetails(deviceSessionCopy.getLoggedInUsername());
                  }
               });
               ServerConnection.UserDetails userDetails = userDetailsRef.value;
               // The colour refusal applies only to a colour copy request; scans and mono copies
               // skip it.
               if (!userDetails.canColorCopy && isColor && !isScan) {
                  error = Message.getString(this.getClass(), locale, "CopyProfile.colorDenied", null);
                  logger.debug("user no color copy");
               } else {
                  // An existing transaction means an account is already chosen, so error stays
                  // null and access is granted.
                  txn = deviceSessionCopy.getCurrentTxn();
                  if (txn == null) {
                     if (userDetails.hasAccountSelectionChoices()) {
                        // The user must pick an account first; the message joins the general
                        // prompt, the scan or copy variant and a second line.
                        error = Message.getString(this.getClass(), locale, "CopyProfile.selectAccount", null) + " " + (isScan?Message.getString(this.getClass(), locale, "CopyProfile.selectScanAccount", null):Message.getString(this.getClass(), locale, "CopyProfile.selectCopyAccount", null)) + "\n" + Message.getString(this.getClass(), locale, "CopyProfile.selectAccount2", null);
                        logger.debug("no account selected");
                     } else {
                        // Filled by startTxn so a concurrency refusal can be told apart from other
                        // failures.
                        BooleanReference errCond = new BooleanReference();
                        if (userDetails.canChargePersonal) {
                           logger.debug("auto charging to personal");
                           // Personal charging wins over an auto-charge shared account when both
                           // are set.
                           txn = deviceSessionCopy.startTxn(true, null, errCond);
                        } else if (StringUtils.isNotBlank(userDetails.autoChargeToSharedWithId)) {
                           logger.debug("auto charging to shared account id: " + userDetails.autoChargeToSharedWithId);
                           // Only the id is set, through an instance initializer in an anonymous
                           // subclass.
                           ServerConnection.SharedAccount sharedAccount = new ServerConnection.SharedAccount() {
                              {
                                 this.sharedAccountId = userDetails.autoChargeToSharedWithId;
                              }
                           };
                           txn = deviceSessionCopy.startTxn(false, sharedAccount, errCond);
                        }

                        // Also reached when neither personal charging nor a shared account
                        // applies: txn stays null and errCond stays false, so the user gets the
                        // insufficient credit message.
                        if (txn == null) {
                           if (errCond.value) {
                              error = Message.getString(this.getClass(), locale, "CopyProfile.concurrentJobs", null);
                              logger.info("job in progress -- restricted user/account");
                           } else {
                              error = Message.getString(this.getClass(), locale, "AccountSelectionProfile.insufficientCredit", null);
                              logger.debug("insufficient credit");
                           }
                        }
                     }
                  }
               }
            } catch (ServerConnection.ConnectionException ex) {
               error = Message.getString(this.getClass(), locale, "CopyProfile.networkError", null);
               logger.error(ex, ex);
            } catch (IOException ex) {
               error = Message.getString(this.getClass(), locale, "CopyProfile.ioError", null);
               logger.error(ex, ex);
            } catch (Throwable ex) {
               error = Message.getString(this.getClass(), locale, "CopyProfile.systemError", null);
               logger.error(ex, ex);
            }
         }
      }

      if (error == null) {
         subject.setResult(0);
         logger.debug("copy access granted");
      } else {
         subject.setErrorData(error);
      }

      // Runs on the calling thread once the result is set, whether the job was granted or refused.
      callback.authDone(subject);
   }

   public void requestAuthentication(SecuritySubject subject, AuthCallback callback) {
      logger.debug("requestAuthentication");
      this.internalRequestAuthentication(subject, callback, false, false);
   }

   /**
    * Cancellation only logs, since each request finishes inside requestAuthentication before it
    * returns.
    */
   public void cancelAuthenticationRequest() {
      logger.warn("whut!? cancelAuthenticationRequest");
   }
}
