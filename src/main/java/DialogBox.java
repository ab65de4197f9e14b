/*
 * Wraps text into pages of lines and paints dialog boxes, scrolling menus, titles and sprite-font
 * text for a MIDP game screen, keeping all panel state in static fields. init must run first: it
 * loads the fonts, the arrow icon and two glyph sheets, and builds the offset tables that the
 * sprite routines index. A text panel is set up with startPanel, filled by one of the set...Text
 * methods, and then painted each frame with paintTextPage, paintSpriteTextPage or paintBody, while
 * scrollBy moves between pages. A menu is set up with initPanel, filled with addItem and drawn by
 * paintItems. Both setup calls go through reset, so only one panel's state exists at a time.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method is static, so the class holds no per-instance state and two panels cannot
 * be kept side by side.
 */
public final class DialogBox {

	/**
	 * Drawn by paintTitle at the top of the screen; null draws no image.
	 */
	private static Image		titleImage		= null;
	/**
	 * A horizontal strip of small glyphs; one glyph is shown by clipping to its cell and shifting
	 * the whole sheet left by its charOffsets entry.
	 */
	private static Image		charSheet;
	/**
	 * The larger glyph strip, cut out the same way through letterOffsets and letterWidths.
	 */
	private static Image		letterSheet;
	/**
	 * Lines that paintTitle shows in its top band; when null, only the title image is drawn.
	 */
	private static String[]		marqueeLines	= null;
	/**
	 * Palette indexed by paintItems and paintBackground.
	 */
	private static int[]		colors			= { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF,
			0xFF00FF, 0x888888, 0xFF8844, 0x4488FF, 0x444444 };
	/**
	 * One image holding stacked 12 px arrow bands; drawArrow and drawScrollArrow each pick a band
	 * by clipping.
	 */
	private static Image		arrowIcon		= null;
	/**
	 * Number of menu rows in use; addItem grows it, so adding items 0, 1, 2 in order gives 3.
	 */
	private static int			itemCount		= 0;
	/**
	 * Row highlighted by paintItems; -1 means no row is highlighted.
	 */
	private static int			selectedIndex	= 0;
	/**
	 * 0 means the title marquee clock has not started; paintTitle stamps it on the first frame
	 * that needs it.
	 */
	private static long			scrollStartTime	= 0;
	/**
	 * Parallel to itemLines and itemTypes, all sized by initPanel and indexed by item number.
	 */
	private static Image[]		itemImages		= null;
	private static String[][]	itemLines		= null;
	private static int[]		itemTypes		= null;
	/**
	 * Tallest icon seen so far, used for the row height; reset sets it to 16.
	 */
	private static int			maxIconHeight	= 10;
	/**
	 * Widest icon seen so far; it pushes the menu text column right and narrows the wrap width of
	 * items added afterwards.
	 */
	private static int			maxIconWidth	= 0;
	/**
	 * Indexed as [page][line]; pageIndex picks the page that the painters draw.
	 */
	static String[][]			pageLines		= null;
	static int					pageIndex		= 0;
	/**
	 * Wrap width for the set...Text methods, set by setLayout to the box width minus 16; -1 after
	 * reset.
	 */
	private static int			textWidth		= -1;
	/**
	 * Box geometry; -1 marks a value not yet set.
	 */
	private static int			boxHeight		= -1;
	private static int			boxX			= -1;
	private static int			boxY			= -1;
	private static int			boxWidth		= -1;
	/**
	 * 1 centres lines on the box middle; 0 places them at the left padding.
	 */
	private static int			align			= 0;
	/**
	 * -1 makes the painters fall back to MathTables.colorWhite.
	 */
	private static int			textColor		= -1;
	public static Font			titleFont		= null;
	public static Font			bodyFont		= null;
	/**
	 * True when the wrapped text has more than one page; scrollBy does nothing while it is false.
	 */
	private static boolean		multiPage		= false;
	/**
	 * True on the final page, and at once for single-page text, so callers can use isLastPage to
	 * end a dialog.
	 */
	private static boolean		atLastPage		= false;
	/**
	 * 0 makes paintBackground skip the filled background and frame.
	 */
	private static int			borderStyle		= -1;
	/**
	 * Baseline for paintBody's first line; setLayout puts it at the box bottom and each paintBody
	 * call moves it up 2 px, which scrolls the text.
	 */
	private static int			textOffsetY		= 0;
	/**
	 * X position of each glyph inside charSheet, built by init as running sums of charWidths.
	 */
	private static int[]		charOffsets;
	private static int[]		letterOffsets;
	/**
	 * Pixel width of each charSheet glyph: indexes 0 to 25 hold A to Z (lower case maps to the
	 * same cells), 26 to 30 hold comma, period, apostrophe, colon and exclamation mark, and 31 to
	 * 40 hold digits 0 to 9.
	 */
	private static int[]		charWidths		= { 4, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 4, 5, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 4, 4,
			4, 3, 2, 2, 2, 2, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4 };
	/**
	 * Same index layout as charWidths, for letterSheet.
	 */
	private static int[]		letterWidths	= { 9, 9, 9, 10, 9, 9, 9, 9, 8, 9, 9, 9, 10, 10, 9, 9, 9, 9, 9, 8, 9, 10, 10,
			10, 9, 9, 7, 6, 6, 6, 5, 10, 9, 10, 10, 10, 10, 10, 10, 10, 10 };
	/**
	 * When true, the title image is centred and paintItems starts the menu below its height.
	 */
	private static boolean		hasTitle		= false;

	/**
	 * Must run before any painting, since the fonts, sheets and offset tables it sets are read by
	 * every painter.
	 */
	public static void init() {
		titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Any load failure is printed and swallowed; fields assigned after the failing load stay
		// unset.
		try {
			arrowIcon = Image.createImage("/arrow.png");
			charSheet = Image.createImage("/char.png");
			letterSheet = Image.createImage("/letter.png");
			charOffsets = new int[charWidths.length];
			// Sized from charWidths.length, so both width tables must keep the same length.
			letterOffsets = new int[charWidths.length];
			// Each offset is the sum of all earlier widths: with widths 4, 4, 4 the offsets are 0,
			// 4, 8.
			for (int i = 0; i < charOffsets.length; ++i) {
				if (i == 0) {
					charOffsets[i] = letterOffsets[i] = 0;
				} else {
					charOffsets[i] = charOffsets[i - 1] + charWidths[i - 1];
					letterOffsets[i] = letterOffsets[i - 1] + letterWidths[i - 1];
				}
			}
		} catch (Exception e) {
			System.out.println("drawTools init errors " + e);
		}
	}

