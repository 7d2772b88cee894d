/*
 * Lists the area wand's shapes, each with a lowercase id used for lookup and for the translation
 * key of its display name. next cycles through the shapes in declaration order, and byId and
 * byOrdinal both fall back to RECTANGLE on input they cannot match.
 */
package com.mitavik.ai.order;

import net.minecraft.network.chat.Component;

/**
 * The shapes the area wand can use for the region between two marked corners.
 */
public enum WandShape {
    RECTANGLE("rectangle"),
    OVAL("oval"),
    LINE("line"),
    HOLLOW("hollow");

    private final String id;

    WandShape(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Localised display name of the shape. */
    public Component getDisplayName() {
        return Component.translatable("item.mitavik.area_wand.shape." + id);
    }

    public WandShape next() {
        WandShape[] all = values();
        // Wraps around, so the next shape after HOLLOW is RECTANGLE.
        return all[(ordinal() + 1) % all.length];
    }

    public static WandShape byId(String id) {
        if (id != null) {
            for (WandShape shape : values()) {
                // The match ignores case and surrounding whitespace, so " Oval " gives OVAL.
                if (shape.id.equalsIgnoreCase(id.trim())) {
                    return shape;
                }
            }
        }
        return RECTANGLE;
    }

    public static WandShape byOrdinal(int ordinal) {
        WandShape[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : RECTANGLE;
    }
}
