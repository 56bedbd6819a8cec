/*
 * Wraps a mutable String in a Command of kind 8, built either from decoded bytes or from text and
 * primitive values. String-style queries delegate to the wrapped text, and transforms return new
 * instances. Only append changes an instance in place, and decode reuses one static char buffer
 * across calls.
 */
package unnamed;

public final class Actor extends Command {
  /**
   * Scratch space for decode, shared by every call. It grows to the largest char count seen and is
   * never shrunk.
   */
  private static char[] charBuffer = new char[32];
  private String text;

  public final String getText() {
    return text;
  }

  private Actor() {
    super((byte) 8);
  }

  /**
   * Reads length bytes from offset: the first byte is a format flag and the rest are the text.
   * Flag 0 means one byte per char through the platform default charset. Any other flag means
   * little-endian 16-bit chars, so for length 5 the four payload bytes give two chars, and an odd
   * trailing byte is ignored.
   */
  public static Actor decode(byte[] data, int offset, int length) {
    Actor actor = new Actor();
    // Drops the flag byte from the payload count.
    length--;
    if (data[offset] == 0) {
      actor.text = new String(data, ++offset, length);
    } else {
      int charCount;
      if ((charCount = length >> 1) > charBuffer.length) {
        charBuffer = new char[charCount];
      }
      for (int i = 0; i < charCount; i++) {
        // Pre-increment skips the flag byte first. The char cast cuts off the high byte's sign
        // extension, so bytes 0x41, 0x00 give 'A'.
        charBuffer[i] = (char) ((data[++offset] & 255) | (data[++offset] << 8));
      }
      actor.text = new String(charBuffer, 0, charCount);
    }
    return actor;
  }

  public Actor(String text) {
    super((byte) 8);
    this.text = text;
  }

  public Actor(Actor source) {
    super((byte) 8);
    // Copies the text so the new instance gets its own String rather than sharing source's.
    this.text = new String(source.text);
  }

  public Actor(byte[] bytes) {
    super((byte) 8);
    this.text = new String(bytes);
  }

  public Actor(char[] chars) {
    super((byte) 8);
    this.text = new String(chars);
  }

  public Actor(int i) {
    super((byte) 8);
    this.text = "" + i;
  }

  public Actor(boolean b) {
    super((byte) 8);
    this.text = "" + b;
  }

  public Actor(byte b) {
    super((byte) 8);
    this.text = "" + b;
  }

  public Actor(short s) {
    super((byte) 8);
    this.text = "" + s;
  }

  public Actor(char c) {
    super((byte) 8);
    this.text = "" + c;
  }

  public final int length() {
    return text.length();
  }

  public final int compareWith(Actor other) {
    return text.compareTo(other.text);
  }

  public final int indexOf(char ch) {
    return text.indexOf(ch);
  }

  public final int indexOf(char ch, int from) {
    return text.indexOf(ch, from);
  }

  public final int indexOf(Actor str, int from) {
    return text.indexOf(str.text, from);
  }

  public final Actor substring(int from) {
    return new Actor(text.substring(from));
  }

  public final Actor substring(int from, int to) {
    return new Actor(text.substring(from, to));
  }

  /**
   * This is the only mutator: it changes this instance's text rather than returning a new Actor.
   */
  public final void append(Actor other) {
    this.text = this.text + other.text;
  }

  public final byte[] getBytes() {
    return text.getBytes();
  }

  public final char[] toCharArray() {
    return text.toCharArray();
  }

  public final Actor toLowerCase() {
    return new Actor(text.toLowerCase());
  }

  public final Actor toUpperCase() {
    return new Actor(text.toUpperCase());
  }

  public final Actor trim() {
    return new Actor(text.trim());
  }

  public final char charAt(int index) {
    return text.charAt(index);
  }

  /**
   * Collects the start of each non-overlapping match left to right, then builds the result in one
   * char array. For "aXbXc" with from "X" and to "YY", matches fall at 1 and 3 and the result
   * length is 5 + (2 - 1) * 2 = 7, filled as a, YY, b, YY, c. With no match a copy is returned, so
   * the result is never this instance.
   */
  public final Actor replace(Actor from, Actor to) {
    int curIdx = 0;
    int occurrences = 0;
    int len = text.length();
    int fromLen = from.text.length();
    int toLen = to.text.length();
    // len / fromLen bounds how many non-overlapping matches can fit.
    int[] positions = new int[len / fromLen];
    while (curIdx < len) {
      int idx;
      if ((idx = text.indexOf(from.text, curIdx)) == -1) {
        curIdx = len;
      } else {
        positions[occurrences++] = idx;
        // Resumes after the match, so "aaa" searched for "aa" matches once.
        curIdx = idx + fromLen;
      }
    }
    if (occurrences == 0) {
      return new Actor(this);
    }
    char[] oldChars = text.toCharArray();
    char[] newChars = to.text.toCharArray();
    char[] result = new char[len + (toLen - fromLen) * occurrences];
    int destIdx = 0;
    int srcIdx = 0;
    for (int i = 0; i < occurrences; i++) {
      System.arraycopy(oldChars, srcIdx, result, destIdx, positions[i] - srcIdx);
      destIdx = destIdx + (positions[i] - srcIdx);
      System.arraycopy(newChars, 0, result, destIdx, toLen);
      destIdx = destIdx + toLen;
      srcIdx = positions[i] + fromLen;
    }
    // Copies whatever follows the last match.
    if (srcIdx < len) {
      System.arraycopy(oldChars, srcIdx, result, destIdx, len - srcIdx);
    }
    return new Actor(new String(result, 0, result.length));
  }
}
