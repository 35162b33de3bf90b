/*
 * Reads and writes device PML objects addressed by dotted OID strings. Each getter or setter
 * converts the OID with convertOBIDStringToByteArray, gets a PMLObject from PMLObjectFactory, then
 * calls getValue or setValue. Getters return the value only when it has the expected Java type.
 * Exceptions in any getter or setter are caught, printed to stderr and turned into null or false.
 * No state is kept between calls.
 */
package hp.pml;

import hp.laserjet.pml.PMLExecutionException;
import hp.laserjet.pml.PMLObject;
import hp.laserjet.pml.PMLObjectFactory;

import java.util.StringTokenizer;

public class PMLCommunicator {
  /**
   * Shared by the four Integer getters below; null means the conversion failed, the factory threw,
   * or the value was not an Integer, and callers cannot tell these apart.
   */
  private static Integer GetPMLIntegerObject(String OID) {
    Object ret = null;
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      Object o=pml.getValue();
      ret= (o instanceof Integer) ? (Integer)o : null;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      ret=null;
    }
    return (Integer)ret;
  }
  
  /**
   * These four names read the same way; the PML object kind is not checked, only that getValue
   * returned an Integer.
   */
  public static Integer GetPMLObjectIDObject(String OID) { return GetPMLIntegerObject(OID); }
  public static Integer GetPMLEnumerationObject(String OID) { return GetPMLIntegerObject(OID); }
  public static Integer GetPMLSignedIntegerObject(String OID) { return GetPMLIntegerObject(OID); }
  public static Integer GetPMLCollectionObject(String OID) { return GetPMLIntegerObject(OID); }
  
  public static Float GetPMLRealObject(String OID) {
    Object ret = null;
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      Object o=pml.getValue();
      ret= (o instanceof Float) ? (Float)o : null;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      ret=null;
    }
    return (Float)ret;
  }
  
  public static String GetPMLStringObject(String OID) {
    Object ret = null;
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      Object o=pml.getValue();
      ret= (o instanceof String) ? (String)o : null;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      ret=null;
    }
    return (String)ret;
  }
  
  public static byte[] GetPMLBinaryObject(String OID) {
    Object ret = null;
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      Object o=pml.getValue();
      ret= (o instanceof byte[]) ? (byte[])o : null;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      ret=null;
    }
    return (byte[])ret;
  }

  /**
   * Each setter passes its own fixed second argument to setValue, 0 here up to 6 in
   * SetPMLCollectionObject; true only means setValue returned without throwing.
   */
  public static boolean SetPMLObjectIDObject(String OID,Integer value) {
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      pml.setValue(value, 0);
      return true;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      return false;
    }
  }

  public static boolean SetPMLEnumerationObject(String OID, Integer value) {
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      pml.setValue(value, 1);
      return true;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      return false;
    }
  }

  public static boolean SetPMLSignedIntegerObject(String OID, Integer value) {
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      pml.setValue(value, 2);
      return true;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      return false;
    }
  }

  public static boolean SetPMLRealObject(String OID, Float value) {
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      pml.setValue(value, 3);
      return true;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      return false;
    }
  }

  public static boolean SetPMLStringObject(String OID, String value) {
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      pml.setValue(value, 4);
      return true;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      return false;
    }
  }

  public static boolean SetPMLBinaryObject(String OID, byte[] value) {
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      pml.setValue(value, 5);
      return true;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      return false;
    }
  }

  public static boolean SetPMLCollectionObject(String OID, Integer value) {
    try {
      PMLObject pml = PMLObjectFactory.generatePMLObject(convertOBIDStringToByteArray(OID));
      pml.setValue(value, 6);
      return true;
    } catch(Exception ex) {
      System.err.println("Exception:"+ex);
      return false;
    }
  }

  /**
   * Encodes each decimal component: up to 127 as one byte, 128 to 255 as 0x81 plus one byte, 256
   * to 65535 as 0x82 plus two big-endian bytes, larger as 0x83 plus three. Example:
   * "1.200.300.70000" gives 01, 81 C8, 82 01 2C, 83 01 11 70, ten bytes.
   */
  public static byte[] convertOBIDStringToByteArray(String stringValue) throws PMLExecutionException
  {
    // Fixed 50-byte scratch buffer; an OID needing more throws ArrayIndexOutOfBoundsException,
    // which the catch rethrows as PMLExecutionException.
    byte[] OID = new byte[50];
    byte[] returnVal=null; 
    try {
      StringTokenizer token = new StringTokenizer (stringValue , ".");
      String TokenString = "" ;
      int OBindex = 0; 
      while (token.hasMoreElements()) {
        TokenString = token.nextToken() ;  
        if(TokenString.length()>0) {
        // A non-numeric component makes parseInt throw, rethrown as PMLExecutionException; a
        // negative number falls to the one-byte branch and keeps only its low seven bits.
        int value = Integer.parseInt(  TokenString ) ;
        if(value > 65535 ) {
          OID [ OBindex++] =   (byte)0x83  ; 
          // The cast keeps only the low byte of value >> 16, so the three bytes cover values up to
          // 16777215.
          OID [ OBindex++] =   (byte)( value >> 16 ) ;
          OID [ OBindex++] =   (byte)(( value >> 8 ) & 0xFF) ;
          OID [ OBindex++] =   (byte)(value & 0xFF ) ;
        }
        else if(value > 255 ) {
          OID [ OBindex++] =  (byte) 0x82 ;
          OID [ OBindex++] =  (byte)( value >> 8 ) ;
          OID [ OBindex++] =  (byte)( value & 0xFF ) ;
        }
        else if(value > 127 ) {
          OID [ OBindex++] =  (byte) 0x81 ;
          OID [ OBindex++] =  (byte)( value & 0xFF ) ;
        }
        else
          OID [ OBindex++] =  (byte) ( value & 0x7F ) ; 
        }
      } // end while 
      // Trims the buffer to the bytes written; an empty input yields an empty array, and a null
      // input becomes a PMLExecutionException.
      returnVal = new byte[ OBindex ] ;
      System.arraycopy( OID , 0 , returnVal , 0 , OBindex ) ; 
    }
    catch(Exception e) { throw new PMLExecutionException(e.toString()); }
    return returnVal ;
  }
}
