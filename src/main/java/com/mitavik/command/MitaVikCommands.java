/*
 * Builds the /mitavik command tree when NeoForge fires RegisterCommandsEvent and routes each
 * subcommand to a private static handler whose int becomes the Brigadier command result. Handlers
 * get the executing player through playerOf and the player's active companion through
 * requireActive. Both helpers send their own failure message, so the callers only return 0.
 * Companion handlers change the entity and answer through the command source. Brain handlers work
 * on the server-wide model state in ModelCatalog, ModelDownloader and AiPreloader, and their
 * changing subcommands are gated by mayManageBrain. Results are 0 on failure, 1 on success, and an
 * item or companion count for give and list.
 */
package com.mitavik.command;

import com.mitavik.ai.chat.AiPreloader;
import com.mitavik.ai.chat.ModelCatalog;
import com.mitavik.ai.chat.ModelDownloader;
import com.mitavik.ai.order.OrderExecutor;
import com.mitavik.ai.order.OrderParser;
import com.mitavik.companion.BondProgression;
import com.mitavik.companion.CompanionResolver;
import com.mitavik.data.CompanionInventory;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Registriert den Server-seitigen Hauptbefehl <code>/mitavik</code>.
 *
 * <p>Download-Status, Umschalten und Löschen der Modelle gehören zu den
 * Befehlen <code>/mitavik brain</code> und <code>/mitavik model</code>.
 */
@EventBusSubscriber
public final class MitaVikCommands {

    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private MitaVikCommands() {
    }

    /**
     * Vorschläge für Begleiternamen (Auswahl).
     */
    private static final SuggestionProvider<CommandSourceStack> COMPANION_NAMES = (context, builder) -> {
        // Companions are looked up per player, so a source whose entity is not a ServerPlayer,
        // such as the console, gets no name suggestions.
        Entity entity = context.getSource().getEntity();
        if (entity instanceof ServerPlayer player) {
            // SharedSuggestionProvider.suggest offers only those companion names that match what
            // has been typed so far for the greedy name argument.
            return SharedSuggestionProvider.suggest(
                    CompanionResolver.getCompanions(player).stream()
                            .map(MitaVikEntity::getCompanionName).toList(),
                    builder);
        }
        // An empty future means no suggestions rather than an error.
        return builder.buildFuture();
    };

    /**
     * Vorschläge für Modell-Kürzel (auswählen, löschen).
     */
    private static final SuggestionProvider<CommandSourceStack> MODEL_IDS = (context, builder) ->
            SharedSuggestionProvider.suggest(
                    ModelCatalog.all().stream().map(ModelCatalog::getId).toList(),
                    builder);

