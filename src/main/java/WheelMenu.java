/*
 * Drives the game's menus from static state. One start routine configures a mode, update is called
 * once per frame to turn pressed actions into cursor, scroll and option changes, and draw renders
 * the active mode through ResourceRenderer. update and draw each set a per-frame flag
 * (menuFrameRun, menuFrameDrawn) and log if it is already set; within this class only startList
 * clears them. done becomes true when action 4 confirms, and dirty marks an update in which an
 * option, icon or carousel item changed.
 */
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so one menu runs at a time. startMenu sets up a sliding three-item carousel
 * (wheelAnimating), startList sets up a scrolling option list (listMode), and openIcons turns on
 * wheelMode, the ring drawn from ringImages.
 */
public final class WheelMenu
{
    /**
     * Angle advanced by 2 per drawRing call while the pause menu is not showing; it moves the
     * centre of the band's rings around a circle.
     */
    public static int wheelPhase = 0;
    /**
     * Frames drawn since the mode started or since the last carousel slide began; a slide ends
     * when it reaches 6.
     */
    public static int animFrame;
    public static short[][] ringImages;
    public static short angleStep;
    /**
     * Set to 3 by left and right in wheel mode and lowered by one per draw until it reaches 0.
     */
    public static int hintTimer;
    /**
     * Angle offset added to every ring slot, set to plus or minus angleStep when the cursor moves
     * and decayed toward 0 in draw, so the ring eases into place.
     */
    public static short spinVelocity;
    public static byte itemCount;
    public static byte cursor;
    public static boolean done;
    public static boolean dirty;
    public static boolean wheelMode;
    public static boolean wrapAround;
    /**
     * Reset to 120 by startList and recomputed on every drawRing call.
     */
    public static int wheelCenterX = 120;
    /**
     * Raised once per draw and zeroed by each direction action in update.
     */
    public static int idleTicks;
    /**
     * While set, left and right cycle iconIndex through iconIds instead of moving the cursor; each
     * start routine clears it.
     */
    public static boolean subMenuActive = false;
    /**
     * While set, draw shows the icon at iconIndex with its label and two pulsing arrows at hudX
     * plus or minus 84.
     */
    public static boolean hudVisible = false;
    /**
     * In list mode the text position of the first visible row; in wheel mode the centre of the
     * ring.
     */
    public static short centerX;
    public static short centerY;
    public static short hudX = 0;
    public static short hudY = 0;
    public static short hudSpacing = 0;
    /**
     * Counts frames while the game is not paused; it drives the pulsing arrows beside the
     * carousel.
     */
    public static int spinTicks = 0;
    /**
     * Carousel sprite ids; itemLabels holds the matching language-string indices, indexed by the
     * same cursor.
     */
    public static short[] itemImages;
    public static short[] itemLabels;
    public static short baseX = 0;
    public static short baseY = 0;
    public static short labelOffsetY = 0;
    public static byte layoutMode;
    /**
     * Offset of each side item from the carousel centre: side items rest at baseX minus or plus
     * slideDX and at baseY minus slideDY.
     */
    public static int slideDX = 0;
    public static int slideDY = 0;
    /**
     * 0 at rest, 1 after action 2 moved the cursor forward, 2 after action 3 moved it back; a
     * slide lasts 6 frames.
     */
    public static byte transition = 0;
    public static boolean menuFrameRun = false;
    public static boolean menuFrameDrawn = false;
    /**
     * Ring radius: it multiplies a sine scaled by 2^14 and is shifted back by 14, so it is in
     * screen pixels.
     */
    public static short wheelScale;
    /**
     * Tilt of the whole ring in the same 512-step angle units; 128 is added to it as an index, so
     * it must stay within 0 to 511.
     */
    public static short wheelAngle;
    /**
     * One row per menu line, each an array of language-string indices, one per option;
     * rowSelection picks which one is shown.
     */
    public static short[][] menuData;
    public static byte rowHeight;
    public static byte visibleRows;
    /**
     * Index of the first visible row in list mode.
     */
    public static int scrollOffset;
    /**
     * Bit i set means row i can be reached when moving up; moving down does not check it.
     */
    public static int enabledMask;
    /**
     * rowHeight times itemCount plus one: 10 px rows and 4 items give 50, and halfHeight 25.
     */
    public static int totalHeight;
    public static int halfHeight;
    public static boolean listMode = false;
    /**
     * Chosen option index for each row.
     */
    public static byte[] rowSelection;
    public static byte textStyle;
    public static byte spacing;
    public static byte rowGap;
    public static short[] iconIds;
    public static short[] iconLabels;
    public static byte iconAlign;
    public static byte iconIndex = (byte) 0;
    public static boolean wheelAnimating = false;
    public static byte labelAlign;
    public static short labelX;
    public static short labelY;
    /**
     * Transform slots allocated from ResourceRenderer on first need and kept across menus; -1
     * means not yet allocated.
     */
    public static int leftArrowId = -1;
    public static int rightArrowId = -1;
    public static int listArrowId = -1;
    /**
     * Extra text drawn at x 120, 38 px above centerY in list mode; startList clears it.
     */
    public static String footerText = null;
    /**
     * ITEM_WIDTH is 60% of MathUtil.toFixed(1) and LABEL_WIDTH the remaining 40%. For a size of
     * 1000 they are 600 and 400.
     */
    public static final int ITEM_WIDTH = ((MathUtil.toFixed(1) * 6) / 10);
    public static final int LABEL_WIDTH = (MathUtil.toFixed(1) - ITEM_WIDTH);

