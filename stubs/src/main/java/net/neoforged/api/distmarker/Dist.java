// Stand-in for the host's physical side marker: only what MitaVik calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