    /**
     * Registriert alle Unterbefehle von <code>/mitavik</code>.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The bare /mitavik runs showInfo, the same as /mitavik info. The top-level "stay" and
        // "follow" are shortcuts for "mode stay" and "mode follow", and "model" repeats the
        // "brain" node child for child. The greedy arguments for select and name take the rest of
        // the line, so "/mitavik select Old Oak" passes "Old Oak". Under brain and model,
        // Brigadier prefers a matching literal over the word argument, so "brain cancel" reaches
        // cancelDownload, not chooseModel("cancel"). The requires checks hide cancel, delete and
        // model choice from sources that fail mayManageBrain, while the bare picker stays open to
        // every player.
        dispatcher.register(Commands.literal("mitavik")
                // Begleiter-Verwaltung: Übersicht, Auswahl, Steckbrief
                .executes(context -> showInfo(context.getSource()))
                .then(Commands.literal("list")
                        .executes(context -> listCompanions(context.getSource())))
                .then(Commands.literal("select")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .suggests(COMPANION_NAMES)
                                .executes(context -> select(context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("name")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(context -> rename(context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("gender")
                        .then(Commands.literal("male")
                                .executes(context -> setGender(context.getSource(), "male")))
                        .then(Commands.literal("female")
                                .executes(context -> setGender(context.getSource(), "female"))))
                .then(Commands.literal("color")
                        .then(Commands.argument("hex", StringArgumentType.word())
                                .executes(context -> setColor(context.getSource(),
                                        StringArgumentType.getString(context, "hex")))))

                // Verhaltensmodi
                .then(Commands.literal("mode")
                        .then(Commands.literal("follow")
                                .executes(context -> setMode(context.getSource(), CompanionMode.FOLLOW)))
                        .then(Commands.literal("stay")
                                .executes(context -> setMode(context.getSource(), CompanionMode.STAY)))
                        .then(Commands.literal("passive")
                                .executes(context -> setMode(context.getSource(), CompanionMode.PASSIVE))))
                .then(Commands.literal("stay")
                        .executes(context -> setMode(context.getSource(), CompanionMode.STAY)))
                .then(Commands.literal("follow")
                        .executes(context -> setMode(context.getSource(), CompanionMode.FOLLOW)))
                .then(Commands.literal("call")
                        .executes(context -> call(context.getSource())))

                // Aufträge: Holz fällen, fliegen, sammeln, bewachen
                .then(Commands.literal("order")
                        .then(Commands.literal("chop")
                                .executes(context -> order(context.getSource(), OrderParser.Command.CHOP)))
                        .then(Commands.literal("fly")
                                .executes(context -> order(context.getSource(), OrderParser.Command.SCOUT)))
                        .then(Commands.literal("gather")
                                .executes(context -> order(context.getSource(), OrderParser.Command.GATHER)))
                        .then(Commands.literal("guard")
                                .executes(context -> order(context.getSource(), OrderParser.Command.GUARD)))
                        // Dorf suchen, Höhle suchen, einlagern, Gebiet räumen
                        .then(Commands.literal("findvillage")
                                .executes(context -> order(context.getSource(), OrderParser.Command.FIND_VILLAGE)))
                        .then(Commands.literal("findcave")
                                .executes(context -> order(context.getSource(), OrderParser.Command.FIND_CAVE)))
                        .then(Commands.literal("store")
                                .executes(context -> order(context.getSource(), OrderParser.Command.STORE)))
                        .then(Commands.literal("cleararea")
                                .executes(context -> order(context.getSource(), OrderParser.Command.CLEAR_AREA)))
                        // Führen und Abbrechen
                        .then(Commands.literal("guide")
                                .executes(context -> order(context.getSource(), OrderParser.Command.GUIDE)))
                        .then(Commands.literal("stop")
                                .executes(context -> order(context.getSource(), OrderParser.Command.STOP))))

                // Magnet
                .then(Commands.literal("magnet")
                        .then(Commands.literal("on")
                                .executes(context -> setMagnet(context.getSource(), true)))
                        .then(Commands.literal("off")
                                .executes(context -> setMagnet(context.getSource(), false))))

                // Hilfe: alle Befehle mit Kurzbeschreibung
                .then(Commands.literal("help")
                        .executes(context -> showHelp(context.getSource())))

                // Inventar öffnen
                .then(Commands.literal("inventory")
                        .executes(context -> openInventory(context.getSource())))
                // Inventar des Begleiters an den Spieler übergeben
                .then(Commands.literal("give")
                        .executes(context -> handOverInventory(context.getSource())))
                // Steckbrief: Geschlecht, Modus, Farbe, Gesundheit, Bindung, Ausrüstung, Distanz
                .then(Commands.literal("info")
                        .executes(context -> showInfo(context.getSource())))

                // KI-Status und Hirn-Befehle
                .then(Commands.literal("ai")
                        .executes(context -> showAiStatus(context.getSource())))
                .then(Commands.literal("brain")
                        .executes(context -> showModelPicker(context.getSource()))
                        .then(Commands.literal("cancel")
                                .requires(MitaVikCommands::mayManageBrain)
                                .executes(context -> cancelDownload(context.getSource())))
                        .then(Commands.literal("delete")
                                .requires(MitaVikCommands::mayManageBrain)
                                .then(Commands.argument("brain", StringArgumentType.word())
                                        .suggests(MODEL_IDS)
                                        .executes(context -> deleteModel(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "brain")))))
                        .then(Commands.argument("brain", StringArgumentType.word())
                                .requires(MitaVikCommands::mayManageBrain)
                                .suggests(MODEL_IDS)
                                .executes(context -> chooseModel(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "brain")))))

                // "model" als gleichwertige Variante von "brain"
                .then(Commands.literal("model")
                        .executes(context -> showModelPicker(context.getSource()))
                        .then(Commands.literal("cancel")
                                .requires(MitaVikCommands::mayManageBrain)
                                .executes(context -> cancelDownload(context.getSource())))
                        .then(Commands.literal("delete")
                                .requires(MitaVikCommands::mayManageBrain)
                                .then(Commands.argument("model", StringArgumentType.word())
                                        .suggests(MODEL_IDS)
                                        .executes(context -> deleteModel(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "model")))))
                        .then(Commands.argument("model", StringArgumentType.word())
                                .requires(MitaVikCommands::mayManageBrain)
                                .suggests(MODEL_IDS)
                                .executes(context -> chooseModel(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "model"))))));
    }

    // =========================================================================
    //  Helfer
    // =========================================================================

    private static @Nullable ServerPlayer playerOf(CommandSourceStack source) {
        // Yields null for any source whose entity is not a ServerPlayer; every caller treats null
        // as "not a player".
        return source.getEntity() instanceof ServerPlayer player ? player : null;
    }

    /**
     * Das Hirn gilt für den ganzen Server: wählen, abbrechen und löschen dürfen nur Operatoren
     * oder, im Einzelspieler, der Besitzer der Welt.
     */
    private static boolean mayManageBrain(CommandSourceStack source) {
        // && binds tighter than ||, so this reads: permission level 2 (the usual operator level),
        // or a player who owns the single-player world. For a non-player source without level 2,
        // instanceof fails on null and the result is false.
        return source.hasPermission(2) || playerOf(source) instanceof ServerPlayer player
                && player.level().getServer().isSingleplayerOwner(player.nameAndId());
    }

