/*
 * Drives a selection widget in one of two modes that share static state: a carousel of icons with
 * a neighbour drawn on each side, or a vertical list of rows that each cycle through text options.
 * Either initSingleReel or initMultiReel must run first to set the mode, the data and the image
 * transforms. After that, updateInput handles key actions and paintReels draws. updateInput moves
 * selectedReel and positions, sets ms_bSpinInSpin when a value changed, and sets stopped on action
 * 4. paintReels reads the same fields, advances the frame counters and plays a six-frame slide
 * after each carousel move.
 */
import javax.microedition.lcdui.Graphics;

public final class Flags
{

    private Flags()
    {
    }

    /**
     * Sets up carousel mode: iconIndices holds one image per item and labelTextIds one
     * language-string index per item, matched by position, so labelTextIds must be at least as
     * long. The layout is fixed: the centre is at (120,195), side items sit 64 px left or right
     * and 39 px up, and the label is 45 px below. Transform ids are allocated only on the first
     * call and reused afterwards, because -1 marks them as unallocated.
     */
    public static void initSingleReel(short iconIndices[], short labelTextIds[], int iX, int iY, int offsetAtY, int offsetBtY, int iDir, int iUnused1, int arrowScaleA, int arrowScaleB)
    {
        ms_bEjecutandoPalero = false;
        selectionConfirmed = false;
        ms_Reels = false;
        ms_bSingleMode = true;
        m_iRotacionFrames = 0;
        multiMode = false;
        symbolImages = iconIndices;
        ms_xPaloSel = labelTextIds;
        baseX = 120;
        baseY = 195;
        labelOffsetY = 45;
        ms_sDireccion = 0x01;
        spinPhase = 0x00;
        selectedReel = 0x00;
        frameCounter = 0;
        // The carousel length comes from the icon array, and selectedReel, reset to 0 above,
        // indexes both arrays.
        ms_iMaxNumPalos = (byte)iconIndices.length;
        stopped = false;
        slideX = 64;
        slideY = 39;
        ms_iTransMode = 0x00;
        if (leftImageId == -1)
            leftImageId = ResourceRenderer.allocateTransform();
        if (rightImageId == -1)
            rightImageId = ResourceRenderer.allocateTransform();
    }

    /**
     * Sets up list mode: spinSequences holds, for each row, the language-string indices of its
     * options, and row i shows option positions[i]. iCol is the y of the first row, paso the pixel
     * gap between rows, maxNumSlots the row count and intRows how many rows fit on screen. iTexts
     * is a bitmask of selectable rows, and iFlash decides whether action 4 cycles a row instead of
     * stopping.
     */
    public static void initMultiReel(short spinSequences[][], int iRow, int iCol, int paso, int subStart, int maxNumSlots, int intRows, int iTexts, int iUnused, int str1, int str2, int iHist, boolean iFlash)
    {
        multiMode = true;
        ms_Reels = false;
        ms_bEjecutandoPalero = false;
        ms_bSingleMode = false;
        pendingSymbols = null;
        reelSymbols = spinSequences;
        centerX = 120;
        firstY = (short)iCol;
        symbolSpacing = (byte)paso;
        ms_iMaxNumPalos = (byte)maxNumSlots;
        selectedReel = 0x00;
        visibleCount = (byte)intRows;
        enabledMask = iTexts;
        scrollOffset = 0;
        stopped = false;
        ms_bSpinInSpin = false;
        reelStyle = 0x01;
        spinPhase = 0x00;
        anchor = 0x00;
        anchorOffset = 0x00;
        wrapAround = iFlash;
        // Example: a 20 px gap with 5 rows gives totalLength 20*(5+1) = 120 and halfLength 60.
        totalLength = symbolSpacing * (ms_iMaxNumPalos + 1);
        halfLength = totalLength / 2;
        caption = null;
        glowX = 120;
        glowPhase = 0;
        if (backgroundId == -1)
            backgroundId = ResourceRenderer.allocateTransform();
        // A fresh array on each call, so every row starts on its first option; spinSequences needs
        // at least maxNumSlots entries for the loop below.
        positions = new byte[ms_iMaxNumPalos];
        for (int i = 0; i < ms_iMaxNumPalos; i++)
        {
            if (spinSequences[i] != null)
                positions[i] = 0x00;
        }

        frameCounter = 0;
        spunThisFrame = false;
        paintedThisFrame = false;
    }

