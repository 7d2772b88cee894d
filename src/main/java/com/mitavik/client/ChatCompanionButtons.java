package com.mitavik.client;

import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jspecify.annotations.Nullable;

/**
 * Adds one clickable button for each of the player's nearby companions to the in-game
 * chat screen. Clicking a companion's button inserts an "@Name " prefix into the chat
 * text-box, the same handle a player can type by hand.
 *
 * <p>The buttons are only a shortcut for players who do not want to type names. The
 * whole feature is gated by {@link MitaVikConfig#CHAT_COMPANION_BUTTONS}.</p>
 */
public class ChatCompanionButtons {

    /** Most chips rendered in a row. */
    private static final int MAX_BUTTONS = 5;
    private static final int BUTTON_HEIGHT = 14;
    private static final int GAP = 2;
    /**
     * Horizontal padding on each side of the label.
     */
    private static final int PADDING = 8;
    /** Height of the vanilla chat input box. */
    private static final int INPUT_HEIGHT = 12;

    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof ChatScreen chat)) return;
        if (!MitaVikConfig.CHAT_COMPANION_BUTTONS.get()) return;

        Minecraft minecraft = Minecraft.getInstance();
        List<MitaVikEntity> companions = nearbyCompanions(minecraft);
        if (companions.isEmpty()) return;

        // Pack the chips into a row just above the input box, overflowing chips drop off
        // instead of running off the screen edge.
        int margin = 4;
        int x = margin;
        // For example, on a screen 240 high the chip top is 240 - 12 - 14 - 2 = 212.
        int y = chat.height - INPUT_HEIGHT - BUTTON_HEIGHT - GAP;
        for (MitaVikEntity companion : companions) {
            String name = companion.getCompanionName();
            int width = minecraft.font.width(name) + PADDING * 2;
            // This is break, not continue: once one chip would overflow, every later and farther
            // companion is dropped too, even one with a shorter name.
            if (x + width > chat.width - margin) break;

            // The addressed supplier is re-read on every frame, so the chip follows text typed by
            // hand as well as clicks.
            CompanionChatButton button = new CompanionChatButton(x, y, width, BUTTON_HEIGHT, Component.literal(name), companion.getCompanionColor(), () -> isAddressedTo(inputTextOf(chat), name), () -> address(chat, name));
            button.setTooltip(Tooltip.create(Component.translatable("gui.mitavik.chat_button_tooltip", name)));
            event.addListener(button);
            x += width + GAP;
        }
    }

    /**
     * Makes sure the input box starts with {@code @Name } and focuses it, so the player
     * can simply keep typing. Clicking an already-addressed companion removes the handle
     * instead.
     */
    private static void address(ChatScreen chat, String name) {
        EditBox input = inputOf(chat);
        if (input == null) return;

        String current = input.getValue();
        // stripHandle removes any leading "@word", not only this name. Clicking another companion
        // therefore swaps the handle, so "@Other hi" becomes "@Name hi".
        String body = stripHandle(current);
        String handle = "@" + name + " ";
        input.setValue(isAddressedTo(current, name) ? body : handle + body);
        chat.setFocused(input);
    }

    private static boolean isAddressedTo(String text, String name) {
        // Case-insensitive prefix match on "@Name".
        String handle = "@" + name + " ";
        // A space is put after the text, so a bare "@Name" with nothing after it also counts as
        // addressed, while "@Namelonger" does not.
        return (text + " ").toLowerCase(Locale.ROOT).startsWith(handle.toLowerCase(Locale.ROOT));
    }

    /** Text currently in the input box, or empty when there is none. */
    private static String inputTextOf(ChatScreen chat) {
        EditBox input = inputOf(chat);
        return input == null ? "" : input.getValue();
    }

    private static String stripHandle(String text) {
        String trimmed = text.trim();
        // Text without a handle is still trimmed of surrounding whitespace.
        if (!trimmed.startsWith("@")) return trimmed;
        int space = trimmed.indexOf(' ');
        // A lone "@Name" with nothing after it is all handle and no message.
        return space < 0 ? "" : trimmed.substring(space + 1).trim();
    }

    /** The input box is found among the chat screen's children. */
    private static @Nullable EditBox inputOf(ChatScreen chat) {
        for (GuiEventListener child : chat.children()) {
            // The first EditBox child is taken to be the chat input.
            if (child instanceof EditBox box) return box;
        }
        return null;
    }

    /** The player's own companions currently loaded around them, nearest first. */
    private static List<MitaVikEntity> nearbyCompanions(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        Player player = minecraft.player;
        if (level == null || player == null) return List.of();

        List<MitaVikEntity> found = new ArrayList<>();
        // Only entities the client has loaded are considered, so companions out of render range
        // get no chip.
        for (Entity entity : level.entitiesForRendering()) {
            // A companion with no owner never matches, because equals against null returns false.
            if (entity instanceof MitaVikEntity companion
                    && companion.isAlive()
                    && player.getUUID().equals(companion.getOwnerUUID())) {
                found.add(companion);
            }
        }
        // Sorted nearest first, so both the count cap and the width cutoff drop the farthest
        // companions.
        found.sort(Comparator.comparingDouble(player::distanceToSqr));
        return found.size() > MAX_BUTTONS ? found.subList(0, MAX_BUTTONS) : found;
    }
}
