// Stand-in for the host game's ServerPlayer: only what MitaVik calls.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** Every message the player received; the host prints them. */
    public final List<Component> received = new ArrayList<>();
    private ClientInformation clientInformation = ClientInformation.createDefault();
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        received.add(message);
    }

    /**
     * overlay is ignored, so action-bar messages land in the same list as chat ones; the game
     * shows them above the hotbar instead.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        received.add(message);
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    /** Builds the server menu; with a client present its menu and screen are built from the extra data. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        // The game also sends the menu's contents to the client and posts
        // PlayerContainerEvent.Open at this point; this stub does neither.
        containerMenu = menu;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(data);
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.openMenuScreen(menu.getType(), containerCounter, provider.getDisplayName(), data);
        }
        return OptionalInt.of(containerCounter);
    }

    /** A move into another level also tells the listeners the player changed dimension. */
    @Override
    public boolean teleportTo(ServerLevel destination, double x, double y, double z, Set<Relative> relatives,
            float yRot, float xRot, boolean setCamera) {
        Level from = level();
        super.teleportTo(destination, x, y, z, relatives, yRot, xRot, setCamera);
        if (from != destination) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), destination.dimension()));
        }
        return true;
    }
}
