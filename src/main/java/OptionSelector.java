/*
 * Static single-instance menu for a vertical list of option rows. One of two init methods resets
 * the shared fields, update reads one action per tick to move the cursor or cycle the current
 * row's choice, and render draws a highlight bar plus each row's chosen string. After init,
 * inactive is true, so render draws nothing and actions 0 and 1 are ignored. Callers poll done to
 * learn when action 4 has closed the menu.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionSelector
{
  private OptionSelector()
  {
  }
  
  /**
   * The cursor starts at rowCount and rowHeight splits 512 over twice the row count, so 4 rows
   * give 512/8 = 64; an empty itemTextIds makes this divide by zero.
   */
  public static void init(short[][] itemTextIds, short[][] optionCounts, int x, int y, int rowCount, int pad1, int pad2, int pad3, int style)
  {
    inactive = true;
    options = optionCounts;
    itemTexts = itemTextIds;
    baseX = (short) x;
    baseY = (short) y;
    cursor = (byte) rowCount;
    styleId = (byte) style;
    columnCount = (byte) itemTexts.length;
    done = false;
    selections = new byte[columnCount];
    rowHeight = (short) (512 / (columnCount * 2));
    for (int i = 0; i < columnCount; i++)
      if (itemTexts[i] != null) selections[i] = 0;
  }
  
  /**
   * Rows are counted up to the first null. totalHeight reserves one extra item, so itemHeight 20
   * with 3 rows gives 80 and halfHeight 40. At least one validMask bit below the row count must be
   * set, or the cursor loops in update cannot stop.
   */
  public static void initWithWrap(short[][] optionCounts, int x, int y, int itemHeightValue, int rowCount, int validMask, int style, boolean wrap)
  {
    inactive = false;
    itemTexts = null;
    options = optionCounts;
    baseX = (short) x;
    baseY = (short) y;
    itemHeight = (byte) itemHeightValue;
    columnCount = 0;
    for (int i = 0; i < options.length; i++)
    {
      if (optionCounts[i] == null) break;
      columnCount += 1;
    }
    cursor = (byte) rowCount;
    valid = validMask;
    scrollOffset = 0;
    done = false;
    styleId = (byte) style;
    wrapAround = wrap;
    totalHeight = itemHeight * (columnCount + 1);
    halfHeight = totalHeight / 2;
    selections = new byte[columnCount];
    for (int i = 0; i < columnCount; i++)
      if (optionCounts[i] != null) selections[i] = 0;
    frameCount = 0;
  }
  
  public static void update()
  {
    if (done)
      return;
    if (Main.isActionPressed(4, true))
      if (!inactive)
      {
        // Action 4 confirms when wrap is off or the row has one choice; otherwise it advances the
        // choice, so a length of 3 at choice 2 gives (3+2+1)%3 = 0.
        if (!wrapAround || options[cursor].length == 1)
        {
          done = true;
          return;
        }
        selections[cursor] = (byte) ((options[cursor].length + selections[cursor] + 1) % options[cursor].length);
        return;
      }
      else
      {
        done = true;
        return;
      }
    if (Main.isActionPressed(0, true))
    {
      if (inactive)
        return;
      idleTicks = 0;
      // skip rows whose bit is not set in the valid mask
      do
        cursor = (byte) ((columnCount + cursor - 1) % columnCount);
      while ((valid & 1 << cursor) == 0);
      return;
    }
    if (Main.isActionPressed(1, true))
    {
      if (inactive)
        return;
      idleTicks = 0;
      do
        cursor = (byte) ((columnCount + cursor + 1) % columnCount);
      while ((valid & 1 << cursor) == 0);
      return;
    }
    if (Main.isActionPressed(2, true))
    {
      idleTicks = 0;
      if (inactive)
      {
        // In the mode set by init, action 2 moves the cursor instead of changing a choice.
        cursor = (byte) ((columnCount + cursor + 1) % columnCount);
        return;
      }
      // Adding the length before the modulo keeps the result nonnegative, so choice 0 of 3 becomes
      // (3+0-1)%3 = 2; the assignment inside the comparison stores it.
      if (selections[cursor] != (selections[cursor] = (byte) ((options[cursor].length + selections[cursor] - 1) % options[cursor].length)))
        return;
    }
    else if (Main.isActionPressed(3, true))
    {
      idleTicks = 0;
      if (!inactive)
      {
        if (selections[cursor] != (selections[cursor] = (byte) ((options[cursor].length + selections[cursor] + 1) % options[cursor].length)))
          return;
      }
      else
        cursor = (byte) ((columnCount + cursor - 1) % columnCount);
    }
  }
  
  public static void render(Graphics g)
  {
    frameCount += 1;
    idleTicks += 1;
    if (inactive)
      return;
    // The highlight's vertical centre is the cursor row's slot measured from scrollOffset.
    int w = baseY + (cursor - scrollOffset) * itemHeight;
    ResourceRenderer.textWidth(1, Main.languageStrings[options[cursor][selections[cursor]]]);
    drawHighlight(g, w);
    for (int i = 0; i < columnCount; i++)
    {
      // Rows are drawn at consecutive slots from baseY, while the options come from scrollOffset
      // onward.
      int ci = scrollOffset + i;
      if (options[ci] != null)
      {
        int bd = baseY + i * itemHeight;
        ResourceRenderer.drawText(g, styleId, Main.languageStrings[options[ci][selections[ci]]], baseX, bd, 3);
      }
    }
  }
  
  private static void drawHighlight(Graphics g, int y)
  {
    g.setColor(45311);
    // A 12-pixel band covers y-5 to y+6 across 240 pixels, edged by one-pixel lines at y-6 and
    // y+7.
    g.fillRect(0, y - 6 + 1, 240, 12);
    g.setColor(54527);
    g.fillRect(0, y - 6, 240, 1);
    g.setColor(15871);
    g.fillRect(0, y + 6 + 1, 240, 1);
  }
  
  public static short rowHeight;
  public static short baseX;
  public static short baseY;
  public static byte[] selections;
  public static byte columnCount;
  public static byte cursor;
  public static boolean done;
  public static boolean inactive;
  public static int frameCount;
  public static int idleTicks;
  public static byte styleId;
  public static boolean wrapAround;
  public static short[][] options;
  public static byte itemHeight;
  public static int scrollOffset;
  /**
   * Bit i set means the cursor may stop on row i.
   */
  public static int valid;
  public static int totalHeight;
  public static int halfHeight;
  public static short[][] itemTexts;
}
