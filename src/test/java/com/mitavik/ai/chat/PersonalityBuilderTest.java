package com.mitavik.ai.chat;

import static com.mitavik.HostSteps.hatch;
import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.entity.MitaVikEntity;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** The ChatML prompt: system rules, six example turns, the history, then the world and what was said. */
class PersonalityBuilderTest {

    @Test
    void promptShape() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = hatch(host, 2);
        List<ChatManager.Exchange> history = List.of(new ChatManager.Exchange("tudo bem?", "Tudo certo!"));

        // Unowned: no player to read the world from.
        String pt = PersonalityBuilder.build(buddy, "O jogador disse: oi", history, LanguageDetector.Language.PORTUGUESE);
        assertTrue(pt.startsWith("<|im_start|>system\nVocê é " + buddy.getCompanionName() + ", "), pt);
        assertEquals(8, pt.split("<\\|im_start\\|>user\n", -1).length - 1);
        String turn = "<|im_start|>user\ntudo bem?<|im_end|>\n<|im_start|>assistant\nTudo certo!<|im_end|>\n";
        assertTrue(pt.endsWith(turn + "<|im_start|>user\n[MUNDO] sem informações\nO jogador disse: oi<|im_end|>\n"
                + "<|im_start|>assistant\n"), pt);

        // Owned, in English: the owner's name and the world block in front of the line.
        host.run("click " + buddy.getId());
        String en = PersonalityBuilder.build(buddy, "The player said: hi", List.of(), LanguageDetector.Language.ENGLISH);
        assertTrue(en.startsWith("<|im_start|>system\nYou are " + buddy.getCompanionName()
                + ", an Allay who became a real friend of Steve."), en);
        assertEquals(7, en.split("<\\|im_start\\|>user\n", -1).length - 1);
        assertTrue(en.matches("(?s).*<\\|im_start\\|>user\n\\[WORLD] biome: [^\n]*, player health: 20/20, hunger: 20/20, "
                + "doing: following you\nThe player said: hi<\\|im_end\\|>\n<\\|im_start\\|>assistant\n"), en);
    }
}
