package com.mitavik.init;

import com.mitavik.MitaVik;
import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item stack components. All of them are saved with the stack and synced to the client.
 */
public final class ModDataComponents {

    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MitaVik.MOD_ID);

    /** The companion a bound compass keeps pointing at. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> TRACKED_COMPANION =
            register("tracked_companion", UUIDUtil.CODEC, UUIDUtil.STREAM_CODEC);

    /** The area wand's two marked corners. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> WAND_CORNER_1 =
            register("wand_corner_1", BlockPos.CODEC, BlockPos.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> WAND_CORNER_2 =
            register("wand_corner_2", BlockPos.CODEC, BlockPos.STREAM_CODEC);

    /** The wand's shape, stored as the WandShape ordinal. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> WAND_SHAPE =
            register("wand_shape", Codec.INT, ByteBufCodecs.VAR_INT);

    /** Extra depth below the marked box, changed with sneak + scroll. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> WAND_DEPTH =
            register("wand_depth", Codec.INT, ByteBufCodecs.VAR_INT);

    private ModDataComponents() {
    }

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return DATA_COMPONENTS.register(name, () -> DataComponentType.<T>builder()
                .persistent(codec)
                .networkSynchronized(streamCodec)
                .build());
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }
}
