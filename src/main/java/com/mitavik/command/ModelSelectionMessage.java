/*
 * Builds the model picker as a run of chat messages: a blank spacer, a header, a hint, one row per
 * catalog entry, an optional cancel row and a closing spacer. Each row reads its state from
 * ModelDownloader at the moment of sending, so the picker shows download progress only as of that
 * call. Clicking a row runs "/mitavik brain <id>", its delete link runs "/mitavik brain delete
 * <id>", and the cancel row runs "/mitavik brain cancel".
 */
package com.mitavik.command;

import com.mitavik.ai.chat.ModelCatalog;
import com.mitavik.ai.chat.ModelDownloader;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends the model picker to a player: one clickable row per model.
 */
public final class ModelSelectionMessage {
    private ModelSelectionMessage() {}

    /**
     * firstTime only switches the header between the intro key and the plain header key; the rows
     * are the same either way.
     */
    public static void send(ServerPlayer player, boolean firstTime) {
        player.sendSystemMessage(Component.literal(" "));
        player.sendSystemMessage(Component.translatable(
                firstTime ? "message.mitavik.model_intro" : "message.mitavik.model_header"
        ).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        player.sendSystemMessage(
                Component.translatable("message.mitavik.model_hint").withStyle(ChatFormatting.GRAY)
        );

        for (var option : ModelCatalog.all()) {
            player.sendSystemMessage(buildOption(option));
        }

        // A visible stop button whenever a download is running.
        if (ModelDownloader.isDownloading()) {
            player.sendSystemMessage(buildCancelRow());
        }

        player.sendSystemMessage(Component.literal(" "));
    }

    /**
     * Returns one of three labels: already downloaded, partial progress with the megabytes left,
     * or the full size still to fetch.
     */
    private static String describeState(ModelCatalog option, boolean downloaded) {
        if (downloaded) {
            return "já baixado";
        }

        // A partially downloaded model shows its progress and the megabytes still missing.
        var partial = ModelDownloader.getPartialProgress(option);
        // Progress at or below 1% counts as not started, so a barely begun file still shows the
        // full download size.
        if (partial > 0.01F) {
            // Uses decimal megabytes, so a 4000 MB model with 1,500,000,000 bytes on disk shows
            // 4000 - 1500 = 2500 MB left; Math.max stops the figure going below zero when the
            // bytes on disk exceed the catalog size.
            var leftMb = option.getDownloadMegabytes() - (ModelDownloader.getPartialBytes(option) / 1_000_000L);
            return "%.0f%% baixado, faltam %d MB".formatted(partial * 100.0F, Math.max(0L, leftMb));
        }

        return option.getDownloadSizeLabel() + " para baixar";
    }

    /** A clickable "stop" row shown while a download runs. */
    private static Component buildCancelRow() {
        var active = ModelDownloader.getCurrentDownload();
        // With no current download the name falls back to an empty string, so both translation
        // arguments are never null.
        var name = active != null ? active.getDisplayName() : "";
        return Component.literal(" [cancelar download] ").withStyle(style -> style
                .withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent.RunCommand("/mitavik brain cancel"))
                .withHoverEvent(new HoverEvent.ShowText(
                        Component.translatable("message.mitavik.model_cancel_tooltip", name))))
                .append(Component.translatable("message.mitavik.model_cancel_note", name)
                        .withStyle(ChatFormatting.GRAY));
    }

    private static Component buildOption(ModelCatalog option) {
        var downloaded = ModelDownloader.isDownloaded(option);
        // RECOMMENDED is compared by identity, which works because catalog options are constants.
        var recommended = option == ModelCatalog.RECOMMENDED;

        var label = Component.literal(" [" + option.getDisplayName() + "] ")
                .withStyle(recommended ? ChatFormatting.GREEN : ChatFormatting.YELLOW);

        var state = Component.literal(describeState(option, downloaded))
                .withStyle(downloaded ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY);

        var detail = Component.empty()
                .append(label)
                .append(state)
                .append(Component.literal("\n   " + option.getDescription()).withStyle(ChatFormatting.GRAY));

        if (recommended) {
            detail.append(Component.translatable("message.mitavik.model_recommended").withStyle(ChatFormatting.GREEN));
        }

        // The click and hover apply to the whole row, meaning the label, state, description and
        // recommended note.
        var row = detail.withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand("/mitavik brain " + option.getId()))
                .withHoverEvent(new HoverEvent.ShowText(
                        Component.translatable("message.mitavik.model_tooltip",
                                option.getDisplayName(),
                                option.getMemoryMegabytes()))));

        // The delete link appears for a complete file or any partial bytes. It is appended after
        // the row is styled and sets its own click event, so clicking it deletes instead of
        // selecting.
        if (downloaded || ModelDownloader.getPartialBytes(option) > 0L) {
            row.append(Component.literal(" [apagar]").withStyle(style -> style
                    .withColor(ChatFormatting.DARK_RED)
                    .withClickEvent(new ClickEvent.RunCommand("/mitavik brain delete " + option.getId()))
                    .withHoverEvent(new HoverEvent.ShowText(
                            Component.translatable("message.mitavik.model_delete_tooltip", option.getDisplayName())))));
        }

        return row;
    }
}
