package com.mitavik.event;

import com.mitavik.ai.order.OrderExecutor;
import com.mitavik.ai.order.OrderParser;
import com.mitavik.companion.ChatAddressing;
import com.mitavik.companion.CompanionResolver;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

import org.jspecify.annotations.Nullable;

/**
 * Routes server chat to the player's companions:
 *
 * <ul>
 *   <li>{@code @Name ...} → that companion hears it; with
 *       {@link com.mitavik.config.MitaVikConfig#PRIVATE_DIRECT_CHAT} the
 *       message is cancelled from public chat.</li>
 *   <li>otherwise the best-addressed companion (by {@link ChatAddressing}) hears it.</li>
 * </ul>
 */
public class ChatDetectionHandler {

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String message = event.getRawText();
        // Null or blank messages are left to public chat untouched.
        if (message == null || message.isBlank()) {
            return;
        }

        List<MitaVikEntity> companions = CompanionResolver.getCompanions(player);
        // A player with no companions is not affected at all.
        if (companions.isEmpty()) return;

        // @Name... — most specific, checked first.
        MitaVikEntity direct = findDirectTarget(companions, message);
        // A direct @-handle wins over free-form addressing and stops further routing.
        if (direct != null) {
            handleDirect(event, player, direct, message);
            return;
        }

        MitaVikEntity addressed = findAddressed(companions, message);
        if (addressed == null) return;

        deliver(player, addressed, ChatAddressing.stripAddress(message, addressed.getCompanionName()));
    }

    /**
     * A clean order from the owner is executed, not chatted. Anything that isn't a
     * clean order, or an order that didn't run, falls through to the normal chat reply.
     */
    private static void deliver(ServerPlayer player, MitaVikEntity companion, String spoken) {
        // Only the owner can give orders; anyone else always gets a chat reply. A null owner UUID
        // never equals the player's UUID.
        boolean isOwner = player.getUUID().equals(companion.getOwnerUUID());
        if (isOwner) {
            OrderParser.Command order = OrderParser.parse(spoken);
            if (order != OrderParser.Command.NONE) {
                // Orders are still remembered as conversation.
                companion.getChatManager().noteConversation(player, spoken);
                // Only an order that actually ran ends here; a false result falls through to the
                // chat reply.
                if (OrderExecutor.run(player, companion, order)) return;
            }
        }
        companion.getChatManager().handlePlayerMessage(player, spoken);
    }

    /** {@code @Name} aimed at this companion: optionally hide it from public chat
     *  and echo the spoken line to the sender in grey, then deliver it. */
    private static void handleDirect(ServerChatEvent event, ServerPlayer player,
                                     MitaVikEntity companion, String message) {
        // The @Name handle is removed first, then any remaining address form is removed from the
        // rest.
        String spoken = ChatAddressing.stripAddress(
                stripHandle(message, companion.getCompanionName()), companion.getCompanionName());
        if (MitaVikConfig.PRIVATE_DIRECT_CHAT.get()) {
            // Cancelling hides the line from public chat, so the grey echo is the sender's only
            // copy of it.
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal(
                    "→ " + companion.getCompanionName() + ": " + spoken)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        deliver(player, companion, spoken);
    }

    /** The companion with the longest matching {@code @Handle} of {@code message}, or null. */
    private static @Nullable MitaVikEntity findDirectTarget(List<MitaVikEntity> companions,
                                                                String message) {
        String trimmed = message.trim();
        if (!trimmed.startsWith("@")) return null;
        String lower = trimmed.toLowerCase(Locale.ROOT);
        MitaVikEntity best = null;
        for (MitaVikEntity c : companions) {
            String handle = "@" + c.getCompanionName().toLowerCase(Locale.ROOT);
            // The character after the handle must not be a letter or digit, so "@al" does not
            // match "@alex hi". When "@Sky" and "@Sky Blue" both match "@sky blue go", the longer
            // name wins.
            if (lower.startsWith(handle)
                    && (lower.length() == handle.length() || !Character.isLetterOrDigit(lower.charAt(handle.length())))
                    && (best == null || c.getCompanionName().length() > best.getCompanionName().length())) {
                best = c;
            }
        }
        return best;
    }

    /** {@code "@Name rest"} → {@code "rest"}. */
    private static String stripHandle(String message, String name) {
        String trimmed = message.trim();
        // This drops the "@" plus the name's length, because findDirectTarget matched that prefix;
        // for example, "@Sky  hi" with name "Sky" drops 4 characters and gives "hi".
        int handleLength = 1 + name.trim().length();
        return handleLength <= trimmed.length() ? trimmed.substring(handleLength).trim() : "";
    }

    /**
     * Best companion for free-form chat: a stronger {@link ChatAddressing.Match}
     * wins; the first companion wins ties. Null if nobody is addressed.
     */
    private static @Nullable MitaVikEntity findAddressed(List<MitaVikEntity> companions, String message) {
        MitaVikEntity best = null;
        ChatAddressing.Match bestMatch = ChatAddressing.Match.NONE;
        for (MitaVikEntity c : companions) {
            ChatAddressing.Match match = ChatAddressing.classify(message, c.getCompanionName());
            // strict > on the ordinal: Match's enum order IS the ranking.
            if (match.ordinal() > bestMatch.ordinal()) {
                bestMatch = match;
                best = c;
                if (match == ChatAddressing.Match.VOCATIVE) break; // can't be beaten
            }
        }
        return best;
    }
}
