package com.mitavik.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitavik.companion.ChatAddressing.Match;

import org.junit.jupiter.api.Test;

/** The rule chat rests on: who a chat line is for, and what is left once the name is cut out. */
class ChatAddressingTest {

    @Test
    void classifiesByWholeWordAndPlace() {
        assertEquals(Match.NONE, ChatAddressing.classify(null, "Buddy"));
        assertEquals(Match.VOCATIVE, ChatAddressing.classify("buddy, follow", "Buddy"));
        assertEquals(Match.NONE, ChatAddressing.classify("Buddys go", "Buddy"));
        // A hit inside a longer word is passed over and the later whole word still counts.
        assertEquals(Match.MENTIONED, ChatAddressing.classify("buddyx and Buddy!", "Buddy"));
    }

    @Test
    void stripsTheVocativeOrEveryMention() {
        assertEquals("hey Buddy", ChatAddressing.stripVocative("  hey Buddy ", "Buddy"));
        assertEquals("go", ChatAddressing.stripVocative("Buddy: ! go", "Buddy"));
        assertEquals("Buddy!", ChatAddressing.stripVocative("Buddy!", "Buddy"));
        assertEquals("hey come here", ChatAddressing.stripAddress("hey Buddy, come here", "Buddy"));
        assertEquals("Buddyx is.", ChatAddressing.stripAddress("Buddyx is Buddy.", "Buddy"));
        assertEquals("Buddy", ChatAddressing.stripAddress("Buddy", "Buddy"));
        assertEquals("hi", ChatAddressing.stripAddress(" hi ", null));
    }
}
