/*
 * Shows a companion's container panel with Bag, Orders, Settings, Help and Pickup Filter tabs, and
 * rebuilds the widget set whenever the tab or the help language changes. Most clicks (tab
 * switches, orders, toggles, colour swatches, filter cells) do not change anything locally. They
 * become inventory button ids passed to the game mode with the menu's container id, while a rename
 * goes out as its own payload. Every label and tooltip reads the companion fresh through
 * companion(), which looks the entity up by id in the client level, and containerTick refreshes
 * button captions from it. The help language lives in a static field, so it is shared by every
 * instance of this screen.
 */
package com.mitavik.gui;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.companion.BondProgression;
import com.mitavik.companion.CompanionPersonality;
import com.mitavik.companion.PickupFilter;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;
import com.mitavik.entity.ParticleEffect;
import com.mitavik.net.SetCompanionNamePayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class CompanionInventoryScreen extends AbstractContainerScreen<CompanionInventoryMenu> {
    /**
     * Opaque ARGB colour used for the title, the player-inventory label and the status line.
     */
    private static final int LABEL_COLOR = 0xFF404040;
    /** Muted note colour for hints and secondary labels. */
    private static final int MUTED_COLOR = 0xFF6F6F6F;
    /** Heading colour (order header). */
    private static final int HEADING_COLOR = 0xFF3F3F9F;
    /**
     * Tab buttons are 50 px wide and sit 53 px apart (offsets 4, 57, 110, 163), which leaves a 3
     * px gap between neighbours.
     */
    private static final int TAB_WIDTH = 50;
    private static final int TAB_HEIGHT = 20;
    /**
     * Language of the Help tab's guide; obeys the reader toggle on the Help tab.
     * Initialised from the client language on first open, remembered across
     * screens for the rest of the session.
     */
    private static @Nullable Boolean helpInPortuguese;

    /**
     * Widget references for the active tab only. buildTabWidgets nulls them all before each
     * rebuild, so containerTick and keyPressed never touch a widget that is no longer on screen.
     */
    private @Nullable EditBox nameField;
    private @Nullable Button genderButton;
    private @Nullable Button magnetButton;
    private @Nullable Button personalityButton;
    private @Nullable Button glowParticleButton;
    private @Nullable Button thinkingParticleButton;
    /** "Pickup Filter" tab controls. */
    private @Nullable Button pickupFilterModeButton;
    /** The current mode's button is greyed out; refreshed each tick. */
    private final Button[] modeButtons = new Button[CompanionMode.values().length];
    /** Scroll offset of the Help text, in pixels. */
    private int helpScroll;

    /**
     * Sizes the panel from PanelLayout and moves the player-inventory label to the grid's left
     * edge and its own row.
     */
    public CompanionInventoryScreen(CompanionInventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, PanelLayout.WIDTH, PanelLayout.HEIGHT);
        inventoryLabelY = PanelLayout.PLAYER_LABEL_Y;
        inventoryLabelX = PanelLayout.GRID_LEFT;
    }

    @Override
    protected void init() {
        // The base init positions the panel (leftPos and topPos), which every widget bound below
        // relies on. It must therefore run before buildTabWidgets.
        super.init();
        // init can run again for an open screen, for example after a resize. The null check keeps
        // a language the reader already chose instead of resetting it to the client default.
        if (helpInPortuguese == null) {
            helpInPortuguese = isPortugueseClient();
        }
        buildTabWidgets();
    }

    /**
     * Matches any language code starting with "pt", so both "pt_br" and "pt_pt" select Portuguese.
     * A null code selects English.
     */
    private boolean isPortugueseClient() {
        final String language = Minecraft.getInstance().getLanguageManager().getSelected();
        return language != null && language.toLowerCase().startsWith("pt");
    }

    /** Rebuilds the tab buttons plus the widgets belonging to the active tab. */
    private void buildTabWidgets() {
        // Widgets are not rebuilt incrementally. Everything is removed and re-added, and the tab
        // buttons come first so they exist on every tab.
        clearWidgets();
        nameField = null;
        genderButton = null;
        magnetButton = null;
        personalityButton = null;
        glowParticleButton = null;
        thinkingParticleButton = null;
        pickupFilterModeButton = null;
        // Clearing the mode array makes the per-tick loop in containerTick skip the mode buttons
        // on tabs that do not build them.
        Arrays.fill(modeButtons, null);
        addTabButtons();
        // Any tab value other than the four listed falls through to the Bag widgets.
        switch (menu.getActiveTab()) {
            case CompanionInventoryMenu.TAB_SETTINGS -> addSettingsWidgets();
            case CompanionInventoryMenu.TAB_HELP -> addHelpWidgets();
            case CompanionInventoryMenu.TAB_ORDERS -> addOrderWidgets();
            case CompanionInventoryMenu.TAB_PICKUP_FILTER -> addPickupFilterWidgets();
            default -> addBagWidgets();
        }
    }

    private void addTabButtons() {
        // The main tab strip sits 4 px above the panel and is clamped so that the second row,
        // one tab height plus 2 px above it, stays on the screen.
        int tabY = Math.max(TAB_HEIGHT + 2, topPos - TAB_HEIGHT - 4);
        addTab(Component.translatable("gui.mitavik.tab_bag"), 4, tabY, CompanionInventoryMenu.TAB_BAG);
        addTab(Component.translatable("gui.mitavik.tab_orders"), 57, tabY, CompanionInventoryMenu.TAB_ORDERS);
        addTab(Component.translatable("gui.mitavik.tab_settings"), 110, tabY, CompanionInventoryMenu.TAB_SETTINGS);
        addTab(Component.translatable("gui.mitavik.tab_help"), 163, tabY, CompanionInventoryMenu.TAB_HELP);
        // Second row, above the main strip.
        addTab(Component.translatable("gui.mitavik.tab_pickup_filter"), 4, tabY - TAB_HEIGHT - 2,
                CompanionInventoryMenu.TAB_PICKUP_FILTER);
    }

    /**
     * The tab y is already a screen coordinate and only x is offset by leftPos, because the strip
     * is placed relative to the top of the screen rather than to the panel.
     */
    private void addTab(Component label, int x, int y, int tab) {
        Button tabButton = addRenderableWidget(Button.builder(
                        label,
                        button -> switchTab(tab))
                .bounds(leftPos + x, y, TAB_WIDTH, TAB_HEIGHT)
                .build());
        // The tab for the current tab is disabled, which both marks it and stops a pointless
        // re-switch.
        tabButton.active = menu.getActiveTab() != tab;
    }

    /**
     * The tab is set locally first, so the rebuild below already sees the new tab. The tab number
     * is then sent as an inventory button id, so tab constants share the id space with the BUTTON_
     * constants.
     */
    private void switchTab(int tab) {
        menu.setActiveTab(tab);
        sendButton(tab);
        buildTabWidgets();
    }

    /**
     * Two half-width buttons side by side on the action row: Call on the left, Give All on the
     * right.
     */
    private void addBagWidgets() {
        addPanelButton(Component.translatable("gui.mitavik.call"), PanelLayout.MARGIN, PanelLayout.ACTION_ROW_Y,
                PanelLayout.HALF_WIDTH, PanelLayout.ACTION_HEIGHT, CompanionInventoryMenu.BUTTON_CALL);
        addPanelButton(Component.translatable("gui.mitavik.give_all"), PanelLayout.RIGHT_COLUMN_X,
                PanelLayout.ACTION_ROW_Y, PanelLayout.HALF_WIDTH, PanelLayout.ACTION_HEIGHT,
                CompanionInventoryMenu.BUTTON_GIVE_ALL);
    }

    /**
     * Ten order buttons in five rows of two, left column at MARGIN and right column at
     * RIGHT_COLUMN_X. Each one only sends its button id and carries a tooltip explaining the
     * order.
     */
    private void addOrderWidgets() {
        addPanelButton(Component.translatable("gui.mitavik.order_chop"),
                        PanelLayout.MARGIN, PanelLayout.ORDER_ROW_ONE_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_CHOP)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_chop_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_scout"),
                        PanelLayout.RIGHT_COLUMN_X, PanelLayout.ORDER_ROW_ONE_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_SCOUT)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_scout_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_gather"),
                        PanelLayout.MARGIN, PanelLayout.ORDER_ROW_TWO_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_GATHER)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_gather_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_guard"),
                        PanelLayout.RIGHT_COLUMN_X, PanelLayout.ORDER_ROW_TWO_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_GUARD)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_guard_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_come"),
                        PanelLayout.MARGIN, PanelLayout.ORDER_ROW_THREE_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_COME)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_come_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_stop"),
                        PanelLayout.RIGHT_COLUMN_X, PanelLayout.ORDER_ROW_THREE_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_STOP)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_stop_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_find_village"),
                        PanelLayout.MARGIN, PanelLayout.ORDER_ROW_FOUR_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_FIND_VILLAGE)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_find_village_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_find_cave"),
                        PanelLayout.RIGHT_COLUMN_X, PanelLayout.ORDER_ROW_FOUR_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_FIND_CAVE)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_find_cave_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_store"),
                        PanelLayout.MARGIN, PanelLayout.ORDER_ROW_FIVE_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_STORE)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_store_tooltip")));
        addPanelButton(Component.translatable("gui.mitavik.order_clear_area"),
                        PanelLayout.RIGHT_COLUMN_X, PanelLayout.ORDER_ROW_FIVE_Y, PanelLayout.HALF_WIDTH,
                        PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_ORDER_CLEAR_AREA)
                .setTooltip(Tooltip.create(Component.translatable("gui.mitavik.order_clear_area_tooltip")));
    }

    /**
     * Coordinates are relative to the panel and are offset by leftPos/topPos here. A click only
     * sends the id and changes no local state; the visible result comes later from containerTick
     * or the drawing code, which read the entity. The button is returned so callers can add a
     * tooltip or keep a reference.
     */
    private Button addPanelButton(Component label, int x, int y, int width, int height, int buttonId) {
        return addRenderableWidget(Button.builder(
                        label,
                        button -> sendButton(buttonId))
                .bounds(leftPos + x, topPos + y, width, height)
                .build());
    }

    private void addSettingsWidgets() {
        // The companion can be null if its entity is not loaded on the client. Each label helper
        // below then falls back to a default value.
        final MitaVikEntity companion = companion();
        final EditBox field = new EditBox(font, leftPos + PanelLayout.MARGIN, topPos + PanelLayout.FIELD_ROW_Y, 126,
                PanelLayout.ROW_HEIGHT, Component.translatable("gui.mitavik.name_field"));
        // Caps typed input at 24 characters. submitName trims whatever is entered before sending.
        field.setMaxLength(24);
        field.setValue(companion == null ? "" : companion.getCompanionName());
        nameField = addRenderableWidget(field);
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.mitavik.rename"),
                        button -> submitName())
                .bounds(leftPos + 140, topPos + PanelLayout.FIELD_ROW_Y, 66, PanelLayout.ROW_HEIGHT)
                .build());
        // Gender and personality share the toggle row, magnet sits alone on its row, and the two
        // particle choices share the particle row. Each button sends an id, and its caption
        // catches up in containerTick.
        genderButton = addPanelButton(genderLabel(companion), PanelLayout.MARGIN, PanelLayout.TOGGLE_ROW_Y,
                PanelLayout.HALF_WIDTH, PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_GENDER);
        personalityButton = addPanelButton(personalityLabel(companion), PanelLayout.RIGHT_COLUMN_X,
                PanelLayout.TOGGLE_ROW_Y, PanelLayout.HALF_WIDTH, PanelLayout.ROW_HEIGHT,
                CompanionInventoryMenu.BUTTON_PERSONALITY);
        personalityButton.setTooltip(Tooltip.create(Component.translatable("gui.mitavik.personality_tooltip")));
        magnetButton = addPanelButton(magnetLabel(companion), PanelLayout.MARGIN, PanelLayout.MAGNET_ROW_Y,
                PanelLayout.HALF_WIDTH, PanelLayout.ROW_HEIGHT, CompanionInventoryMenu.BUTTON_MAGNET);
        glowParticleButton = addPanelButton(glowParticleLabel(companion), PanelLayout.MARGIN,
                PanelLayout.PARTICLE_ROW_Y, PanelLayout.HALF_WIDTH, PanelLayout.ROW_HEIGHT,
                CompanionInventoryMenu.BUTTON_GLOW_PARTICLE);
        glowParticleButton.setTooltip(Tooltip.create(Component.translatable("gui.mitavik.glow_particle_tooltip")));
        thinkingParticleButton = addPanelButton(thinkingParticleLabel(companion), PanelLayout.RIGHT_COLUMN_X,
                PanelLayout.PARTICLE_ROW_Y, PanelLayout.HALF_WIDTH, PanelLayout.ROW_HEIGHT,
                CompanionInventoryMenu.BUTTON_THINKING_PARTICLE);
        thinkingParticleButton.setTooltip(Tooltip.create(Component.translatable("gui.mitavik.thinking_particle_tooltip")));
        // The three-way conduct selector (order is Follow / Stay / Passive), row y=66.
        final CompanionMode mode = companion == null ? CompanionMode.FOLLOW : companion.getMode();
        addModeButton(CompanionMode.FOLLOW, CompanionInventoryMenu.BUTTON_MODE_FOLLOW, PanelLayout.MARGIN, 64, mode);
        // Widths 64, 64 and 62 at x = MARGIN, 76 and 144 lay the three mode buttons across one
        // row.
        addModeButton(CompanionMode.STAY, CompanionInventoryMenu.BUTTON_MODE_STAY, 76, 64, mode);
        addModeButton(CompanionMode.PASSIVE, CompanionInventoryMenu.BUTTON_MODE_PASSIVE, 144, 62, mode);
    }

    /**
     * Falls back to the male label both when there is no companion and when the companion is not
     * female.
     */
    private static Component genderLabel(@Nullable MitaVikEntity companion) {
        final String key = companion != null && companion.isFemale() ? "female" : "male";
        return Component.translatable("gui.mitavik.gender",
                Component.translatable("gender.mitavik." + key));
    }

    private static Component personalityLabel(@Nullable MitaVikEntity companion) {
        final CompanionPersonality personality = companion == null
                ? CompanionPersonality.CHEERFUL : companion.getPersonality();
        return Component.translatable("gui.mitavik.personality", personality.getDisplayName());
    }

    private static Component magnetLabel(@Nullable MitaVikEntity companion) {
        // With no companion the magnet label reads "on".
        final boolean on = companion == null || companion.isMagnetEnabled();
        return Component.translatable("gui.mitavik.magnet",
                Component.translatable(on ? "gui.mitavik.on" : "gui.mitavik.off"));
    }

    private static Component glowParticleLabel(@Nullable MitaVikEntity companion) {
        final ParticleEffect effect = companion == null ? ParticleEffect.END_ROD : companion.getGlowParticle();
        return Component.translatable("gui.mitavik.glow_particle", effect.getDisplayName());
    }

    private static Component thinkingParticleLabel(@Nullable MitaVikEntity companion) {
        final ParticleEffect effect = companion == null ? ParticleEffect.NOTE : companion.getThinkingParticle();
        return Component.translatable("gui.mitavik.thinking_particle", effect.getDisplayName());
    }

    /**
     * The button is stored by the mode's ordinal so containerTick can re-enable or disable it as
     * the companion's mode changes. The current mode's button starts disabled.
     */
    private void addModeButton(CompanionMode mode, int buttonId, int x, int width, CompanionMode current) {
        final Button button = addPanelButton(mode.getDisplayName(), x, PanelLayout.MODE_ROW_Y, width,
                PanelLayout.ROW_HEIGHT, buttonId);
        button.active = current != mode;
        modeButtons[mode.ordinal()] = button;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (menu.getActiveTab() == CompanionInventoryMenu.TAB_PICKUP_FILTER) {
            if (pickupFilterModeButton != null) {
                pickupFilterModeButton.setMessage(pickupFilterModeLabel(companion()));
            }
            return;
        }
        if (menu.getActiveTab() != CompanionInventoryMenu.TAB_SETTINGS) {
            return;
        }
        final MitaVikEntity companion = companion();
        if (companion == null) {
            return;
        }
        if (genderButton != null) {
            genderButton.setMessage(genderLabel(companion));
        }
        if (magnetButton != null) {
            magnetButton.setMessage(magnetLabel(companion));
        }
        if (personalityButton != null) {
            personalityButton.setMessage(personalityLabel(companion));
        }
        if (glowParticleButton != null) {
            glowParticleButton.setMessage(glowParticleLabel(companion));
        }
        if (thinkingParticleButton != null) {
            thinkingParticleButton.setMessage(thinkingParticleLabel(companion));
        }
        for (CompanionMode mode : CompanionMode.values()) {
            final Button button = modeButtons[mode.ordinal()];
            if (button != null) {
                button.active = companion.getMode() != mode; // don't re-pick the active one
            }
        }
    }

    /** PT/EN toggle for the Help tab's reader. */
    private void addHelpWidgets() {
        // The language that is already showing is disabled, so exactly one of the two buttons is
        // clickable.
        final Button pt = addRenderableWidget(Button.builder(Component.literal("Português"),
            button -> setHelpLanguage(true)).bounds(leftPos + 8, topPos + 22, 97, 18).build());
        pt.active = !readingPortuguese();
        final Button en = addRenderableWidget(Button.builder(Component.literal("English"),
            button -> setHelpLanguage(false)).bounds(leftPos + 109, topPos + 22, 97, 18).build());
        en.active = readingPortuguese();
    }

    private boolean readingPortuguese() {
        // A null value counts as Portuguese, but init sets the field before any widget or draw
        // code reads it.
        return helpInPortuguese == null || helpInPortuguese;
    }

    /** The mode toggle above the filter grid. */
    private void addPickupFilterWidgets() {
        // One full-width button (imageWidth - 16) whose caption names the current filter mode. It
        // is re-captioned every tick in containerTick.
        final MitaVikEntity companion = companion();
        pickupFilterModeButton = addPanelButton(pickupFilterModeLabel(companion),
                PanelLayout.MARGIN, PanelLayout.PICKUP_FILTER_MODE_ROW_Y, imageWidth - 16, PanelLayout.ROW_HEIGHT,
                CompanionInventoryMenu.BUTTON_PICKUP_FILTER_MODE);
    }

    private static Component pickupFilterModeLabel(@Nullable MitaVikEntity companion) {
        // With no companion the mode shows as FREE.
        final PickupFilter.Mode mode = companion != null
                ? companion.getPickupMode() : PickupFilter.Mode.FREE;
        return Component.translatable("gui.mitavik.pickup_filter_mode",
                Component.translatable(modeKey(mode, "gui.mitavik.pickup_filter_")));
    }

    /**
     * Builds a translation key from a prefix and the mode. For example, BLACKLIST with prefix
     * "gui.mitavik.pickup_filter_" gives "gui.mitavik.pickup_filter_blacklist". The switch
     * expression has no default, so a new Mode constant will not compile until it gets a case
     * here.
     */
    private static String modeKey(PickupFilter.Mode mode, String prefix) {
        return prefix + switch (mode) {
            case FREE -> "free";
            case WHITELIST -> "whitelist";
            case BLACKLIST -> "blacklist";
        };
    }

    private void setHelpLanguage(boolean portuguese) {
        // The scroll resets because the other language's text has a different length. The rebuild
        // flips which language button is enabled.
        helpInPortuguese = portuguese;
        helpScroll = 0;
        buildTabWidgets();
    }

    private void submitName() {
        // Does nothing when the field is absent (not on Settings) or the companion is not loaded,
        // because the payload needs the entity id.
        final MitaVikEntity companion = companion();
        if (nameField == null || companion == null) {
            return;
        }
        final String requested = nameField.getValue().trim();
        // An empty or unchanged name sends nothing.
        if (requested.isEmpty() || requested.equals(companion.getCompanionName())) {
            return;
        }
        // Sends the entity id together with the trimmed name. The field is not cleared, and it
        // keeps showing the typed text.
        ClientPacketDistributor.sendToServer(new SetCompanionNamePayload(companion.getId(), requested));
    }

    /**
     * Issues a container button click for this menu's container id. If there is no game mode (no
     * connection), the click is silently dropped.
     */
    private void sendButton(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Swatches and filter cells are hit-tested before the base handling, and a hit returns
        // true. The click is therefore consumed and does not also reach slots or widgets under the
        // cursor.
        if (menu.getActiveTab() == CompanionInventoryMenu.TAB_SETTINGS) {
            final int swatch = swatchAt(event.x(), event.y());
            if (swatch >= 0) {
                // A swatch click becomes id BUTTON_COLOR_FIRST + index, so swatch 3 sends
                // BUTTON_COLOR_FIRST + 3.
                sendButton(CompanionInventoryMenu.BUTTON_COLOR_FIRST + swatch);
                return true;
            }
        }
        if (menu.getActiveTab() == CompanionInventoryMenu.TAB_PICKUP_FILTER) {
            final int cell = pickupFilterCellAt(event.x(), event.y());
            if (cell >= 0) {
                // A cell click sends BUTTON_PICKUP_FILTER_SLOT_FIRST + cell, whether the cell
                // holds an item or is empty.
                sendButton(CompanionInventoryMenu.BUTTON_PICKUP_FILTER_SLOT_FIRST + cell);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** The 0-17 Pickup Filter grid cell under the cursor, or -1. */
    private int pickupFilterCellAt(double mouseX, double mouseY) {
        // x and y are made relative to the grid's top-left corner. The negative checks matter
        // because integer division rounds toward zero: x = -5 would otherwise land in column 0.
        final int x = (int) (mouseX - leftPos - PanelLayout.GRID_LEFT);
        final int y = (int) (mouseY - topPos - PanelLayout.PICKUP_FILTER_GRID_TOP);
        // The modulo tests reject the gap between cells. A point SLOT_PITCH + 2 px right of the
        // origin is column 1 at offset 2, which is a hit. A point whose offset inside its pitch is
        // SLOT_SIZE or more falls in the gap and returns -1.
        if (x < 0 || y < 0 || x / PanelLayout.SLOT_PITCH >= PanelLayout.PICKUP_FILTER_COLUMNS
                || y / PanelLayout.SLOT_PITCH >= PanelLayout.PICKUP_FILTER_ROWS
                || x % PanelLayout.SLOT_PITCH >= GuiPainter.SLOT_SIZE
                || y % PanelLayout.SLOT_PITCH >= GuiPainter.SLOT_SIZE) {
            return -1;
        }
        // Row-major numbering, the same order drawPickupFilter uses to place items. Row 1, column
        // 2 gives PICKUP_FILTER_COLUMNS + 2.
        final int index = (y / PanelLayout.SLOT_PITCH) * PanelLayout.PICKUP_FILTER_COLUMNS + (x / PanelLayout.SLOT_PITCH);
        return index < 18 ? index : -1;
    }

    /** The swatch under the cursor (8 per row), or -1. */
    private int swatchAt(double mouseX, double mouseY) {
        final int size = PanelLayout.SWATCH_SIZE;
        final int x = (int) (mouseX - leftPos - PanelLayout.SWATCH_X);
        final int y = (int) (mouseY - topPos - PanelLayout.SWATCH_Y);
        if (x < 0 || y < 0 || x / size >= PanelLayout.SWATCH_COLUMNS) {
            return -1;
        }
        final int index = (y / size) * PanelLayout.SWATCH_COLUMNS + (x / size);
        return index < CompanionColors.PRESETS.size() ? index : -1;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the name field has focus, Enter submits the name and releases focus. Other keys go
        // to the field alone, so typed letters such as E or Q never close the panel or drop items.
        if (nameField != null && nameField.isFocused()) {
            if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
                submitName();
                nameField.setFocused(false);
                return true;
            }
            // Escape is left to the screen.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                return super.keyPressed(event);
            }
            // Keys go straight to the field and true is returned whatever the field does with
            // them, so the container's own key handling never sees them.
            nameField.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (menu.getActiveTab() == CompanionInventoryMenu.TAB_HELP) {
            helpScroll = Math.max(0, helpScroll - (int) Math.signum(deltaY) * 12);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the panel, then the slot frames of the active tab, then the frames shared by all
        // tabs: a divider, three player-inventory rows and the hotbar. Orders and Help draw no
        // tab-specific frames.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        final int left = leftPos;
        final int top = topPos;
        GuiPainter.panel(graphics, left, top, imageWidth, imageHeight);

        switch (menu.getActiveTab()) {
            case CompanionInventoryMenu.TAB_BAG -> {
                GuiPainter.slotGrid(graphics, left + PanelLayout.GRID_LEFT, top + PanelLayout.BAG_TOP,
                        PanelLayout.BAG_COLUMNS, PanelLayout.BAG_ROWS);
                GuiPainter.slotRow(graphics, left + PanelLayout.GRID_LEFT, top + PanelLayout.EQUIPMENT_TOP,
                        PanelLayout.EQUIPMENT_COUNT);
                GuiPainter.slotRow(graphics, left + PanelLayout.GRID_LEFT, top + PanelLayout.TOOL_BELT_TOP,
                        PanelLayout.TOOL_BELT_COUNT);
            }
            case CompanionInventoryMenu.TAB_SETTINGS ->
                    GuiPainter.slot(graphics, left + PanelLayout.GIFT_SLOT_X, top + PanelLayout.GIFT_SLOT_Y);
            case CompanionInventoryMenu.TAB_PICKUP_FILTER ->
                    GuiPainter.slotGrid(graphics, left + PanelLayout.GRID_LEFT, top + PanelLayout.PICKUP_FILTER_GRID_TOP,
                            PanelLayout.PICKUP_FILTER_COLUMNS, PanelLayout.PICKUP_FILTER_ROWS);
            // Orders and Help have no slots of their own.
            default -> {
            }
        }

        GuiPainter.divider(graphics, left + PanelLayout.MARGIN, top + PanelLayout.CONTENT_BOTTOM, imageWidth - 16);
        GuiPainter.slotGrid(graphics, left + PanelLayout.GRID_LEFT, top + PanelLayout.PLAYER_INVENTORY_TOP,
                PanelLayout.BAG_COLUMNS, 3);
        GuiPainter.slotRow(graphics, left + PanelLayout.GRID_LEFT, top + PanelLayout.HOTBAR_TOP, PanelLayout.BAG_COLUMNS);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, LABEL_COLOR, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL_COLOR, false);

        final MitaVikEntity companion = companion();
        if (companion == null) {
            return;
        }
        drawStatusLine(graphics, companion);
        switch (menu.getActiveTab()) {
            case CompanionInventoryMenu.TAB_SETTINGS -> drawSettings(graphics, companion, mouseX, mouseY);
            case CompanionInventoryMenu.TAB_HELP -> drawHelp(graphics, companion);
            case CompanionInventoryMenu.TAB_ORDERS -> drawOrders(graphics, companion);
            case CompanionInventoryMenu.TAB_PICKUP_FILTER -> drawPickupFilter(graphics, companion);
            default -> drawBag(graphics, companion);
        }
    }

    /** Status line at the right of the title: mode and order icons, health and bond level. */
    private void drawStatusLine(GuiGraphicsExtractor graphics, MitaVikEntity companion) {
        final CompanionOrder order = companion.getOrder();
        final String text = companion.isDowned()
            // A down companion shows the sleeping icon instead of its mode, plus its health.
            ? "💤  ❤ %.0f/%.0f".formatted(companion.getHealth(), companion.getMaxHealth())
            : "%s%s  ❤ %.0f/%.0f  %d/%d".formatted(
                companion.getMode().getIcon(),
                order == CompanionOrder.NONE ? "" : " " + order.getIcon(),
                companion.getHealth(), companion.getMaxHealth(),
                companion.getBondLevel(), BondProgression.MAX_LEVEL);
        graphics.text(font, Component.literal(text), imageWidth - 8 - font.width(text), titleLabelY, LABEL_COLOR, false);
    }

    /** The filter items in their grid cells, plus the mode's hint text. */
    private void drawPickupFilter(GuiGraphicsExtractor graphics, MitaVikEntity companion) {
        // Items fill cells in the same row-major order that pickupFilterCellAt uses, so a click on
        // cell n refers to item n.
        final List<Item> items = companion.getPickupFilterItems();
        for (int index = 0; index < items.size(); index++) {
            final int col = index % PanelLayout.PICKUP_FILTER_COLUMNS;
            final int row = index / PanelLayout.PICKUP_FILTER_COLUMNS;
            graphics.item(new ItemStack(items.get(index)), PanelLayout.column(col),
                    PanelLayout.PICKUP_FILTER_GRID_TOP + row * PanelLayout.SLOT_PITCH);
        }

        final Component hint = Component.translatable(
                modeKey(companion.getPickupMode(), "gui.mitavik.pickup_filter_hint_"));
        int textY = PanelLayout.PICKUP_FILTER_HINT_Y;
        for (var line : font.split(hint, imageWidth - 16)) {
            // Wrapped hint lines stop once the next line would pass y 178, so long translations
            // are cut rather than overlapping the divider area.
            if (textY + font.lineHeight > 178) {
                break;
            }
            graphics.text(font, line, 8, textY, MUTED_COLOR, false);
            textY += font.lineHeight;
        }
    }

    /**
     * The armour value is right-aligned at y 98, and the tool-belt label goes where PanelLayout
     * places it.
     */
    private void drawBag(GuiGraphicsExtractor graphics, MitaVikEntity companion) {
        final Component armour = Component.translatable("gui.mitavik.armour", companion.getArmorValue());
        graphics.text(font, armour, imageWidth - 8 - font.width(armour), 98, MUTED_COLOR, false);
        graphics.text(font, Component.translatable("gui.mitavik.tool_belt"),
                PanelLayout.TOOL_BELT_LABEL_X, PanelLayout.TOOL_BELT_LABEL_Y, MUTED_COLOR, false);
    }

    private void drawOrders(GuiGraphicsExtractor graphics, MitaVikEntity companion) {
        final CompanionOrder order = companion.getOrder();
        final Component status = order == CompanionOrder.NONE
            ? Component.translatable("gui.mitavik.order_idle")
            : Component.translatable("gui.mitavik.order_running", order.getDisplayName());
        graphics.text(font, status, PanelLayout.MARGIN, PanelLayout.ORDER_TEXT_Y, HEADING_COLOR, false);
        // With the vanilla 9 px line height, lines land at 150, 159 and 168. A fourth line at 177
        // would end at 186, past 178, so at most three hint lines show.
        int textY = 150;
        for (var line : font.split(Component.translatable("gui.mitavik.order_hint"), imageWidth - 16)) {
            if (textY + font.lineHeight > 178) {
                break;
            }
            graphics.text(font, line, 8, textY, MUTED_COLOR, false);
            textY += font.lineHeight;
        }
    }

    private void drawSettings(GuiGraphicsExtractor graphics, MitaVikEntity companion, int mouseX, int mouseY) {
        // The preset swatch grid, marking the selected and hovered ones.
        final int size = PanelLayout.SWATCH_SIZE;
        // selected and hovered are swatch indices; a value of -1 matches no swatch, so nothing is
        // marked. hovered reuses swatchAt, which works in screen coordinates, while the drawing
        // below uses panel-relative ones.
        final int selected = CompanionColors.indexOf(companion.getCompanionColor());
        final int hovered = swatchAt(mouseX, mouseY);
        for (int index = 0; index < CompanionColors.PRESETS.size(); index++) {
            final int col = index % PanelLayout.SWATCH_COLUMNS;
            final int row = index / PanelLayout.SWATCH_COLUMNS;
            GuiPainter.swatch(graphics, PanelLayout.SWATCH_X + col * size, PanelLayout.SWATCH_Y + row * size, size,
                CompanionColors.PRESETS.get(index).rgb(), index == selected, index == hovered);
        }

        graphics.text(font, Component.translatable("gui.mitavik.gift"),
            PanelLayout.GIFT_LABEL_X, PanelLayout.GIFT_LABEL_Y, MUTED_COLOR, false);

        // The bond track: a meter plus the progress text.
        final int bondPoints = companion.getBondPoints();
        // The meter fills by the fraction of the current level earned and takes the companion's
        // own colour. At MAX_LEVEL the text switches to the "max" line, because there is no next
        // level to count toward.
        GuiPainter.meter(graphics, PanelLayout.BOND_METER_X, PanelLayout.BOND_METER_Y,
            PanelLayout.BOND_METER_WIDTH, PanelLayout.BOND_METER_HEIGHT,
            BondProgression.progressInLevel(bondPoints), companion.getCompanionColor());
        final Component bondLine = companion.getBondLevel() >= BondProgression.MAX_LEVEL
            ? Component.translatable("gui.mitavik.bond_max", companion.getBondLevel())
            : Component.translatable("gui.mitavik.bond_progress", companion.getBondLevel(),
                BondProgression.pointsToNextLevel(bondPoints));
        graphics.text(font, bondLine, PanelLayout.BOND_TEXT_X, PanelLayout.BOND_TEXT_Y, MUTED_COLOR, false);
    }

    private void drawHelp(GuiGraphicsExtractor graphics, MitaVikEntity companion) {
        // The visible window runs from y 46 to 177. Text starts helpScroll pixels above its top,
        // so scrolling shifts every line up.
        final int topY = 46;
        final int bottomY = 177;
        final int wrapWidth = imageWidth - 16 - 2;
        int y = topY - helpScroll;

        // The scissor clips partly visible lines. The 20 px margin test inside the loop skips
        // drawing lines well outside the window, but each line still advances y, so the total
        // height stays correct.
        graphics.enableScissor(8, topY, 8 + wrapWidth, bottomY);
        for (final CompanionHelpText.Line line : CompanionHelpText.forCompanion(companion, readingPortuguese())) {
            // Adds 3 px before every heading except one at the very top of the text. There y still
            // equals its starting value, so the first heading is not pushed down.
            if (line.heading() && y > topY - helpScroll) {
                y += 3;
            }
            for (var wrapped : font.split(line.text(), wrapWidth)) {
                if (y + font.lineHeight >= topY - 20 && y <= bottomY + 20) {
                    graphics.text(font, wrapped, 9, y, line.color(), false);
                }
                y += font.lineHeight;
            }
        }
        graphics.disableScissor();

        // Clamp the scroll to how far the text overflows the view.
        final int overflow = y + helpScroll - bottomY;
        if (overflow > 0) {
            helpScroll = Math.min(helpScroll, overflow);
        } else {
            helpScroll = 0;
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (menu.getActiveTab() == CompanionInventoryMenu.TAB_SETTINGS) {
            final int swatch = swatchAt(mouseX, mouseY);
            if (swatch >= 0) {
                graphics.setTooltipForNextFrame(font, CompanionColors.PRESETS.get(swatch).displayName(), mouseX, mouseY);
                return;
            }
        }
        if (menu.getActiveTab() == CompanionInventoryMenu.TAB_PICKUP_FILTER) {
            final List<Component> hint = pickupFilterCellHint(mouseX, mouseY);
            if (hint != null) {
                graphics.setTooltipForNextFrame(font, hint, Optional.empty(), mouseX, mouseY);
                return;
            }
        }
        final List<Component> hint = emptySlotHint();
        if (hint != null) {
            // An optional slot with nothing in it explains itself; with an item
            // in it the item tooltip wins.
            graphics.setTooltipForNextFrame(font, hint, Optional.empty(), mouseX, mouseY);
            return;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    /** The hover hint for the filter grid: item cell = its name, add slot = how to add. */
    private @Nullable List<Component> pickupFilterCellHint(int mouseX, int mouseY) {
        final int cell = pickupFilterCellAt(mouseX, mouseY);
        if (cell < 0) {
            return null;
        }
        final MitaVikEntity companion = companion();
        final List<Item> items = companion == null ? List.of() : companion.getPickupFilterItems();
        if (cell < items.size()) {
            return List.<Component>of(items.get(cell).getDefaultInstance().getHoverName(),
                    Component.translatable("gui.mitavik.pickup_filter_remove_hint")
                            .withStyle(ChatFormatting.GRAY));
        }
        if (cell == items.size()) {
            return List.<Component>of(Component.translatable("gui.mitavik.pickup_filter_add_hint")
                    .withStyle(ChatFormatting.GRAY));
        }
        return null;
    }

    /** The hover hint for an optional inventory slot, or null. */
    private @Nullable List<Component> emptySlotHint() {
        // A slot holding an item returns null so the ordinary item tooltip is used. The hint
        // applies only to empty slots.
        if (hoveredSlot == null || hoveredSlot.hasItem()) {
            return null;
        }
        // The slot's position in menu.slots decides the hint. For example, FIRST_TOOL_BELT_SLOT +
        // 1 gives the axe hint.
        final int index = menu.slots.indexOf(hoveredSlot);
        if (index == CompanionInventoryMenu.GIFT_SLOT) {
            return giftHint();
        }
        final int toolBelt = index - CompanionInventoryMenu.FIRST_TOOL_BELT_SLOT;
        if (toolBelt >= 0 && toolBelt < TOOL_BELT_HINTS.length) {
            return List.<Component>of(Component.translatable(TOOL_BELT_HINTS[toolBelt]));
        }
        final int equipment = index - CompanionInventoryMenu.FIRST_EQUIPMENT_SLOT;
        // EQUIPMENT_HINTS and EQUIPMENT_NOTES are index-aligned. Equipment index 4 gives the
        // weapon hint plus its grey note, while index 0 gives the helmet hint alone because its
        // note is null.
        if (equipment >= 0 && equipment < EQUIPMENT_HINTS.length) {
            final List<Component> lines = new ArrayList<>(2);
            lines.add(Component.translatable(EQUIPMENT_HINTS[equipment]));
            if (EQUIPMENT_NOTES[equipment] != null) {
                lines.add(Component.translatable(EQUIPMENT_NOTES[equipment]).withStyle(ChatFormatting.GRAY));
            }
            return lines;
        }
        return null;
    }

    /**
     * The first line is the gift label. Below it comes either a generic grey hint, when no
     * favourite items are known, or one "- name" line per favourite item.
     */
    private List<Component> giftHint() {
        final List<Component> lines = new ArrayList<>(2);
        lines.add(Component.translatable("gui.mitavik.gift"));
        final MitaVikEntity companion = companion();
        final List<Item> favourites = companion == null ? List.of() : companion.getFavouriteItems();
        if (favourites.isEmpty()) {
            lines.add(Component.translatable("gui.mitavik.gift_hint").withStyle(ChatFormatting.GRAY));
        } else {
            // The favourite items, by their localised names.
            for (final Item item : favourites) {
                lines.add(Component.literal("- ").append(item.getDefaultInstance().getHoverName())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        return lines;
    }

    // Index-aligned with menu slots 36+ and 43+.
    private static final String[] EQUIPMENT_HINTS = {
        "gui.mitavik.slot_helmet",
        "gui.mitavik.slot_chestplate",
        "gui.mitavik.slot_leggings",
        "gui.mitavik.slot_boots",
        "gui.mitavik.slot_weapon",
        "gui.mitavik.slot_torch",
    };

    /** Grey follow-up line per equipment slot, or null for no note. */
    private static final String[] EQUIPMENT_NOTES = {
        null, null, null, null,
        "gui.mitavik.slot_weapon_note",
        "gui.mitavik.slot_torch_note",
    };
    /**
     * Order must follow the tool-belt slots counted from FIRST_TOOL_BELT_SLOT, because
     * emptySlotHint indexes this array by that offset.
     */
    private static final String[] TOOL_BELT_HINTS = {
        "gui.mitavik.slot_pickaxe",
        "gui.mitavik.slot_axe",
        "gui.mitavik.slot_shovel",
    };

    /**
     * Resolved on every call (several times per frame) and never cached. Returns null when no
     * level is loaded, when the id names no loaded entity, or when it names an entity of another
     * type.
     */
    private @Nullable MitaVikEntity companion() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        final Entity entity = minecraft.level.getEntity(menu.getCompanionEntityId());
        return entity instanceof MitaVikEntity companion ? companion : null;
    }
}
