// Stand-in for the host game's BossEvent: only what MitaVik calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** A boss bar's name, colour and progress. */
public abstract class BossEvent {
    protected Component name;
    protected BossBarColor color;
    protected float progress = 1.0F;

    /**
     * The overlay argument is dropped here, while the game keeps it.
     */
    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
    }

    public Component getName() { return name; }
    public void setName(Component name) { this.name = name; }
    public BossBarColor getColor() { return color; }
    public void setColor(BossBarColor color) { this.color = color; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    /**
     * These three flags are dropped here; the game stores them.
     */
    public void setDarkenScreen(boolean darkenScreen) { }
    public void setPlayBossMusic(boolean playBossMusic) { }
    public void setCreateWorldFog(boolean createWorldFog) { }

    public enum BossBarColor {
        BLUE, YELLOW
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