	/**
	 * Prepares a menu panel for addItem and paintItems, clamping the box to the screen.
	 */
	public static void initPanel(int itemCount, Image titleImage, int boxPadding, int align, int boxX, int boxY,
			int boxWidth, int boxHeight) {
		// reset runs before the new values are stored, so nothing from an earlier panel survives.
		DialogBox.itemCount = 0;
		reset();
		DialogBox.titleImage = titleImage;
		// Capacity is fixed here, and every addItem index must stay below itemCount.
		DialogBox.itemImages = new Image[itemCount];
		DialogBox.itemLines = new String[itemCount][];
		DialogBox.itemTypes = new int[itemCount];
		DialogBox.boxX = boxX;
		DialogBox.boxY = boxY;
		DialogBox.boxWidth = boxWidth;
		// -1 asks for the full screen width.
		if (DialogBox.boxWidth == -1) {
			DialogBox.boxWidth = GameCanvas.screenWidth;
		}
		// Keeps the box inside the right edge: boxX 20 and width 300 on a 240 px screen give 220.
		DialogBox.boxWidth = Math.min(DialogBox.boxWidth, GameCanvas.screenWidth - DialogBox.boxX);
		DialogBox.boxHeight = boxHeight;
		if (DialogBox.boxHeight == -1) {
			DialogBox.boxHeight = GameCanvas.screenHeight;
		}
		DialogBox.boxHeight = Math.min(DialogBox.boxHeight, GameCanvas.screenHeight - DialogBox.boxY);
		DialogBox.align = align;
		// Restarts the title marquee from its first line.
		DialogBox.scrollStartTime = 0L;
	}

	/**
	 * Prepares a text panel; the colour is stored after reset, because reset sets it back to -1.
	 */
	public static void startPanel(int boxX, int boxY, int boxWidth, int boxHeight, int borderStyle, int align,
			int textColor) {
		reset();
		setLayout(boxX, boxY, boxWidth, boxHeight, borderStyle, align);
		DialogBox.textColor = textColor;
	}

	/**
	 * Stores item nr with its icon and wrapped text; type 2 keeps the normal colour even when the
	 * item is selected.
	 */
	public static void addItem(int nr, Image img, String text, int type) {
		if (img != null) {
			maxIconHeight = Math.max(maxIconHeight, img.getHeight());
			maxIconWidth = Math.max(maxIconWidth, img.getWidth());
		}
		// Grows the count by one only when nr is at or past it, so items are expected in index
		// order.
		if (nr + 1 > itemCount) {
			++itemCount;
		}
		itemImages[nr] = img;
		// Wraps to the box width minus 16 and the widest icon seen so far; only the first page of
		// the wrap is kept.
		itemLines[nr] = wrapPageLines(text, boxWidth - 16 - maxIconWidth, bodyFont);
		itemTypes[nr] = type;
	}

	/**
	 * Lines per page come from the box height: boxHeight 100, padding on and a 12 px font give
	 * (100 - 8 - 24) / 12 = 5 lines. Call after startPanel so textWidth is set.
	 */
	public static void setPagedText(String text, boolean addPadding) {
		int heightLeft = boxHeight - 8;
		if (addPadding) {
			heightLeft -= 24;
		}
		pageLines = wrapText(text, heightLeft / bodyFont.getHeight(), textWidth, bodyFont);
		int longestLine = 0;
		for (int i = 0; i < pageLines.length; ++i) {
			if (pageLines[i].length > longestLine) {
				longestLine = pageLines[i].length;
			}
		}
		// multiPage stays false from reset for single-page text, so scrollBy ignores input.
		if (pageLines.length > 1) {
			multiPage = true;
			pageIndex = 0;
		} else {
			atLastPage = true;
		}
	}

	/**
	 * maxLines -1 puts no cap on lines, so pages break only at page markers in the text.
	 */
	public static void setText(String text) {
		int heightLeft = boxHeight - 16;
		pageLines = wrapText(text, -1, textWidth, bodyFont);
		int longestLine = 0;
		for (int i = 0; i < pageLines.length; ++i) {
			if (pageLines[i].length > longestLine) {
				longestLine = pageLines[i].length;
			}
		}
		if (pageLines.length > 1) {
			multiPage = true;
			pageIndex = 0;
		} else {
			atLastPage = true;
		}
	}

	/**
	 * Like setPagedText, but widths are measured in charSheet glyphs while the page height still
	 * uses bodyFont.
	 */
	public static void setPagedSpriteText(String text, boolean addPadding) {
		int heightLeft = boxHeight - 8;
		if (addPadding) {
			heightLeft -= 24;
		}
		pageLines = wrapTextSprite(text, heightLeft / bodyFont.getHeight(), textWidth, bodyFont);
		int longestLine = 0;
		for (int i = 0; i < pageLines.length; ++i) {
			if (pageLines[i].length > longestLine) {
				longestLine = pageLines[i].length;
			}
		}
		if (pageLines.length > 1) {
			multiPage = true;
			pageIndex = 0;
		} else {
			atLastPage = true;
		}
	}

	/**
	 * Like setText, but widths are measured in charSheet glyphs.
	 */
	public static void setSpriteText(String text) {
		int heightLeft = boxHeight - 16;
		pageLines = wrapTextSprite(text, -1, textWidth, bodyFont);
		int longestLine = 0;
		for (int i = 0; i < pageLines.length; ++i) {
			if (pageLines[i].length > longestLine) {
				longestLine = pageLines[i].length;
			}
		}
		if (pageLines.length > 1) {
			multiPage = true;
			pageIndex = 0;
		} else {
			atLastPage = true;
		}
	}

	/**
	 * Clamps to the page range: on page 1 of 3, a step of +5 lands on page 2 and sets atLastPage.
	 */
	public static void scrollBy(int direction) {
		if (multiPage) {
			pageIndex += direction;
			pageIndex = Math.max(0, pageIndex);
			pageIndex = Math.min(pageLines.length - 1, pageIndex);
			atLastPage = (pageIndex == pageLines.length - 1);
		}
	}

	public static boolean isLastPage() {
		return atLastPage;
	}

	/**
	 * Returns the text before the first ':' on the current page's first line, or null when there
	 * is none or the colon comes first. The page must hold at least one line.
	 */
	public static String getSpeaker() {
		String speaker = null;
		int colonPos = pageLines[pageIndex][0].indexOf(":");
		if (colonPos > 0) {
			speaker = pageLines[pageIndex][0].substring(0, colonPos);
		}
		return speaker;
	}

	/**
	 * Same as getSpeaker but splits at the fullwidth colon.
	 */
	public static String getSpeakerFullwidth() {
		String speaker = null;
		int colonPos = pageLines[pageIndex][0].indexOf("\uff1a");
		if (colonPos > 0) {
			speaker = pageLines[pageIndex][0].substring(0, colonPos);
		}
		return speaker;
	}

	/**
	 * Unlike initPanel, -1 sizes are not expanded here, only clamped to the screen.
	 */
	private static void setLayout(int boxX, int boxY, int boxWidth, int boxHeight, int borderStyle, int align) {
		DialogBox.boxX = boxX;
		DialogBox.boxY = boxY;
		DialogBox.boxWidth = boxWidth;
		DialogBox.boxHeight = boxHeight;
		DialogBox.borderStyle = borderStyle;
		DialogBox.align = align;
		DialogBox.boxWidth = Math.min(DialogBox.boxWidth, GameCanvas.screenWidth - DialogBox.boxX);
		DialogBox.boxHeight = Math.min(DialogBox.boxHeight, GameCanvas.screenHeight - DialogBox.boxY);
		// 16 px leaves 8 px of padding on each side, matching the painters' left inset.
		textWidth = DialogBox.boxWidth - 16 - 0;
		// Starts paintBody's text at the box bottom, so it rises into view.
		textOffsetY = DialogBox.boxY + DialogBox.boxHeight;
	}

