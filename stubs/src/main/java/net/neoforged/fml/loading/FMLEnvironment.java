// Stand-in for the loader's FMLEnvironment: only what MitaVik calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {

    /** Set by the host (ModLoader.load) before the mod is built. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    public static Dist getDist() {
        return dist;
    }
}
