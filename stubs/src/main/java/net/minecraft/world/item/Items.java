// Stand-in for the host game's Items: only what MitaVik calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The host's items; each is registered in the item registry under its id. */
public final class Items {
    public static final Item AIR = item("air");
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    /**
     * Foods such as cookies, apples and bread are plain items here with no food component, unlike
     * the game.
     */
    public static final Item COOKIE = item("cookie");
    public static final Item GLOW_BERRIES = item("glow_berries");
    /**
     * Poppies, cornflowers, sunflowers, pink petals and both berries are plain items here, not
     * BlockItem instances as in the game.
     */
    public static final Item POPPY = item("poppy");
    public static final Item CORNFLOWER = item("cornflower");
    public static final Item SUNFLOWER = item("sunflower");
    public static final Item MELON_SLICE = item("melon_slice");
    public static final Item SWEET_BERRIES = item("sweet_berries");
    public static final Item FEATHER = item("feather");
    public static final Item PUMPKIN_PIE = item("pumpkin_pie");
    public static final Item GOLDEN_CARROT = item("golden_carrot");
    public static final Item HONEYCOMB = item("honeycomb");
    public static final Item ECHO_SHARD = item("echo_shard");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item NAUTILUS_SHELL = item("nautilus_shell");
    public static final Item PINK_PETALS = item("pink_petals");
    public static final Item APPLE = item("apple");
    public static final Item GOLDEN_APPLE = item("golden_apple");
    public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple");
    public static final Item BREAD = item("bread");
    public static final Item STICK = item("stick");
    public static final Item COAL = item("coal");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item REDSTONE = item("redstone");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item BONE = item("bone");
    public static final Item ARROW = item("arrow");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item STRING = item("string");
    public static final Item CAKE = register("cake", new Item(new Item.Properties().stacksTo(1)));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new Item(new Item.Properties().stacksTo(1)));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item COMPASS = register("compass", new CompassItem(new Item.Properties()));

    public static final Item OAK_LOG = Blocks.OAK_LOG.asItem();
    public static final Item TORCH = Blocks.TORCH.asItem();
    public static final Item STONE = Blocks.STONE.asItem();
    public static final Item COBBLESTONE = Blocks.COBBLESTONE.asItem();
    public static final Item DIRT = Blocks.DIRT.asItem();

    public static final Item WOODEN_PICKAXE = tool("wooden_pickaxe", ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE, 2.0F, 59);
    /**
     * This sword joins no item tag and has no tool rules here, while the game puts swords in the
     * swords tag and gives them mining rules such as fast cobweb cutting.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().durability(250)));
    public static final Item IRON_AXE = tool("iron_axe", ItemTags.AXES, BlockTags.MINEABLE_WITH_AXE, 6.0F, 250);
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE, 6.0F, 250);
    public static final Item IRON_SHOVEL = tool("iron_shovel", ItemTags.SHOVELS, BlockTags.MINEABLE_WITH_SHOVEL, 6.0F, 250);
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties().durability(1561)));

    public static final Item IRON_HELMET = armour("iron_helmet", EquipmentSlot.HEAD, 2);
    public static final Item IRON_CHESTPLATE = armour("iron_chestplate", EquipmentSlot.CHEST, 6);

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
        return item;
    }

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item tool(String name, TagKey<Item> tag, TagKey<Block> mineable, float speed, int durability) {
        return register(name, new Item(new Item.Properties().tags(tag).tool(mineable, speed).durability(durability)));
    }

    private static Item armour(String name, EquipmentSlot slot, int armor) {
        return register(name, new Item(new Item.Properties().stacksTo(1)
                .component(DataComponents.EQUIPPABLE, new Equippable(slot, armor))));
    }
}
