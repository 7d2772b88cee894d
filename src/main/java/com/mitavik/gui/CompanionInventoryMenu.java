/*
 * Builds one slot list in a fixed order: 36 bag slots, 6 equipment slots, 1 gift slot and 3
 * tool-belt slots from the companion, then 27 player inventory slots and 9 hotbar slots. Every
 * companion slot is a TabSlot, which is active only while the shared activeTab field equals its
 * tab, so switching tabs hides or shows those slots. Button ids reach clickMenuButton, which
 * dispatches them by numeric range. Tab ids work for any viewer; every other id needs the
 * companion's owner. The gift slot triggers tryGift whenever it changes, and removed pairs with
 * the constructor's startOpen and panel-open calls.
 */
package com.mitavik.gui;

import com.mitavik.ai.order.OrderExecutor;
import com.mitavik.ai.order.OrderParser;
import com.mitavik.data.CompanionInventory;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;
import com.mitavik.init.ModMenuTypes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The container menu for the companion panel: tabbed companion slots above, the player inventory below. */
public class CompanionInventoryMenu extends AbstractContainerMenu {

	/**
	 * Tab ids equal the tab button ids 0 to 4, so clickMenuButton passes the button id straight to
	 * setActiveTab.
	 */
	public static final int TAB_BAG = 0;
	public static final int TAB_SETTINGS = 1;
	public static final int TAB_HELP = 2;
	public static final int TAB_ORDERS = 3;
	public static final int TAB_PICKUP_FILTER = 4;

	public static final int BUTTON_TAB_BAG = 0;
	public static final int BUTTON_TAB_SETTINGS = 1;
	public static final int BUTTON_TAB_HELP = 2;
	public static final int BUTTON_TAB_ORDERS = 3;
	public static final int BUTTON_TAB_PICKUP_FILTER = 4;

	/**
	 * Remaining button ids fall into ranges: settings 10 to 15, modes 20 to 22, call and give-all
	 * 30 to 31, orders 40 to 49, color presets from 100 and pickup-filter cells from 150.
	 */
	public static final int BUTTON_GENDER = 10;
	public static final int BUTTON_MAGNET = 11;
	public static final int BUTTON_PERSONALITY = 12;
	public static final int BUTTON_GLOW_PARTICLE = 13;
	public static final int BUTTON_THINKING_PARTICLE = 14;
	public static final int BUTTON_MODE_FOLLOW = 20;
	public static final int BUTTON_MODE_STAY = 21;
	public static final int BUTTON_MODE_PASSIVE = 22;
	public static final int BUTTON_CALL = 30;
	public static final int BUTTON_GIVE_ALL = 31;
	public static final int BUTTON_ORDER_CHOP = 40;
	public static final int BUTTON_ORDER_SCOUT = 41;
	public static final int BUTTON_ORDER_GATHER = 42;
	public static final int BUTTON_ORDER_GUARD = 43;
	public static final int BUTTON_ORDER_COME = 44;
	public static final int BUTTON_ORDER_STOP = 45;
	public static final int BUTTON_ORDER_FIND_VILLAGE = 46;
	public static final int BUTTON_ORDER_FIND_CAVE = 47;
	public static final int BUTTON_ORDER_STORE = 48;
	public static final int BUTTON_ORDER_CLEAR_AREA = 49;
	public static final int BUTTON_COLOR_FIRST = 100;
	public static final int BUTTON_PICKUP_FILTER_MODE = 15;
	public static final int BUTTON_PICKUP_FILTER_SLOT_FIRST = 150;

	/**
	 * Compared squared against distanceToSqr, so the panel stays valid within 8 blocks (64
	 * squared).
	 */
	private static final double REACH = 8.0;

	private static final int BAG_SLOTS = 36;
	private static final int EQUIPMENT_SLOTS = 6;
	private static final int GIFT_SLOTS = 1;
	private static final int TOOL_BELT_SLOTS = 3;
	/**
	 * These indices follow the order in which the constructor adds slots: bag 0 to 35, equipment
	 * 36 to 41, gift 42, tool belt 43 to 45. quickMoveStack relies on them, so reordering the slot
	 * additions breaks shift-clicks.
	 */
	public static final int FIRST_EQUIPMENT_SLOT = BAG_SLOTS;
	public static final int GIFT_SLOT = FIRST_EQUIPMENT_SLOT + EQUIPMENT_SLOTS;
	public static final int FIRST_TOOL_BELT_SLOT = GIFT_SLOT + 1;

