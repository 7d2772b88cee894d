// Stand-in for the game's side of a run: loads MitaVik as the game does, builds a small flat world with a player and reads the player's lines.
package stubs;

import com.mitavik.entity.MitaVikEntity;
import com.mitavik.gui.CompanionInventoryMenu;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.lwjgl.glfw.GLFW;

/**
 * One server with an overworld and a nether, both a flat grass floor whose top is y=63, and the
 * player Steve at 0 64 0, whose client runs the server; players who join later have no operator
 * rights. {@link #run} takes one line: "/..." is a command, a known verb stands for
 * the player's hands (see HELP), anything else is chat. It returns what the players received.
 */
public final class ExampleHost {
    public static final String HELP = """
            verbs: tick [n] | hold <item> [count] | give <item> [count] | use <x y z> | click <entity id> | close | sneak on|off
              aim <x y z>|<entity id>|none | place <block> <x y z> | fill <block> <x1 y1 z1 x2 y2 z2> | tree <x y z>
              structure village|mineshaft <x y z> | spawn <zombie|creeper|skeleton|enderman> <x y z>
              drop|put <item> [count] <x y z> | move <x y z> | dimension overworld|nether | time <ticks>
              weather clear|rain|thunder | biome <name> | light <0-15> | hurt <amount> [entity id] | food <0-20>
              sleep on|off | slot <panel slot> [shift] | button <panel button id>
              save | player <name> | look | quit
            client: screen | press <label> | type <text> | key enter|escape|backspace|<letter> | scroll <delta>
              hover|clickat <slot index>|<x y> (x y from the panel's corner) | chatscreen | render <entity id>""";

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD);
    public final ServerLevel nether = new ServerLevel(server, Level.NETHER);
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<ServerPlayer, Integer> printed = new LinkedHashMap<>();
    public ServerPlayer player;
    /** The single-player client: its player is the acting server player. */
    public final Minecraft mc = Minecraft.create();
    private int mouseX;
    private int mouseY;

    public ExampleHost(Path runDir) throws Exception {
        ModLoader.load(Dist.CLIENT, runDir);
        for (ServerLevel level : List.of(overworld, nether)) {
            for (int x = -32; x <= 32; x++) {
                for (int z = -32; z <= 32; z++) {
                    level.setBlock(new BlockPos(x, 62, z), Blocks.DIRT.defaultBlockState(), 3);
                    level.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                }
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        mc.chatSender = this::chat;
        player = join("Steve");
        server.singleplayerOwner = player.nameAndId();
    }

    /** A player logs in at 0 64 0 of the overworld and becomes the one acting. */
    public ServerPlayer join(String name) {
        ServerPlayer joined = new ServerPlayer(overworld, name);
        joined.setPos(0.5, 64, 0.5);
        overworld.addFreshEntity(joined);
        server.getPlayerList().getPlayers().add(joined);
        players.put(name.toLowerCase(Locale.ROOT), joined);
        printed.put(joined, 0);
        player = joined;
        client();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        return joined;
    }

    /** Ticks at the game's pace, 50 ms each: the mod times its chat lines by the clock. */
    public void tick(int ticks) {
        client();
        long next = System.currentTimeMillis();
        for (int i = 0; i < ticks; i++) {
            // Server and client tick one after the other on this one thread, unlike the game,
            // whose integrated server runs on a thread of its own.
            server.tickServer();
            mc.tick();
            next += 50;
            try {
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs one line and returns the messages the players received meanwhile, as plain text. */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        client();
        try {
            if (line.startsWith("/")) {
                dispatcher.execute(line.substring(1), new CommandSourceStack(player));
            } else if (!verb(line.trim().split("\\s+"), out)) {
                chat(line);
            }
        } catch (CommandSyntaxException e) {
            out.add("! " + e.getMessage());
        } catch (RuntimeException e) {
            out.add("! " + e);
        }
        out.addAll(received());
        return out;
    }

    private void chat(String line) {
        ServerChatEvent event = new ServerChatEvent(player, line);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) {
            Component shown = Component.literal("<" + player.getName().getString() + "> " + line);
            // Each player gets the line as a plain system message, unlike the game, which sends it
            // as a player chat message.
            server.getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(shown));
        }
    }

    private List<String> received() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<ServerPlayer, Integer> seen : printed.entrySet()) {
            List<Component> got = seen.getKey().received;
            String prefix = printed.size() > 1 ? "[" + seen.getKey().getName().getString() + "] " : "";
            for (int i = seen.getValue(); i < got.size(); i++) {
                lines.add(prefix + got.get(i).getString());
            }
            seen.setValue(got.size());
        }
        return lines;
    }

    private boolean verb(String[] a, List<String> out) {
        ServerLevel level = player.level();
        switch (a[0]) {
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 20);
            case "hold" -> player.setItemSlot(EquipmentSlot.MAINHAND, stack(a, 1));
            case "give" -> player.getInventory().add(stack(a, 1));
            // The held item's useOn is called straight away on the top face's centre, with no
            // raycast and without first letting the block react, which the game's server does
            // unless the player sneaks.
            case "use" -> player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    hit(pos(a, 1))));
            case "click" -> {
                Entity target = level.getEntity(Integer.parseInt(a[1]));
                if (target == null) {
                    out.add("! no entity " + a[1]);
                } else {
                    // Only the entity's own interact runs, with no reach check and no fallback to
                    // the held item's interactLivingEntity, which the game tries when the entity
                    // does not take the click.
                    target.interact(player, InteractionHand.MAIN_HAND);
                }
            }
            case "close" -> player.closeContainer();
            case "sneak" -> player.setShiftKeyDown(a[1].equals("on"));
            case "aim" -> {
                player.aim = a[1].equals("none") ? null : a.length == 2
                        ? new EntityHitResult(level.getEntity(Integer.parseInt(a[1])))
                        : hit(pos(a, 1));
                // The client's crosshair rests on the client's copy of an aimed entity.
                mc.hitResult = a.length == 2 && player.aim != null
                        ? new EntityHitResult(mc.level.getEntity(Integer.parseInt(a[1]))) : player.aim;
            }
            case "place" -> level.setBlock(pos(a, 2), block(a[1]).defaultBlockState(), 3);
            case "fill" -> {
                for (BlockPos pos : BlockPos.betweenClosed(pos(a, 2), pos(a, 5))) {
                    level.setBlock(pos.immutable(), block(a[1]).defaultBlockState(), 3);
                }
            }
            case "tree" -> {
                BlockPos base = pos(a, 1);
                for (BlockPos pos : BlockPos.betweenClosed(base.offset(-2, 3, -2), base.offset(2, 5, 2))) {
                    level.setBlock(pos.immutable(), Blocks.OAK_LEAVES.defaultBlockState(), 3);
                }
                for (int y = 0; y < 5; y++) {
                    level.setBlock(base.above(y), Blocks.OAK_LOG.defaultBlockState(), 3);
                }
            }
            case "structure" -> level.placeStructure(a[1].equals("village") ? StructureTags.VILLAGE
                    : StructureTags.MINESHAFT, pos(a, 2));
            case "spawn" -> {
                Entity mob = switch (a[1]) {
                    case "creeper" -> EntityType.CREEPER.create(level);
                    case "skeleton" -> EntityType.SKELETON.create(level);
                    case "enderman" -> EntityType.ENDERMAN.create(level);
                    default -> EntityType.ZOMBIE.create(level);
                };
                BlockPos pos = pos(a, 2);
                mob.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                level.addFreshEntity(mob);
                out.add("spawned " + a[1] + " #" + mob.getId());
            }
            case "drop" -> {
                BlockPos pos = pos(a, a.length - 3);
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                        stack(a, 1)));
            }
            case "put" -> HopperBlockEntity.addItem(null, (Container) level.getBlockEntity(pos(a, a.length - 3)),
                    stack(a, 1), null);
            case "move" -> {
                BlockPos pos = pos(a, 1);
                player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            }
            case "dimension" -> player.teleportTo(a[1].equals("nether") ? nether : overworld,
                    player.getX(), player.getY(), player.getZ(), Set.of(), player.getYRot(), player.getXRot(), false);
            case "time" -> server.getAllLevels().forEach(l -> l.setDayTime(Long.parseLong(a[1])));
            case "weather" -> server.getAllLevels().forEach(l -> l.setWeather(!a[1].equals("clear"),
                    a[1].equals("thunder")));
            case "biome" -> level.setBiome(a[1]);
            case "light" -> level.setSkyLight(Integer.parseInt(a[1]));
            case "hurt" -> (a.length > 2 ? (LivingEntity) level.getEntity(Integer.parseInt(a[2])) : player)
                    .hurtServer(level, DamageSource.generic(), Float.parseFloat(a[1]));
            case "sleep" -> player.setSleeping(a[1].equals("on"));
            case "slot" -> player.containerMenu.clicked(Integer.parseInt(a[1]), 0,
                    a.length > 2 ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
            case "button" -> player.containerMenu.clickMenuButton(player, Integer.parseInt(a[1]));
            case "food" -> player.getFoodData().setFoodLevel(Integer.parseInt(a[1]));
            case "save" -> out.add("saved and reloaded " + saveAndReload() + " companion(s)");
            case "player" -> {
                ServerPlayer known = players.get(a[1].toLowerCase(Locale.ROOT));
                if (known == null) {
                    join(a[1]);
                } else {
                    player = known;
                }
            }
            case "look" -> out.addAll(look());
            case "help" -> out.add(HELP);
            default -> {
                return clientVerb(a, out);
            }
        }
        return true;
    }

    /** Every companion is saved, removed and built anew from its saved data, as a world reload does. */
    public int saveAndReload() {
        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (MitaVikEntity companion : level.getEntitiesOfClass(MitaVikEntity.class, everywhere())) {
                // The companion is saved to memory and rebuilt in the same level at once, where
                // the game writes entities to the chunk's storage and reads them back when the
                // chunk loads.
                TagValueOutput saved = new TagValueOutput();
                companion.saveWithoutId(saved);
                companion.discard();
                MitaVikEntity loaded = (MitaVikEntity) companion.getType().create(level);
                loaded.load(new TagValueInput(saved.map));
                level.addFreshEntity(loaded);
                count++;
            }
        }
        return count;
    }

    /** What the player would see: itself, the entities within 24 blocks and the blocks above the floor. */
    public List<String> look() {
        List<String> lines = new ArrayList<>();
        ServerLevel level = player.level();
        lines.add("you: " + describe(player) + " in " + level.dimension().identifier().getPath()
                + (player.getMainHandItem().isEmpty() ? "" : ", holding " + name(player.getMainHandItem())));
        for (ServerBossEvent bar : ServerBossEvent.SHOWN) {
            if (bar.isVisible() && bar.getPlayers().contains(player)) {
                lines.add("boss bar: " + bar.getName().getString() + " (" + bar.getColor().name().toLowerCase(Locale.ROOT)
                        + ", %.0f%%)".formatted(bar.getProgress() * 100));
            }
        }
        List<Entity> near = level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(24),
                e -> e != player);
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        for (Entity entity : near) {
            StringBuilder line = new StringBuilder("#" + entity.getId() + " " + describe(entity));
            if (entity instanceof ItemEntity item) {
                line.append(" ").append(name(item.getItem()));
            }
            if (entity instanceof MitaVikEntity companion) {
                line.append(companion.getMainHandItem().isEmpty() ? "" : ", holding " + name(companion.getMainHandItem()))
                        .append(companion.isTorchLit() ? ", torch raised" : "")
                        .append(", order ").append(companion.getOrder().name().toLowerCase(Locale.ROOT))
                        .append(", bag:").append(contents(companion.getCompanionInventory()));
            }
            lines.add(line.toString());
        }
        if (player.containerMenu instanceof CompanionInventoryMenu panel) {
            lines.add("panel open on tab " + panel.getActiveTab());
        }
        level.getChunkSource().tickets.forEach(t -> lines.add("chunk ticket at chunk " + t.pos().x() + " "
                + t.pos().z() + " radius " + t.radius()));
        BlockPos at = player.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-12, -4, -12), at.offset(12, 12, 12))) {
            Block block = level.getBlockState(pos).getBlock();
            if (pos.getY() > 63 && block != Blocks.AIR) {
                lines.add(block.id + " at " + text(pos)
                        + (level.getBlockEntity(pos) instanceof Container box ? ", holds:" + contents(box) : ""));
            }
        }
        return lines;
    }

    private static String contents(Container container) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) {
                text.append(" ").append(name(container.getItem(i)));
            }
        }
        return text.toString();
    }

    private static String describe(Entity entity) {
        String text = entity.getName().getString() + " at %.1f %.1f %.1f".formatted(entity.getX(), entity.getY(),
                entity.getZ());
        return entity instanceof LivingEntity living
                ? text + " health %.0f/%.0f".formatted(living.getHealth(), living.getMaxHealth()) : text;
    }

    private static String name(ItemStack stack) {
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        return stack.getCount() + "x " + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()
                + (stack.get(DataComponents.CUSTOM_NAME) == null ? "" : " \"" + stack.getHoverName().getString() + "\"")
                + (tracker == null ? "" : " pointing at " + tracker.target().map(t -> text(t.pos())).orElse("?"));
    }

    private static AABB everywhere() {
        return new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);
    }

    private static String text(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /** "item [count]" from a[from]: ids without a namespace are the game's own. */
    private static ItemStack stack(String[] a, int from) {
        Item item = item(a[from]);
        int count = a.length > from + 1 && a.length != from + 4 ? Integer.parseInt(a[from + 1]) : 1;
        return new ItemStack(item, count);
    }

    public static Item item(String id) {
        // The game's items enter the registry when Items is first loaded, which may not have happened yet.
        Item unused = Items.STICK;
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("unknown item " + id));
    }

    private static Block block(String id) {
        try {
            // A block name is matched to the Blocks constant of that name, so "oak_log" works but
            // a namespaced id such as "minecraft:oak_log" does not, unlike the game's commands.
            Field field = Blocks.class.getField(id.toUpperCase(Locale.ROOT));
            return (Block) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown block " + id);
        }
    }

    /** Single player: the client's player and level follow the acting player, whose payloads it sends. */
    private void client() {
        // The client's level is made anew from the server level whenever the acting player or its
        // dimension changes, where the game fills it from the server's packets.
        if (mc.player != player || mc.level == null || mc.level.dimension() != player.level().dimension()) {
            mc.player = player;
            mc.level = new ClientLevel(player.level());
            PayloadRegistrar.setServerPlayer(player);
        }
        if (mc.screen instanceof AbstractContainerScreen<?> open) {
            if (open.getMenu().containerId != player.containerMenu.containerId) {
                mc.setScreen(null); // a menu the server closed takes its screen with it
                return;
            }
            // The server sends the menu's slots to the client's menu (the player's own inventory is shared).
            for (Slot shown : open.getMenu().slots) {
                Slot held = player.containerMenu.getSlot(shown.index);
                if (shown.container != held.container) {
                    shown.container.setItem(shown.getContainerSlot(), held.getItem().copy());
                }
            }
        }
    }

    /** The player's client: its screen, keys and mouse, and what it draws. */
    private boolean clientVerb(String[] a, List<String> out) {
        String rest = String.join(" ", Arrays.copyOfRange(a, 1, a.length));
        switch (a[0]) {
            case "screen" -> out.addAll(screen());
            case "press" -> {
                if (mc.screen == null || !mc.screen.press(rest)) {
                    out.add("! nothing pressed: " + rest);
                }
            }
            case "type" -> {
                for (char c : rest.toCharArray()) {
                    // As the game sends a keystroke: the key press, then the typed character.
                    key(c < 128 ? Character.toUpperCase(c) : GLFW.GLFW_KEY_UNKNOWN);
                    if (mc.screen != null) {
                        mc.screen.charTyped(c);
                    }
                }
            }
            case "key" -> key(switch (a[1]) {
                case "enter" -> GLFW.GLFW_KEY_ENTER;
                case "escape" -> GLFW.GLFW_KEY_ESCAPE;
                case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
                default -> Character.toUpperCase(a[1].charAt(0));
            });
            case "scroll" -> mc.mouseScrolled(mc.width / 2.0, mc.height / 2.0, 0, Double.parseDouble(a[1]));
            case "hover", "clickat" -> {
                AbstractContainerScreen<?> panel = mc.screen instanceof AbstractContainerScreen<?> open ? open : null;
                Slot slot = a.length == 2 ? panel.getMenu().getSlot(Integer.parseInt(a[1])) : null;
                mouseX = (panel == null ? 0 : panel.getGuiLeft()) + (slot != null ? slot.x + 8 : Integer.parseInt(a[1]));
                mouseY = (panel == null ? 0 : panel.getGuiTop()) + (slot != null ? slot.y + 8 : Integer.parseInt(a[2]));
                mc.screen.mouseMoved(mouseX, mouseY);
                if (a[0].equals("clickat")) {
                    mc.screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY), false);
                }
            }
            case "chatscreen" -> mc.setScreen(new ChatScreen(""));
            case "render" -> out.addAll(render(Integer.parseInt(a[1])));
            default -> {
                return false;
            }
        }
        return true;
    }

    private void key(int key) {
        if (mc.screen != null) {
            mc.screen.keyPressed(new KeyEvent(key));
        }
    }

    /** The open screen: its widgets (inactive in brackets, fields in braces), then one frame's text and tooltip. */
    private List<String> screen() {
        if (mc.screen == null) {
            return List.of("no screen");
        }
        StringBuilder widgets = new StringBuilder(mc.screen.getClass().getSimpleName() + ":");
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof EditBox box) {
                widgets.append(" {").append(box.getValue()).append(box.isFocused() ? "_}" : "}");
            } else if (child instanceof AbstractWidget widget) {
                widgets.append(widget.isActive() ? " [" : " (").append(widget.getMessage().getString())
                        .append(widget.isActive() ? "]" : ")");
            }
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        mc.screen.extractRenderState(graphics, mouseX, mouseY, 0);
        List<String> lines = new ArrayList<>(List.of(widgets.toString(),
                "drawn: " + String.join(" | ", graphics.texts)));
        if (graphics.tooltip != null) {
            lines.add("tooltip: " + String.join(" | ", graphics.tooltip.stream().map(Component::getString).toList()));
        }
        return lines;
    }

    /** What the renderer takes from the client's copy of the entity; the particles shown and sent since last asked. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> render(int id) {
        Entity shown = mc.level.getEntity(id);
        EntityRenderer<Entity, EntityRenderState> renderer = shown == null ? null
                : (EntityRenderer<Entity, EntityRenderState>) EntityRenderers.create(shown.getType());
        if (renderer == null) {
            return List.of("! nothing to render as #" + id);
        }
        EntityRenderState state = renderer.createRenderState(shown, 1.0F);
        StringBuilder line = new StringBuilder("#" + id);
        if (renderer instanceof MobRenderer mob) {
            line.append(" tint ").append(Integer.toHexString(mob.modelTint(state)));
        }
        if (state instanceof ArmedEntityRenderState armed) {
            line.append(", main hand ").append(hand(armed.rightHandItemState.stack))
                    .append(", off hand ").append(hand(armed.leftHandItemState.stack));
        }
        line.append(", name ").append(state.nameTag == null ? "none" : state.nameTag.getString())
                .append(", under it ")
                .append(state.belowName == null ? "nothing" : "\"" + state.belowName.getString() + "\"");
        return List.of(line.toString(), "particles shown " + particles(mc.level) + ", sent " + particles(player.level()));
    }

    private static String hand(ItemStack stack) {
        return stack.isEmpty() ? "empty" : name(stack);
    }

    private static String particles(Level level) {
        Map<String, Integer> counts = new TreeMap<>();
        level.particles.forEach(p -> counts.merge(p instanceof DustParticleOptions dust
                ? "dust " + Integer.toHexString(dust.color()) : p.toString(), 1, Integer::sum));
        level.particles.clear();
        return counts.toString();
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "target/run"));
        System.out.println("MitaVik example host. Type /mitavik help, chat, or help for the verbs.");
        host.received().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("quit"); line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                host.run(line).forEach(System.out::println);
            }
        }
        host.stop();
        System.exit(0);
    }
}