    static
    {
        short[][] bobOffsets = {{(short) 0, (short) -1, (short) -2, (short) -3, (short) -4, (short) -4, (short) -4, (short) -2, (short) -1, (short) 0, (short) 1}, {(short) -1, (short) -2, (short) -2, (short) -1, (short) 0, (short) 1, (short) 4, (short) 4, (short) 3, (short) 2, (short) 1}};
    }

    private WheelMenu() {}

    /**
     * Configures the three-item carousel: the item at cursor is drawn at (baseX, baseY) with its
     * neighbours to either side, and actions 2 and 3 slide them over six frames. itemCount comes
     * from imgs_.length, and labels_ must be at least as long, since the label for cursor is
     * drawn. rowSelection is not replaced here.
     */
    public static void startMenu(short[] imgs_, short[] labels_, int baseX_, int baseY_, int labelOffsetY_, int cursor_, int labelAlign_, int layoutMode_, int slideDX_, int slideDY_)
    {
      wheelMode = false;
      hudVisible = false;
      subMenuActive = false;
      wheelAnimating = true;
      spinTicks = 0;
      listMode = false;
      itemImages = imgs_;
      itemLabels = labels_;
      baseX = (short) baseX_;
      baseY = (short) baseY_;
      labelOffsetY = (short) labelOffsetY_;
      labelAlign = (byte) labelAlign_;
      layoutMode = (byte) layoutMode_;
      cursor = (byte) cursor_;
      animFrame = 0;
      itemCount = (byte) imgs_.length;
      done = false;
      slideDX = slideDX_;
      slideDY = slideDY_;
      transition = (byte) 0;
      if(leftArrowId == -1)
      {
        leftArrowId = ResourceRenderer.allocateTransform();
      }
      if(rightArrowId == -1)
      {
        rightArrowId = ResourceRenderer.allocateTransform();
      }
    }

    /**
     * Configures the scrolling list: up and down move the cursor, and left and right cycle the
     * option shown for the current row. It also resets the band's phase and the footer. data_ must
     * have at least itemCount_ rows; counts above 127 do not fit the byte cast.
     */
    public static void startList(short[][] data_, int centerX_, int centerY_, int rowHeight_, int cursor_, int itemCount_, int visibleRows_, int enabledMask_, int textStyle_, int layoutMode_, int spacing_, int rowGap_, boolean wrapAround_)
    {
      listMode = true;
      subMenuActive = false;
      wheelMode = false;
      wheelAnimating = false;
      ringImages = null;
      menuData = data_;
      centerX = (short) centerX_;
      centerY = (short) centerY_;
      rowHeight = (byte) rowHeight_;
      itemCount = (byte) itemCount_;
      cursor = (byte) cursor_;
      visibleRows = (byte) visibleRows_;
      enabledMask = enabledMask_;
      scrollOffset = 0;
      done = false;
      dirty = false;
      textStyle = (byte) textStyle_;
      layoutMode = (byte) layoutMode_;
      spacing = (byte) spacing_;
      rowGap = (byte) rowGap_;
      wrapAround = wrapAround_;
      totalHeight = rowHeight * (itemCount + 1);
      halfHeight = totalHeight / 2;
      footerText = null;
      wheelCenterX = 120;
      wheelPhase = 0;
      if(listArrowId == -1)
      {
        listArrowId = ResourceRenderer.allocateTransform();
      }
      // Every row starts at option 0; setSelection can preset rows after this call.
      rowSelection = new byte[itemCount];
      int i = 0;
      while(i < itemCount)
      {
        if(data_[i] != null)
        {
          rowSelection[i] = (byte) 0;
        }
        i++;
      }
      animFrame = 0;
      menuFrameRun = false;
      menuFrameDrawn = false;
    }