    /**
     * Handles at most one action per call, checking 4 first and then 0, 1, 2 and 3, and every
     * branch ends the call. ms_bSpinInSpin is cleared on entry, so afterwards it tells whether
     * this call changed a value. Once stopped is set, each later call only refreshes the flags
     * until an init method runs again.
     */
    public static void updateInput()
    {
        spunThisFrame = true;
        ms_bSpinInSpin = false;
        if (stopped)
        {
            return;
        }
        if (Main.isActionPressed(4, true))
        {
            if (!ms_bSingleMode)
            {
                // In list mode with wrapAround, action 4 steps a row that has more than one option
                // forward instead of stopping; a row with one option still stops.
                if (wrapAround && reelSymbols[selectedReel].length != 1)
                {
                	positions[selectedReel] = (byte)((reelSymbols[selectedReel].length + positions[selectedReel] + 1) % reelSymbols[selectedReel].length);
                    ms_bSpinInSpin = true;
                } else
                {
                    stopped = true;
                }
            } else
            {
                stopped = true;
            }
            return;
        }
        if (Main.isActionPressed(0, true))
        {
            // elapsedFrames restarts on any of the four movement actions, even in carousel mode,
            // where actions 0 and 1 do nothing else.
            elapsedFrames = 0;
            if (ms_bSingleMode)
                return;
            // Moves up, wrapping from the first row to the last. When the selection is on the top
            // visible row the window scrolls up one row, and going below 0 jumps to the last full
            // window. Example with 5 rows and 3 visible: offset 0 on row 0 becomes offset 2 on row
            // 4, showing rows 2, 3 and 4. The loop repeats past rows whose enabledMask bit is
            // clear, so at least one row's bit must be set.
            do
            {
                if (visibleCount < ms_iMaxNumPalos && selectedReel == scrollOffset && --scrollOffset < 0)
                    scrollOffset = ms_iMaxNumPalos - visibleCount;
                selectedReel = (byte)((ms_iMaxNumPalos + selectedReel - 1) % ms_iMaxNumPalos);
            } while ((enabledMask & 1 << selectedReel) == 0);
        } else
        if (Main.isActionPressed(1, true))
        {
            elapsedFrames = 0;
            if (ms_bSingleMode)
                return;
            // Rows whose bit in enabledMask is clear are skipped here too.
            do
            {
                // Scrolls down one row when the selection is on the bottom visible row, wrapping
                // the offset to 0 past the end; the selection wrapping back to row 0 also resets
                // the window to the top. Example with 5 rows and 3 visible: offset 2 on row 4 ends
                // on row 0 with offset 0.
                if (visibleCount < ms_iMaxNumPalos && selectedReel == (scrollOffset + visibleCount - 1) % ms_iMaxNumPalos && ++scrollOffset >= ms_iMaxNumPalos)
                    scrollOffset = 0;
                selectedReel = (byte)((1 + selectedReel) % ms_iMaxNumPalos);
                if (selectedReel == 0)
                    scrollOffset = 0;
            } while ((enabledMask & 1 << selectedReel) == 0);
        } else
        if (Main.isActionPressed(2, true))
        {
            elapsedFrames = 0;
            if (ms_bSingleMode)
            {
                // In carousel mode action 2 selects the next item and starts slide 1, which
                // paintReels animates over six frames from frameCounter 0.
                selectedReel = (byte)((1 + selectedReel) % symbolImages.length);
                ms_bSpinInSpin = true;
                ms_iTransMode = 0x01;
                frameCounter = 0;
                return;
            }
            // Steps the row's option back by one, adding the length first so that 0 wraps to the
            // last: with 3 options, 0 becomes (3+0-1)%3 = 2. The left side of != is read before
            // the assignment, so the flag is set only when the value changed, and never for a row
            // with one option.
            if (positions[selectedReel] != (positions[selectedReel] = (byte)((reelSymbols[selectedReel].length + positions[selectedReel] - 1) % reelSymbols[selectedReel].length)))
                ms_bSpinInSpin = true;
        } else
        if (Main.isActionPressed(3, true))
        {
            elapsedFrames = 0;
            if (ms_bSingleMode)
            {
                // Selects the previous item, adding the length so that 0 wraps to the last, and
                // starts slide 2.
                selectedReel = (byte)((selectedReel - 1 + symbolImages.length) % symbolImages.length);
                ms_bSpinInSpin = true;
                ms_iTransMode = 0x02;
                frameCounter = 0;
                return;
            }
            // The same as action 2 in the other direction: with 3 options, 2 becomes (3+2+1)%3 =
            // 0.
            if (positions[selectedReel] != (positions[selectedReel] = (byte)((reelSymbols[selectedReel].length + positions[selectedReel] + 1) % reelSymbols[selectedReel].length)))
                ms_bSpinInSpin = true;
        }
    }

