// Stand-in for the host game's EntityDataSerializer: a marker for the value type of synched data.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