    /**
     * Opens the wheel (wheelMode): ringImages_ rows are {selected, unselected} sprites, data_ the
     * optional label rows (null draws none). Slots sit angleStep = 512 / (2n) apart. The three ints
     * after cursor_ are unused, as in OptionSelector.init.
     */
    public static void openIcons(short[][] ringImages_, short[][] data_, int centerX_, int centerY_, int cursor_, int unused1_, int unused2_, int unused3_, int textStyle_)
    {
      wheelMode = true;
      listMode = false;
      wheelAnimating = false;
      subMenuActive = false;
      ringImages = ringImages_;
      menuData = data_;
      centerX = (short) centerX_;
      centerY = (short) centerY_;
      cursor = (byte) cursor_;
      itemCount = (byte) ringImages_.length;
      // 512 is a full turn of the sine table, so with 8 items 512 / 16 = 32, and one slot's worth
      // of spinVelocity is 32.
      angleStep = (short) (512 / (itemCount * 2));
      rowSelection = new byte[itemCount];
      textStyle = (byte) textStyle_;
      done = false;
    }

    /**
     * Handles one frame of input: only the first pressed action in the order 4, 0, 1, 2, 3 is
     * processed. Once done is set, all input is ignored until a start routine clears it.
     */
    public static void update()
    {
        if(menuFrameRun)
        {
            Main.log("Menu frame already run");
        }
        menuFrameRun = true;
        dirty = false;
        if(!done)
        {
            if(Main.isActionPressed(4, true))
            {
                // Wheel, sub-menu and carousel modes confirm at once; in list mode, a wrap-around
                // row with more than one option cycles forward instead of confirming.
                if(wheelMode || subMenuActive || wheelAnimating)
                {
                    done = true;
                }
                else if(!wrapAround || menuData[cursor].length == 1)
                {
                    done = true;
                }
                else
                {
                    // With 3 options and option 2 shown, (3 + 2 + 1) % 3 = 0, so it wraps to the
                    // first option.
                    rowSelection[cursor] = (byte) ((menuData[cursor].length + rowSelection[cursor] + 1) % menuData[cursor].length);
                    dirty = true;
                }
            }
            else if(Main.isActionPressed(0, true))
            {
                idleTicks = 0;
                if(!(subMenuActive || wheelAnimating))
                {
                    if(wheelMode)
                    {
                        // Adding itemCount keeps the modulo positive; with 5 items, cursor 4
                        // becomes 0, and the ring starts one slot away and spins into place.
                        cursor = (byte) ((itemCount + cursor +  1) % itemCount);
                        spinVelocity = angleStep;
                    }
                    else
                    {
                        // Steps up one row at a time, scrolling when the cursor is on the top
                        // visible row, until it lands on a row whose bit in enabledMask is set;
                        // the return then leaves update at once. With 6 items, 4 visible, cursor 0
                        // and scroll 0, scroll becomes -1 and wraps to 2, and the cursor becomes
                        // 5, showing rows 2 to 5.
                        while(true)
                        {
                            if(visibleRows < itemCount && cursor == scrollOffset)
                            {
                                scrollOffset--;
                                if(scrollOffset < 0)
                                {
                                    scrollOffset = itemCount - visibleRows;
                                }
                            }
                            cursor = (byte) ((itemCount + cursor - 1) % itemCount);
                            if((enabledMask & 1 << cursor) != 0)
                            {
                                return;
                            }
                        }
                    }
                }
            }
            else if(Main.isActionPressed(1, true))
            {
                idleTicks = 0;
                if(!(subMenuActive || wheelAnimating))
                {
                    if(wheelMode)
                    {
                        cursor = (byte) ((itemCount + cursor - 1) % itemCount);
                        spinVelocity = (short) (-angleStep);
                    }
                    else
                    {
                        // Scrolls when the cursor is on the bottom visible row: with 6 items, 4
                        // visible, scroll 0 and cursor 3, scroll becomes 1 and the cursor 4.
                        if(visibleRows < itemCount && cursor == (scrollOffset + visibleRows - 1) % itemCount)
                        {
                            scrollOffset++;
                            if(scrollOffset >= itemCount)
                            {
                                scrollOffset = 0;
                            }
                        }
                        cursor = (byte) ((cursor + 1) % itemCount);
                        // Wrapping from the last row to row 0 also resets the window to the first
                        // page.
                        if(cursor == 0)
                        {
                            scrollOffset = 0;
                        }
                    }
                }
            }
            else if(Main.isActionPressed(2, true))
            {
                idleTicks = 0;
                if(subMenuActive)
                {
                    // With 3 icons, index 0 becomes (0 - 1 + 3) % 3 = 2.
                    iconIndex = (byte) (((iconIndex - 1) + iconIds.length) % iconIds.length);
                    dirty = true;
                }
                else if(wheelAnimating)
                {
                    // Starts slide 1, which draw animates over the next 6 frames.
                    cursor = (byte) ((cursor + 1) % itemImages.length);
                    dirty = true;
                    transition = (byte) 1;
                    animFrame = 0;
                }
                else if(wheelMode)
                {
                    // Same move as action 0 in wheel mode, and also starts the hint timer.
                    cursor = (byte) ((itemCount + cursor +  1) % itemCount);
                    spinVelocity = (short) (512 / (itemCount * 2));
                    hintTimer = 3;
                }
                else if(rowSelection[cursor] != (rowSelection[cursor] = (byte) (((rowSelection[cursor] + menuData[cursor].length) - 1) % menuData[cursor].length)))
                {
                    dirty = true;
                }
                
            }
            else if(Main.isActionPressed(3, true))
            {
                idleTicks = 0;
                if(subMenuActive)
                {
                    iconIndex = (byte) ((iconIndex + 1) % iconIds.length);
                    dirty = true;
                }
                else if(wheelAnimating)
                {
                    cursor = (byte) (((cursor - 1) + itemImages.length) % itemImages.length);
                    dirty = true;
                    transition = (byte) 2;
                    animFrame = 0;
                 }
                else if(!wheelMode)
                {
                    if(rowSelection[cursor] != (rowSelection[cursor] = (byte) ((rowSelection[cursor] + menuData[cursor].length + 1) % menuData[cursor].length)))
                    {
                        dirty = true;
                    }
                }
                else
                {
                    // Same move as action 1 in wheel mode, and also starts the hint timer.
                    cursor = (byte) ((itemCount + cursor -  1) % itemCount);
                    spinVelocity = (short) (-(512 / (itemCount * 2)));
                    hintTimer = 3;
                }
            }
        }
    }
    