    /**
     * reelLimit caps how many list rows are drawn, and -1 means no cap beyond visibleCount.
     * paintedThisFrame, frameCounter and elapsedFrames change on every call in either mode.
     */
    public static void paintReels(Graphics g, int reelLimit)
    {
        paintedThisFrame = true;
        frameCounter++;
        elapsedFrames++;
        if (scrollVelocity != 0)
        {
            if (scrollVelocity > 0)
                scrollVelocity -= 1 + Math.abs(scrollVelocity / 4);
            else
                scrollVelocity += 1 + Math.abs(scrollVelocity / 4);
        }
        if (multiMode)
        {
            int numReels = reelLimit;
            if (reelLimit > ms_iMaxNumPalos)
                numReels = ms_iMaxNumPalos;
            // Example: reelLimit -1 with 3 of 5 rows visible draws min(3, 5) = 3 rows, and
            // reelLimit 2 draws 2.
            int numVisible = Math.min(visibleCount, numReels == -1 ? ms_iMaxNumPalos : numReels);
            int currentReel;
            // Index of the selected row inside the visible window, where the glow bar is painted;
            // a negative difference is folded back into the window by the modulo.
            if ((currentReel = selectedReel - scrollOffset) < 0)
                currentReel = (currentReel + visibleCount + 1) % visibleCount;
            paintGlow(g, firstY + currentReel * symbolSpacing);
            for (int i = 0; i < numVisible; i++)
            {
                int paloIdx;
                // Rows wrap through the modulo, and a null row leaves its slot blank. Each drawn
                // row shows the language string that its current option points to.
                if (reelSymbols[paloIdx = (scrollOffset + i) % ms_iMaxNumPalos] != null)
                {
                    int itemY = firstY + i * symbolSpacing;
                    ResourceRenderer.drawText(g, reelStyle, Main.languageStrings[reelSymbols[paloIdx][positions[paloIdx]]], centerX, itemY, 3);
                }
            }

            // The caption sits 38 px above the first row.
            if (caption != null)
                ResourceRenderer.drawText(g, reelStyle, caption, 120, firstY - 38, 3);
            return;
        }
        if (ms_bSingleMode)
        {
            // A slide ends once frameCounter reaches 6, and both fields are reset so that this
            // call draws the resting layout.
            if (ms_iTransMode != 0 && frameCounter >= 6)
            {
                ms_iTransMode = 0x00;
                frameCounter = 0;
            }
            int iDelta = 0;
            int jDelta = 0;
            if (ms_iTransMode != 0)
            {
                // Slide progress in pixels: at frame 3 it is 64*3/6 = 32 across and 39*3/6 = 19
                // up.
                iDelta = slideX * frameCounter / 6;
                jDelta = slideY * frameCounter / 6;
            }
            int jPrev = jDelta;
            int iPrev = iDelta;
            // The previous item is skipped during slide 2 and the next item during slide 1,
            // because that side's transform is then used by the centre item drawn below.
            if (ms_iTransMode != 2)
            {
                int iArrowSize = arrowGap;
                int paloPrevIdx = (selectedReel + symbolImages.length - 1) % symbolImages.length;
                int px;
                int py;
                // At rest it sits in the left slot at arrowGap scale. During slide 1 it is the
                // item just left behind, moving from the centre to the left slot while shrinking
                // from full size (arrowGap plus arrowTravel) to arrowGap.
                if (ms_iTransMode == 0)
                {
                    px = baseX - slideX;
                    py = baseY - slideY;
                } else
                {
                    px = baseX - iPrev;
                    py = baseY - jPrev;
                    iArrowSize += arrowTravel * (6 - frameCounter) / 6;
                }
                ResourceRenderer.setTransform(leftImageId, 0, iArrowSize, iArrowSize);
                ResourceRenderer.drawScaled(symbolImages[paloPrevIdx], px, py, 0, leftImageId);
            }
            jPrev = jDelta;
            iPrev = iDelta;
            if (ms_iTransMode != 1)
            {
                int iArrowSize = arrowGap;
                int paloNextIdx = (selectedReel + 1) % symbolImages.length;
                int nx;
                int ny;
                // Mirrors the left item: during slide 2 the item just left behind moves from the
                // centre to the right slot.
                if (ms_iTransMode == 0)
                {
                    nx = baseX + slideX;
                    ny = baseY - slideY;
                } else
                {
                    nx = baseX + iPrev;
                    ny = baseY - jPrev;
                    iArrowSize += arrowTravel * (6 - frameCounter) / 6;
                }
                ResourceRenderer.setTransform(rightImageId, 0, iArrowSize, iArrowSize);
                ResourceRenderer.drawScaled(symbolImages[paloNextIdx], nx, ny, 0, rightImageId);
            }
            jPrev = jDelta;
            iPrev = iDelta;
            // At rest the selected item is drawn unscaled. During a slide it travels from the side
            // slot it came from to the centre while growing from arrowGap to full size; at frame 3
            // it is 64-32 = 32 px across and 39-19 = 20 px up from the centre.
            if (ms_iTransMode == 0)
            {
                ResourceRenderer.drawSprite(symbolImages[selectedReel], baseX, baseY, 0, 0);
            } else
            {
                int orbitX = baseX;
                int orbitY = baseY;
                int iMainSize = arrowGap + arrowTravel * frameCounter / 6;
                int fx;
                int fy;
                int arrowId;
                if (ms_iTransMode == 1)
                {
                    fx = orbitX + (slideX - iPrev);
                    fy = orbitY - (slideY - jPrev);
                    arrowId = rightImageId;
                } else
                {
                    fx = orbitX - (slideX - iPrev);
                    fy = orbitY - (slideY - jPrev);
                    arrowId = leftImageId;
                }
                ResourceRenderer.setTransform(arrowId, 0, iMainSize, iMainSize);
                ResourceRenderer.drawScaled(symbolImages[selectedReel], fx, fy, 0, arrowId);
            }
            // The side sprites' swing advances only while neither pause flag is set.
            if (!Main.ms_bPausado && !Main.ms_bPauseMenu)
                m_iRotacionFrames++;
            // The frame count shifted left by 6 feeds the sine, and the result is shifted left by
            // 2 before conversion. That offset moves sprites 188 and 189, placed 84 px on either
            // side of the centre, in opposite directions.
            int iOffset = MathUtil.fixedToInt(MathUtil.sinFixed(m_iRotacionFrames << 6) << 2);
            ResourceRenderer.drawSprite(188, baseX - 60 - 24 + iOffset, baseY, 0, 0);
            ResourceRenderer.drawSprite(189, baseX + 60 + 24 - iOffset, baseY, 0, 0);
            // The selected item's label, labelOffsetY below the centre, drawn in style
            // ms_sDireccion.
            ResourceRenderer.drawText(g, ms_sDireccion, Main.languageStrings[ms_xPaloSel[selectedReel]], baseX, baseY + labelOffsetY, 3);
        }
    }

