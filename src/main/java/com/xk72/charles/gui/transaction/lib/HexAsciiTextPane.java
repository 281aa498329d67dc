package com.xk72.charles.gui.transaction.lib;

import javax.swing.JTextArea;

/**
 * Text area showing bytes as a hex dump: each line has the offset, sixteen bytes in hex and the
 * same bytes as ASCII, with a dot for each byte that is not printable.
 */
public class HexAsciiTextPane extends JTextArea
{
  private static final int BYTES_PER_LINE = 16;
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  /**
   * bytes must not be null; an empty array gives empty text.
   */
  public void setBytes(byte[] bytes)
  {
    // Room for about four characters per byte plus a little; the buffer grows if the guess is
    // short.
    StringBuffer buf = new StringBuffer(bytes.length * 4 + 16);
    for (int offset = 0; offset < bytes.length; offset += BYTES_PER_LINE)
    {
      // The offset as eight hex digits; e.g. the third line starts with 00000020.
      appendHex(buf, offset, 8);
      buf.append("  ");
      int end = Math.min(offset + BYTES_PER_LINE, bytes.length);
      // Runs all sixteen columns even on a short last line, padding with spaces so the ASCII
      // column lines up.
      for (int i = offset; i < offset + BYTES_PER_LINE; i++)
      {
        if (i < end)
        {
          // & 0xff turns the signed byte into 0 to 255; e.g. -1 is written as ff.
          appendHex(buf, bytes[i] & 0xff, 2);
          buf.append(' ');
        }
        else
        {
          buf.append("   ");
        }
        // an extra space between the two halves of the line
        if (i == offset + BYTES_PER_LINE / 2 - 1)
          buf.append(' ');
      }
      buf.append(' ');
      for (int i = offset; i < end; i++)
      {
        int b = bytes[i] & 0xff;
        // Only 0x20 to 0x7e print as themselves; every other byte shows as a dot.
        buf.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
      }
      buf.append('\n');
    }
    setText(buf.toString());
    setCaretPosition(0);
  }

  private static void appendHex(StringBuffer buf, int value, int digits)
  {
    // Most significant digit first; e.g. 0x2a with two digits gives "2a", and bits beyond the
    // digits asked for are dropped.
    for (int shift = (digits - 1) * 4; shift >= 0; shift -= 4)
    {
      buf.append(HEX[(value >> shift) & 0xf]);
    }
  }
}
