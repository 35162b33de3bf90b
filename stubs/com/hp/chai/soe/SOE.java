// Stand-in for the device's embedded SDK: the folders the device gives an application.
package com.hp.chai.soe;

public class SOE {
    /** The folder of the program's images, ending with a separator. */
    public static String getShlibDir() {
        return System.getProperty("soe.shlibDir", "src/main/resources/shlib/");
    }

    /** The device's working folder; the settings live in its permanent/ sub-folder. */
    public static String getWorkingDir() {
        return System.getProperty("soe.workingDir", "stubs/device");
    }
}