    /**
     * Draws the highlight bar for a list row centred on y. glowPhase advances by 2 per call except
     * in the pause menu, which moves the ring centre around (120, y) through sin and cos scaled by
     * 60. The clip limits all drawing to the 18 px band from y-9 to y+9, so only a moving slice of
     * the rings shows.
     */
    public static void paintGlow(Graphics g, int y)
    {
        if (!Main.ms_bPauseMenu)
            glowPhase += 2;
        glowX = MathUtil.fixedToInt(MathUtil.sinFixed(glowPhase) * 120 / 2) + 120;
        int glowY = MathUtil.fixedToInt(MathUtil.cosFixed(glowPhase) * 120 / 2) + y;
        g.setColor(37119);
        g.setClip(0, y - 9, 240, 18);
        // Concentric rings alternating between the two blues
        int glowSize = 370;
        // Starting at 370 px and shrinking by 37 each time gives ten discs, each drawn over the
        // larger one before it, so the two colours form rings.
        while (glowSize > 0) {
            g.setColor(29695);
            g.fillArc(glowX - glowSize / 2, glowY - glowSize / 2, glowSize, glowSize, 0, 360);
            glowSize -= 37;
            g.setColor(37119);
            g.fillArc(glowX - glowSize / 2, glowY - glowSize / 2, glowSize, glowSize, 0, 360);
            glowSize -= 37;
        }

        // 2 px lines mark the band's bottom and top edges, and the clip is then restored to the
        // full 240 by 260 area.
        g.setColor(15871);
        g.fillRect(0, y + 9 - 2, 240, 2);
        g.setColor(54527);
        g.fillRect(0, y - 9, 240, 2);
        g.setClip(0, 0, 240, 260);
    }

