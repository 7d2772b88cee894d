// Stand-in for the host game's AbstractContainerScreen: only what MitaVik calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A menu's screen, centred on the window. Left clicks on slots and Q (throw) go to the server menu
 * through the game mode; Escape and E close it, which closes the server menu too.
 */
public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected @Nullable Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth,
            int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void tick() {
        // The game ticks only while the player is alive and present, else closing the menu; this
        // stub always ticks.
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        super.onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = slotAt(mouseX, mouseY);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Only labels and a name tooltip are extracted here; the game also draws the background,
        // slots, items and carried stack.
        extractLabels(graphics, mouseX, mouseY);
        extractTooltip(graphics, mouseX, mouseY);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem().getHoverName(), mouseX, mouseY);
        }
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = slotAt(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        // Clicks off every slot do nothing here; the game throws the carried stack when the click
        // lands outside the panel.
        if (slot == null) {
            return false;
        }
        slotClicked(slot, event.button(), event.hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) {
            return true;
        }
        // E and Q are fixed keys here, where the game uses its rebindable inventory and drop key
        // mappings.
        if (event.key() == GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_Q && hoveredSlot != null) {
            slotClicked(hoveredSlot, event.hasControlDown() ? 1 : 0, ClickType.THROW);
            return true;
        }
        return false;
    }

    protected void slotClicked(Slot slot, int button, ClickType type) {
        if (minecraft != null && minecraft.gameMode != null && minecraft.player != null) {
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, menu.slots.indexOf(slot), button, type,
                    minecraft.player);
        }
    }

    /** The active slot whose 16 x 16 cell holds the point, or null. */
    private @Nullable Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (slot.isActive() && x >= 0 && y >= 0 && x < 16 && y < 16) {
                return slot;
            }
        }
        return null;
    }
}
