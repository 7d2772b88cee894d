package com.mitavik.gui;

import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.entity.MitaVikEntity;
import com.mitavik.init.ModEntities;

import java.util.List;

import net.minecraft.world.inventory.Slot;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** What the panel rests on: the slot layout under the drawn grids, and the help text. */
class PanelRulesTest {

    @Test
    void everyMenuSlotSitsInACellTheScreenDraws() throws Exception {
        ExampleHost host = newHost();
        CompanionInventoryMenu menu = new CompanionInventoryMenu(1, host.player.getInventory(), null);
        // The screen's grids: bag 9x4 at (26, 20), equipment 6 at (26, 94), gift at (135, 89), belt 3 at
        // (26, 145), player 9x3 at (26, 194), hotbar 9 at (26, 252); 18 px apart.
        int[][] grids = {{36, 9, 26, 20}, {6, 6, 26, 94}, {1, 1, 135, 89}, {3, 3, 26, 145}, {27, 9, 26, 194},
                {9, 9, 26, 252}};
        int index = 0;
        for (int[] grid : grids) {
            for (int i = 0; i < grid[0]; i++, index++) {
                Slot slot = menu.getSlot(index);
                assertEquals(List.of(grid[2] + i % grid[1] * 18, grid[3] + i / grid[1] * 18), List.of(slot.x, slot.y));
            }
        }
        assertEquals(menu.slots.size(), index);
    }

    @Test
    void helpTextNamesTheCompanionAndItsTastesInEitherLanguage() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity pip = ModEntities.MITAVIK_ALLAY.get().create(host.overworld);
        pip.setCompanionName("Pip");
        List<CompanionHelpText.Line> english = CompanionHelpText.forCompanion(pip, false);
        assertEquals("Talking", english.getFirst().text().getString());
        assertEquals(0xFF3F3F9F, english.getFirst().color());
        assertEquals(0xFF404040, english.get(1).color());
        assertTrue(text(english).contains("Starting with @Pip keeps the conversation"));
        assertTrue(text(english).contains("Their tastes show up here once they are adopted."));
        pip.rollTastes();
        List<String> names = pip.getFavouriteItems().stream()
                .map(item -> item.getDefaultInstance().getHoverName().getString()).toList();
        assertTrue(text(CompanionHelpText.forCompanion(pip, false))
                .contains("This one likes: %s, %s and %s.".formatted(names.toArray())));
        String portuguese = text(CompanionHelpText.forCompanion(pip, true));
        assertTrue(portuguese.startsWith("Conversar\n") && portuguese.contains("Começar com @Pip deixa"));
        assertTrue(portuguese.contains("Este aqui gosta de: %s, %s e %s.".formatted(names.toArray())));
    }

    private static String text(List<CompanionHelpText.Line> lines) {
        return String.join("\n", lines.stream().map(line -> line.text().getString()).toList());
    }
}
