/*
 * Fixed set of line-break sequences, reachable only through the four constants since the
 * constructor is private; each keeps its text and a char array form that package code can write
 * directly.
 */
package org.eltabex.xmlenc;

public final class LineBreak
{
    private LineBreak (String lineBreak) {
       _lineBreak  = lineBreak;
       _lineBreakChars = lineBreak.toCharArray();
    }

    private final String _lineBreak;
    final char[] _lineBreakChars;

    public String toString() {
       return _lineBreak;
    }

    public static final LineBreak NONE  = new LineBreak("");
    public static final LineBreak UNIX  = new LineBreak("\n");
    public static final LineBreak DOS   = new LineBreak("\r\n");
    public static final LineBreak MACOS = new LineBreak("\r");
}
