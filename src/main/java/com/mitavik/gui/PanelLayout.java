package com.mitavik.gui;

/**
 * Every screen position in the companion panel, in one table.
 */
public final class PanelLayout {

	public static final int WIDTH = 214;
	public static final int HEIGHT = 277;

	/** Top of the content region, just under the tab buttons. */
	public static final int CONTENT_TOP = 18;
	/** Bottom of the content region. */
	public static final int CONTENT_BOTTOM = 180;

	/** Grid columns line up with the standard inventory slots; {@code GRID_LEFT} is the slots' left edge. */
	public static final int GRID_LEFT = 26;

	public static final int MARGIN = 8;

	/** Bag tab: 4x9 slots at the top of the content region. */
	public static final int BAG_TOP = 20;
	/**
	 * 4 x 9 = 36 matches the menu's bag size.
	 */
	public static final int BAG_ROWS = 4;
	public static final int BAG_COLUMNS = 9;
	public static final int SLOT_PITCH = 18;

	/** Equipment row: six slots just under the bag grid. */
	public static final int EQUIPMENT_TOP = BAG_TOP + BAG_ROWS * SLOT_PITCH + 2;
	/**
	 * EQUIPMENT_TOP = 20 + 4*18 + 2 = 94. The count of six matches the menu's equipment slots.
	 */
	public static final int EQUIPMENT_COUNT = 6;
	/** Action row under the equipment row. */
	public static final int ACTION_ROW_Y = EQUIPMENT_TOP + SLOT_PITCH + 3;
	/**
	 * ACTION_ROW_Y = 94 + 18 + 3 = 115.
	 */
	public static final int ACTION_HEIGHT = 18;
	/** Small tool-belt row with pickaxe, axe, and shovel slots. */
	public static final int TOOL_BELT_TOP = ACTION_ROW_Y + ACTION_HEIGHT + 12;
	/**
	 * TOOL_BELT_TOP = 115 + 18 + 12 = 145. The count of three matches the menu's tool-belt slots.
	 */
	public static final int TOOL_BELT_COUNT = 3;
	/**
	 * column(3) + 6 = 86, just right of the third tool slot.
	 */
	public static final int TOOL_BELT_LABEL_X = column(3) + 6;
	public static final int TOOL_BELT_LABEL_Y = TOOL_BELT_TOP + 4;

	/** Four settings rows, 22px apart, under the tab strip. */
	public static final int FIELD_ROW_Y = CONTENT_TOP + 4;
	/**
	 * The settings rows sit at y 22, 44, 66 and 88.
	 */
	public static final int TOGGLE_ROW_Y = FIELD_ROW_Y + 22;
	public static final int MODE_ROW_Y = TOGGLE_ROW_Y + 22;
	public static final int MAGNET_ROW_Y = MODE_ROW_Y + 22;
	public static final int ROW_HEIGHT = 18;

	/** Color swatches: 12px cells, eight per row. */
	public static final int SWATCH_X = 8;
	public static final int SWATCH_Y = 108;
	public static final int SWATCH_SIZE = 12;
	public static final int SWATCH_COLUMNS = 8;

	/** The standalone gift slot sits on the settings tab, right of the magnet row. */
	public static final int GIFT_SLOT_X = 135;
	public static final int GIFT_SLOT_Y = 89;
	/**
	 * 135 + 18 + 3 = 156, right of the 18px gift slot cell.
	 */
	public static final int GIFT_LABEL_X = GIFT_SLOT_X + ACTION_HEIGHT + 3;
	public static final int GIFT_LABEL_Y = GIFT_SLOT_Y + 4;

	/** Bond meter with its text underneath. */
	public static final int BOND_METER_X = 110;
	public static final int BOND_METER_Y = 110;
	/**
	 * 8 * 12 = 96, the same width as a row of swatches.
	 */
	public static final int BOND_METER_WIDTH = SWATCH_COLUMNS * SWATCH_SIZE;
	public static final int BOND_METER_HEIGHT = 8;
	public static final int BOND_TEXT_X = BOND_METER_X;
	public static final int BOND_TEXT_Y = BOND_METER_Y + BOND_METER_HEIGHT + 4;

	/** Glow and thinking particle dropdowns share one row. */
	public static final int PARTICLE_ROW_Y = SWATCH_Y + SWATCH_SIZE + 20;

	public static final int PICKUP_FILTER_MODE_ROW_Y = FIELD_ROW_Y;
	public static final int PICKUP_FILTER_GRID_TOP = 48;
	public static final int PICKUP_FILTER_ROWS = 2;
	public static final int PICKUP_FILTER_COLUMNS = BAG_COLUMNS;
	/**
	 * 48 + 2*18 + 8 = 92. The 18 cells match the menu's filter button ids 150..167.
	 */
	public static final int PICKUP_FILTER_HINT_Y = PICKUP_FILTER_GRID_TOP + PICKUP_FILTER_ROWS * SLOT_PITCH + 8;

	/** Order button rows, 22px apart. */
	public static final int ORDER_ROW_ONE_Y = CONTENT_TOP + 6;
	/**
	 * The order rows sit at y 24, 46, 68, 90 and 112, with the text at 138.
	 */
	public static final int ORDER_ROW_TWO_Y = ORDER_ROW_ONE_Y + 22;
	public static final int ORDER_ROW_THREE_Y = ORDER_ROW_TWO_Y + 22;
	public static final int ORDER_ROW_FOUR_Y = ORDER_ROW_THREE_Y + 22;
	public static final int ORDER_ROW_FIVE_Y = ORDER_ROW_FOUR_Y + 22;
	public static final int ORDER_TEXT_Y = ORDER_ROW_FIVE_Y + 26;

	/** "Your inventory" label plus the three standard slot rows and the hotbar. */
	public static final int PLAYER_LABEL_Y = 183;
	public static final int PLAYER_INVENTORY_TOP = 194;
	/**
	 * 194 + 3*18 + 4 = 252, so the hotbar sits 4px below the main grid. All player slots lie below
	 * CONTENT_BOTTOM.
	 */
	public static final int HOTBAR_TOP = 252;

	/** Left edge and width of the right half column. */
	public static final int RIGHT_COLUMN_X = 109;
	public static final int HALF_WIDTH = 97;

	private PanelLayout() {
	}

	/** X of a column of the shared slot grid, starting at {@code GRID_LEFT}. */
	public static int column(int index) {
		// column(0) = 26 and column(8) = 170.
		return GRID_LEFT + index * SLOT_PITCH;
	}
}
