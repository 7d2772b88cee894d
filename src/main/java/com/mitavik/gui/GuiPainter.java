package com.mitavik.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Draws the beveled look of the companion panel with solid fills.
 */
public final class GuiPainter {

	private static final int PANEL_EDGE = 0xFF000000;
	private static final int PANEL_HIGHLIGHT = 0xFFFFFFFF;
	private static final int PANEL_SHADOW = 0xFF555555;
	public static final int PANEL_BODY = 0xFFC6C6C6;

	private static final int SLOT_LIGHT = 0xFFFFFFFF;
	private static final int SLOT_DARK = 0xFF373737;
	private static final int SLOT_BODY = 0xFF8B8B8B;
	public static final int SLOT_SIZE = 16;

	private GuiPainter() {
	}

	/** A beveled panel: black frame, white top/left edges, dark bottom/right edges, grey face. */
	public static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
		// Each fill paints over the last one. After the black frame and white inset, the shadow
		// and face insets leave white 2px on the top and left and shadow 2px on the bottom and
		// right.
		graphics.fill(x, y, x + width, y + height, PANEL_EDGE);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, PANEL_HIGHLIGHT);
		graphics.fill(x + 3, y + 3, x + width - 1, y + height - 1, PANEL_SHADOW);
		graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL_BODY);
	}

	/** One inventory slot; {@code x,y} is the top-left of the 16px item area. */
	public static void slot(GuiGraphicsExtractor graphics, int x, int y) {
		// Draws an 18x18 cell with dark 1px top/left edges and light 1px bottom/right edges. The
		// top-right and bottom-left corner pixels keep the body grey.
		int end = SLOT_SIZE;
		graphics.fill(x - 1, y - 1, x + end + 1, y + end + 1, SLOT_BODY);
		graphics.fill(x - 1, y - 1, x + end, y, SLOT_DARK);
		graphics.fill(x - 1, y - 1, x, y + end, SLOT_DARK);
		graphics.fill(x, y + end, x + end + 1, y + end + 1, SLOT_LIGHT);
		graphics.fill(x + end, y, x + end + 1, y + end + 1, SLOT_LIGHT);
		graphics.fill(x, y, x + end, y + end, SLOT_BODY);
	}

	public static void slotRow(GuiGraphicsExtractor graphics, int x, int y, int count) {
		for (int index = 0; index < count; index++) {
			slot(graphics, x + index * PanelLayout.SLOT_PITCH, y);
		}
	}

	public static void slotGrid(GuiGraphicsExtractor graphics, int x, int y, int columns, int rows) {
		for (int row = 0; row < rows; row++) {
			slotRow(graphics, x, y + row * PanelLayout.SLOT_PITCH, columns);
		}
	}

	public static void divider(GuiGraphicsExtractor graphics, int x, int y, int width) {
		graphics.fill(x, y, x + width, y + 1, SLOT_BODY);
		graphics.fill(x, y + 1, x + width, y + 2, 0xFFDDDDDD);
	}

	/**
	 * A progress bar in a dark frame, filled in {@code fillColor} up to {@code progress} (clamped to 0..1).
	 */
	public static void meter(
		GuiGraphicsExtractor graphics,
		int x,
		int y,
		int width,
		int height,
		float progress,
		int fillColor
	) {
		graphics.fill(x, y, x + width, y + height, SLOT_DARK);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, SLOT_BODY);
		// The fill spans the inner width. For example, width 50 at progress 0.5 gives round(48 *
		// 0.5) = 24px.
		int filled = Math.round((width - 2) * Math.clamp(progress, 0.0F, 1.0F));
		if (filled > 0) {
			// OR-ing in full alpha lets callers pass a plain 0xRRGGBB color.
			graphics.fill(x + 1, y + 1, x + 1 + filled, y + height - 1, 0xFF000000 | fillColor);
		}
	}

	/** A color swatch: selected swatches get a white border, hovered ones a light grey one. */
	public static void swatch(
		GuiGraphicsExtractor graphics,
		int x,
		int y,
		int size,
		int rgb,
		boolean selected,
		boolean hovered
	) {
		int border = selected ? 0xFFFFFFFF : (hovered ? 0xFFDDDDDD : SLOT_DARK);
		graphics.fill(x, y, x + size, y + size, border);
		graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF000000 | rgb);
	}
}
