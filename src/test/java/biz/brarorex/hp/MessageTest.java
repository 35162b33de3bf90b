/*
 * Tests Message.getString on the test bundles, expecting a known key's text, an unknown key
 * returned between exclamation marks, and a text with its arguments worked in.
 */
package biz.brarorex.hp;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class MessageTest
{
    @Test
    public void textsComeFromTheBundleWithTheirArguments()
    {
        assertEquals("Print", Message.getString(getClass(), Locale.ENGLISH, "ReleaseProfile.print", null));
        assertEquals("!No.such.key!", Message.getString(getClass(), "No.such.key", null));
        // messages_xx.properties, among the test data, holds a text with arguments
        assertEquals("Hello ann, you have 3 jobs.", Message.getString(getClass(), new Locale("xx"),
            "Test.greeting", new Object[] {"ann", new Integer(3)}));
    }
}