    /**
     * There is no range check: iPos must be a valid option index for row i, or paintReels fails
     * when it reads that row.
     */
    public static void setReelPosition(int i, int iPos)
    {
        positions[i] = (byte)iPos;
    }

	private static short centerX;
	private static short firstY;
    /**
     * Current option index for each list row, indexed like reelSymbols.
     */
    static byte positions[];
    /**
     * Row count in list mode and item count in carousel mode.
     */
    static byte ms_iMaxNumPalos;
    /**
     * Selected row in list mode and selected item in carousel mode.
     */
    static byte selectedReel;
    /**
     * Set by action 4; updateInput then ignores input until an init method clears it.
     */
    static boolean stopped;
    /**
     * True when the last updateInput call changed the selection or an option.
     */
    static boolean ms_bSpinInSpin;
    static boolean ms_bEjecutandoPalero;
    /**
     * Frames since the current slide started in carousel mode; it also counts up in list mode.
     */
    private static int frameCounter;
    /**
     * Frames painted since the last movement action.
     */
    public static int elapsedFrames;
    private static byte reelStyle;
    private static byte spinPhase;
    private static byte anchor;
    private static byte anchorOffset;
    private static boolean wrapAround;
    private static int glowX = 120;
    private static int glowPhase = 0;
    static short reelSymbols[][];
    private static byte symbolSpacing;
    private static byte visibleCount;
    /**
     * First row shown in the list window.
     */
    private static int scrollOffset;
    /**
     * Bit i set means row i can be selected.
     */
    private static int enabledMask;
    static int totalLength;
    static int halfLength;
    static boolean multiMode = false;
    private static short pendingSymbols[][];
    private static short scrollVelocity;
    static boolean ms_Reels = false;
    static boolean selectionConfirmed = false;
	private static byte ms_bTransPalo = 0;
    private static short offsetA = 0;
    private static short offsetB = 0;
	private static short offsetC = 0;
    private static boolean ms_bSingleMode = false;
   	private static int m_iRotacionFrames = 0;
    static short symbolImages[];
    private static short ms_xPaloSel[];
    private static byte ms_sDireccion;
	private static short baseX = 0;
	private static short baseY = 0;
	private static short labelOffsetY = 0;
	private static int slideX = 0;
	private static int slideY = 0;
	private static int leftImageId = -1;
	private static int rightImageId = -1;
	private static int backgroundId = -1;
	static String caption = null;
	/**
	 * 0 at rest, 1 while sliding after a move forward, 2 after a move back.
	 */
	private static byte ms_iTransMode = 0;
    static boolean spunThisFrame = false;
    static boolean paintedThisFrame = false;
	/**
	 * Side items are drawn at 6/10 of full scale, and arrowTravel is the remaining 4/10 that
	 * sliding items gain or lose.
	 */
	private static int arrowGap = MathUtil.toFixed(1) * 6 / 10;
	private static int arrowTravel = MathUtil.toFixed(1) - arrowGap;

    static
    {
        short offsets[][] = {
            {
                0, -1, -2, -3, -4, -4, -4, -2, -1, 0,
                1
            }, {
                -1, -2, -2, -1, 0, 1, 4, 4, 3, 2,
                1
            }
        };
    }

}