    /**
     * Renders one frame of the active mode and advances the frame counters; menuY is used only in
     * list mode, where it caps the rows drawn, with -1 meaning no cap.
     */
    public static void draw(Graphics g, int menuY)
    {
      if(menuFrameDrawn)
      {
        Main.log("Menu frame already drawn");
      }
      menuFrameDrawn = true;
      // Raised before use, so the first drawn frame of a slide is 1.
      animFrame += 1;
      idleTicks += 1;
      if(hudVisible)
      {
        ResourceRenderer.drawSprite(iconIds[iconIndex], hudX, hudY, 0, 0);
        ResourceRenderer.drawText(g, iconAlign, Main.languageStrings[iconLabels[iconIndex]], hudX, hudY + hudSpacing, 3);
        // The same offset is added to one arrow and subtracted from the other, so they pulse in
        // and out together.
        int bobble = MathUtil.fixedToInt(MathUtil.sinFixed(Main.ms_iFrame << 6) * 4);
        ResourceRenderer.drawSprite(188, (hudX - 60) - 24 + bobble, hudY, 0, 0);
        ResourceRenderer.drawSprite(189, hudX + 60 + 24 - bobble, hudY, 0, 0);
      }
      // Decay runs on every draw whatever the mode: 32 goes to 23, 17, 12, 8, 5, 3, 2, 1 and 0,
      // since each step removes 1 plus a quarter of the value.
      if(spinVelocity != 0)
      {
        if(spinVelocity > 0)
        {
          spinVelocity = (short) (spinVelocity - (1 + Math.abs(spinVelocity / 4)));
        }
        else
        {
          spinVelocity = (short) (spinVelocity + (1 + Math.abs(spinVelocity / 4)));
        }
      }
      int slotIdx;
      if(wheelMode)
      {
            // The number of ring slots comes from ScreenController.menuTable and may exceed
            // itemCount. Slots map to items modulo itemCount.
            int menuItemCount = ScreenController.menuTable.length;
            int angleDiv = menuItemCount * 2;
            int menuHalfCount = menuItemCount / 2;
            for(int f = 0; f < menuItemCount; ++f)
            {
                int itemX;
                int itemY;
                if(menuHalfCount > f)
                {
                  // Indices reach 128 + 511, so the sine table needs at least 640 entries
                  // (spriteData has 640, scaled 2^14). With angleDiv twice the slot count, slots
                  // sit 256/n steps apart, so 8 slots are 32 apart.
                  itemX = (wheelScale * ResourceRenderer.spriteData[128 + (128 + spinVelocity + 512 * f / angleDiv) % 512]) >> 14;
                  itemY = (wheelScale * ResourceRenderer.spriteData[(128 + spinVelocity + 512 * f / angleDiv) % 512]) >> 14;
                }
                else
                {
                  // the back half of the ring is shifted by half a turn
                  itemX = (wheelScale * ResourceRenderer.spriteData[128 + (128 + spinVelocity + 512 * (f + menuItemCount * 1) / angleDiv) % 512]) >> 14;
                  itemY = (wheelScale * ResourceRenderer.spriteData[(128 + spinVelocity + 512 * (f + menuItemCount * 1) / angleDiv) % 512]) >> 14;
                }
                // Rotates the slot's point by wheelAngle, using spriteData[128 + a] as cosine and
                // spriteData[a] as sine, both scaled by 2^14.
                int rotatedX = (itemX * ResourceRenderer.spriteData[128 + wheelAngle] + itemY * ResourceRenderer.spriteData[wheelAngle]) >> 14;
                int rotatedY = (-itemX * ResourceRenderer.spriteData[wheelAngle] + itemY * ResourceRenderer.spriteData[128 + wheelAngle]) >> 14;
                // Otherwise slot f shows item (f + cursor) mod itemCount, so slot 0 holds the
                // selected item; with 6 items and cursor 2, slot 3 shows item 5. Past the middle,
                // when slots outnumber items, the index is shifted down by one.
                if(menuHalfCount < f && menuItemCount > itemCount)
                {
                  slotIdx = (f + cursor + itemCount - 1) % itemCount;
                }
                else
                {
                  slotIdx = (f + cursor + itemCount) % itemCount;
                }
                // With 8 slots, slots 3, 4 and 5 are skipped, and slot 6 as well when
                // Main.moreGamesAvailable is set.
                if(f != menuHalfCount && f != menuHalfCount + 1 && f != menuHalfCount - 1 && (!Main.moreGamesAvailable || f != menuHalfCount + 2))
                {
                  int selIdx = cursor == slotIdx ? 0 : 1;
                  ResourceRenderer.drawSprite(ringImages[slotIdx][selIdx], centerX + rotatedX, centerY + rotatedY, 0, 0);
                }
            }
            // At rest both hint sprites show; a positive spin shows only 142 and a negative one
            // only 141.
            if(spinVelocity <= 0)
            {
              ResourceRenderer.drawSprite(141, 80, centerY - 20, 0, 0);
            }
            if(spinVelocity >= 0)
            {
              ResourceRenderer.drawSprite(142, 80, centerY + 20, 0, 0);
            }
            if(hintTimer > 0)
            {
              hintTimer--;
            }
            // The current row's chosen option is drawn at labelX and labelY, which no start
            // routine sets.
            if(menuData != null)
            {
              short[] options = menuData[cursor];
              int textIdx = rowSelection[cursor];
              String label = Main.languageStrings[options[textIdx]];
              ResourceRenderer.drawText(g, textStyle, label, labelX, labelY, 3);
            }
      }
      else if(listMode)
      {
            int totalItems = itemCount;
            // With 5 items, menuY 8 is capped to 5, then to visibleRows, say 3.
            if(menuY > totalItems)
            {
              menuY = totalItems;
            }
            int visibleCount = menuY == -1 ? totalItems : menuY;
            visibleCount = Math.min(visibleRows, visibleCount);
            // The cursor's row inside the visible window; when it falls before scrollOffset it is
            // wrapped, as in cursor 0, scroll 1 and 4 rows giving (-1 + 5) % 4 = 0.
            int selectedSlot = cursor - scrollOffset;
            if(selectedSlot < 0)
            {
              selectedSlot = (selectedSlot + visibleRows + 1) % visibleRows;
            }
            // The band is drawn first so the row text lands on top of it.
            drawRing(g, centerY + selectedSlot * rowHeight);
            for(int i = 0; i < visibleCount; i++)
            {
                // Rows wrap modulo itemCount, and null rows are left blank.
                slotIdx = (scrollOffset + i) % itemCount;
                if(menuData[slotIdx] != null)
                {
                    int baseY = centerY + (i * rowHeight);
                    short[] options = menuData[slotIdx];
                    int selIdx2 = rowSelection[slotIdx];
                    String s = Main.languageStrings[options[selIdx2]];
                    ResourceRenderer.drawText(g, textStyle, s, centerX, baseY, 3);
                }
            }
            if(footerText != null)
            {
              ResourceRenderer.drawText(g, textStyle, footerText, 120, centerY - 38, 3);
            }
      }
      else if(wheelAnimating)
      {
            // A slide ends after 6 frames and the items fall back to their rest positions.
            if(transition != 0 && animFrame >= 6)
            {
                transition = (byte) 0;
                animFrame = 0;
            }
            slotIdx = 0;
            int arrowSize = 0;
            if(transition != 0)
            {
              // slotIdx is reused as the horizontal slide offset: slideDX 60 at frame 3 gives 30.
              slotIdx = slideDX * animFrame / 6;
              arrowSize = slideDY * animFrame / 6;
            }
            // Side items are drawn first so the centre item covers them.
            drawLeftItem(slotIdx, arrowSize);
            drawRightItem(slotIdx, arrowSize);
            drawCenterItem(slotIdx, arrowSize);
            // spinTicks stops while the game is paused or the pause menu shows.
            boolean isPaused = Main.ms_bPausado;
            if(!(isPaused || Main.ms_bPauseMenu))
            {
              spinTicks += 1;
            }
            int offset = MathUtil.fixedToInt(MathUtil.sinFixed(spinTicks << 6) * 4);
            ResourceRenderer.drawSprite(188, ((baseX - 60) - 24) + offset, baseY, 0, 0);
            ResourceRenderer.drawSprite(189, baseX + 60 + 24 - offset, baseY, 0, 0);
            ResourceRenderer.drawText(g, labelAlign, Main.languageStrings[itemLabels[cursor]], baseX, baseY + labelOffsetY, 3);
      }
    }
    
