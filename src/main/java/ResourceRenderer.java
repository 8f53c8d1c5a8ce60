import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game's resource engine: manages images and text. */

public final class ResourceRenderer {
	
	//#region Sprites/variables
	
	// General definitions
	public static final int XCENTER = 0x01; // Centres a string of text
	public static final int YCENTER = 0x02; // Centres a string of text
	public static final int RIGHT = 0x08; // Anchors a string of text to the right
	public static final int BASELINE = 0x40; // Anchors a string of text to the baseline
	
	// Anchor point modifiers
	public static final int FLIP_X = 0x02; // Flips an image horizontally
	
	// Miscellaneous sprite definitions
	public static short[] spriteData;
	public static final short[][] spriteDefs = // {imageId, x, y, width, height, anchorX, anchorY}
	{ { 10, 0, 0, 21, 60, 82, 30 }, // 0
	{ 10, 21, 0, 24, 60, 61, 30 }, // 1
	{ 10, 45, 0, 34, 60, 37, 30 }, // 2
	{ 10, 79, 0, 31, 60, 3, 30 }, // 3
	{ 10, 110, 0, 22, 60, -28, 30 }, // 4
	{ 2, 27, 0, 13, 14, 0, 13 }, // 5
	{ 2, 40, 0, 12, 15, 11, 14 }, // 6
	{ 2, 14, 0, 13, 14, 12, 13 }, // 7
	{ 2, 68, 0, 13, 14, 0, 13 }, // 8
	{ 2, 52, 0, 16, 10, 15, 9 }, // 9
	{ 2, 81, 0, 15, 15, 0, 14 }, // 10
	null, // 11
	null, // 12
	{ 1, 0, 0, 18, 19, 9, 18 }, // 13
	{ 1, 18, 0, 15, 19, 5, 18 }, // 14
	{ 3, 0, 0, 96, 31, 0, 15 }, // 15
	{ 2, 0, 0, 6, 4, 2, 2 }, // 16
	{ 2, 0, 4, 6, 4, 2, 1 }, // 17
	{ 2, 6, 0, 4, 6, 2, 2 }, // 18
	{ 2, 10, 0, 4, 6, 0, 2 }, // 19
	null, // 20
	{99, 0, 0,  240, 30 }, // 21
	{ 4, 0, 0, 44, 96, 24, 36 }, // 22
	{ 4, 44, 0, 41, 51, 21, 15 }, // 23
	{ 4, 44, 51, 34, 34, 15, 23 }, // 24
	{ 4, 78, 51, 27, 34, 7, 22 }, // 25
	{ 2, 0, 8, 6, 10, 0, 5 }, // 26
	{ 2, 6, 8, 6, 10, 1, 5 }, // 27
	{ 8, 54, 0, 15, 15, 7, 7 }, // 28
	{ 8, 54, 15, 13, 13, 6, 6 }, // 29
	{4,85,0,38,56}, // 30
	{13,0,0,56,56,0,0}, // 31 (HudOverlay reads [5])
	{14,0,0,56,56}, // 32
	{15,0,0,56,56}, // 33
	{16,0,0,56,56}, // 34
	{17,0,0,56,56}, // 35
	{18,0,0,56,56}, // 36
	{19,0,0,56,56}, // 37
	{20,0,0,56,56}, // 38
	{21,0,0,56,56,0,0}, // 39 (ScreenController reads [5])
	{22,0,0,56,56}, // 40
	{ 8, 0, 0, 54, 46 }, // 41
	{ 9, 0, 0, 215, 130, 107, 0 }, // 42
	{ 5 }, // 43
	{ 6 }, // 44
	{ 7 }, // 45
	{ 23, 0, 0, 149, 34, 74, 84 }, // 46
	{ 24, 0, 0, 189, 34, 94, 50 }, // 47
	{ 25, 0, 0, 201, 34, 100, 16 }, // 48
	{ 26, 0, 0, 201, 34, 100, -18 }, // 49
	{ 27, 0, 0, 189, 34, 94, -52 }, // 50
	{ 28, 0, 0, 149, 34, 74, -86 }, // 51
	{29},{30}, // 52, 53
	// 54 to 285: the ids the other classes draw or read; each is a blank 16 x 16 frame of resource 59
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 54-56
	{ 9 }, { 10 }, { 11 }, { 49 }, // 57-60: ScreenController's splash images, whole
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 61-66
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 67-72
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 73-78
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 79-84
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 85-90
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 91-95
	{ 59, 0, 0, 16, 16, 0, 0 }, { 59, 0, 0, 16, 16, 0, 0 }, // 96, 97 (HudOverlay reads [6])
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 98-103
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 104-109
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 110-115
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 116-121
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 122-127
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 128-133
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 134-139
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 140-145
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 146-151
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 152-157
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 158-163
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 164-169
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 170-175
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 176-181
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 182-187
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 188-193
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 194-199
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 200-205
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 206-211
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 212-217
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 218-223
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 224-229
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 230-235
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 236-241
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 242-247
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 248-253
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 254-259
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 260-265
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 266-271
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 272-277
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 }, // 278-283
	{ 59, 0, 0, 16, 16 }, { 59, 0, 0, 16, 16 } }; // 284-285

	// Image resource paths
	public static final String[] resourcePaths =
		{ "/Shading.png", "/PT3_star.png", "/GUI.png", "/PT3_spdart.png", "/PT3_dart.png", "/PlayerOne.png",
			"/LogoTyphon.png", "/LogoPDC.png", "/PT3_light.png", "/PT4_logo.png", "/PT3_180.png", "/Blank.png",
			"/PT3_cup.png", "/PT4_charAntoine.png", "/PT4_charDaniela.png", "/PT4_charDolores.png", "/PT4_charFoxy.png",
			"/PT4_charHiroko.png", "/PT4_charJawahar.png", "/PT4_charLiHuang.png", "/PT4_charSergei.png",
			"/PT4_charPhil-head.png", "/PT4_charTed.png","/PT3_DT1.png","/PT3_DT2.png","/PT3_DT3.png","/PT3_DT4.png","/PT3_DT5.png","/PT3_DT6.png","/PT3_bigfont.png","/PT3_smallfnt.png",
			// 31 to 81: the ids the menu and hub load (11 too); one blank 16 x 16 image serves them all
			"/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", // 31-39
			"/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", // 40-49
			"/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", // 50-59
			"/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", // 60-69
			"/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", "/Blank.png", // 70-79
			"/Blank.png", "/Blank.png" }; // 80, 81
	public static final int[] resourceSizes = // File size in bytes
		{ 0, 0, 0, 359, 1498, 0 };
	public static short[][] imageWidths;
	public static int[] loadedFlags = new int[4], neededFlags = new int[4];
	public static int neededCount;
	public static byte[] buffer = null;
	public static byte[][][] frameIndexes; // {resourceId} {current, requested} {palette ids}

	// PNG chunk scanning state
	public static int loadedIndex, chunkLength, pngOffset;
	public static int windowPos;
	public static byte[] window = new byte[6];
	public static final byte paletteChunkType[] = { 'P', 'L', 'T', 'E' },
	headerChunkType[] = { 'I', 'H', 'D', 'R' };

	// Hybrid font textures
	public static final byte[] fontSpriteIds = { 52, 53 };
	public static short[][][] charMetrics; // {fontId} {character Id} {x, width, y, height, baseline offset}
	public static byte[] fontHeights, fontBaselines; // Maximum height of a character, baseline of the first row
	public static final byte[][][] glyphMetrics = { // {fontId} {glyphId} {height, baseline}
	{ { 25, 25 }, { 26, 25 }, { 25, 25 }, { 20, 20 }, { 29, 29 }, { 32, 27 }, { 29, 29 }, { 26, 25 } },
	{ { 9, 8 }, { 10, 8 }, { 9, 8 }, { 9, 7 }, { 12, 11 }, { 14, 9 }, { 12, 11 }, { 10, 9 } } };
	public static final byte fontCount = (byte) glyphMetrics.length;
	public static final short[][][] glyphOffsets = { // {fontId} {glyphBank} {x, y offset of the accent}
	{ { 0, 0 }, { 0, 0 }, { -2, 0 }, { 0, 0 }, { 0, 0 }, { 0, 2 }, { 0, 1 }, { -3, 3 }, { 0, 1 }, { 0, 1 } },
	{ { 0, -2 }, { -1, -2 }, { -2, -2 }, { 1, -2 }, { 0, -2 }, { 0, -1 }, { -1, -1 }, { -2, -1 }, { 1, -1 }, { -1, -1 } } };
	public static final short[][][] glyphAdvances = { // {fontId} {glyphId} {pixel x-coordinates from start of each character}
	{ { 0, 9, 19, 27, 36, 44, 53, 61, 71, 76, 84, 96, 104, 119 }, { 0, 11, 20, 31, 41, 51, 60, 69, 78, 89, 105, 117 },
		{ 0, 12, 21, 28, 37, 44, 52, 60, 67, 74, 82, 86, 93, 103, 110, 122 }, { 0, 9, 17, 25, 33, 42, 50, 57, 65, 74, 87, 98, 109, 116 },
		{ 0, 10, 17, 25, 34, 45, 53, 62, 71, 81, 91, 102, 111 }, { 0, 8, 15, 25, 31, 39, 46, 54, 60, 65, 75, 80, 85, 94, 108, 114 },
		{ 0, 9, 20, 25, 38, 50, 62, 74, 86, 98, 104, 116 }, { 0, 5, 19, 33, 33, 33, 33, 45, 56, 68, 72 } },
	{ { 0, 8, 16, 25, 33, 40, 47, 55, 63, 66, 72, 80, 87 }, { 0, 9, 18, 27, 34, 42, 49, 57, 64, 72, 80, 92 },
		{ 0, 7, 14, 21, 28, 35, 42, 49, 56, 63, 70, 77, 80, 86, 92 }, { 0, 6, 14, 21, 30, 36, 45, 51, 58, 65, 72, 78, 87, 93 },
		{ 0, 6, 12, 20, 24, 31, 38, 46, 53, 60, 67, 74, 80, 89 }, { 0, 7, 16, 24, 32, 35, 39, 43, 47, 49, 52, 59, 61, 64, 69, 75, 78, 84 },
		{ 0, 8, 11, 18, 25, 32, 39, 46, 53, 60, 67, 74, 82, 90 }, { 0, 7, 14, 21, 30, 39, 45 } } };
	public static Object[][] imageCache; // {resourceId} {imageId}
	public static Object[] tempImages; // The image handles for each palette
	public static int[] resourceAreas, loadedSizes;
	public static byte resourceCount, paletteCount;
	public static int[] paletteOffsets, paletteLengths;
	
	static {
		// These system fonts are created but the measurements below come only from glyphMetrics.
		Font[] fonts = { Font.getFont(0, 1, 8), Font.getFont(0, 0, 8) };

		// Measures the line height and baseline of each font
		fontHeights = new byte[fontCount];
		fontBaselines = new byte[fontCount];
		for (int i = 0; i < fontCount; i++) {
			fontHeights[i] = 0;
			fontBaselines[i] = 0;
			for (int j = 0; j < glyphMetrics[i].length; j++) {
				if (glyphMetrics[i][j][0] > fontHeights[i]) {
					fontHeights[i] = glyphMetrics[i][j][0];
				}
				// Every font takes its baseline from the first glyph row, 25 for font 0 and 8 for
				// font 1; fontHeights becomes the tallest row, 32 and 14.
				fontBaselines[i] = glyphMetrics[i][0][1];
			}
		}
	}
	
	//#endregion
	
	//#region Particles definitions
	
	// Particles' settings
	public static final int[] layerCounts = { 3, 4, 5, 6 };
	public static final int[][] particlePhase = new int[layerCounts.length][];
	public static final int[][] particleSpeeds = new int[layerCounts.length][];
	public static final int[][] particleY = new int[layerCounts.length][];
	
	static {
		for (int i = 0; i < layerCounts.length; i++) {
			if (ResourceRenderer.particlePhase[i] == null) {
				ResourceRenderer.particlePhase[i] = new int[layerCounts[i]];
				particleSpeeds[i] = new int[layerCounts[i]];
				particleY[i] = new int[layerCounts[i]];
			}
		}
	}
	
	//#endregion

	//#region Miscellaneous variables

	public static short[] currentText;
	public static Graphics graphics = null;

	// Wrapped text definitions
	public static String[] wrappedLines = new String[16]; // Up to 16 lines
	public static short charCount;

	// Miscellaneous flags
	public static boolean loading = true, loadRequested;
	public static int loadIndex, loadTotal;

	//#endregion

	// Prepares all of the necessary images
	public static void loadAssets() {
		byte[] dataCheck = new byte[100];

		//#region Sets the text
		
		try {
			int x = 0;

			// Sets the character positions and widths
			ResourceRenderer.charMetrics = new short[ResourceRenderer.glyphMetrics.length][255][5];
			for (int glyphId = 0; glyphId < fontCount; glyphId++) {
				try {
					// For each character on this glyph set
					for (int charId = 0; charId < 255; charId++) {

						// Extracts the glyph index of the character
						int id = mapChar(charId) & 255;

						// Loops through all glyph rows to find the row holding the required character
						int currentX = 0, currentY = 0, currentGlyph = 0;
						// Each glyphAdvances row of n entries holds n - 1 characters, so for font
						// 0 ids 0 to 12 are in row 0 and id 13 starts row 1 with currentX = 13 and
						// currentY = 25.
						while ((currentGlyph < ResourceRenderer.glyphAdvances[glyphId].length)
								&& (id >= currentX + ResourceRenderer.glyphAdvances[glyphId][currentGlyph].length - 1)) {
							// Moves to the next row
							currentX += ResourceRenderer.glyphAdvances[glyphId][currentGlyph].length - 1;
							// x is still 0 here, so this adds the height of each skipped row to
							// reach the row's top in the font image.
							currentY += ResourceRenderer.glyphMetrics[glyphId][currentGlyph][x];
							currentGlyph++;
						}
						// Extracts the X-pixel offset from the desired character
						ResourceRenderer.charMetrics[glyphId][id][0] = ResourceRenderer.glyphAdvances[glyphId][currentGlyph][(id & 255) - currentX];
						// Extracts the X-pixel width of the desired character
						ResourceRenderer.charMetrics[glyphId][id][1] = (short) (ResourceRenderer.glyphAdvances[glyphId][currentGlyph][(id & 255)
								- currentX + 1] - ResourceRenderer.glyphAdvances[glyphId][currentGlyph][(id & 255) - currentX]);
						// Extracts the Y-pixel offset from the content box
						ResourceRenderer.charMetrics[glyphId][id][2] = (short) currentY;
						// Extracts the height of the glyph
						ResourceRenderer.charMetrics[glyphId][id][3] = ResourceRenderer.glyphMetrics[glyphId][currentGlyph][x];
						// Calculates the y-offset of the baseline
						ResourceRenderer.charMetrics[glyphId][id][4] = (short) (ResourceRenderer.fontBaselines[glyphId] - ResourceRenderer.glyphMetrics[glyphId][currentGlyph][1]);
					}
				} catch (Exception eException) {}
			}
		} catch (Exception e) {}
		
		//#endregion
		
		//#region Sets the sprite data

		try {
			// Loads the sprite data
			InputStream spriteStream = GameCanvas.instance.getClass().getResourceAsStream("/sprdata");
			DataInputStream dataStream = new DataInputStream(spriteStream);
			// The table is 640 entries: 256 read values, their negations at index + 256, and the
			// first 128 again at 512 to 639, so index + 256 reads the negated value with no sign
			// test.
			ResourceRenderer.spriteData = new short[256 * 2 + 128];
			for (int spriteId = 0; spriteId < 256; spriteId++) {
				ResourceRenderer.spriteData[spriteId] = dataStream.readShort();

				// Stores the negated value after the original table
				ResourceRenderer.spriteData[spriteId + 256] = (short) -ResourceRenderer.spriteData[spriteId];

				// Repeats the first 128 values at the end
				if (spriteId < 128) {
					ResourceRenderer.spriteData[spriteId + 512] = ResourceRenderer.spriteData[spriteId];
				}
			}
			spriteStream.close();
		} catch (Exception e) {}
		
		//#endregion
		
		//#region Sets the menu image info

		try {
			ResourceRenderer.resourceCount = (byte) ResourceRenderer.resourcePaths.length;
			ResourceRenderer.resourceAreas = new int[ResourceRenderer.resourceCount];
			ResourceRenderer.loadedSizes = new int[ResourceRenderer.resourceCount];
			InputStream inputStream = null;

			// Sets the required area of the cached images
			for (int resourceId = 0; resourceId < ResourceRenderer.resourceCount; resourceId++) {
				int width = 0, height = 0;
				if (ResourceRenderer.resourcePaths[resourceId] != null) {
					// Loads the image byte data
					inputStream = GameCanvas.instance.getClass().getResourceAsStream(ResourceRenderer.resourcePaths[resourceId]);
					if (inputStream != null) {
						// resourceSizes lists only the first resources; the others count as size 0.
						ResourceRenderer.loadedSizes[resourceId] = resourceId < ResourceRenderer.resourceSizes.length ? ResourceRenderer.resourceSizes[resourceId] : 0;
						// Only the first 100 bytes are read, which must be enough to contain the
						// IHDR chunk.
						inputStream.read(dataCheck, 0, dataCheck.length);
						inputStream.close();

						// Extracts the image width and height from the header
						int chunkOffset = findChunk(dataCheck, ResourceRenderer.headerChunkType, 0, 100);
						// IHDR width and height are big-endian 4-byte integers right after the
						// chunk name.
						width = ((dataCheck[chunkOffset] & 255) << 24) + ((dataCheck[chunkOffset + 1] & 255) << 16)
								+ ((dataCheck[chunkOffset + 2] & 255) << 8) + (dataCheck[chunkOffset + 3] & 255);
						height = ((dataCheck[chunkOffset + 4] & 255) << 24) + ((dataCheck[chunkOffset + 5] & 255) << 16)
								+ ((dataCheck[chunkOffset + 6] & 255) << 8) + (dataCheck[chunkOffset + 7] & 255);
					}
					// A null path or a missing file gives area 0, which sorts that resource last
					// in refreshCache.
					ResourceRenderer.resourceAreas[resourceId] = width * height;
				}
			}
		} catch (Exception e) {}
		ResourceRenderer.imageWidths = new short[ResourceRenderer.resourceCount][1];
		imageCache = new Object[ResourceRenderer.resourceCount][];
		ResourceRenderer.frameIndexes = new byte[ResourceRenderer.resourceCount][2][];
		
		//#endregion
		
		//#region Sets the palette info
		
		try {
			// Opens the palette file
			InputStream inputStream = GameCanvas.instance.getClass().getResourceAsStream("/pal");
			// "/pal" starts with one count byte, then count + 1 big-endian 4-byte offsets; each
			// palette's length is the gap to the next offset, so the last offset marks the end of
			// the last palette.
			ResourceRenderer.paletteCount = (byte) inputStream.read();

			// Loads the palette offsets
			ResourceRenderer.paletteOffsets = new int[ResourceRenderer.paletteCount + 1];
			ResourceRenderer.paletteLengths = new int[ResourceRenderer.paletteCount];
			for (int paletteId = 0; paletteId < ResourceRenderer.paletteCount + 1; paletteId++) {
				ResourceRenderer.paletteOffsets[paletteId] = (inputStream.read() << 24) + (inputStream.read() << 16)
						+ (inputStream.read() << 8) + inputStream.read();
				if (paletteId > 0) {
					ResourceRenderer.paletteLengths[paletteId - 1] = ResourceRenderer.paletteOffsets[paletteId]
							- ResourceRenderer.paletteOffsets[paletteId - 1];
				}
			}

			inputStream.close();
		} catch (Exception e) {}
		
		//#endregion
	}
	
	//#region Main
	
	// Sets the Graphics context
	public static void setGraphics(Graphics tempG) {
		ResourceRenderer.graphics = tempG;
	}
	
	//#region Images
	
	// Calculates which new images to add to the cache
	public static void startLoad(short[] resourceIds) {
		ResourceRenderer.loadIndex = 0;
		ResourceRenderer.loadTotal = 0;
		for (int i = 0; i < ResourceRenderer.neededFlags.length; i++) {
			ResourceRenderer.neededFlags[i] = 0;
		}
		// Clearing neededFlags first means only the ids of this call are kept for the next
		// refreshCache.
		countNeeded(resourceIds);
	}

	// Calculates the number of images to cache
	private static void countNeeded(short[] resourceIds) {
		// Loops through all of the required images
		neededCount = resourceIds.length;
		for (int i = 0; i < resourceIds.length; i++) {
			// -1 entries are placeholders and are neither counted nor flagged.
			if (resourceIds[i] == -1) {
				neededCount--;
				continue;
			}

			// Does not count duplicates
			if ((ResourceRenderer.neededFlags[resourceIds[i] >> 5] & (1 << (resourceIds[i] & 31))) != 0) {
				neededCount--;
			}
			ResourceRenderer.neededFlags[resourceIds[i] >> 5] |= (1 << (resourceIds[i] & 31));
		}
		ResourceRenderer.loadTotal = neededCount;
	}
	
	/**
	 * frames is a list of palette ids, one per image to build for the resource; -1 means the
	 * file's own palette.
	 */
	public static void setFrames(int index, byte[] frames) {
		ResourceRenderer.frameIndexes[index][1] = frames;
	}

	// Loads new images and discards old ones
	public static void refreshCache() {
		int id, positionIndex = 0;

		// Removes unnecessary palette images from the cache
		int w = 0, bit = 0;
		for (id = 0; id < ResourceRenderer.resourceCount; id++) {
			int mask = 1 << bit;
			// Resources that are loaded but not needed lose their whole cache row.
			if ((ResourceRenderer.neededFlags[w] & mask) == 0) { // not needed (escape)
				if ((ResourceRenderer.loadedFlags[w] & mask) == 0) { // not cached (escape)
				} else {
					// Removes this image (and all images dependent on this palette)
					if (ResourceRenderer.frameIndexes[id][0] != null) {
						for (int index = 0; index < imageCache[id].length; index++) {
							ResourceRenderer.imageCache[id][index] = null;
						}
					}
					ResourceRenderer.imageCache[id] = null;
				}
			} else if ((ResourceRenderer.loadedFlags[w] & mask) != 0 && ResourceRenderer.frameIndexes[id][0] != null) {
				if (ResourceRenderer.frameIndexes[id][1] == null) {
					boolean removingFile = false;
					for (int index = 0; index < ResourceRenderer.frameIndexes[id][0].length; index++) {
						// With no new frames, only the first image using the file's own palette
						// (-1) is kept; the rest are dropped.
						if (!(ResourceRenderer.frameIndexes[id][0][index] != -1 || removingFile)) {
							removingFile = true;
							continue;
						}
						ResourceRenderer.imageCache[id][index] = null;
					}
				} else {
					for (int index = 0; index < ResourceRenderer.frameIndexes[id][0].length; index++) {
						int newIndex = 0;
						while (newIndex < ResourceRenderer.frameIndexes[id][1].length
								&& ResourceRenderer.frameIndexes[id][0][index] != ResourceRenderer.frameIndexes[id][1][newIndex]) {
							// Scans for the image in the new frame information
							newIndex++;
						}
						// A palette image is dropped when its palette id is not in the new frame
						// list; buildFrames reuses those that remain.
						if (newIndex >= ResourceRenderer.frameIndexes[id][1].length) { // Remove the unused palette image
							ResourceRenderer.imageCache[id][index] = null;
						}
					}
				}
			}

			bit++;
			if (bit >= 32) {
				bit = 0;
				w++;
			}
		}

		// Prompts the garbage collector
		System.gc();
		try {
			// This blocks the caller for one second after every refresh, even when nothing was
			// evicted.
			Thread.sleep(1000);
		} catch (InterruptedException eException) {}

		// Collects the ids of all required images
		int[] orderedImages = new int[ResourceRenderer.neededCount];

		// Sorts all the images to load by decreasing size (largest first)
		int[] orderedAreas = new int[ResourceRenderer.neededCount];
		positionIndex = 0;
		w = 0;
		bit = 0;
		buffer = null;
		// 65535 never matches a resource id, so loadPaletteImage reads its first file from the
		// stream again.
		loadedIndex = 65535;
		for (id = 0; id < ResourceRenderer.resourceCount; id++) {
			if ((ResourceRenderer.neededFlags[w] & (1 << bit)) != 0) {
				// Adds the value to the sorted list
				orderedImages[positionIndex] = id;
				orderedAreas[positionIndex] = ResourceRenderer.resourceAreas[id];
				positionIndex++;
			}

			bit++;
			if (bit >= 32) {
				bit = 0;
				w++;
			}
		}
		// A bubble sort by decreasing area, so the largest images are created while the most
		// memory is free; the id list is swapped together with the areas.
		for (int i = 0; i < ResourceRenderer.neededCount - 1; i++) {
			for (int j = ResourceRenderer.neededCount - 2; j >= i; j--) {
				if (orderedAreas[j] < orderedAreas[j + 1]) {
					// Swaps the values
					int tempArea = orderedAreas[j];
					orderedAreas[j] = orderedAreas[j + 1];
					orderedAreas[j + 1] = tempArea;
					int tempId = orderedImages[j];
					orderedImages[j] = orderedImages[j + 1];
					orderedImages[j + 1] = tempId;
				}
			}
		}

		// Loops through each image
		for (int index = 0; index < ResourceRenderer.neededCount; index++) {
			// Extracts required information
			int mask = 1 << (orderedImages[index] % 32);
			w = orderedImages[index] / 32;

			if ((ResourceRenderer.neededFlags[w] & mask) != 0) {
				// Attempts to load the file
				if ((ResourceRenderer.loadedFlags[w] & mask) == 0) {
					if (ResourceRenderer.frameIndexes[orderedImages[index]][1] == null) {
						imageCache[orderedImages[index]] = new Image[1];
						// Loads the image
						imageCache[orderedImages[index]][0] = ResourceRenderer.loadImage(orderedImages[index]);
					} else {
						buildFrames(orderedImages[index]);
					}
				} else if (ResourceRenderer.frameIndexes[orderedImages[index]][0] != null
						|| ResourceRenderer.frameIndexes[orderedImages[index]][1] != null) {
					// Converts the image to some different indexed palettes
					ResourceRenderer.buildFrames(orderedImages[index]);
				}
			}

			// Updates the loading progress bar (only if requested)
			if (ResourceRenderer.loadRequested) {
				ResourceRenderer.loadIndex = index;
				ResourceRenderer.loadTotal = ResourceRenderer.neededCount;
				GameCanvas.instance.repaint();
				GameCanvas.instance.serviceRepaints();
			}
		}

		if (ResourceRenderer.loadRequested) {
			ResourceRenderer.loading = false;
			ResourceRenderer.loadRequested = false;
		}

		// Updates the loaded flags
		for (int i = 0; i < ResourceRenderer.loadedFlags.length; i++) {
			ResourceRenderer.loadedFlags[i] = ResourceRenderer.neededFlags[i];
			ResourceRenderer.neededFlags[i] = 0;
		}

		for (int index = 0; index < ResourceRenderer.resourceCount; index++) {
			// The requested frame list becomes the current one, so later refreshes compare against
			// it.
			ResourceRenderer.frameIndexes[index][0] = ResourceRenderer.frameIndexes[index][1];
			ResourceRenderer.frameIndexes[index][1] = null;
		}

		// Removes the temporary buffer
		buffer = null;
	}

	// Loads a new image from the filesystem
	private static Object loadImage(int resourceId) {
		int width = 0;
		Image newImage = null;
		InputStream inputStream = null;

		boolean found = false;
		System.gc();
		try {
			// Loads the image byte data
			inputStream = GameCanvas.instance.getClass().getResourceAsStream(ResourceRenderer.resourcePaths[resourceId]);

			// Tries to load the image
			int tries = 0;
			// Up to three tries with a collection between them; if all fail, newImage is null,
			// getWidth throws, the catch closes the stream, and null is returned.
			while (!found && tries < 3) {
				try {
					newImage = Image.createImage(ResourceRenderer.resourcePaths[resourceId]);
				} catch (Exception e) {}
				if (newImage != null) {
					found = true;
					break;
				}
				System.gc();
				Runtime.getRuntime().gc();
				tries++;
			}

			width = newImage.getWidth();
			ResourceRenderer.imageWidths[resourceId][0] = (short) width;
			inputStream.close();
		} catch (Exception e) {
			// Closes the data stream in case of an error
			try {
				inputStream.close();
			} catch (Exception eException) {
			}
		}

		return newImage;
	}

	// Loads the (modified) image with multiple palette images
	private static void buildFrames(int resourceId) {
		// Extracts the image
		byte[] previousFrameIndexes = ResourceRenderer.frameIndexes[resourceId][0];
		byte[] newFrameIndexes = ResourceRenderer.frameIndexes[resourceId][1];

		// Loads all of the required images (from palette changes)
		if (newFrameIndexes != null) {
			tempImages = new Image[newFrameIndexes.length];
		} else {
			tempImages = new Image[1];
		}
		// With no new frames but some old ones, the existing default image (-1) is kept or loaded
		// again, and the row shrinks to one image.
		if (previousFrameIndexes != null && newFrameIndexes == null) {
			int newIndex = 0;
			while (newIndex < previousFrameIndexes.length && previousFrameIndexes[newIndex] != -1) {
				newIndex++;
			}
			if (newIndex < previousFrameIndexes.length) { // Default image already in the cache
				tempImages[0] = ResourceRenderer.imageCache[resourceId][newIndex];
			} else { // Loads the image from the system
				tempImages[0] = ResourceRenderer.loadImage(resourceId);
			}
		} else {
			// Attempts to scan for the palette in all of the current palettes
			for (int index = 0; index < newFrameIndexes.length; index++) {
				boolean needsLoad = false;

				// Handles newly cached palette images
				if (previousFrameIndexes == null) {
					if (newFrameIndexes[index] == -1) {
						// Caches the asset if it didn't previously exist
						if (ResourceRenderer.imageCache[resourceId] == null) {
							ResourceRenderer.imageCache[resourceId] = new Object[1];
						}
						if (ResourceRenderer.imageCache[resourceId][0] == null) {
							ResourceRenderer.imageCache[resourceId][0] = ResourceRenderer.loadImage(resourceId);
						}
						tempImages[index] = ResourceRenderer.imageCache[resourceId][0];
					} else {
						needsLoad = true;
					}
				} else { // Checks if the palette has changed.
					int newIndex = 0;
					while (newIndex < previousFrameIndexes.length && newFrameIndexes[index] != previousFrameIndexes[newIndex]) {
						newIndex++;
					}
					// A palette id already in the old frame list reuses that cached image at its
					// old index.
					if (newIndex < previousFrameIndexes.length) { // This palette is not new
						tempImages[index] = ResourceRenderer.imageCache[resourceId][newIndex];
					} else { // Check if the image has been dynamically created already
						newIndex = 0;
						while (newIndex < index && newFrameIndexes[newIndex] != newFrameIndexes[index]) {
							newIndex++;
						}
						// A palette id that comes twice in the new list shares the image built for
						// its first use.
						if (newIndex < index) { // The image has been cached
							tempImages[index] = tempImages[newIndex];
						} else { // Needs loading
							needsLoad = true;
						}
					}
				}
				if (needsLoad) {
					if (newFrameIndexes[index] == -1) { // Loads the default image
						tempImages[index] = ResourceRenderer.loadImage(resourceId);
					} else { // Builds the image with the new palette
						loadPaletteImage(resourceId, newFrameIndexes[index], index);
					}
				}
			}
		}
		// Sets the image frames
		ResourceRenderer.imageCache[resourceId] = tempImages;
	}
	
	//#endregion

	//#region Character mapping

	// Converts the symbol into a physical table position (glyph) on the font image
	// Accented letters keep the base glyph in the low byte and the accent glyph in the high byte
	private static int mapChar(int unicode) {
		int value = 0;

		if (unicode >= 65 && unicode <= 90) {
			value = unicode - 65;
		} else if (unicode >= 97 && unicode <= 122) {
			value = unicode - 97 + 26;
		} else if (unicode >= 48 && unicode <= 57) {
			value = unicode - 48 + 52;
		}

		// Diacritical characters
		else if (unicode == 209) {
			value = 62; // Uppercase N with tilde
		} else if (unicode == 241) {
			value = 63; // Lowercase n with tilde
		} else if (unicode >= 192 && unicode <= 196) {
			// À (192) gives 0 | (83 << 8), the base glyph A with the grave glyph 83 over it; the
			// accent glyph is unicode - 192 + 83, so the order of accents follows the code points.
			value = 0 | (unicode - 192 + 83) << 8;
			ResourceRenderer.glyphBank = 0;
		} // Uppercase A with accents
		else if (unicode >= 200 && unicode <= 202) {
			value = 4 | (unicode - 200 + 83) << 8;
			ResourceRenderer.glyphBank = 1;
		} // Uppercase E with accents
		else if (unicode == 203) {
			// 0x5700 puts glyph 87, the diaeresis, in the high byte.
			value = 0x5700 + 4;
			ResourceRenderer.glyphBank = 1;
		} // Uppercase E with diaeresis
		else if (unicode >= 204 && unicode <= 206) {
			value = 8 | (unicode - 204 + 83) << 8;
			ResourceRenderer.glyphBank = 2;
		} // Uppercase I with accents
		else if (unicode == 207) {
			value = 0x5700 + 8;
			ResourceRenderer.glyphBank = 2;
		} // Uppercase I with diaeresis
		else if (unicode >= 210 && unicode <= 214) {
			value = 14 | (unicode - 210 + 83) << 8;
			ResourceRenderer.glyphBank = 3;
		} // Uppercase O with accents
		else if (unicode >= 217 && unicode <= 219) {
			value = 20 | (unicode - 217 + 83) << 8;
			ResourceRenderer.glyphBank = 4;
		} // Uppercase U with accents
		else if (unicode == 220) {
			value = 0x5700 + 20;
			ResourceRenderer.glyphBank = 4;
		} // Uppercase U with diaeresis
		else if (unicode >= 224 && unicode <= 228) {
			value = 26 | (unicode - 224 + 83) << 8;
			ResourceRenderer.glyphBank = 5;
		} // Lowercase a with accents
		else if (unicode >= 232 && unicode <= 234) {
			value = 30 | (unicode - 232 + 83) << 8;
			ResourceRenderer.glyphBank = 6;
		} // Lowercase e with accents
		else if (unicode == 235) {
			value = 0x5700 + 30;
			ResourceRenderer.glyphBank = 6;
		} // Lowercase e with diaeresis
		else if (unicode >= 236 && unicode <= 238) {
			value = 81 | (unicode - 236 + 83) << 8;
			ResourceRenderer.glyphBank = 7;
		} // Lowercase i with accents
		else if (unicode == 239) {
			value = 0x5700 + 81;
			ResourceRenderer.glyphBank = 7;
		} // Lowercase i with diaeresis
		else if (unicode >= 242 && unicode <= 246) {
			value = 40 | (unicode - 242 + 83) << 8;
			ResourceRenderer.glyphBank = 8;
		} // Lowercase o with accents
		else if (unicode >= 249 && unicode <= 251) {
			value = 46 | (unicode - 249 + 83) << 8;
			ResourceRenderer.glyphBank = 9;
		} // Lowercase u with accents
		else if (unicode == 252) {
			value = 0x5700 + 46;
			ResourceRenderer.glyphBank = 9;
		} // Lowercase u with diaeresis
		else if (unicode == 199) { // Uppercase C with cedille
			value = 64;
		} else if (unicode == 231) { // Lowercase C with cedille
			value = 65;
		} else if (unicode == 223) { // Double s
			value = 66;
		}

		// Essential punctuation
		else if (unicode == 33) {
			value = 67; // !
		} else if (unicode == 34) {
			value = 68; // "
		} else if (unicode == 40) {
			value = 69; // (
		} else if (unicode == 41) {
			value = 70; // )
		} else if (unicode == 46) {
			value = 71; // .
		} else if (unicode == 44) {
			value = 72; // ,
		} else if (unicode == 47) {
			value = 73; // /
		} else if (unicode == 58) {
			value = 74; // :
		} else if (unicode == 59) {
			value = 75; // ;
		} else if (unicode == 63) {
			value = 76; // ?
		}

		// Uncommon punctuation
		else if (unicode == 95) {
			value = 77;
		} // _
		else if (unicode == 161) {
			value = 78;
		} // Upside down !
		else if (unicode == 191) {
			value = 79;
		} // Upside down ?
		else if (unicode == 45) {
			value = 80;
		} // -
		else if (unicode == 43) {
			value = 82;
		} // +

		// Rare notation characters following
		else if (unicode == 96) {
			value = 83; // Grave
		} else if (unicode == 180) {
			value = 84; // Acute
		} else if (unicode == 94) {
			value = 85; // Circumflex
		} else if (unicode == 126) {
			value = 86; // Tilde
		} else if (unicode == 168) {
			value = 87; // Diaeresis
		} else if (unicode == 39) {
			value = 88; // Upright apostrophe
		} // Superscript one and degree sign
		else if (unicode == 185) {
			value = 89;
		} else if (unicode == 176) {
			value = 90;
		}

		// Typographical symbols
		else if (unicode == 42) {
			value = 91; // *
		} else if (unicode == 35) {
			value = 92; // #
		} else if (unicode == 8364) {
			value = 93; // Euro symbol
		} else if (unicode == 36) {
			value = 94; // $
		} else if (unicode == 163) {
			value = 95; // Pound symbol
		} else if (unicode == 37) {
			value = 96; // %
		} else if (unicode == 38) {
			value = 97; // &
		} else {
			// Every character without a glyph, space included, maps to glyph 98.
			value = 98; // Any other character
		}

		return value;
	}
	
	public static int glyphBank;
	
	//#endregion
	
	//#region PNG rendering
	
	// Attempts to find the given chunk type and returns the offset just after its name
	private static int findChunk(byte[] pngData, byte[] type, final int begin, final int end) {
		int chunkOffset = -1;

		// Initialises the byte window
		for (int i = 0; i < 6; i++) {
			ResourceRenderer.window[i] = 0;
		}
		windowPos = 0;

		// Scans the image for the chunk type
		int bytePosition = begin;
		// end is a byte count from begin, not an end offset.
		while (chunkOffset == -1 && bytePosition < begin + end) {
			ResourceRenderer.window[windowPos] = pngData[bytePosition];
			ResourceRenderer.windowPos = (windowPos + 1) % 6;

			// Checks if the chunk name is correct (offset due to the data length bytes)
			int i = 0;
			// After a byte is written, windowPos points at the oldest of the last six bytes, so
			// slots windowPos+2 to windowPos+5 hold the four newest bytes, which are compared with
			// the chunk type.
			while (i < 4 && ResourceRenderer.window[(windowPos + 2 + i) % 6] == type[i]) {
				i++;
			}
			if (i == 4) {
				// This returns the offset just past the type name, where the chunk data starts; -1
				// means the type was not found in range.
				chunkOffset = bytePosition + 1;
			}
			bytePosition++;
		}

		return chunkOffset;
	}

	// Loads in one of the indexed palette images
	private static void loadPaletteImage(int imageId, int paletteId, int index) {
		// Opens the asset file
		InputStream inputStream = null;

		// Reads in the chunk data of the measured image
		if (buffer == null || buffer.length < resourceSizes[imageId]) {
			// Only resources with a nonzero resourceSizes entry can get palette images; the buffer
			// is shared and only grows.
			buffer = new byte[resourceSizes[imageId]];
		}

		// Reads the original image into the buffer memory (only when needed)
		if (imageId != loadedIndex) {
			try {
				inputStream = GameCanvas.instance.getClass().getResourceAsStream(resourcePaths[imageId]);
				int position = 0;
				while (position < resourceSizes[imageId]) {
					// read may return fewer bytes than asked, so the loop runs until the whole
					// file is in the buffer.
					position += inputStream.read(buffer, position, resourceSizes[imageId] - position);
				}
				inputStream.close();

				// Extract information for the palette chunk
				pngOffset = findChunk(buffer, paletteChunkType, 0, resourceSizes[imageId]);
				if (pngOffset == -1) {
					return;
				}
				// When a match is found, the two oldest window bytes are the low two bytes of the
				// big-endian chunk length just before the type, so only lengths below 65536 come
				// out right.
				chunkLength = ((window[windowPos] & 255) << 8) + ((window[(windowPos + 1) % 6] & 255));
			} catch (Exception e) {
				return;
			}
		}

		// Checks if the chunk sizes are the same
		if ((paletteLengths[paletteId] - 4) != (chunkLength)) {
			return;
		}

		// Replaces the palette bytes
		try {
			inputStream = GameCanvas.instance.getClass().getResourceAsStream("/pal");
			inputStream.skip(paletteOffsets[paletteId]);
			// This overwrites the PLTE data and its CRC in place in the buffered PNG; everything
			// else in the file is left as it is.
			inputStream.read(buffer, pngOffset, paletteLengths[paletteId]);
			inputStream.close();

			try {
				// Loads the image
				tempImages[index] = Image.createImage(buffer, 0, resourceSizes[imageId]);
				imageWidths[imageId][0] = (short) ((Image) ResourceRenderer.tempImages[index]).getWidth();
			} catch (Exception eException) {
			}
		} catch (Exception e) {
			// Closes the data stream in case of an error
			try {
				inputStream.close();
			} catch (Exception eException) {
			}
		}

		// This is also reached when the palette stream fails, so the buffer keeps this resource's
		// identity.
		loadedIndex = imageId;
	}
	
	// Draws a sprite at the given position
	public static void drawSprite(int index, int x, int y, int spritePhase, int renderMode) {

		// Sprite rows have 1, 5 or 7 entries, where 5 means no anchor and 1 means the whole cached
		// image drawn at (x, y); any other length draws nothing.
		short[] sprite = spriteDefs[index];
		// Nothing is drawn until refreshCache has loaded the image this sprite points to.
		if (imageCache[sprite[0]] == null) {
			return;
		}

		try {
			int drawX = 0, drawY = 0, clipX = 0, clipY = 0;
			switch (sprite.length) {
			case 1:
				drawX = x;
				drawY = y;
				break;
			case 5:
				clipX = x;
				clipY = y;
				drawX = x - sprite[1];
				drawY = y - sprite[2];
				// FLIP_X only mirrors the position, measured from the right edge of the source
				// image using its cached width; the image itself is drawn unflipped with TOP |
				// LEFT.
				if ((renderMode & FLIP_X) != 0) {
					drawX = x - (imageWidths[sprite[0]][0] - sprite[1] - sprite[3]);
				}
				break;
			case 7:
				clipX = x - sprite[5];
				clipY = y - sprite[6];
				drawX = x - sprite[1] - sprite[5];
				drawY = y - sprite[2] - sprite[6];
				if ((renderMode & FLIP_X) != 0) {
					// With a flip the anchor is measured from the right side of the frame, so a
					// 21-wide frame anchored at 82 gets its clip box starting at x - (21 - 82) = x
					// + 61.
					clipX = x - (sprite[3] - sprite[5]);
					drawX = x - (imageWidths[sprite[0]][0] - sprite[1] - sprite[3]) - (sprite[3] - sprite[5]);
				}
				break;
			default:
				return;
			}

			if (sprite.length != 1) {
				// The clip box is exactly one frame, so only that frame's part of the sheet shows;
				// drawImage offsets the whole sheet by the frame's x and y.
				ResourceRenderer.graphics.setClip(clipX, clipY, sprite[3], sprite[4]);
			}
			// spritePhase picks the palette image of this resource, in the order given to
			// setFrames; an index past the end is thrown and swallowed below.
			ResourceRenderer.graphics.drawImage((Image) imageCache[sprite[0]][spritePhase], drawX, drawY, Graphics.TOP | Graphics.LEFT);
			if (sprite.length != 1) {
				// The clip is put back to the full 240 x 300 area, not to whatever it was before
				// the call.
				ResourceRenderer.graphics.setClip(0, 0, 240, 300);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (Exception e2) {}

	}

	// Transform slots for scaled drawing: {scaleX, scaleY} per id, in 16.16 fixed point, so
	// MathUtil.toFixed(1) is 1:1. WheelMenu and Flags allocate six ids in all, each once.
	public static int[][] transforms = new int[8][2];
	public static int transformCount;

	// Returns a new transform slot id (never -1); ids are kept for good
	public static int allocateTransform() {
		return transformCount++;
	}

	// Sets the scale of transform slot id; rotation is always 0 and is not used
	public static void setTransform(int id, int rotation, int scaleX, int scaleY) {
		transforms[id][0] = scaleX;
		transforms[id][1] = scaleY;
	}

	// Draws a sprite scaled about its anchor by the transform of slot id; at 1:1 it is drawSprite
	// itself. MIDP 2.0 has no scaled drawImage, so the frame is read with getRGB, resampled by
	// nearest neighbour and drawn with drawRGB.
	public static void drawScaled(int index, int x, int y, int spritePhase, int id) {
		int scaleX = transforms[id][0], scaleY = transforms[id][1];
		if (scaleX == 1 << 16 && scaleY == 1 << 16) {
			drawSprite(index, x, y, spritePhase, 0);
			return;
		}
		short[] sprite = spriteDefs[index];
		if (imageCache[sprite[0]] == null) {
			return;
		}

		try {
			Image image = (Image) imageCache[sprite[0]][spritePhase];
			int srcX = 0, srcY = 0, width = image.getWidth(), height = image.getHeight(), anchorX = 0, anchorY = 0;
			if (sprite.length == 5 || sprite.length == 7) {
				srcX = sprite[1];
				srcY = sprite[2];
				width = sprite[3];
				height = sprite[4];
				if (sprite.length == 7) {
					anchorX = sprite[5];
					anchorY = sprite[6];
				}
			} else if (sprite.length != 1) {
				return;
			}
			int[] source = new int[width * height];
			image.getRGB(source, 0, width, srcX, srcY, width, height);
			int scaledWidth = width * scaleX >> 16, scaledHeight = height * scaleY >> 16;
			int[] scaled = new int[scaledWidth * scaledHeight];
			for (int j = 0; j < scaledHeight; j++) {
				for (int i = 0; i < scaledWidth; i++) {
					scaled[j * scaledWidth + i] = source[(j * height / scaledHeight) * width + i * width / scaledWidth];
				}
			}
			ResourceRenderer.graphics.drawRGB(scaled, 0, scaledWidth, x - (anchorX * scaleX >> 16), y - (anchorY * scaleY >> 16), scaledWidth, scaledHeight, true);
		} catch (Exception e) {}
	}
	
	//#endregion

	//#region Tiling engine
	
	// Draws as many tiles as needed to fill the given rectangle
	public static void tileImage(Graphics graphics, int x, int y, int menuWidth, int menuHeight) {
		graphics.setClip(x, y, menuWidth, menuHeight);
		// Tiles may run past the rectangle; the clip cuts them off, and it is reset to the full
		// screen afterwards.
		for (int i = 0; i < menuWidth; i += GameCanvas.tileHeights[0]) {
			for (int j = 0; j < menuHeight; j += GameCanvas.tileHeights[0]) {
				graphics.drawImage(GameCanvas.tileImages[0], x + i, y + j, 0);
			}
		}
		graphics.setClip(0, 0, 240, 300);
	}
	
	// Tiles the ground image over the given rectangle
	public static void tileGround(Graphics graphics, int x, int y, int menuWidth, int menuHeight) {
		graphics.setClip(x, y, menuWidth, menuHeight);

		// Adjusts X and Y
		if (x % 2 == 1) {
			x--;
			menuWidth++;
		}
		if (y % 2 == 1) {
			y--;
			menuHeight++;
		}

		// Loops through each tile
		int tileX, tileY = 0;
		// Rounds up so a partial tile fills the last row or column.
		for (int j = 0; j < (menuHeight + (GameCanvas.tileHeights[1] - 1)) / GameCanvas.tileHeights[1]; j++) {
			tileX = 0;
			for (int i = 0; i < (menuWidth + (GameCanvas.tileHeights[1] - 1)) / GameCanvas.tileHeights[1]; i++) {
				graphics.drawImage(GameCanvas.tileImages[1], x + tileX, y + tileY, 0);
				tileX += GameCanvas.tileHeights[1];
			}
			tileY += GameCanvas.tileHeights[1];
		}
		graphics.setClip(0, 0, 240, 300);
	}
	
	// Draws streaks of moving particles
	public static void drawParticles(Graphics graphics, int origin, int maxY, int palette, int minSpeed, int colourStep) {
		// Parses colour into three channels
		int red = (palette >> 16) & 255, green = (palette >> 8) & 255, blue = palette & 255;

		// Displays each layer
		for (int layer = 0; layer < layerCounts.length; layer++) {
			// Draws each layer
			for (int i = 0; i < layerCounts[layer]; i++) {
				// Trail length and thickness for this layer
				int slide = (layer + 1) * (minSpeed * 3), offset = layer * 2;

				// Resets particles that have left the screen
				particlePhase[layer][i] += particleSpeeds[layer][i];
				// A particle is reset when its trailing end has moved past the 240-pixel screen
				// width.
				if (particlePhase[layer][i] - slide >= 240) {
					particlePhase[layer][i] = 0;
				}
				if (particlePhase[layer][i] == 0) {
					// Chooses a new vertical position
					particleY[layer][i] = origin + Math.abs(GameCanvas.random.nextInt() % maxY);
					// Calculates the new speed
					particleSpeeds[layer][i] = minSpeed + minSpeed * layer + Math.abs(GameCanvas.random.nextInt() % minSpeed);
				}

				// Draws the particle
				int particleX = particlePhase[layer][i] - slide;
				// Layer 0 draws nothing, since this loop runs layer times.
				for (int j = 0; j < layer; j++) {
					if (offset - (j * 2) > 0) {
						// Each inner streak is brighter by colourStep per step, capped at 255 per
						// channel.
						graphics.setColor(Math.min(255, red + (j * colourStep)), Math.min(255, green + (j * colourStep)), Math.min(255, blue + (j * colourStep)));
						graphics.fillRoundRect(particleX - slide / (j + 1), particleY[layer][i] + j, slide + (slide / (j + 1)), offset - j * 2, slide, offset);
					}
				}
			}
		}
	}
	
	// Spawned particles (falling confetti): {x, y, dx, dy, width, height, ticks left} per slot
	public static final int particleMax = 160;
	public static final short[][] particles = new short[particleMax][7];
	public static final int[] particleColours = new int[particleMax];
	public static int particleNext;
	
	// Adds one particle, reusing the slots in turn (the oldest first)
	public static void spawnParticle(int x, int y, byte dx, byte dy, byte width, byte height, byte ticks, int colour) {
		short[] particle = particles[particleNext];
		particle[0] = (short) x;
		particle[1] = (short) y;
		particle[2] = dx;
		particle[3] = dy;
		particle[4] = width;
		particle[5] = height;
		particle[6] = ticks;
		particleColours[particleNext] = colour;
		particleNext = (particleNext + 1) % particleMax;
	}
	
	// Moves, ages and draws the spawned particles by the given number of ticks
	public static void drawParticles(Graphics graphics, int ticks) {
		for (int i = 0; i < particleMax; i++) {
			short[] particle = particles[i];
			if (particle[6] > 0) {
				particle[0] += particle[2] * ticks;
				particle[1] += particle[3] * ticks;
				particle[6] -= ticks;
				graphics.setColor(particleColours[i]);
				graphics.fillRect(particle[0], particle[1], particle[4], particle[5]);
			}
		}
	}
	
	// Mixes two 0xRRGGBB colours channel by channel, from c0 at t = 0 to c1 at t = 255; t is
	// clamped to that range.
	public static int blendColor(int c0, int c1, int t) {
		t = Math.max(0, Math.min(255, t));
		int colour = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int from = (c0 >> shift) & 255, to = (c1 >> shift) & 255;
			colour |= (from + (to - from) * t / 255) << shift;
		}
		return colour;
	}
	
	// Returns the image of a resource: the cached one when it is loaded, otherwise it is read from
	// its file and not kept in the cache.
	public static Object getImage(int resourceId) {
		if (imageCache[resourceId] != null && imageCache[resourceId][0] != null) {
			return imageCache[resourceId][0];
		}
		return loadImage(resourceId);
	}
	
	// Number of lines made by the last wrapText call
	public static int lineCount;
	
	//#endregion

	//#region Text engine
	
	// Measures how wide a segment of the text is
	public static int textWidth(int glyphId, String text) {
		// Adds up the widths and offset amounts
		int x = 0, length;

		if ((length = text.length()) == 0) {
			return 0;
		}

		// Adds up each character in the string
		for (int i = 0; i < length; i++) {
			char character = text.charAt(i);
			// Only the base glyph width counts; accented letters are as wide as their base letter.
			x += ResourceRenderer.charMetrics[glyphId][mapChar(character) & 255][1];
		}

		return x;
	}

	// Draws some text using the hybrid text technique
	public static void drawText(Graphics graphics, int glyphId, String text, int x, int y, int renderMode) {
		int i = 0, tempX = x, tempY = y, saveX = 0, saveY = 0, length = text.length();
		boolean longCharFlag = false;

		// Anchors the x and y co-ordinate
		int globalGlyphIndex = 0, globalCharId = 0, actualColour = renderMode >> 8;
		// Loads the font image when no load list has named it
		if (imageCache[spriteDefs[fontSpriteIds[glyphId]][0]] == null) {
			imageCache[spriteDefs[fontSpriteIds[glyphId]][0]] = new Object[] { loadImage(spriteDefs[fontSpriteIds[glyphId]][0]) };
		}
		if ((renderMode & XCENTER) != 0) { // Centres the text
			// Centring uses base glyph widths only, since accents take no width of their own.
			tempX = tempX - (textWidth(glyphId, text) / 2);
		} else if ((renderMode & RIGHT) != 0) { // Anchors the text to the right
			tempX = tempX - textWidth(glyphId, text);
		}
		if ((renderMode & BASELINE) != 0) { // Moves the y-point to the baseline
			tempY = tempY - ResourceRenderer.fontBaselines[glyphId];
		} else if ((renderMode & YCENTER) != 0) {// Moves the y-point to the centre
			tempY = tempY - (ResourceRenderer.fontBaselines[glyphId] / 2);
		}

		// Loops through every character to be drawn
		while (i < length) {
			// Loads the character symbol
			if (!longCharFlag) {
				char character = text.charAt(i);
				globalCharId = mapChar(character);
			} else { // Displays double-length glyphs
					 // Moves to the position of the accent
				tempX = tempX + ResourceRenderer.glyphOffsets[glyphId][glyphBank][0];
				tempY = tempY + ResourceRenderer.glyphOffsets[glyphId][glyphBank][1];
			}

			// Restricts printing to the screen
			if (tempX < 240)
			{
				// Extracts the glyph to print
				globalGlyphIndex = globalCharId & 0xFF;
	
				// Sets the clipping settings (where the letter will appear on the screen)
				int clipX = tempX, clipY = tempY + ResourceRenderer.charMetrics[glyphId][globalGlyphIndex][4];
				graphics.setClip(clipX, clipY, ResourceRenderer.charMetrics[glyphId][globalGlyphIndex][1], ResourceRenderer.charMetrics[glyphId][globalGlyphIndex][3]);
	
				// Draws the letter at the correct position
				graphics.drawImage((Image) imageCache[spriteDefs[fontSpriteIds[glyphId]][0]][actualColour], tempX - ResourceRenderer.charMetrics[glyphId][globalGlyphIndex][0], tempY - ResourceRenderer.charMetrics[glyphId][globalGlyphIndex][2] + ResourceRenderer.charMetrics[glyphId][globalGlyphIndex][4], Graphics.TOP | Graphics.LEFT);
			}
			// Updates the character offset in the string
			if (globalCharId > 255) { // Flips loop behaviour for double elements
				longCharFlag = true;
				// The pen is saved past the base glyph so the accent, moved by glyphOffsets, does
				// not change the spacing of the next character.
				saveX = tempX + ResourceRenderer.charMetrics[glyphId][globalGlyphIndex][1];
				saveY = tempY;
				// Shifting leaves the accent glyph id, below 256, so the next pass takes the else
				// branch and moves to the next character.
				globalCharId = globalCharId >> 8;
			} else {
				if (longCharFlag) {
					longCharFlag = false;
					tempX = saveX;
					tempY = saveY;
				} else {
					tempX = tempX + ResourceRenderer.charMetrics[glyphId][globalGlyphIndex][1];
				}
				i++;
			}
		}
		graphics.setClip(0, 0, 240, 300); // Resets the clipping box
	}
	
	// Draws text to a width and line break the text
	public static void drawWrappedText(Graphics graphics, short[] lines, int menuX, int y, int wrapLength, int font, int lineSpacing, int align, int lineLimit) {
		int currentY = y;

		// Find spacing of the lines
			ResourceRenderer.charCount = 0;

			// -1024 means use the tallest glyph row of the font as the line spacing.
			if (lineSpacing == -1024) {
				lineSpacing = ResourceRenderer.fontHeights[font];
			}

			// Resets the strings
			if (ResourceRenderer.currentText != lines) {
				wrapText(lines, wrapLength, font, 0);
			}

			// Shows each string
			ResourceRenderer.currentText = lines;
			// A negative lineLimit wraps the text but draws nothing.
			if (ResourceRenderer.wrappedLines == null || lineLimit < 0) {
				return;
			}

			// Checks if there are enough lines left
			for (int i = 0; i < ResourceRenderer.wrappedLines.length; i++) {
				if (ResourceRenderer.wrappedLines[i] == null) {
					break;
				}

				// Updates the character counter to a scanned value
				ResourceRenderer.charCount += ResourceRenderer.wrappedLines[i].length() - 1;
				if (lineLimit < ResourceRenderer.charCount) {

					// Breaks the string in the middle
					drawText(graphics, font, ResourceRenderer.wrappedLines[i].substring(0, ResourceRenderer.wrappedLines[i].length() - 1 - (ResourceRenderer.charCount - lineLimit)), menuX, currentY, align);

					return;
				}

				// Draws the entire line and moves to the next line
				drawText(graphics, font, ResourceRenderer.wrappedLines[i], menuX, currentY, align);
				drawText(graphics, font, ResourceRenderer.wrappedLines[i], menuX, currentY, align);
				currentY = currentY + lineSpacing;
			}
		}
	
	// Splits the strings into lines for a block of text
	public static int wrapText(short[] descriptionLines, int lineWidth, int glyphId, int letterSpacing) {

		// Breaks the string into lines that fit within the specified width
		int span = 0, linesText = 0, lineBreak = 0, lineStart = 0, desc = 0, symbolId, symbolWidth = 0;
		char symbol;
		String big = "";

		// wrappedLines holds 16 entries, so the wrapped text must fit in 16 lines.
		for (int i = 0; i < wrappedLines.length; i++) {
			wrappedLines[i] = null; // Blanks the lines
		}

		// Splits the description at each space
		while (span < descriptionLines.length) {
			// Scans for word breaks in the text
			big = Main.languageStrings[descriptionLines[span]];
			while (desc < big.length()) {
				// Counts the span and records the space
				if (big.charAt(desc) == ' ' || big.charAt(desc) == '/' || desc + 1 == big.length()) {
					if (symbolWidth < lineWidth) {
						lineBreak = desc + 1;
					}
				}

				// Splits the string just after the last fitting break
				if ((big.charAt(desc) == ' ' || big.charAt(desc) == '/') && symbolWidth >= lineWidth || desc + 1 == big.length()) {
					wrappedLines[linesText] = big.substring(lineStart, lineBreak);
					symbolWidth = 0;
					// The break position counts from just after the space or slash, so the space
					// stays at the end of the previous line.
					for (int symbolCounter = lineBreak; symbolCounter < desc; symbolCounter++) {
						symbol = big.charAt(symbolCounter);
						symbolId = mapChar(symbol) & 255;
						symbolWidth = symbolWidth + (ResourceRenderer.charMetrics[glyphId][symbolId][1] + letterSpacing);
					}
					linesText++;
					lineStart = lineBreak;
					lineBreak = desc + 1;
				}

				// Adds the width of the current character
				if (desc < big.length()) {
					symbol = big.charAt(desc);
					symbolId = mapChar(symbol) & 255;
					symbolWidth = symbolWidth + (charMetrics[glyphId][symbolId][1] + letterSpacing);
				}

				// Supplies the remaining string
				desc++;
				// What is left after the last break becomes the final line of this string.
				if (desc >= big.length() && lineStart < desc) {
					wrappedLines[linesText] = big.substring(lineStart, desc);
					linesText++;
				}
			}
			// Resets the block information for the next phrase
			span++;
			desc = 0;
			lineStart = 0;
			lineBreak = 0;
			symbolWidth = 0;
		}
		ResourceRenderer.lineCount = linesText;
		return linesText;
	}
	
	//#endregion
}
