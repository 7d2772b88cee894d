/*
 * Checks the help text the panel is built from, read straight from CompanionHelpText without
 * opening a screen: it names the companion and lists its tastes in English or Portuguese.
 */
package com.mitavik.gui;

import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.entity.MitaVikEntity;
import com.mitavik.init.ModEntities;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** What the panel rests on: the help text. */
class PanelRulesTest {

    @Test
    void helpTextNamesTheCompanionAndItsTastesInEitherLanguage() throws Exception {
        ExampleHost host = newHost();
        // Created but not adopted, the companion has no tastes yet, so the placeholder line shows
        // until rollTastes runs.
        MitaVikEntity pip = ModEntities.MITAVIK_ALLAY.get().create(host.overworld);
        pip.setCompanionName("Pip");
        List<CompanionHelpText.Line> english = CompanionHelpText.forCompanion(pip, false);
        assertEquals("Talking", english.getFirst().text().getString());
        assertTrue(text(english).contains("Starting with @Pip keeps the conversation"));
        assertTrue(text(english).contains("Their tastes show up here once they are adopted."));
        pip.rollTastes();
        List<String> names = pip.getFavouriteItems().stream()
                .map(item -> item.getDefaultInstance().getHoverName().getString()).toList();
        // The hover names fill the sentence in the order getFavouriteItems returns them, which the
        // help text must match.
        assertTrue(text(CompanionHelpText.forCompanion(pip, false))
                .contains("This one likes: %s, %s and %s.".formatted(names.toArray())));
        String portuguese = text(CompanionHelpText.forCompanion(pip, true));
        assertTrue(portuguese.startsWith("Conversar\n") && portuguese.contains("Começar com @Pip deixa"));
        assertTrue(portuguese.contains("Este aqui gosta de: %s, %s e %s.".formatted(names.toArray())));
    }

    /**
     * Joins each line's text with newlines, so startsWith("Conversar\n") tests the first line
     * alone.
     */
    private static String text(List<CompanionHelpText.Line> lines) {
        return String.join("\n", lines.stream().map(line -> line.text().getString()).toList());
    }
}
