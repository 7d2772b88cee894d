/*
 * Pins the static rules behind chat replies with plain inputs and no host: QuickIntents' ordered
 * classification, ore lookup and normalising; LanguageDetector's choice with its fallback; and
 * ResponseSanitizer's cleaning and usability check.
 */
package com.mitavik.ai.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.ai.chat.LanguageDetector.Language;
import com.mitavik.ai.chat.QuickIntents.Intent;

import org.junit.jupiter.api.Test;

/** The rules the chat answers rest on: intents, reply language and cleaning a model's line. */
class ChatRulesTest {

    @Test
    void quickIntentsTakeTheFirstMatchingRule() {
        // Punctuation alone leaves nothing to match, so no intent is found.
        assertEquals(Intent.NONE, QuickIntents.classify("?!"));
        // A greeting before the time question still yields TIME, so the time rule is checked
        // before the greeting rule.
        assertEquals(Intent.TIME, QuickIntents.classify("oi, que horas são?"));
        // The weather question must not be taken for "how are you".
        assertEquals(Intent.WEATHER, QuickIntents.classify("como está o tempo?"));
        assertEquals(Intent.HOW_ARE_YOU, QuickIntents.classify("como você está?"));
        // A line that is both a how-are-you and a question about items yields CARRYING.
        assertEquals(Intent.CARRYING, QuickIntents.classify("tudo bem? o que voce tem?"));
        // "oi" is a greeting, yet FAREWELL wins, so the farewell rule comes first.
        assertEquals(Intent.FAREWELL, QuickIntents.classify("oi, boa noite"));
        assertEquals(Intent.GREETING, QuickIntents.classify("hello there"));
        assertEquals(Intent.ORE_HINT, QuickIntents.classify("where can I find diamonds?"));
        // Naming an ore in a statement is not a hint request; only the asking form gives ORE_HINT.
        assertEquals(Intent.NONE, QuickIntents.classify("I found diamonds"));
        assertEquals(QuickIntents.Ore.DIAMOND, QuickIntents.oreMentioned("ferro e diamante"));
        assertNull(QuickIntents.oreMentioned("hello"));
        // Normalising lowercases, drops accents and strips punctuation.
        assertEquals("voce ta ai", QuickIntents.normalise("Você tá aí?!"));
    }

    @Test
    void languageComesFromAccentsThenWordCounts() {
        // With no text the fallback language is returned.
        assertEquals(Language.PORTUGUESE, LanguageDetector.detect(null, Language.PORTUGUESE));
        // The accented word settles Portuguese although most words are English.
        assertEquals(Language.PORTUGUESE, LanguageDetector.detect("thank you for the açaí", Language.ENGLISH));
        assertEquals(Language.ENGLISH, LanguageDetector.detect("what are you doing", Language.PORTUGUESE));
        assertEquals(Language.PORTUGUESE, LanguageDetector.detect("kkkkk", Language.ENGLISH));
        assertEquals(Language.ENGLISH, LanguageDetector.detect("hello, tudo bem", Language.ENGLISH));
    }

    @Test
    void sanitizerKeepsOneShortLineInCharacter() {
        assertEquals("", ResponseSanitizer.clean(null));
        assertEquals("Oi, tudo bem?", ResponseSanitizer.clean("<|im_start|>assistant: **Oi**, tudo bem?<|im_end|>"));
        assertEquals("Hi there", ResponseSanitizer.clean("Allay: \"Hi there\"\nsecond line"));
        // Only the first two sentences are kept.
        assertEquals("Oi! Tudo bem?", ResponseSanitizer.clean("Oi! Tudo bem? Vamos."));
        // Cut at a word boundary: 10 + 23 × 5 = 125 characters are kept, then the ellipsis.
        assertEquals("x".repeat(10) + " word".repeat(23) + "...", ResponseSanitizer.clean("x".repeat(10) + " word".repeat(40)));
        // With no space to cut at, the text is cut hard at 130 characters.
        assertEquals("y".repeat(130) + "...", ResponseSanitizer.clean("y".repeat(200)));
        assertFalse(ResponseSanitizer.isUsable("a"));
        assertFalse(ResponseSanitizer.isUsable("Sou uma IA"));
        assertFalse(ResponseSanitizer.isUsable("não entendi"));
        assertFalse(ResponseSanitizer.isUsable("..."));
        assertTrue(ResponseSanitizer.isUsable("Oi!"));
    }
}