    /**
     * Draws the item before cursor on the left. During slide 1 this is the old centre, moving from
     * the centre to the left and shrinking from full size to ITEM_WIDTH. During slide 2 it is not
     * drawn at all.
     */
    private static void drawLeftItem(int slideX, int slideY)
   {
    if(transition == 2)
    {
      return;
    }
    int arrowSize = ITEM_WIDTH;
    int leftIdx = ((cursor + itemImages.length) - 1) % itemImages.length;
    int leftX;
    int leftY;
    if(transition == 0)
    {
      leftX = baseX - slideDX;
      leftY = baseY - slideDY;
    }
    else
    {
      leftX = baseX - slideX;
      leftY = baseY - slideY;
      // For a full size of 1000 at frame 3, the size is 600 + 400 * 3 / 6 = 800.
      arrowSize += LABEL_WIDTH * (6 - animFrame) / 6;
    }
    ResourceRenderer.setTransform(leftArrowId, 0, arrowSize, arrowSize);
    ResourceRenderer.drawScaled(itemImages[leftIdx], leftX, leftY, 0, leftArrowId);
    }

    /**
     * Mirror of drawLeftItem: during slide 2 the item after cursor is the old centre, sliding
     * right and shrinking, and during slide 1 it is not drawn.
     */
    private static void drawRightItem(int slideX, int slideY)
    {
    if(transition == 1)
    {
      return;
    }
    int arrowSize = ITEM_WIDTH;
    int rightIdx = (cursor + 1) % itemImages.length;
    int rightX;
    int rightY;
    if(transition == 0)
    {
      rightX = baseX + slideDX;
      rightY = baseY - slideDY;
    }
    else
    {
      rightX = baseX + slideX;
      rightY = baseY - slideY;
      arrowSize += LABEL_WIDTH * (6 - animFrame) / 6;
    }
    ResourceRenderer.setTransform(rightArrowId, 0, arrowSize, arrowSize);
    ResourceRenderer.drawScaled(itemImages[rightIdx], rightX, rightY, 0, rightArrowId);
    }

