// Stand-in for the host game's UUIDUtil: only what MitaVik calls.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class UUIDUtil {
    /**
     * An empty codec in this stub, unlike the game's, which stores a UUID as four ints.
     */
    public static final Codec<UUID> CODEC = new Codec<>() {
    };
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buffer, id) -> buffer.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()),
            buffer -> new UUID(buffer.readLong(), buffer.readLong()));
}
