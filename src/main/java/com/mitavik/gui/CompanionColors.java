/*
 * Builds one preset for each dye colour, keeping only the low 24 RGB bits, and maps a packed
 * colour back to its preset's list position.
 */
package com.mitavik.gui;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public record CompanionColors(DyeColor dye, int rgb) {
    public static final List<CompanionColors> PRESETS = DyeColor.VALUES.stream()
            .map(dye -> new CompanionColors(dye, dye.getTextureDiffuseColor() & 0xffffff))
            .toList();

    public Component displayName() {
        return Component.translatable("color.minecraft." + dye.getName());
    }

    public static int indexOf(int rgb) {
        for (int index = 0; index < PRESETS.size(); index++) {
            // Alpha bits in the input are masked off, so 0xFF112233 matches a preset of 0x112233;
            // -1 means no preset matched.
            if (PRESETS.get(index).rgb() == (rgb & 0xffffff)) return index;
        }
        return -1;
    }
}