	/**
	 * Puts every panel field back to its empty or -1 state; hasTitle and textOffsetY keep their
	 * values.
	 */
	private static void reset() {
		titleImage = null;
		marqueeLines = null;
		atLastPage = false;
		pageIndex = 0;
		itemCount = 0;
		selectedIndex = 0;
		itemImages = null;
		itemLines = null;
		itemTypes = null;
		maxIconHeight = 16;
		maxIconWidth = 0;
		atLastPage = false;
		pageIndex = 0;
		pageLines = null;
		textWidth = -1;
		boxX = -1;
		boxY = -1;
		boxWidth = -1;
		boxHeight = -1;
		borderStyle = -1;
		textColor = -1;
		multiPage = false;
	}

	public static void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * Draws the title, then lays the item rows out in a scrolling viewport so the selected row
	 * sits near the middle, and adds arrows when rows are cut off.
	 */
	public static void paintItems(Graphics g, boolean didMove, Image selectBox) {
		paintTitle(g);
		// With no movement no row is highlighted, and the scroll offset then uses the default of
		// one row height.
		if (!didMove) {
			selectedIndex = -1;
		}
		// A row is as tall as the font or the tallest icon plus 2, whichever is larger.
		int itemHeight = Math.max(bodyFont.getHeight(), maxIconHeight + 2);
		g.setFont(bodyFont);
		int textX = boxX + 16 + maxIconWidth;
		int iconX = boxX + 8;
		if (align == 1) {
			textX = boxX + (boxWidth >> 1);
		}
		// Keeps the menu below the 30 px marquee band of paintTitle; the change is written back to
		// boxY and persists.
		boxY = Math.max(boxY, 30);
		if (hasTitle) {
			boxY = Math.max(boxY, titleImage.getHeight());
		}
		// The viewport starts 20 px under the box top and ends 20 px above the bottom.
		int viewportY = boxY + 12 + 8;
		// Leaves at least 10 px below the box.
		boxHeight = Math.min(GameCanvas.screenHeight - (boxY + 10), boxHeight);
		int yOffset = viewportY;
		int viewportHeight = boxHeight - 40;
		// Example: a 160 px viewport with 18 px rows fits 8 rows and gives a scrollPadding of (8 -
		// 1) >> 1 = 3, since >> binds after minus.
		int maxVisible = (viewportHeight + 0) / (itemHeight + 0);
		int scrollPadding = maxVisible - 1 >> 1;
		// These centre the icon and the text line inside a row.
		int iconOffsetY = itemHeight - maxIconHeight >> 1;
		int textOffsetY = itemHeight - bodyFont.getHeight() >> 1;
		int scrollSelectY = itemHeight;
		int itemOffset = 0;
		int scrollOffset = 0;
		// First pass: adds up the content height and finds the top of the selected row.
		for (int i = 0; i < itemCount; ++i) {
			String[] lines = itemLines[i];
			if (i == selectedIndex) {
				scrollSelectY = itemOffset;
			}
			if (i < selectedIndex) {
				scrollOffset += lines.length;
			}
			// A wrapped item adds one font height for each extra line.
			itemOffset += itemHeight + bodyFont.getHeight() * (lines.length - 1);
		}
		// Scrolls so the selection sits scrollPadding rows from the top, clamped to the content:
		// selected top 180, padding 3, 18 px rows, content 360 and 8 visible give min(126, 216) =
		// 126 px of scroll.
		int scrollDistance = scrollSelectY - scrollPadding * itemHeight;
		int scrollDistanceCap = Math.max(0, Math.min(scrollDistance, itemOffset - maxVisible * itemHeight));
		yOffset -= scrollDistanceCap;
		int itemY = yOffset;
		int arrowUp = 0;
		int arrowDown = 0;
		// Second pass: draws each line whose row lies fully inside the viewport.
		for (int i = 0; i < itemCount; ++i) {
			String[] lines = itemLines[i];
			int height = itemHeight + bodyFont.getHeight() * (lines.length - 1);
			// Without a selectBox image, the highlight is a rectangle inset 35 px from each screen
			// side; the image is centred on the row.
			if (i == selectedIndex) {
				if (selectBox == null) {
					g.setColor(colors[7]);
					g.fillRect(35, itemY, GameCanvas.screenWidth - 70, height);
				} else {
					g.drawImage(selectBox, GameCanvas.screenWidth - selectBox.getWidth() >> 1,
							itemY + (height >> 1) - (selectBox.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				}
			}
			// Both branches start from colors[6]; only selected rows of other types switch to
			// colour -1.
			if (itemTypes[i] == 2) {
				g.setColor(colors[6]);
			} else {
				g.setColor(colors[6]);
				if (i == selectedIndex) {
					g.setColor(-1);
				}
			}
			int regionTextAnchor = Graphics.TOP | Graphics.HCENTER;
			if (align == 0) {
				regionTextAnchor = Graphics.TOP | Graphics.LEFT;
			}
			for (int j = 0; j < lines.length; ++j) {
				// A line outside the viewport sets the up or down arrow flag, chosen by its item's
				// index relative to the selection rather than by its position.
				if (itemY >= viewportY && itemY + itemHeight <= viewportY + viewportHeight) {
					// The icon goes beside the first line only; centred text moves it by an offset
					// taken from the item's widest line.
					if (itemImages[i] != null && j == 0) {
						int xOffset = 0;
						if (align == 1) {
							int maxWidth = 0;
							for (int k = 0; k < lines.length; ++k) {
								maxWidth = Math.max(maxWidth, bodyFont.stringWidth(lines[k]));
							}
							xOffset = textX - (maxIconWidth + 8 + (maxWidth >> 1));
						}
						g.drawImage(itemImages[i], iconX + xOffset, itemY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
					}
					g.drawString(lines[j], textX, itemY + textOffsetY, regionTextAnchor);
				} else if (i < selectedIndex) {
					arrowUp = 1;
				} else {
					arrowDown = 1;
				}
				// Inner lines advance by the font height, and the row height is added after the
				// last line.
				if (j < lines.length - 1) {
					itemY += bodyFont.getHeight();
				}
			}
			itemY += itemHeight;
		}
		// The up arrow sits 8 px under the box top; the down arrow sits 20 px above the bottom.
		if (arrowUp != 0) {
			drawArrow(g, boxX + boxWidth / 2 - 6, boxY + 8, true);
		}
		if (arrowDown != 0) {
			drawScrollArrow(g, boxX + boxWidth / 2 - 6, boxY + boxHeight - 12 - 8, false);
		}
	}

	/**
	 * Fills and frames the box unless borderStyle is 0, then draws the current page without
	 * arrows.
	 */
	private static void paintBackground(Graphics g) {
		int xEnd = boxX + boxWidth;
		int yEnd = boxY + boxHeight;
		g.setClip(boxX, boxY, xEnd, yEnd);
		if (borderStyle != 0) {
			g.setColor(colors[5]);
			g.fillRect(boxX, boxY, boxWidth, boxHeight);
			g.setColor(colors[9]);
			g.drawLine(boxX, boxY, xEnd, boxY);
			g.drawLine(xEnd, boxY, xEnd, yEnd);
			g.drawLine(boxX, yEnd, xEnd, yEnd);
			g.drawLine(boxX, boxY, boxX, yEnd);
		}
		paintTextPage(g, true, false);
	}

	/**
	 * Draws the title band and then the current page without arrows.
	 */
	private static void paint(Graphics g) {
		paintTitle(g);
		paintTextPage(g, false, false);
	}

	/**
	 * Draws the title image and then marqueeLines in a 30 px band at the top of the screen.
	 */
	private static void paintTitle(Graphics g) {
		int scrollAreaHeight = 30;
		// Vertical centring of the title font in the band; the same value is reused as the left
		// inset.
		int textOffsetY = scrollAreaHeight - titleFont.getHeight() >> 1;
		int scrollAreaX = textOffsetY;
		int scrollAreaY = 0;
		// The band stops 27 px short of the right edge.
		int scrollAreaWidth = GameCanvas.screenWidth - 27;
		if (titleImage != null) {
			if (hasTitle) {
				g.drawImage(titleImage, GameCanvas.screenWidth / 2 - titleImage.getWidth() / 2, 1, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(titleImage, 1, 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (marqueeLines == null) {
			return;
		}
		g.setColor(MathTables.colorBlack);
		g.setFont(titleFont);
		if (marqueeLines.length > 1) {
			if (scrollStartTime == 0L) {
				scrollStartTime = System.currentTimeMillis();
			}
			int slotTime = 1500;
			int totalTime = 1500 * marqueeLines.length + 500;
			int elapsed = (int) (System.currentTimeMillis() - scrollStartTime) % totalTime;
			int lineIndex = elapsed / slotTime;
			int progress = elapsed % slotTime;
			int holdTime = 1000;
			if (lineIndex < marqueeLines.length) {
				progress -= holdTime;
			} else {
				lineIndex = -1;
			}
			// Saves the clip so the band clip does not leak into later drawing.
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipW = g.getClipWidth();
			int oldClipH = g.getClipHeight();
			g.setClip(scrollAreaX, scrollAreaY, scrollAreaWidth, scrollAreaHeight);
			String currentLine = null;
			if (lineIndex >= 0) {
				currentLine = marqueeLines[lineIndex];
			}
			if (progress < 0) {
				if (currentLine != null) {
					g.drawString(currentLine, scrollAreaX, scrollAreaY + textOffsetY, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				String nextLine = null;
				if (lineIndex + 1 < marqueeLines.length) {
					nextLine = marqueeLines[lineIndex + 1];
				}
				int scrollTime = 500;
				// Scroll offset grows from 0 to 30 px over the 500 ms slide.
				int offset = scrollAreaHeight * progress / scrollTime;
				if (currentLine != null) {
					g.drawString(currentLine, scrollAreaX, scrollAreaY + textOffsetY - offset, Graphics.TOP | Graphics.LEFT);
				}
				if (nextLine != null) {
					g.drawString(nextLine, scrollAreaX, scrollAreaY + textOffsetY + scrollAreaHeight - offset, Graphics.TOP | Graphics.LEFT);
				}
			}
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		} else {
			g.drawString(marqueeLines[0], scrollAreaX, scrollAreaY + textOffsetY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the current page from textOffsetY with 3 px line gaps, clipped to the box, and moves
	 * textOffsetY up 2 px per call. Without arrows it stops once the text bottom is inside the
	 * box; with arrows it goes on until the text has left past the top padding, and bgImg is drawn
	 * centred once that point is within 30 px.
	 */
	public static void paintBody(Graphics g, boolean arrows, Image bgImg) {
		int padding = 8;
		int lineHeight = bodyFont.getHeight() + 3;
		int xEnd = boxX + boxWidth;
		int yEnd = boxY + boxHeight;
		int xCenter = boxX + boxWidth / 2;
		int xStart = boxX;
		int yStart = boxY;
		int textX = xStart + padding;
		int textY = textOffsetY;
		int lastLineY = yEnd - lineHeight;
		if (textColor == -1) {
			g.setColor(MathTables.colorWhite);
		} else {
			g.setColor(textColor);
		}
		g.setFont(bodyFont);
		textY += 8;
		lastLineY -= 16;
		g.setClip(xStart, yStart, boxWidth, boxHeight);
		int i = 0;
		while (i < pageLines[pageIndex].length) {
			// Lines entirely above or below the box are skipped.
			if (textY > yStart - lineHeight && textY < yStart + boxHeight) {
				if (align == 1) {
					g.drawString(pageLines[pageIndex][i], xCenter, textY, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(pageLines[pageIndex][i], textX, textY, Graphics.TOP | Graphics.LEFT);
				}
			}
			++i;
			textY += lineHeight;
		}
		if (!arrows) {
			// Text height is counted as one line more than the page holds.
			if (textOffsetY + (pageLines[pageIndex].length + 1) * lineHeight > yEnd) {
				textOffsetY -= 2;
			}
		} else {
			if (textOffsetY + (pageLines[pageIndex].length + 1) * lineHeight > yStart + padding) {
				textOffsetY -= 2;
			}
			// Example: box top 40 and 5 lines of 15 px: scrolling stops when textOffsetY reaches
			// -42 or less, and bgImg shows from -12.
			if (textOffsetY + (pageLines[pageIndex].length + 1) * lineHeight <= yStart + padding + 30) {
				if (bgImg != null) {
					int x = xCenter;
					int y = yStart + boxHeight / 2;
					int w = bgImg.getWidth();
					int h = bgImg.getHeight();
					x -= w >> 1;
					y -= h >> 1;
					g.setClip(x, y, w, h);
					g.drawImage(bgImg, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Restores the full-screen clip for later drawing.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Draws the current page with 1 px line gaps, starting 8 px under the box top, or 16 px when
	 * arrows are on. With arrows, an up arrow marks earlier pages and a down arrow marks later
	 * ones; on the last page the other arrow band is drawn only when clear is true.
	 */
	public static void paintTextPage(Graphics g, boolean clear, boolean arrows) {
		int padding = 8;
		int lineHeight = bodyFont.getHeight() + 1;
		int xEnd = boxX + boxWidth;
		int yEnd = boxY + boxHeight;
		int xStart = boxX;
		int yStart = boxY;
		int xCenter = boxX + boxWidth / 2;
		int textX = xStart + padding;
		int textY = yStart;
		if (arrows) {
			textY += 8;
		}
		int lastLineY = yEnd - lineHeight;
		if (textColor == -1) {
			g.setColor(MathTables.colorWhite);
		} else {
			g.setColor(textColor);
		}
		g.setFont(bodyFont);
		if (arrows && multiPage && pageIndex > 0) {
			drawArrow(g, xCenter - 6, yStart + 2, false);
		}
		textY += 8;
		lastLineY -= 16;
		// Text is only clipped to the box; lines that do not fit are not skipped.
		g.setClip(xStart, yStart, boxWidth, boxHeight);
		int i = 0;
		while (i < pageLines[pageIndex].length) {
			if (align == 1) {
				g.drawString(pageLines[pageIndex][i], xCenter, textY, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(pageLines[pageIndex][i], textX, textY, Graphics.TOP | Graphics.LEFT);
			}
			++i;
			textY += lineHeight;
		}
		if (arrows) {
			if (atLastPage) {
				if (clear) {
					drawScrollArrow(g, xCenter - 6, yEnd - 12 - 1, true);
				}
			} else if (multiPage) {
				drawScrollArrow(g, xCenter - 6, yEnd - 12 - 1, false);
			}
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Same layout as paintTextPage, with each line drawn from charSheet glyphs by drawCharSprites.
	 */
	public static void paintSpriteTextPage(Graphics g, boolean clear, boolean arrows) {
		int padding = 8;
		int lineHeight = bodyFont.getHeight() + 1;
		int xEnd = boxX + boxWidth;
		int yEnd = boxY + boxHeight;
		int xStart = boxX;
		int yStart = boxY;
		int xCenter = boxX + boxWidth / 2;
		int textX = xStart + padding;
		int textY = yStart;
		if (arrows) {
			textY += 8;
		}
		int lastLineY = yEnd - lineHeight;
		if (textColor == -1) {
			g.setColor(MathTables.colorWhite);
		} else {
			g.setColor(textColor);
		}
		g.setFont(bodyFont);
		if (arrows && multiPage && pageIndex > 0) {
			drawArrow(g, xCenter - 6, yStart + 2, false);
		}
		textY += 8;
		lastLineY -= 16;
		g.setClip(xStart, yStart, boxWidth, boxHeight);
		int i = 0;
		while (i < pageLines[pageIndex].length) {
			if (align == 1) {
				drawCharSprites(g, pageLines[pageIndex][i], xCenter, textY, 1);
			} else {
				drawCharSprites(g, pageLines[pageIndex][i], textX, textY, 0);
			}
			++i;
			textY += lineHeight;
		}
		if (arrows) {
			if (atLastPage) {
				if (clear) {
					drawScrollArrow(g, xCenter - 6, yEnd - 12 - 1, true);
				}
			} else if (multiPage) {
				drawScrollArrow(g, xCenter - 6, yEnd - 12 - 1, false);
			}
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Adds up letterWidths with no gap between glyphs, 3 px per space and 0 for unsupported
	 * characters, then starts half that width left of x: "AB" is 18 px wide and starts at x - 9.
	 */
	public static void drawLettersCentered(Graphics g, String str, int x, int y) {
		int len = str.length();
		int totalLength = 0;
		int i = 0;
		while (i < len) {
			char ch = str.charAt(i);
			if (ch == ' ') {
				totalLength += 3;
			} else if (ch >= 'A' && ch <= 'Z') {
				totalLength += letterWidths[ch - 65];
			} else if (ch >= 'a' && ch <= 'z') {
				totalLength += letterWidths[ch - 97];
			} else if (ch >= '0' && ch <= '9') {
				// Digits sit after the 31 letter and punctuation cells.
				totalLength += letterWidths[ch - 48 + 31];
			} else if (ch == ',') {
				totalLength += letterWidths[26];
			} else if (ch == '.') {
				totalLength += letterWidths[27];
			} else if (ch == '\'') {
				totalLength += letterWidths[28];
			} else if (ch == ':') {
				totalLength += letterWidths[29];
			} else if (ch == '!') {
				totalLength += letterWidths[30];
			}
			++i;
		}
		x -= totalLength >> 1;
		drawLetters(g, str, x, y);
	}

	/**
	 * Each glyph is drawn by clipping to its cell and drawing the whole sheet shifted left by its
	 * offset: 'C' clips 9 px and draws the sheet 18 px left. The clip is left on the last glyph,
	 * and unsupported characters are skipped without moving x.
	 */
	public static void drawLetters(Graphics g, String str, int x, int y) {
		int counter = 0;
		int height = letterSheet.getHeight();
		int len = str.length();
		int i = 0;
		while (i < len) {
			char ch = str.charAt(i);
			if (ch == ' ') {
				x += 3;
			} else if (ch >= 'A' && ch <= 'Z') {
				counter = ch - 65;
				g.setClip(x, y, letterWidths[counter], height);
				g.drawImage(letterSheet, x - letterOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += letterWidths[counter];
			} else if (ch >= 'a' && ch <= 'z') {
				counter = ch - 97;
				g.setClip(x, y, letterWidths[counter], height);
				g.drawImage(letterSheet, x - letterOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += letterWidths[counter];
			} else if (ch >= '0' && ch <= '9') {
				counter = ch - 48 + 31;
				g.setClip(x, y, letterWidths[counter], height);
				g.drawImage(letterSheet, x - letterOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += letterWidths[counter];
			} else if (ch == ',') {
				counter = 26;
				g.setClip(x, y, letterWidths[counter], height);
				g.drawImage(letterSheet, x - letterOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += letterWidths[counter];
			} else if (ch == '.') {
				counter = 27;
				g.setClip(x, y, letterWidths[counter], height);
				g.drawImage(letterSheet, x - letterOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += letterWidths[counter];
			} else if (ch == '\'') {
				counter = 28;
				g.setClip(x, y, letterWidths[counter], height);
				g.drawImage(letterSheet, x - letterOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += letterWidths[counter];
			} else if (ch == ':') {
				counter = 29;
				g.setClip(x, y, letterWidths[counter], height);
				g.drawImage(letterSheet, x - letterOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += letterWidths[counter];
			} else if (ch == '!') {
				counter = 30;
				g.setClip(x, y, letterWidths[counter], height);
				g.drawImage(letterSheet, x - letterOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += letterWidths[counter];
			}
			++i;
		}
	}

	/**
	 * Like drawLetters on charSheet, with a 1 px gap after each glyph. align 1 centres on x using
	 * measureSpriteSubstring, which counts the same gap: "AB" is 10 px, so it starts at x - 5.
	 */
	public static void drawCharSprites(Graphics g, String str, int x, int y, int align) {
		int counter = 0;
		int height = charSheet.getHeight();
		int len = str.length();
		if (align == 1) {
			x -= measureSpriteSubstring(str, 0, len) >> 1;
		}
		int i = 0;
		while (i < len) {
			char ch = str.charAt(i);
			if (ch == ' ') {
				x += 3;
			} else if (ch >= 'A' && ch <= 'Z') {
				counter = ch - 65;
				g.setClip(x, y, charWidths[counter], height);
				g.drawImage(charSheet, x - charOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[counter] + 1;
			} else if (ch >= 'a' && ch <= 'z') {
				counter = ch - 97;
				g.setClip(x, y, charWidths[counter], height);
				g.drawImage(charSheet, x - charOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[counter] + 1;
			} else if (ch >= '0' && ch <= '9') {
				counter = ch - 48 + 31;
				g.setClip(x, y, charWidths[counter], height);
				g.drawImage(charSheet, x - charOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[counter] + 1;
			} else if (ch == ',') {
				counter = 26;
				g.setClip(x, y, charWidths[counter], height);
				g.drawImage(charSheet, x - charOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[counter] + 1;
			} else if (ch == '.') {
				counter = 27;
				g.setClip(x, y, charWidths[counter], height);
				g.drawImage(charSheet, x - charOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[counter] + 1;
			} else if (ch == '\'') {
				counter = 28;
				g.setClip(x, y, charWidths[counter], height);
				g.drawImage(charSheet, x - charOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[counter] + 1;
			} else if (ch == ':') {
				counter = 29;
				g.setClip(x, y, charWidths[counter], height);
				g.drawImage(charSheet, x - charOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[counter] + 1;
			} else if (ch == '!') {
				counter = 30;
				g.setClip(x, y, charWidths[counter], height);
				g.drawImage(charSheet, x - charOffsets[counter], y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[counter] + 1;
			}
			++i;
		}
	}

	/**
	 * Shows the top 12 px band of arrowIcon; reset restores the full-screen clip.
	 */
	public static void drawArrow(Graphics g, int xPos, int yPos, boolean reset) {
		g.setClip(xPos, yPos, 12, 12);
		g.drawImage(arrowIcon, xPos, yPos, Graphics.TOP | Graphics.LEFT);
		if (reset) {
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	/**
	 * The clip stays at (xPos, yPos) in both cases, and the image is shifted up 12 px or 24 px to
	 * show its second or third 12 px band. The full-screen clip is always restored.
	 */
	public static void drawScrollArrow(Graphics g, int xPos, int yPos, boolean up) {
		if (!up) {
			g.setClip(xPos, yPos, 12, 12);
			g.drawImage(arrowIcon, xPos, yPos - 12, Graphics.TOP | Graphics.LEFT);
		} else {
			int arrowUpHeight = 24;
			yPos -= 24;
			g.setClip(xPos, yPos + arrowUpHeight, 12, 12);
			g.drawImage(arrowIcon, xPos, yPos, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Width in charSheet pixels of str from offset for len chars, with 1 px after each glyph, 3 px
	 * per space and 0 for unsupported characters. It throws on null or when offset + len passes
	 * the end.
	 */
	public static int measureSpriteSubstring(String str, int offset, int len) {
		int length = 0;
		int end = offset + len;
		if (str == null) {
			throw new NullPointerException();
		}
		if (str.length() < end) {
			throw new StringIndexOutOfBoundsException();
		}
		int i = offset;
		while (i < end) {
			char ch = str.charAt(i);
			if (ch == ' ') {
				length += 3;
			} else if (ch >= 'A' && ch <= 'Z') {
				length += charWidths[ch - 65] + 1;
			} else if (ch >= 'a' && ch <= 'z') {
				length += charWidths[ch - 97] + 1;
			} else if (ch >= '0' && ch <= '9') {
				length += charWidths[ch - 48 + 31] + 1;
			} else if (ch == ',') {
				length += charWidths[26] + 1;
			} else if (ch == '.') {
				length += charWidths[27] + 1;
			} else if (ch == '\'') {
				length += charWidths[28] + 1;
			} else if (ch == ':') {
				length += charWidths[29] + 1;
			} else if (ch == '!') {
				length += charWidths[30] + 1;
			}
			++i;
		}
		return length;
	}

	/**
	 * Same character table without the 1 px gap: "AB" measures 8 here and 10 in
	 * measureSpriteSubstring.
	 */
	public static int measureSpriteText(String str) {
		int length = 0;
		if (str == null) {
			throw new NullPointerException();
		}
		int i = 0;
		while (i < str.length()) {
			char ch = str.charAt(i);
			if (ch == ' ') {
				length += 3;
			} else if (ch >= 'A' && ch <= 'Z') {
				length += charWidths[ch - 65];
			} else if (ch >= 'a' && ch <= 'z') {
				length += charWidths[ch - 97];
			} else if (ch >= '0' && ch <= '9') {
				length += charWidths[ch - 48 + 31];
			} else if (ch == ',') {
				length += charWidths[26];
			} else if (ch == '.') {
				length += charWidths[27];
			} else if (ch == '\'') {
				length += charWidths[28];
			} else if (ch == ':') {
				length += charWidths[29];
			} else if (ch == '!') {
				length += charWidths[30];
			}
			++i;
		}
		return length;
	}

	// Splits text into pages of lines; "\n" ends a line, "\p" ends a page.
	public static String[][] wrapTextSprite(String str, int maxLines, int maxWidth, Font font) {
		// The markers are the two-character sequences backslash-n and backslash-p. Each pass emits
		// at most one line, extending it word by word while its width stays under maxWidth.
		// Example: maxWidth 30 and "AB CD EF" measure 10, 23, 36, so "AB CD" becomes a line and
		// "EF" starts the next. Empty text gives one page holding one empty line.
		int length = str.length();
		Vector pages = new Vector();
		Vector page = null;
		int lineStart = 0;
		int lineIndex = 0;
		int lineWidth = 0;
		int newlineIndex = 0;
		int pageBreakIndex = 0;
		String subLine;
		do {
			boolean endPage = false;
			boolean endLine = false;
			boolean unfixableFailure = false;
			if (page == null) {
				// maxLines -1 leaves pages unbounded.
				if (maxLines != -1) {
					page = new Vector(maxLines);
				} else {
					page = new Vector();
				}
				lineIndex = 0;
			}
			// Marker positions are cached and searched again only after lineStart has passed them.
			if (newlineIndex <= lineStart) {
				newlineIndex = str.indexOf("\\n", lineStart);
				if (newlineIndex == -1) {
					newlineIndex = length;
				}
			}
			if (pageBreakIndex <= lineStart) {
				pageBreakIndex = str.indexOf("\\p", lineStart);
				if (pageBreakIndex == -1) {
					pageBreakIndex = length;
				}
			}
			int lineEnd;
			int nextLineStart;
			// When neither marker is found, both equal length, and the line runs to the end of the
			// text without being closed.
			if (pageBreakIndex < newlineIndex) {
				lineEnd = pageBreakIndex;
				nextLineStart = pageBreakIndex + "\\p".length();
				endPage = true;
				endLine = true;
			} else if (newlineIndex < pageBreakIndex) {
				lineEnd = newlineIndex;
				nextLineStart = newlineIndex + "\\n".length();
				endLine = true;
			} else {
				lineEnd = length;
				nextLineStart = length;
			}
			int spaceIndex = str.indexOf(' ', lineStart);
			if (spaceIndex == -1) {
				spaceIndex = length;
			}
			int currentLineEnd = Math.min(spaceIndex, lineEnd);
			int candidateWidth = lineWidth + measureSpriteSubstring(str, lineStart, currentLineEnd - lineStart);
			int prevSpaceIndex = -1;
			// prevSpaceIndex records the last end that still fit; it stays -1 when even the first
			// word is too wide.
			while (candidateWidth < maxWidth) {
				if (currentLineEnd == -1) break;
				prevSpaceIndex = currentLineEnd;
				if (prevSpaceIndex == lineEnd) break;
				currentLineEnd = str.indexOf(' ', currentLineEnd + 1);
				if (currentLineEnd > lineEnd || currentLineEnd == -1) {
					currentLineEnd = lineEnd;
				}
				candidateWidth = lineWidth + measureSpriteSubstring(str, lineStart, currentLineEnd - lineStart);
			}
			if (prevSpaceIndex == -1) {
				unfixableFailure = true;
			} else if (prevSpaceIndex < lineEnd) {
				lineEnd = prevSpaceIndex;
				nextLineStart = prevSpaceIndex + 1;
				endLine = true;
				endPage = false;
			}
			candidateWidth = lineWidth + measureSpriteSubstring(str, lineStart, lineEnd - lineStart);
			subLine = str.substring(lineStart, lineEnd);
			// Grows the line one character at a time while it fits, backing off one character at
			// the first prefix that is too wide.
			if (unfixableFailure) {
				// no word fits: break the line character by character
				nextLineStart = lineStart;
				while (true) {
					nextLineStart++;
					String fixedLine = str.substring(lineStart, nextLineStart);
					if (measureSpriteSubstring(fixedLine, 0, fixedLine.length()) < maxWidth) {
						subLine = fixedLine;
						if (nextLineStart < length) {
							continue;
						}
					} else {
						nextLineStart--;
					}
					endLine = true;
					break;
				}
			}
			// An unclosed final line keeps its text in subLine for the flush after the loop.
			lineWidth = candidateWidth;
			if (endLine) {
				page.addElement(subLine);
				subLine = null;
				lineIndex++;
				lineWidth = 0;
				// Reaching maxLines closes the page even without a page marker.
				if (maxLines != -1 && lineIndex >= maxLines) {
					endPage = true;
				}
			}
			if (endPage) {
				pages.addElement(page);
				page = null;
			}
			lineStart = nextLineStart;
		} while (lineStart < length);
		// Adds the last open page, with its pending line if any.
		if (page != null) {
			if (subLine != null) {
				page.addElement(subLine);
			}
			pages.addElement(page);
		}
		// Copies the Vector pages into the String[][] the callers index.
		String[][] pageLines = new String[pages.size()][];
		int c = 0;
		while (c < pages.size()) {
			Vector l = (Vector) pages.elementAt(c);
			lineIndex = l.size();
			pageLines[c] = new String[lineIndex];
			int i = 0;
			while (i < lineIndex) {
				pageLines[c][i] = (String) l.elementAt(i);
				++i;
			}
			++c;
		}
		return pageLines;
	}

	/**
	 * Only the first page is returned, so text after a page marker is dropped.
	 */
	public static String[] wrapPageLines(String str, int max, Font font) {
		return wrapText(str, -1, max, font)[0];
	}

	// Splits text into pages of lines; "\n" ends a line, "\p" ends a page.
	public static String[][] wrapText(String str, int maxLines, int maxWidth, Font font) {
		// Same algorithm as wrapTextSprite, measured with font.substringWidth and
		// font.stringWidth, so there are no glyph gaps; 32 is the space character.
		int length = str.length();
		Vector pages = new Vector();
		Vector page = null;
		int lineStart = 0;
		int lineIndex = 0;
		int lineWidth = 0;
		int newlineIndex = 0;
		int pageBreakIndex = 0;
		String subLine;
		do {
			boolean endPage = false;
			boolean endLine = false;
			boolean unfixableFailure = false;
			if (page == null) {
				if (maxLines != -1) {
					page = new Vector(maxLines);
				} else {
					page = new Vector();
				}
				lineIndex = 0;
			}
			if (newlineIndex <= lineStart) {
				newlineIndex = str.indexOf("\\n", lineStart);
				if (newlineIndex == -1) {
					newlineIndex = length;
				}
			}
			if (pageBreakIndex <= lineStart) {
				pageBreakIndex = str.indexOf("\\p", lineStart);
				if (pageBreakIndex == -1) {
					pageBreakIndex = length;
				}
			}
			int lineEnd;
			int nextLineStart;
			if (pageBreakIndex < newlineIndex) {
				lineEnd = pageBreakIndex;
				nextLineStart = pageBreakIndex + "\\p".length();
				endPage = true;
				endLine = true;
			} else if (newlineIndex < pageBreakIndex) {
				lineEnd = newlineIndex;
				nextLineStart = newlineIndex + "\\n".length();
				endLine = true;
			} else {
				lineEnd = length;
				nextLineStart = length;
			}
			int spaceIndex = str.indexOf(32, lineStart);
			if (spaceIndex == -1) {
				spaceIndex = length;
			}
			int currentLineEnd = Math.min(spaceIndex, lineEnd);
			int candidateWidth = lineWidth + font.substringWidth(str, lineStart, currentLineEnd - lineStart);
			int prevSpaceIndex = -1;
			while (candidateWidth < maxWidth) {
				if (currentLineEnd == -1) break;
				prevSpaceIndex = currentLineEnd;
				if (prevSpaceIndex == lineEnd) break;
				currentLineEnd = str.indexOf(32, currentLineEnd + 1);
				if (currentLineEnd > lineEnd || currentLineEnd == -1) {
					currentLineEnd = lineEnd;
				}
				candidateWidth = lineWidth + font.substringWidth(str, lineStart, currentLineEnd - lineStart);
			}
			if (prevSpaceIndex == -1) {
				unfixableFailure = true;
			} else if (prevSpaceIndex < lineEnd) {
				lineEnd = prevSpaceIndex;
				nextLineStart = prevSpaceIndex + 1;
				endLine = true;
				endPage = false;
			}
			candidateWidth = lineWidth + font.substringWidth(str, lineStart, lineEnd - lineStart);
			subLine = str.substring(lineStart, lineEnd);
			if (unfixableFailure) {
				// no word fits: break the line character by character
				nextLineStart = lineStart;
				while (true) {
					nextLineStart++;
					String fixedLine = str.substring(lineStart, nextLineStart);
					if (font.stringWidth(fixedLine) < maxWidth) {
						subLine = fixedLine;
						if (nextLineStart < length) {
							continue;
						}
					} else {
						nextLineStart--;
					}
					endLine = true;
					break;
				}
			}
			lineWidth = candidateWidth;
			if (endLine) {
				page.addElement(subLine);
				subLine = null;
				lineIndex++;
				lineWidth = 0;
				if (maxLines != -1 && lineIndex >= maxLines) {
					endPage = true;
				}
			}
			if (endPage) {
				pages.addElement(page);
				page = null;
			}
			lineStart = nextLineStart;
		} while (lineStart < length);
		if (page != null) {
			if (subLine != null) {
				page.addElement(subLine);
			}
			pages.addElement(page);
		}
		String[][] pageLines = new String[pages.size()][];
		int c = 0;
		while (c < pages.size()) {
			Vector l = (Vector) pages.elementAt(c);
			lineIndex = l.size();
			pageLines[c] = new String[lineIndex];
			int i = 0;
			while (i < lineIndex) {
				pageLines[c][i] = (String) l.elementAt(i);
				++i;
			}
			++c;
		}
		return pageLines;
	}

	/**
	 * img is a 3 by 3 grid of w by h cells. Each cell is drawn by clipping a region and offsetting
	 * the whole image so the wanted cell lands in it: the first row and column use offset 0 for
	 * the corner cells, and later repeats shift one cell to use the middle cells. A null img gives
	 * a filled rectangle in colour 17663 with a -1 border instead.
	 */
	public static void drawNineSlice(Graphics g, Image img, int x, int y, int width, int height) {
		if (img == null) {
			g.setColor(17663);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.fillRect(x, y, width, height);
			g.setColor(-1);
			g.drawRect(x, y, width, height);
			return;
		}
		int x1 = x;
		int y1 = y;
		int x2 = width;
		int y2 = height;
		int xBegin = x1;
		int yBegin = y1;
		int w = img.getWidth() / 3;
		int h = img.getHeight() / 3;
		int hL = 0;
		int cL = 0;
		// When the box is smaller than two cells in both directions, each quadrant is clipped to a
		// quarter of the box. The image is anchored at the matching corner.
		if (x2 < w * 2 && y2 < h * 2) {
			g.setClip(xBegin, yBegin, x2 >> 1, y2 >> 1);
			g.drawImage(img, xBegin, yBegin, Graphics.TOP | Graphics.LEFT);
			g.setClip(xBegin + (x2 >> 1), yBegin, x2 >> 1, y2 >> 1);
			g.drawImage(img, xBegin + x2, yBegin, Graphics.TOP | Graphics.RIGHT);
			g.setClip(xBegin, yBegin + (y2 >> 1), x2 >> 1, y2 >> 1);
			g.drawImage(img, xBegin, yBegin + y2, Graphics.BOTTOM | Graphics.LEFT);
			g.setClip(xBegin + (x2 >> 1), yBegin + (y2 >> 1), x2 >> 1, y2 >> 1);
			g.drawImage(img, xBegin + x2, yBegin + y2, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (x2 < w * 2) {
			int j = yBegin;
			while (j < yBegin + y2 - h) {
				int i = j == yBegin ? 0 : 1;
				cL = 0;
				// cL trims the last middle row so it stops where the bottom row begins.
				if (j + h > yBegin + y2 - h) {
					cL = j + h - (yBegin + y2 - h);
				}
				g.setClip(xBegin, j, x2 >> 1, h - cL);
				g.drawImage(img, xBegin, j - i * h, Graphics.TOP | Graphics.LEFT);
				g.setClip(xBegin + (x2 >> 1), j, x2 >> 1, h - cL);
				g.drawImage(img, xBegin + x2, j - i * h, Graphics.TOP | Graphics.RIGHT);
				j += h;
			}
			g.setClip(x, yBegin + y2 - h, x2 >> 1, h);
			g.drawImage(img, x, yBegin + y2 - h - 2 * h, Graphics.TOP | Graphics.LEFT);
			g.setClip(x + (x2 >> 1), yBegin + y2 - h, x2 >> 1, h);
			g.drawImage(img, x + x2, yBegin + y2, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (y2 < h * 2) {
			int k = xBegin;
			while (k < x + x2 - w) {
				cL = 0;
				if (k + w > x2 - w) {
					cL = k + w - (x + x2 - w);
				}
				int i = k == x ? 0 : 1;
				g.setClip(k, yBegin, w, y2 >> 1);
				g.drawImage(img, k - i * w, yBegin, Graphics.TOP | Graphics.LEFT);
				g.setClip(k, yBegin + (y2 >> 1), w, y2 >> 1);
				g.drawImage(img, k - i * w, yBegin + y2, Graphics.BOTTOM | Graphics.LEFT);
				k += w;
			}
			g.setClip(x + x2 - w, yBegin, w, y2 >> 1);
			g.drawImage(img, x + x2, yBegin, Graphics.TOP | Graphics.RIGHT);
			g.setClip(x + x2 - w, yBegin + (y2 >> 1), w, y2 >> 1);
			g.drawImage(img, x + x2, yBegin + y2, Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			while (yBegin < y + y2 - h) {
				int i = yBegin == y ? 0 : 1;
				int j = xBegin;
				while (j < x + x2 - w) {
					cL = 0;
					if (j + w > x2 - w) {
						cL = j + w - (x + x2 - w);
					}
					int column = j == x ? 0 : 1;
					g.setClip(j, yBegin, w - cL, h);
					// Example with w 8: at j = x, column 0 shows the left cell; at j = x + 8 the
					// image starts at x, so the clip shows the middle cell.
					g.drawImage(img, j - column * w, yBegin - i * h, Graphics.TOP | Graphics.LEFT);
					j += w;
				}
				hL = 0;
				if (yBegin + h > y + y2 - h) {
					hL = yBegin + h - (y + y2 - h);
				}
				g.setClip(x + x2 - w, yBegin, w, h - hL);
				g.drawImage(img, x + x2 - w - 2 * w, yBegin - i * h, Graphics.TOP | Graphics.LEFT);
				yBegin += h;
			}
			// Bottom row, taken from the third cell row by shifting the image up 2 cells.
			for (int j = xBegin; j < x + x2 - w; j += w) {
				int i = j == x ? 0 : 1;
				cL = 0;
				if (j + w > x2 - w) {
					cL = j + w - (x + x2 - w);
				}
				g.setClip(j, y + y2 - h, w - cL, h);
				g.drawImage(img, j - i * w, y + y2 - h - 2 * h, Graphics.TOP | Graphics.LEFT);
			}
			// Bottom-right corner, the image's last cell.
			g.setClip(x + x2 - w, y + y2 - h, w, h);
			g.drawImage(img, x + x2 - w - 2 * w, y + y2 - h - 2 * h, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * digits is a horizontal strip of divide equal cells, one per digit starting at 0. align 0
	 * centres on xPos, 1 right-aligns to it, and any other value starts there. For example, 7
	 * with minDigits 3 becomes 007. With a 100 px strip and divide 10, span is 10, and right
	 * alignment moves x left by 30.
	 */
	public static void drawNumber(Graphics g, int xPos, int yPos, int number, Image digits, int divide, int minDigits,
			int align) {
		String val = Integer.toString(number);
		int len = val.length();
		if (minDigits > 0 && len < minDigits) {
			int i = 0;
			while (i < minDigits - len) {
				// One leading zero is added per pass until the length reaches minDigits.
				val = new StringBuffer().append("0").append(val).toString();
				++i;
			}
			len = minDigits;
		}
		int span = digits.getWidth() / divide;
		int digitHeight = digits.getHeight();
		if (align == 0) {
			xPos -= len * span / 2;
		} else if (align == 1) {
			xPos -= len * span;
		}
		int i = 0;
		while (i < len) {
			// The image is drawn dig cells left so that cell falls inside the clip: dig 3 with
			// span 10 shifts it 30 px. The clip is left on the last digit's cell.
			int dig = val.charAt(i) - 48;
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.clipRect(xPos + i * span, yPos, span, digitHeight);
			g.drawImage(digits, xPos + i * span - dig * span, yPos, Graphics.TOP | Graphics.LEFT);
			++i;
		}
	}

	/**
	 * Draws str centred on x with its top at y, in MathTables.smallFont, outlined in
	 * MathTables.backgroundColor and filled in MathTables.colorWhite.
	 */
	public static void drawText(Graphics g, String str, int x, int y) {
		drawOutlinedText(g, str, x, y, MathTables.smallFont, MathTables.backgroundColor, MathTables.colorWhite);
	}

	public static void drawOutlinedText(Graphics g, String str, int x, int y, Font font, int outlineColor,
			int textColor) {
		g.setFont(font);
		// Resets the clip first so a clip left by earlier sprite drawing cannot cut the text.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(outlineColor);
		// The four 1 px offset copies form the outline, and the main colour goes last so it sits
		// on top.
		g.drawString(str, x, y - 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString(str, x, y + 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString(str, x - 1, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString(str, x + 1, y, Graphics.TOP | Graphics.HCENTER);
		g.setColor(textColor);
		g.drawString(str, x, y, Graphics.TOP | Graphics.HCENTER);
	}

}