    /**
     * Aktiver Begleiter des ausführenden Spielers – oder Fehlermeldung.
     */
    private static @Nullable MitaVikEntity requireActive(CommandSourceStack source) {
        // Each failure path sends its own message before returning null, so callers must not send
        // a second one.
        ServerPlayer player = playerOf(source);
        if (player == null) {
            source.sendFailure(Component.translatable("command.mitavik.players_only"));
            return null;
        }
        MitaVikEntity companion = CompanionResolver.getActive(player);
        if (companion == null) {
            source.sendFailure(Component.translatable("command.mitavik.no_companion"));
            return null;
        }
        return companion;
    }

    // =========================================================================
    //  Begleiter-Verwaltung
    // =========================================================================

    /**
     * Zeigt alle eigenen Begleiter mit Modus, Ort, Gesundheit und
     * Bindungsstufe; der aktive Begleiter ist markiert.
     */
    private static int listCompanions(CommandSourceStack source) {
        // The player check comes first because companions are looked up per player.
        ServerPlayer player = playerOf(source);
        if (player == null) {
            source.sendFailure(Component.translatable("command.mitavik.players_only"));
            return 0;
        }
        List<MitaVikEntity> companions = CompanionResolver.getCompanions(player);
        // An empty list reuses the no_companion message from requireActive.
        if (companions.isEmpty()) {
            source.sendFailure(Component.translatable("command.mitavik.no_companion"));
            return 0;
        }
        // The header receives the companion count as its translation argument.
        source.sendSuccess(() -> Component.translatable("command.mitavik.list_header", companions.size())
                .withStyle(ChatFormatting.AQUA), false);
        for (MitaVikEntity companion : companions) {
            // When blockDistance yields null, the location column shows the companion's dimension
            // name instead of a distance in metres.
            Integer distance = CompanionResolver.blockDistance(player, companion);
            String where = distance != null
                    ? distance + "m"
                    : CompanionResolver.dimensionName(companion);
            // The active companion gets an arrow prefix in green and a white name. The others get
            // three spaces in dark gray and a gray name, so the names line up.
            boolean active = companion.isActiveCompanion();
            // Health and max health are rounded with %.0f, so 17.6 of 20 shows as "18/20". The
            // mode adds its icon and id, and the bond level follows the link symbol.
            Component line = Component.literal(active ? " ➤ " : "   ")
                    .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                    .append(Component.literal(companion.getCompanionName())
                            .withStyle(active ? ChatFormatting.WHITE : ChatFormatting.GRAY))
                    .append(Component.literal(" %s %s · %s · ❤ %.0f/%.0f · 🔗 %d".formatted(
                            companion.getMode().getIcon(), companion.getMode().getId(), where,
                            companion.getHealth(), companion.getMaxHealth(),
                            companion.getBondLevel()))
                            .withStyle(ChatFormatting.DARK_GRAY));
            // line is a new local in each iteration, so each supplier captures its own row.
            source.sendSuccess(() -> line, false);
        }
        source.sendSuccess(() -> Component.translatable("command.mitavik.list_hint")
                .withStyle(ChatFormatting.DARK_GRAY), false);
        // Returns the number of companions listed, so the command result equals the row count.
        return companions.size();
    }

