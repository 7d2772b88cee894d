/*
 * Lists the companion personalities. Each one holds an id, a one-line character sketch in
 * Portuguese and English, and a sample exchange per language. vibe and example choose the language
 * from a boolean. byId and byOrdinal turn saved values back into a constant and fall back to
 * CHEERFUL for anything unknown, while next cycles through the constants in declaration order.
 */
package com.mitavik.companion;

import net.minecraft.network.chat.Component;

public enum CompanionPersonality {
    /**
     * The id also forms the translation key personality.mitavik.<id>, and byId matches it
     * case-insensitively.
     */
    CHEERFUL(
            "cheerful",
            "caloroso, curioso e animado. Você se empolga fácil com o que aparece pela frente.",
            "warm, curious and upbeat. You get excited easily about whatever turns up.",
            new String[]{"tô com fome", "Come logo, vai! Depois a gente explora aquela caverna."},
            new String[]{"i'm hungry", "Eat something! Then let's go see that cave."}
    ),
    CALM(
            "calm",
            "tranquilo e sereno. Você fala pouco, devagar, e nunca se desespera.",
            "calm and steady. You speak little, slowly, and never panic.",
            new String[]{"tô com fome", "Come alguma coisa. Sem pressa, eu espero."},
            new String[]{"i'm hungry", "Have something to eat. No rush, I'll wait."}
    ),
    PLAYFUL(
            "playful",
            "brincalhão e zoeiro. Você provoca o jogador de brincadeira, sempre no bom humor.",
            "playful and teasing. You wind the player up, always good-naturedly.",
            new String[]{"tô com fome", "De novo? Você come mais que Slime cresce."},
            new String[]{"i'm hungry", "Again? You eat more than a slime splits."}
    ),
    PROTECTIVE(
            "protective",
            "protetor e atento. Você repara em perigo antes do jogador e avisa na hora.",
            "protective and watchful. You spot danger before the player does and say so.",
            new String[]{"tô com fome", "Come agora, antes que apareça alguma coisa. Eu fico de olho."},
            new String[]{"i'm hungry", "Eat now, before something shows up. I'll keep watch."}
    ),
    SHY(
            "shy",
            "tímido e reservado. Você fala baixo, com frases curtas, mas gosta muito do jogador.",
            "shy and reserved. You speak quietly, in short sentences, but you care a lot.",
            new String[]{"tô com fome", "Ah... come, vai. Eu fico aqui perto."},
            new String[]{"i'm hungry", "Oh... you should eat. I'll stay close."}
    ),
    SNARKY(
            "snarky",
            "debochado e sarcástico, mas nunca mal-intencionado. Você resmunga e ajuda mesmo assim.",
            "dry and sarcastic, but never mean. You grumble and help anyway.",
            new String[]{"tô com fome", "E de quem é a culpa? Come essa maçã aí."},
            new String[]{"i'm hungry", "And whose fault is that? Eat the apple."}
    );

    private final String id;
    private final String vibePortuguese;
    private final String vibeEnglish;
    /**
     * Each example array holds two strings: the player's line first, then the companion's reply in
     * this personality's voice.
     */
    private final String[] examplePortuguese;
    private final String[] exampleEnglish;

    CompanionPersonality(
            String id,
            String vibePortuguese,
            String vibeEnglish,
            String[] examplePortuguese,
            String[] exampleEnglish
    ) {
        this.id = id;
        this.vibePortuguese = vibePortuguese;
        this.vibeEnglish = vibeEnglish;
        this.examplePortuguese = examplePortuguese;
        this.exampleEnglish = exampleEnglish;
    }

    public String getId() {
        return id;
    }

    /**
     * The key is built from the id, so renaming an id needs a matching translation entry or the
     * raw key will show.
     */
    public Component getDisplayName() {
        return Component.translatable("personality.mitavik." + id);
    }

    public String vibe(boolean portuguese) {
        return portuguese ? vibePortuguese : vibeEnglish;
    }

    /**
     * Hands back the array the constant holds, not a copy.
     */
    public String[] example(boolean portuguese) {
        return portuguese ? examplePortuguese : exampleEnglish;
    }

    /**
     * Wraps around after the last constant: SNARKY at ordinal 5 gives (5 + 1) % 6 = 0, which is
     * CHEERFUL.
     */
    public CompanionPersonality next() {
        var values = values();
        return values[(this.ordinal() + 1) % values.length];
    }

    /**
     * The input is trimmed and matched without regard to case, so " Calm " resolves to CALM. Null
     * input or an unknown id yields CHEERFUL.
     */
    public static CompanionPersonality byId(String id) {
        if (id != null) {
            for (var personality : values()) {
                if (personality.id.equalsIgnoreCase(id.trim())) {
                    return personality;
                }
            }
        }

        return CHEERFUL;
    }

    /**
     * Out-of-range ordinals such as -1 or 6 fall back to CHEERFUL. Because ordinals follow
     * declaration order, reordering the constants changes which personality a stored ordinal maps
     * to.
     */
    public static CompanionPersonality byOrdinal(int ordinal) {
        var values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CHEERFUL;
    }
}
