// Stand-in for the host game's ByteBufCodecs: only what MitaVik calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);

    /** A UTF-8 string; decoding fails when it is longer than maxLength characters. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of(FriendlyByteBuf::writeUtf, buffer -> {
            String text = FriendlyByteBuf.readUtf(buffer);
            if (text.length() > maxLength) {
                throw new IllegalArgumentException(
                        "String too long (" + text.length() + " > " + maxLength + " characters)");
            }
            return text;
        });
    }
}