    /**
     * Makes the named companion the player's active one. Every later handler that goes through
     * requireActive then acts on it. The not_found message repeats the name exactly as typed,
     * spaces included.
     */
    private static int select(CommandSourceStack source, String name) {
        ServerPlayer player = playerOf(source);
        if (player == null) {
            source.sendFailure(Component.translatable("command.mitavik.players_only"));
            return 0;
        }
        MitaVikEntity companion = CompanionResolver.findByName(player, name);
        if (companion == null) {
            source.sendFailure(Component.translatable("command.mitavik.not_found", name));
            return 0;
        }
        CompanionResolver.setActive(player, companion);
        source.sendSuccess(() -> Component.translatable("command.mitavik.selected", companion.getCompanionName())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int rename(CommandSourceStack source, String name) {
        // Resolving the companion first covers both non-player sources and players without an
        // active companion, each with its own message.
        MitaVikEntity companion = requireActive(source);
        if (companion == null) {
            return 0;
        }
        ServerPlayer player = playerOf(source);
        // Leading and trailing spaces from the greedy argument are removed, so "  Ash " becomes
        // "Ash". A name made only of spaces ends up empty and is rejected.
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            source.sendFailure(Component.translatable("command.mitavik.name_empty"));
            return 0;
        }
        // A name already taken among the player's companions is refused, and the message quotes
        // the trimmed name. The companion being renamed is passed to the check as well.
        if (player != null && CompanionResolver.isNameTaken(player, trimmed, companion)) {
            source.sendFailure(Component.translatable("command.mitavik.name_taken", trimmed));
            return 0;
        }
        // The old name is read before the setter runs, so the confirmation can show both old and
        // new.
        String previous = companion.getCompanionName();
        companion.setCompanionName(trimmed);
        // Every successful rename clears the companion's chat history.
        companion.getChatManager().forgetHistory();
        source.sendSuccess(() -> Component.translatable("command.mitavik.name_set",
                previous, companion.getCompanionName()), false);
        return 1;
    }

    /**
     * gender can only be "male" or "female", taken from the literals in the tree. The same string
     * completes the translation key, e.g. "gender.mitavik.female", which showInfo builds the same
     * way from getCompanionGender.
     */
    private static int setGender(CommandSourceStack source, String gender) {
        MitaVikEntity companion = requireActive(source);
        if (companion == null) {
            return 0;
        }
        companion.setCompanionGender(gender);
        Component label = Component.translatable("gender.mitavik." + gender);
        source.sendSuccess(() -> Component.translatable("command.mitavik.gender_set",
                companion.getCompanionName(), label), false);
        return 1;
    }

    private static int setColor(CommandSourceStack source, String hex) {
        MitaVikEntity companion = requireActive(source);
        if (companion == null) {
            return 0;
        }
        // One leading "#" is dropped. The rest must be exactly six hex digits in either case, so
        // "abc", "#12345g" or seven digits fail.
        String clean = hex.startsWith("#") ? hex.substring(1) : hex;
        if (!clean.matches("(?i)[0-9a-f]{6}")) {
            source.sendFailure(Component.translatable("command.mitavik.color_invalid"));
            return 0;
        }
        // Six hex digits are at most 0xFFFFFF, so parseInt cannot overflow an int. For example,
        // "ff8800" becomes 16746496 and is echoed back upper-cased as "#FF8800".
        companion.setCompanionColor(Integer.parseInt(clean, 16));
        source.sendSuccess(() -> Component.translatable("command.mitavik.color_set",
                companion.getCompanionName(), "#" + clean.toUpperCase()), false);
        return 1;
    }

    /**
     * Shared by the "mode ..." literals and the top-level stay and follow shortcuts. The
     * confirmation uses the mode's display name.
     */
    private static int setMode(CommandSourceStack source, CompanionMode mode) {
        MitaVikEntity companion = requireActive(source);
        if (companion == null) {
            return 0;
        }
        companion.setMode(mode);
        source.sendSuccess(() -> Component.translatable("command.mitavik.mode_set",
                companion.getCompanionName(), mode.getDisplayName()), false);
        return 1;
    }

    private static int call(CommandSourceStack source) {
        ServerPlayer player = playerOf(source);
        // Both lookups run first. requireActive sends the message for a non-player source or a
        // missing companion, so the combined null check sends nothing more.
        MitaVikEntity companion = requireActive(source);
        if (player == null || companion == null) {
            return 0;
        }
        // The level objects are compared by reference. A companion in another dimension is
        // refused, with that dimension's name, instead of being teleported across.
        if (companion.level() != player.level()) {
            source.sendFailure(Component.translatable("command.mitavik.other_dimension",
                    companion.getCompanionName(), CompanionResolver.dimensionName(companion)));
            return 0;
        }
        // A downed companion cannot be called and is reported as busy.
        if (companion.isDowned()) {
            source.sendFailure(Component.translatable("command.mitavik.downed_busy",
                    companion.getCompanionName()));
            return 0;
        }
        // The mode switches to FOLLOW before the teleport, so the companion arrives already
        // following. It is placed one block above the player's position.
        companion.setMode(CompanionMode.FOLLOW);
        companion.teleportTo(player.getX(), player.getY() + 1.0, player.getZ());
        source.sendSuccess(() -> Component.translatable("command.mitavik.called",
                companion.getCompanionName()), false);
        return 1;
    }

    /**
     * Each order literal maps to a fixed OrderParser.Command; note that "fly" maps to SCOUT. The
     * executor's boolean becomes the result, 1 or 0.
     */
    private static int order(CommandSourceStack source, OrderParser.Command command) {
        ServerPlayer player = playerOf(source);
        // Non-players are stopped here with players_only before requireActive runs.
        if (player == null) {
            source.sendFailure(Component.translatable("command.mitavik.players_only"));
            return 0;
        }
        MitaVikEntity companion = requireActive(source);
        if (companion == null) {
            return 0;
        }
        return OrderExecutor.run(player, companion, command) ? 1 : 0;
    }

    /**
     * Stores the flag on the companion, and the confirmation key is chosen from the same flag.
     */
    private static int setMagnet(CommandSourceStack source, boolean enabled) {
        MitaVikEntity companion = requireActive(source);
        if (companion == null) {
            return 0;
        }
        companion.setMagnetEnabled(enabled);
        source.sendSuccess(() -> Component.translatable(enabled
                ? "command.mitavik.magnet_on"
                : "command.mitavik.magnet_off", companion.getCompanionName()), false);
        return 1;
    }

    /**
     * Befehle der Hilfeliste mit ihren Übersetzungsschlüsseln; ein Klick
     * füllt den Befehl ins Chatfeld.
     */
    private static final String[][] HELP_ENTRIES = {
            {"/mitavik list", "command.mitavik.help_list"},
            {"/mitavik select", "command.mitavik.help_select"},
            {"/mitavik call", "command.mitavik.help_call"},
            {"/mitavik follow", "command.mitavik.help_follow"},
            {"/mitavik stay", "command.mitavik.help_stay"},
            {"/mitavik mode passive", "command.mitavik.help_passive"},
            {"/mitavik order chop", "command.mitavik.help_order_chop"},
            {"/mitavik order fly", "command.mitavik.help_order_fly"},
            {"/mitavik order gather", "command.mitavik.help_order_gather"},
            {"/mitavik order guard", "command.mitavik.help_order_guard"},
            {"/mitavik order findvillage", "command.mitavik.help_order_find_village"},
            {"/mitavik order findcave", "command.mitavik.help_order_find_cave"},
            {"/mitavik order store", "command.mitavik.help_order_store"},
            {"/mitavik order cleararea", "command.mitavik.help_order_clear_area"},
            {"/mitavik order guide", "command.mitavik.help_order_guide"},
            {"/mitavik order stop", "command.mitavik.help_order_stop"},
            {"/mitavik magnet on", "command.mitavik.help_magnet"},
            {"/mitavik inventory", "command.mitavik.help_inventory"},
            {"/mitavik give", "command.mitavik.help_give"},
            {"/mitavik info", "command.mitavik.help_info"},
            {"/mitavik brain", "command.mitavik.help_brain"},
            {"/mitavik brain cancel", "command.mitavik.help_brain_cancel"},
            {"/mitavik brain delete <id>", "command.mitavik.help_brain_delete"},
            {"/mitavik ai", "command.mitavik.help_ai"},
    };

    /**
     * Sends a header, a panel line, then one line per HELP_ENTRIES row in table order. entry[0] is
     * the yellow command text, which SuggestCommand places in the chat field on click without
     * running it. entry[1] is the translation key of the gray description. Subcommands missing
     * from the table, such as name, gender, color and the model alias, are not listed. Works for
     * any source and always returns 1.
     */
    private static int showHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.mitavik.help_header")
                .withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.translatable("command.mitavik.help_panel")
                .withStyle(ChatFormatting.WHITE), false);
        for (String[] entry : HELP_ENTRIES) {
            // Each supplier captures the entry of its own iteration. The empty literal serves as
            // the root that the parts are appended to.
            source.sendSuccess(() -> Component.literal("")
                    .append(Component.literal(entry[0])
                            .withStyle(style -> style.withColor(ChatFormatting.YELLOW)
                                    .withClickEvent(new ClickEvent.SuggestCommand(entry[0]))))
                    .append(Component.literal("  "))
                    .append(Component.translatable(entry[1])
                            .withStyle(ChatFormatting.GRAY)), false);
        }
        return 1;
    }

    private static int openInventory(CommandSourceStack source) {
        ServerPlayer player = playerOf(source);
        MitaVikEntity companion = requireActive(source);
        // Both the player and the active companion are needed, because the inventory is opened for
        // that player.
        if (player == null || companion == null) {
            return 0;
        }
        companion.openInventoryFor(player);
        return 1;
    }

    /**
     * Moves as much of the companion's inventory as fits into the player's inventory, slot by
     * slot, and returns the number of items moved.
     */
    private static int handOverInventory(CommandSourceStack source) {
        ServerPlayer player = playerOf(source);
        MitaVikEntity companion = requireActive(source);
        if (player == null || companion == null) {
            return 0;
        }
        int moved = 0;
        CompanionInventory inventory = companion.getCompanionInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // The count is read before add because add reduces the stack it is given by what it
            // stored, and the difference is counted as moved. For example, 64 items with room for
            // 40 leaves 24 in the slot and adds 40.
            int before = stack.getCount();
            if (player.getInventory().add(stack)) {
                // A fully moved stack is replaced by ItemStack.EMPTY. A partly moved one is
                // written back with its reduced count.
                inventory.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
                moved += before - stack.getCount();
            } else if (stack.getCount() < before) {
                moved += before - stack.getCount();
            }
        }
        // total is an effectively final copy of moved, for the supplier below.
        int total = moved;
        // When nothing fits or the inventory is empty, the result is 0 with a failure message.
        // Otherwise the result is the item count.
        if (total == 0) {
            source.sendFailure(Component.translatable("command.mitavik.give_nothing",
                    companion.getCompanionName()));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("command.mitavik.gave",
                companion.getCompanionName(), total), false);
        return total;
    }

    /**
     * Builds one multi-line chat message from infoLine rows. This is also what the bare /mitavik
     * shows.
     */
    private static int showInfo(CommandSourceStack source) {
        ServerPlayer player = playerOf(source);
        MitaVikEntity companion = requireActive(source);
        if (player == null || companion == null) {
            return 0;
        }
        // Counts occupied slots, not items, so three full stacks count as 3 against
        // CompanionInventory.SIZE.
        int usedSlots = 0;
        CompanionInventory inventory = companion.getCompanionInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                usedSlots++;
            }
        }
        Integer distance = CompanionResolver.blockDistance(player, companion);
        // slots and distance are effectively final, so the supplier can capture them.
        int slots = usedSlots;

        // The colour is printed as six upper-case hex digits with zero padding, e.g. 0x00FF00 as
        // "#00FF00". Bond shows level, BondProgression.MAX_LEVEL and points. Distance falls back
        // to the dimension name, as in the list.
        source.sendSuccess(() -> Component.literal("")
                .append(Component.translatable("command.mitavik.info_header",
                        companion.getCompanionName()).withStyle(ChatFormatting.AQUA))
                .append("\n")
                .append(infoLine("command.mitavik.info_gender",
                        Component.translatable("gender.mitavik." + companion.getCompanionGender())))
                .append(infoLine("command.mitavik.info_mode", companion.getMode().getDisplayName()))
                .append(infoLine("command.mitavik.info_color",
                        Component.literal("#%06X".formatted(companion.getCompanionColor()))))
                .append(infoLine("command.mitavik.info_health",
                        Component.literal("%.0f/%.0f".formatted(companion.getHealth(), companion.getMaxHealth()))))
                .append(infoLine("command.mitavik.info_bond",
                        Component.literal("%d/%d (%d pts)".formatted(
                                companion.getBondLevel(), BondProgression.MAX_LEVEL, companion.getBondPoints()))))
                .append(infoLine("command.mitavik.info_likes", favouriteNames(companion)))
                .append(infoLine("command.mitavik.info_weapon", equipmentName(companion.getWeaponItem())))
                .append(infoLine("command.mitavik.info_armour",
                        Component.literal(String.valueOf(companion.getArmorValue()))))
                .append(infoLine("command.mitavik.info_torch", equipmentName(companion.getTorchItem())))
                .append(infoLine("command.mitavik.info_magnet",
                        Component.translatable(companion.isMagnetEnabled() ? "gui.mitavik.on" : "gui.mitavik.off")))
                .append(infoLine("command.mitavik.info_inventory",
                        Component.literal(slots + "/" + CompanionInventory.SIZE)))
                .append(infoLine("command.mitavik.info_distance",
                        Component.literal(distance != null ? distance + "m" : CompanionResolver.dimensionName(companion)))),
                false);
        return 1;
    }

    /**
     * Lieblingsgegenstände als kommagetrennte Liste; ohne Favoriten ein
     * Strich.
     */
    private static Component favouriteNames(MitaVikEntity companion) {
        List<Item> favourites = companion.getFavouriteItems();
        // With no favourites the row shows a single dash.
        if (favourites.isEmpty()) {
            return Component.literal("-");
        }
        // Names come from each item's default stack. The ", " separator goes before every name
        // except the first, so two items give "A, B".
        Component line = Component.empty();
        for (int index = 0; index < favourites.size(); index++) {
            if (index > 0) {
                // line is typed as Component, so copy() yields a MutableComponent to append to.
                line = line.copy().append(Component.literal(", "));
            }
            line = line.copy().append(favourites.get(index).getDefaultInstance().getHoverName());
        }
        return line;
    }

    /**
     * Name des Ausrüstungsgegenstands, oder ein Strich, wenn nichts
     * angelegt ist.
     */
    private static Component equipmentName(ItemStack stack) {
        // An empty slot shows a dash; otherwise the stack's own hover name is used.
        return stack.isEmpty() ? Component.literal("-") : stack.getHoverName();
    }

    /**
     * A row is a gray label, a space, the value in white and a trailing newline, so rows can
     * simply be appended one after another. The value is copied, so styling it leaves the passed
     * component unchanged.
     */
    private static Component infoLine(String key, Component value) {
        return Component.literal("")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" "))
                .append(value.copy().withStyle(ChatFormatting.WHITE))
                .append("\n");
    }

    // =========================================================================
    //  Hirn-Befehle
    // =========================================================================

    private static int showModelPicker(CommandSourceStack source) {
        ServerPlayer player = playerOf(source);
        // The picker is sent to a player, so non-player sources are refused. Every player can
        // reach it, since the bare brain and model nodes have no requires.
        if (player == null) {
            source.sendFailure(Component.translatable("command.mitavik.players_only"));
            return 0;
        }
        ModelSelectionMessage.send(player, false);
        return 1;
    }

    private static int chooseModel(CommandSourceStack source, String modelId) {
        ServerPlayer player = playerOf(source);
        if (player == null) {
            source.sendFailure(Component.translatable("command.mitavik.players_only"));
            return 0;
        }
        // An unknown id is repeated in the failure message.
        ModelCatalog model = ModelCatalog.byId(modelId);
        if (model == null) {
            source.sendFailure(Component.translatable("command.mitavik.model_unknown", modelId));
            return 0;
        }
        // Any running download blocks a new choice, even for a different model.
        if (ModelDownloader.isDownloading()) {
            source.sendFailure(Component.translatable("command.mitavik.model_busy"));
            return 0;
        }
        // The announcement goes out at once; the outcome arrives later through the future.
        source.sendSuccess(() -> announcementFor(model).withStyle(ChatFormatting.GOLD), false);
        // The callback writes straight to the player, because the command has already returned by
        // then. Any value other than TRUE, null included, counts as failure. The failure message
        // is left out when wasCancelled reports a cancellation.
        AiPreloader.chooseModel(model).thenAccept(ready -> {
            if (Boolean.TRUE.equals(ready)) {
                player.sendSystemMessage(Component.translatable(
                        "command.mitavik.model_ready", model.getDisplayName()).withStyle(ChatFormatting.GREEN));
            } else if (!ModelDownloader.wasCancelled()) {
                player.sendSystemMessage(Component.translatable(
                        "command.mitavik.model_failed", model.getDisplayName()).withStyle(ChatFormatting.RED));
            }
        });
        // 1 means the choice was accepted, not that the model is ready.
        return 1;
    }

    private static int cancelDownload(CommandSourceStack source) {
        // The current download is read before cancel(), so the confirmation can name it. Success
        // needs cancel() to return true and a non-null model; anything else gives
        // nothing_downloading.
        ModelCatalog model = ModelDownloader.getCurrentDownload();
        if (ModelDownloader.cancel() && model != null) {
            source.sendSuccess(() -> Component.translatable(
                    "command.mitavik.model_cancelling", model.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }
        source.sendFailure(Component.translatable("command.mitavik.model_nothing_downloading"));
        return 0;
    }

    private static int deleteModel(CommandSourceStack source, String modelId) {
        ModelCatalog model = ModelCatalog.byId(modelId);
        if (model == null) {
            source.sendFailure(Component.translatable("command.mitavik.model_unknown", modelId));
            return 0;
        }
        // Only the model that is currently downloading is protected; other models can be deleted
        // during a download.
        if (ModelDownloader.isDownloading() && model.equals(ModelDownloader.getCurrentDownload())) {
            source.sendFailure(Component.translatable(
                    "command.mitavik.model_delete_busy", model.getDisplayName()));
            return 0;
        }
        // The freed size is worked out before delete runs. For a downloaded model, the catalog
        // megabytes are multiplied and divided by 1,000,000 in long arithmetic, which gives back
        // the same figure. For a partial download, the bytes on disk are converted to decimal
        // megabytes with truncation, so 2,500,000 bytes report 2.
        long freedMegabytes = (ModelDownloader.isDownloaded(model)
                ? model.getDownloadMegabytes() * 1_000_000L
                : ModelDownloader.getPartialBytes(model)) / 1_000_000L;
        // When delete reports false, nothing existed to remove and the result is 0.
        if (!ModelDownloader.delete(model)) {
            source.sendFailure(Component.translatable(
                    "command.mitavik.model_delete_nothing", model.getDisplayName()));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable(
                "command.mitavik.model_deleted", model.getDisplayName(), freedMegabytes)
                .withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static MutableComponent announcementFor(ModelCatalog model) {
        // A fully downloaded model is only announced as loading.
        if (ModelDownloader.isDownloaded(model)) {
            return Component.translatable("command.mitavik.model_loading", model.getDisplayName());
        }
        // Partial progress above 0.01 counts as resumable and is shown as a rounded percentage,
        // e.g. 0.37 as "37%", together with the remaining size. At or below 0.01 the code falls
        // through to a fresh download with the full size label.
        if (ModelDownloader.getPartialProgress(model) > 0.01f) {
            return Component.translatable("command.mitavik.model_resuming",
                    model.getDisplayName(),
                    "%.0f%%".formatted(ModelDownloader.getPartialProgress(model) * 100),
                    ModelDownloader.remainingSizeLabel(model));
        }
        return Component.translatable("command.mitavik.model_downloading",
                model.getDisplayName(), model.getDownloadSizeLabel());
    }

    private static int showAiStatus(CommandSourceStack source) {
        // Open to any source; it only reports the status text that AiPreloader describes.
        source.sendSuccess(() -> Component.translatable("command.mitavik.ai_status",
                AiPreloader.describeStatus()).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }
}
