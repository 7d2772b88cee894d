package com.mitavik.entity;

import net.minecraft.network.chat.Component;

/** Companion following modes. */
public enum CompanionMode {
    FOLLOW("follow", "🧭"),
    STAY("stay", "⚓"),
    PASSIVE("passive", "☮");

    private final String id;
    private final String icon;

    CompanionMode(String id, String icon) {
        this.id = id;
        this.icon = icon;
    }

    public String getId() { return id; }
    public String getIcon() { return icon; }

    public Component getDisplayName() {
        // The translation key is "mode.mitavik." plus the id, for example
        // "mode.mitavik.stay".
        return Component.translatable("mode.mitavik." + id);
    }

    public static CompanionMode byId(String id) {
        for (CompanionMode m : values()) {
            // Matching ignores case; a null id never matches and falls through to FOLLOW.
            if (m.id.equalsIgnoreCase(id)) return m;
        }
        return FOLLOW;
    }

    /**
     * Ordinal → mode. Unknown index falls back to FOLLOW (matches {@link #byId}).
     */
    public static CompanionMode byOrdinal(int ordinal) {
        CompanionMode[] all = values();
        // The mapping follows declaration order, so reordering the constants changes what a stored
        // ordinal means.
        return (ordinal >= 0 && ordinal < all.length) ? all[ordinal] : FOLLOW;
    }
}
