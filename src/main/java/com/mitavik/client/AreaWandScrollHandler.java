package com.mitavik.client;

import com.mitavik.item.AreaWandItem;
import com.mitavik.net.AdjustWandDepthPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Shift-scrolling with the area wand adjusts the wand's depth. It is handled client-side
 * on the {@link InputEvent.MouseScrollingEvent} so that the game does not also use the
 * scroll wheel to switch hotbar slots; the event is cancelled and a packet tells the
 * server to change the depth by one step.
 */
public class AreaWandScrollHandler {

    @SubscribeEvent
    public void onScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // Only while playing (no screen open) and only while sneaking with the wand
        if (player == null || minecraft.gui.screen() != null) return;
        // Any open screen, chat included, disables this.
        if (!player.isShiftKeyDown()) return;

        if (!(player.getMainHandItem().getItem() instanceof AreaWandItem)) return;

        double scrollY = event.getScrollDeltaY();
        // A zero vertical delta is left uncancelled and sends nothing.
        if (scrollY == 0.0) return;

        // Swallow the event so the hotbar does not also change
        event.setCanceled(true);
        // Only the sign of the delta matters, so any positive delta, even a fractional one, is one
        // step up. The event is cancelled only after every check has passed, so ordinary scrolling
        // still switches hotbar slots.
        ClientPacketDistributor.sendToServer(new AdjustWandDepthPayload(scrollY > 0 ? 1 : -1));
    }
}
