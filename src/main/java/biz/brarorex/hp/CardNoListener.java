/*
 * Receives card numbers; an update may block and can be interrupted.
 */
package biz.brarorex.hp;

public interface CardNoListener {
   void updateCardNo(String cardNo) throws InterruptedException;
}