    /**
     * Draws the cursor item, unscaled at rest. During a slide it grows from ITEM_WIDTH to full
     * size while moving in from the side it came from. It borrows the transform slot of the side
     * item that is skipped this frame, so the two scalings do not overwrite each other.
     */
    private static void drawCenterItem(int slideX, int slideY)
    {
    if(transition == 0)
    {
      ResourceRenderer.drawSprite(itemImages[cursor], baseX, baseY, 0, 0);
      return;
    }
    short cx = baseX;
    short cy = baseY;
    int arrowSize = ITEM_WIDTH + LABEL_WIDTH * animFrame / 6;
    int arrowId;
    int cx2;
    int cy2;
    if(transition == 1)
    {
      cx2 = cx + (slideDX - slideX);
      cy2 = cy - (slideDY - slideY);
      arrowId = rightArrowId;
    }
    else
    {
      cx2 = cx - (slideDX - slideX);
      cy2 = cy - (slideDY - slideY);
      arrowId = leftArrowId;
    }
    ResourceRenderer.setTransform(arrowId, 0, arrowSize, arrowSize);
    ResourceRenderer.drawScaled(itemImages[cursor], cx2, cy2, 0, arrowId);
    }

    /**
     * Draws the list's highlight band: a 240 by 18 strip clipped around y, filled with concentric
     * rings whose centre circles around (120, y) following wheelPhase, with a 2-pixel line along
     * the top and bottom edges.
     */
    public static void drawRing(Graphics g, int y)
    {
        boolean isPaused = Main.ms_bPauseMenu;
        if(!isPaused)
        {
            wheelPhase += 2;
        }
        wheelCenterX = (MathUtil.fixedToInt(MathUtil.sinFixed(wheelPhase) * 120 / 2) + 120);
        int ringCenterY = MathUtil.fixedToInt(MathUtil.cosFixed(wheelPhase) * 120 / 2) + y;
        g.setColor(37119);
        g.setClip(0, y - 9, 240, 18);
        int inner;
        // each pass draws one band and the hole inside it, so the size drops by two ring widths
        for(int d = 370; d > 0; d = inner - 37)
        {
          int left = wheelCenterX - d / 2;
          int top = ringCenterY - d / 2;
          g.setColor(29695);
          g.fillArc(left, top, d, d, 0, 360);
          // Bands are 37 wide, so diameters 370, 296, 222, 148 and 74 start the five passes.
          inner = d - 37;
          left = wheelCenterX - inner / 2;
          top = ringCenterY - inner / 2;
          g.setColor(37119);
          g.fillArc(left, top, inner, inner, 0, 360);
        }
        g.setColor(15871);
        g.fillRect(0, (y + 9) - 2, 240, 2);
        g.setColor(54527);
        g.fillRect(0, y - 9, 240, 2);
        // Resets the clip to 240 by 320 so later drawing is not confined to the band.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Presets the option shown for a row; call after startList or openIcons, since both replace
     * rowSelection.
     */
    public static void setSelection(int row_, int menuItem_)
    {
        rowSelection[row_] = (byte) menuItem_;
    }
}
