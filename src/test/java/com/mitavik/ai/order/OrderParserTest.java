/*
 * Feeds OrderParser.parse a row of chat lines and checks the Command each one maps to, with NONE
 * for anything that is not an order.
 */
package com.mitavik.ai.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitavik.ai.order.OrderParser.Command;

import org.junit.jupiter.api.Test;

/** The chat phrases that start orders: first matching rule wins, questions stay talk. */
class OrderParserTest {

    @Test
    void parseTakesTheFirstMatchingRuleAndLeavesQuestionsAsTalk() {
        // Null and blank input both give NONE rather than failing.
        assertEquals(Command.NONE, OrderParser.parse(null));
        assertEquals(Command.NONE, OrderParser.parse("   "));
        // A trailing question mark here, and a "can you" opening on the next line, keep an
        // otherwise matching order as talk.
        assertEquals(Command.NONE, OrderParser.parse("chop that tree?"));
        assertEquals(Command.NONE, OrderParser.parse("can you chop that tree"));
        assertEquals(Command.NONE, OrderParser.parse("!!!"));
        assertEquals(Command.NONE, OrderParser.parse("nice weather today"));
        // This line holds both a stop phrase and a chop phrase; STOP wins, so the stop rule is
        // tried before the chop rule.
        assertEquals(Command.STOP, OrderParser.parse("Pode parar de cortar a árvore"));
        assertEquals(Command.GIVE, OrderParser.parse("esvazia a mochila"));
        // Naming a place to put things turns the same emptying phrase into STORE, so the store
        // rule comes before the give rule.
        assertEquals(Command.STORE, OrderParser.parse("esvazia a mochila no baú"));
        assertEquals(Command.CLEAR_AREA, OrderParser.parse("quebra essa área"));
        assertEquals(Command.CHOP, OrderParser.parse("Corta aquela árvore grande"));
        assertEquals(Command.SCOUT, OrderParser.parse("fly up"));
        assertEquals(Command.FIND_VILLAGE, OrderParser.parse("find a village"));
        assertEquals(Command.FIND_CAVE, OrderParser.parse("procura uma caverna"));
        assertEquals(Command.GUIDE, OrderParser.parse("bora"));
        assertEquals(Command.GATHER, OrderParser.parse("pick everything up"));
        assertEquals(Command.GUARD, OrderParser.parse("watch this spot"));
        assertEquals(Command.COME, OrderParser.parse("vem"));
        assertEquals(Command.STAY, OrderParser.parse("stay here"));
        // "bora" alone is GUIDE but "bora comigo" is FOLLOW, so the follow rule sits ahead of the
        // guide rule.
        assertEquals(Command.FOLLOW, OrderParser.parse("bora comigo"));
    }
}
