// Stand-in for the host game's Minecraft: only what MitaVik calls.
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * The single-player client. The host creates it with {@link #create()}; {@code player} is the same
 * object as the server player and {@code level} a {@link ClientLevel} the host builds.
 */
public class Minecraft {
    private static @Nullable Minecraft instance;

    public @Nullable Player player;
    public @Nullable ClientLevel level;
    public @Nullable HitResult hitResult;
    public @Nullable Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public @Nullable MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    /** GUI-scaled window size handed to screens. */
    public int width = 640;
    public int height = 360;
    /** Where a chat line sent from the chat screen goes; the host sets it. */
    public Consumer<String> chatSender = line -> {
    };
    private final LanguageManager languageManager = new LanguageManager();

    public static @Nullable Minecraft getInstance() {
        return instance;
    }

    public static Minecraft create() {
        instance = new Minecraft();
        return instance;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /** Closes the current screen (removed) and opens the new one (init runs). */
    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) {
            old.removed();
        }
        if (next != null) {
            next.init(width, height);
        }
    }

    /** One client tick: the open screen ticks, then the level's entities. */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.tick();
        }
    }

    /** A mouse wheel turn: goes to the open screen, otherwise posts the scrolling event. */
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (screen != null) {
            return screen.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }
        InputEvent.MouseScrollingEvent event = new InputEvent.MouseScrollingEvent(deltaY);
        NeoForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }

    /** Builds the client menu from the opening data, then the screen registered for its type. */
    public void openMenuScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf data) {
        if (player == null) {
            return;
        }
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), data);
        Screen next = MenuScreens.create(type, menu, player.getInventory(), title);
        if (next != null) {
            setScreen(next);
        }
    }
}
