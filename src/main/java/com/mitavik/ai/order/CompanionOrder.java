package com.mitavik.ai.order;

import net.minecraft.network.chat.Component;

/**
 * Tasks a player can assign a companion. {@link #NONE} means "no task".
 */
public enum CompanionOrder {
    NONE("none", ""),
    CHOP("chop", "🪓"),
    SCOUT("scout", "🕊"),
    GATHER("gather", "🧲"),
    GUARD("guard", "🛡"),
    SCOUT_VILLAGE("scout_village", "🏘"),
    SCOUT_CAVE("scout_cave", "🕳"),
    STORE("store", "📦"),
    CLEAR_AREA("clear_area", "⛏"),
    GUIDE("guide", "\uD83D\uDEA9");

    private final String id;
    private final String icon;

    CompanionOrder(String id, String icon) {
        this.id = id;
        this.icon = icon;
    }

    public String getId() { return id; }

    /** Unicode glyph for the order. Empty for {@link #NONE}. */
    public String getIcon() { return icon; }

    /** Localised label, e.g. {@code order.mitavik.chop}. */
    public Component getDisplayName() {
        return Component.translatable("order.mitavik." + id);
    }

    public boolean needsTarget() {
        // Only these orders report needing a target position.
        return this == CHOP || this == STORE || this == CLEAR_AREA || this == GUIDE;
    }

    public static CompanionOrder byId(String id) {
        for (CompanionOrder order : values()) {
            // The match is case-insensitive. An unknown id yields NONE, never null.
            if (order.id.equalsIgnoreCase(id)) return order;
        }
        return NONE;
    }

    /** Ordinal lookup; out-of-range falls back to {@link #NONE}. */
    public static CompanionOrder byOrdinal(int ordinal) {
        CompanionOrder[] all = values();
        // Ordinals follow declaration order. Reordering or inserting constants changes which order
        // a given ordinal maps back to.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : NONE;
    }
}
