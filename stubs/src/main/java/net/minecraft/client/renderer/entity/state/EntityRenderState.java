// Stand-in for the host game's EntityRenderState: only what MitaVik calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class EntityRenderState {
    /** The name tag and the line drawn under it, null when not drawn. */
    public @Nullable Component nameTag;
    public @Nullable Component belowName;
}