	/**
	 * Indexed by equipment slot number 0 to 5, giving the empty-slot pictures for head, chest,
	 * legs, feet, sword and torch.
	 */
	private static final Identifier[] SLOT_ICONS = {
		InventoryMenu.EMPTY_ARMOR_SLOT_HELMET, InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
		InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS, InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS,
		Identifier.withDefaultNamespace("container/slot/sword"),
		Identifier.fromNamespaceAndPath("mitavik", "container/slot/torch")
	};
	private static final Identifier[] TOOL_BELT_ICONS = {
		Identifier.fromNamespaceAndPath("mitavik", "container/slot/pickaxe"),
		Identifier.fromNamespaceAndPath("mitavik", "container/slot/axe"),
		Identifier.fromNamespaceAndPath("mitavik", "container/slot/shovel")
	};

	private final Player viewer;
	private final Container companionInventory;
	private final Container companionEquipment;
	private final Container companionToolBelt;
	/**
	 * Owned by this menu rather than the companion; whatever is left in it is returned to the
	 * player in removed.
	 */
	private final Container giftContainer = new SimpleContainer(GIFT_SLOTS);
	private final int companionEntityId;
	private int activeTab;

	public CompanionInventoryMenu(
		int containerId,
		Inventory playerInventory,
		Container companionInventory,
		Container companionEquipment,
		Container companionToolBelt,
		int companionEntityId,
		int tab
	) {
		super(ModMenuTypes.COMPANION_INVENTORY.get(), containerId);
		this.viewer = playerInventory.player;
		this.companionInventory = companionInventory;
		this.companionEquipment = companionEquipment;
		this.companionToolBelt = companionToolBelt;
		this.companionEntityId = companionEntityId;
		this.activeTab = tab;
		// Paired with stopOpen in removed.
		companionInventory.startOpen(playerInventory.player);

		for (int row = 0; row < PanelLayout.BAG_ROWS; row++) {
			for (int column = 0; column < PanelLayout.BAG_COLUMNS; column++) {
				// A container index of column + row * 9 places row 1, column 2 at index 11, drawn
				// at x = 26 + 2 * 18 = 62 and y = 20 + 18 = 38.
				addTabSlot(new TabSlot(companionInventory, column + row * PanelLayout.BAG_COLUMNS,
					PanelLayout.column(column), PanelLayout.BAG_TOP + row * PanelLayout.SLOT_PITCH, TAB_BAG));
			}
		}
		for (int slot = 0; slot < EQUIPMENT_SLOTS; slot++) {
			addTabSlot(new EquipmentTabSlot(companionEquipment, slot, PanelLayout.column(slot),
				PanelLayout.EQUIPMENT_TOP));
		}
		addTabSlot(new GiftSlot(giftContainer, 0, PanelLayout.GIFT_SLOT_X, PanelLayout.GIFT_SLOT_Y));
		for (int slot = 0; slot < TOOL_BELT_SLOTS; slot++) {
			addTabSlot(new ToolBeltSlot(companionToolBelt, slot, PanelLayout.column(slot), PanelLayout.TOOL_BELT_TOP));
		}

		// Player inventory (standard layout).
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < PanelLayout.BAG_COLUMNS; column++) {
				// Player inventory indices 0 to 8 are the hotbar, so the three main rows start at
				// 9; for example, row 2, column 0 is index 27.
				addSlot(new Slot(playerInventory, column + row * PanelLayout.BAG_COLUMNS + 9,
					PanelLayout.column(column), PanelLayout.PLAYER_INVENTORY_TOP + row * PanelLayout.SLOT_PITCH));
			}
		}
		for (int column = 0; column < PanelLayout.BAG_COLUMNS; column++) {
			addSlot(new Slot(playerInventory, column, PanelLayout.column(column), PanelLayout.HOTBAR_TOP));
		}
	}

	public CompanionInventoryMenu(
		int containerId,
		Inventory playerInventory,
		Container companionInventory,
		Container companionEquipment,
		Container companionToolBelt,
		MitaVikEntity companion,
		int tab
	) {
		this(containerId, playerInventory, companionInventory, companionEquipment, companionToolBelt,
			companion.getId(), tab);
		// Marks the panel as open; removed clears the flag on the server side.
		companion.setPanelOpen(true);
	}

	/** Client-side constructor from the opening packet. */
	public CompanionInventoryMenu(
		int containerId,
		Inventory playerInventory,
		RegistryFriendlyByteBuf data
	) {
		// The client has no access to the companion's containers, so it uses empty
		// SimpleContainers of the same sizes to keep slot indices matching the server. It reads
		// the entity id first and then the tab, in that order. Without data, the id is -1 and the
		// bag tab is shown.
		this(containerId, playerInventory, new SimpleContainer(BAG_SLOTS), new SimpleContainer(EQUIPMENT_SLOTS),
			new SimpleContainer(TOOL_BELT_SLOTS), data == null ? -1 : data.readVarInt(),
			data == null ? TAB_BAG : data.readVarInt());
	}

	private void addTabSlot(TabSlot slot) {
		this.addSlot(slot);
	}

	public int getCompanionEntityId() {
		return companionEntityId;
	}

	public int getActiveTab() {
		return activeTab;
	}

	/** Tab changes arrive through the menu buttons. */
	public void setActiveTab(int tab) {
		this.activeTab = tab;
	}

	public @Nullable MitaVikEntity findCompanion(Player player) {
		// Returns null when no entity with that id exists in the player's level, or when the
		// entity is not a MitaVikEntity.
		return player.level().getEntity(companionEntityId) instanceof MitaVikEntity mitaVik ? mitaVik
			: null;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Tab switches skip the owner check below, so any viewer may browse the tabs.
		if (id >= BUTTON_TAB_BAG && id <= BUTTON_TAB_PICKUP_FILTER) {
			setActiveTab(id);
			return true;
		}
		MitaVikEntity companion = findCompanion(player);
		if (companion == null || !player.getUUID().equals(companion.getOwnerUUID())) {
			// Only the owner may change settings.
			return false;
		}
		// A color id maps to a preset by offset; for example, id 103 selects PRESETS.get(3).
		if (id >= BUTTON_COLOR_FIRST && id < BUTTON_COLOR_FIRST + CompanionColors.PRESETS.size()) {
			companion.setCompanionColor(CompanionColors.PRESETS.get(id - BUTTON_COLOR_FIRST).rgb());
			return true;
		}
		// There are 9 * 2 = 18 filter cells, so ids 150 to 167 are accepted; id 155 toggles cell
		// 5.
		if (id >= BUTTON_PICKUP_FILTER_SLOT_FIRST
			&& id < BUTTON_PICKUP_FILTER_SLOT_FIRST + PanelLayout.PICKUP_FILTER_COLUMNS * PanelLayout.PICKUP_FILTER_ROWS) {
			togglePickupFilterSlot(companion, id - BUTTON_PICKUP_FILTER_SLOT_FIRST);
			return true;
		}
		OrderParser.Command order = orderFor(id);
		if (order != null) {
			// Orders run only for a ServerPlayer; on the client this returns false without running
			// anything.
			return player instanceof ServerPlayer owner && OrderExecutor.run(owner, companion, order);
		}
		switch (id) {
			case BUTTON_GENDER -> companion.setCompanionGender(companion.isFemale() ? "male" : "female");
			case BUTTON_MAGNET -> companion.setMagnetEnabled(!companion.isMagnetEnabled());
			case BUTTON_PERSONALITY -> companion.setPersonality(companion.getPersonality().next());
			case BUTTON_GLOW_PARTICLE -> companion.setGlowParticle(companion.getGlowParticle().next());
			case BUTTON_THINKING_PARTICLE -> companion.setThinkingParticle(companion.getThinkingParticle().next());
			case BUTTON_PICKUP_FILTER_MODE -> companion.setPickupMode(companion.getPickupMode().next());
			case BUTTON_MODE_FOLLOW -> setMode(companion, CompanionMode.FOLLOW);
			case BUTTON_MODE_STAY -> setMode(companion, CompanionMode.STAY);
			case BUTTON_MODE_PASSIVE -> setMode(companion, CompanionMode.PASSIVE);
			case BUTTON_CALL -> callCompanion(player, companion);
			case BUTTON_GIVE_ALL -> handOverEverything(player, companion);
			// Any id that no range or case above matches reports that the click was not handled.
			default -> {
				return false;
			}
		}
		return true;
	}

	/**
	 * A filled cell removes its item, and the first empty cell adds the item held on the cursor.
	 * With 3 filter items, clicking cell 1 removes that item, cell 3 adds the carried item, and
	 * cell 5 does nothing. An empty cursor adds nothing.
	 */
	private void togglePickupFilterSlot(MitaVikEntity companion, int slot) {
		List<Item> items = companion.getPickupFilterItems();
		if (slot < items.size()) {
			companion.removePickupFilterItem(slot);
			return;
		}
		if (slot != items.size()) {
			return;
		}
		ItemStack carried = getCarried();
		if (!carried.isEmpty()) {
			companion.addPickupFilterItem(carried.getItem());
		}
	}

	private static OrderParser.@Nullable Command orderFor(int id) {
		return switch (id) {
			case BUTTON_ORDER_CHOP -> OrderParser.Command.CHOP;
			case BUTTON_ORDER_SCOUT -> OrderParser.Command.SCOUT;
			case BUTTON_ORDER_GATHER -> OrderParser.Command.GATHER;
			case BUTTON_ORDER_GUARD -> OrderParser.Command.GUARD;
			case BUTTON_ORDER_COME -> OrderParser.Command.COME;
			case BUTTON_ORDER_STOP -> OrderParser.Command.STOP;
			case BUTTON_ORDER_FIND_VILLAGE -> OrderParser.Command.FIND_VILLAGE;
			case BUTTON_ORDER_FIND_CAVE -> OrderParser.Command.FIND_CAVE;
			case BUTTON_ORDER_STORE -> OrderParser.Command.STORE;
			case BUTTON_ORDER_CLEAR_AREA -> OrderParser.Command.CLEAR_AREA;
			default -> null;
		};
	}

	private static void setMode(MitaVikEntity companion, CompanionMode mode) {
		// Clears any active order before switching mode.
		companion.clearOrder();
		companion.setMode(mode);
	}

	private void callCompanion(Player player, MitaVikEntity companion) {
		// The call is ignored across dimensions and while the companion is downed. Otherwise, it
		// clears the order, switches to FOLLOW and teleports the companion one block above the
		// player's feet.
		if (companion.level() != player.level()) {
			return;
		}
		if (companion.isDowned()) {
			return;
		}
		companion.clearOrder();
		companion.setMode(CompanionMode.FOLLOW);
		companion.teleportTo(player.getX(), player.getY() + 1.0, player.getZ());
	}

	private void handOverEverything(Player player, MitaVikEntity companion) {
		CompanionInventory inventory = companion.getCompanionInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			// A slot is cleared only when add reports success; otherwise the stack stays with the
			// companion, and so does what did not fit.
			if (!stack.isEmpty() && player.getInventory().add(stack)) {
				// The add call lowers the stack's count as it inserts, so the slot receives EMPTY
				// when everything moved, or else the reduced remainder.
				inventory.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
			}
		}
	}

	/** Offers one item from the gift slot to the companion, server side and only for the owner. */
	private void tryGift() {
		// Runs from the gift slot's setChanged. The client returns at once, so only the server
		// hands items over.
		if (viewer.level().isClientSide()) {
			return;
		}
		ItemStack offered = giftContainer.getItem(0);
		if (offered.isEmpty()) {
			return;
		}
		MitaVikEntity companion = findCompanion(viewer);
		// A non-owner's item stays in the gift slot and goes back to the player on close.
		if (companion == null || !viewer.getUUID().equals(companion.getOwnerUUID())) {
			return;
		}
		// Only a one-item copy is offered; the slot's stack shrinks by one only when the companion
		// accepts it.
		if (companion.offerGift(offered.copyWithCount(1))) {
			offered.shrink(1);
		}
	}

	@Override
	public boolean stillValid(Player player) {
		if (!companionInventory.stillValid(player)) {
			return false;
		}
		// A companion that is found must be alive and within reach. When the entity is not found,
		// the client keeps the menu open, but the server reports it invalid.
		Entity entity = player.level().getEntity(companionEntityId);
		if (entity instanceof MitaVikEntity companion) {
			return companion.isAlive() && companion.distanceToSqr(player) <= REACH * REACH;
		}
		return player.level().isClientSide();
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		companionInventory.stopOpen(player);
		// Returns any item still in the gift slot to the player so it is not lost when the menu
		// closes.
		this.clearContainer(player, giftContainer);
		MitaVikEntity companion = findCompanion(player);
		// The panel flag changes only on the server, matching where the menu constructor that
		// takes an entity sets it.
		if (companion != null && !player.level().isClientSide()) {
			companion.setPanelOpen(false);
		}
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		// Inactive slots belong to a hidden tab and are not shift-clicked.
		if (!slot.hasItem() || !slot.isActive()) {
			return ItemStack.EMPTY;
		}
		ItemStack stackInSlot = slot.getItem();
		ItemStack original = stackInSlot.copy();
		// Indices below 43 (bag, equipment, gift) move to slots 43 and up, filled from the end, so
		// the hotbar is tried first. Tool-belt and player slots move into the bag range 0 to 35.
		if (index < FIRST_TOOL_BELT_SLOT) {
			if (!this.moveItemStackTo(stackInSlot, FIRST_TOOL_BELT_SLOT, this.slots.size(), true)) {
				return ItemStack.EMPTY;
			}
		} else if (!this.moveItemStackTo(stackInSlot, 0, BAG_SLOTS, false)) {
			return ItemStack.EMPTY;
		}
		if (stackInSlot.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// If nothing moved, EMPTY is returned, which ends the repeated quick move.
		if (stackInSlot.getCount() == original.getCount()) {
			return ItemStack.EMPTY;
		}
		slot.onTake(player, stackInSlot);
		return original;
	}

	/** A slot that is only active while its tab is showing. */
	private class TabSlot extends Slot {
		private final int tab;

		TabSlot(Container container, int index, int x, int y, int tab) {
			super(container, index, x, y);
			this.tab = tab;
		}

		@Override
		public boolean isActive() {
			// Reads the menu's current activeTab on every call, so a tab change takes effect
			// without rebuilding the slots.
			return CompanionInventoryMenu.this.activeTab == tab;
		}
	}

	private class EquipmentTabSlot extends TabSlot {
		/**
		 * Equipment slots sit on the bag tab, hold one item each, and leave the placement rules to
		 * the container's canPlaceItem for their index.
		 */
		private final int equipmentIndex;

		EquipmentTabSlot(Container container, int index, int x, int y) {
			super(container, index, x, y, TAB_BAG);
			this.equipmentIndex = index;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return container.canPlaceItem(equipmentIndex, stack);
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}

		@Override
		public @Nullable Identifier getNoItemIcon() {
			// Indices beyond the icon table get no placeholder icon.
			return equipmentIndex < SLOT_ICONS.length ? SLOT_ICONS[equipmentIndex] : null;
		}
	}

	private class ToolBeltSlot extends TabSlot {
		/**
		 * The tool belt mirrors the equipment slots: bag tab, one item, placement decided by the
		 * container at toolIndex.
		 */
		private final int toolIndex;

		ToolBeltSlot(Container container, int index, int x, int y) {
			super(container, index, x, y, TAB_BAG);
			this.toolIndex = index;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return container.canPlaceItem(toolIndex, stack);
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}

		@Override
		public @Nullable Identifier getNoItemIcon() {
			// Icon order is pickaxe, axe, shovel for indices 0 to 2.
			return toolIndex < TOOL_BELT_ICONS.length ? TOOL_BELT_ICONS[toolIndex] : null;
		}
	}

	private class GiftSlot extends TabSlot {
		GiftSlot(Container container, int index, int x, int y) {
			// The gift slot is visible only on the settings tab.
			super(container, index, x, y, TAB_SETTINGS);
		}

		@Override
		public void setChanged() {
			super.setChanged();
			// Every change to the gift slot, such as placing an item, immediately offers one item
			// to the companion.
			tryGift();
		}
	}
}
