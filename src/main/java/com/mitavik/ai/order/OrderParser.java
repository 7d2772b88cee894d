package com.mitavik.ai.order;

import com.mitavik.ai.chat.QuickIntents;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Deterministic, pattern-driven detection of simple action requests in a
 * free-form chat message (chop wood, gather items, guard, come/stay/follow
 * and so on), independent of whatever handles the rest of the conversation.
 *
 * <p>Matching is done against {@link QuickIntents#normalise}'d text, so
 * keywords are written without accents.
 */
public final class OrderParser {

    /**
     * Constant order here has no effect on matching; the insertion order of RULES decides.
     */
    public enum Command {
        CHOP,
        SCOUT,
        GATHER,
        GUARD,
        FIND_VILLAGE,
        FIND_CAVE,
        COME,
        STAY,
        FOLLOW,
        STOP,
        GIVE,
        STORE,
        CLEAR_AREA,
        GUIDE, // "bora lá"/"me guia" — travel to the last village/cave the companion found
        NONE
    }

    // Insertion order matters: the first matching rule wins.
    private static final Map<Command, Pattern> RULES = new LinkedHashMap<>();

    static {
        RULES.put(Command.STOP, compile(
                "^(?:pode )?parar?\\b(?! la\\b)", // "para la" is GUIDE's
                "\\bpara de (?:cortar|voar|coletar|catar|guardar|vigiar)",
                "\\bdeixa (?:pra la|quieto)\\b",
                "\\bcancela\\b",
                "\\besquece\\b",
                "^stop\\b",
                "\\bstop (?:chopping|flying|gathering|guarding)",
                "\\bnever ?mind\\b",
                "\\bcancel\\b"
        ));
        // GIVE is checked before STORE. The "(?!.*bau)" lookahead lets "esvazia a mochila no bau"
        // fall through to STORE.
        RULES.put(Command.GIVE, compile(
                "\\bme (?:da|entrega|passa) (?:tudo|os itens|as coisas)",
                "\\b(?:entrega|devolve) (?:tudo|os itens|as coisas)",
                "\\besvazia a mochila\\b(?!.*bau)",
                "\\bgive me (?:everything|the items|your stuff)",
                "\\bempty your (?:bag|inventory)"
        ));
        // This must stay ahead of CHOP. Otherwise "quebra essa area" would match CHOP's "quebra
        // ... essa".
        RULES.put(Command.CLEAR_AREA, compile(
                "\\b(?:quebra|quebre|limpa|limpe|minera|minere) (?:essa|esta|a) area\\b",
                "\\bclear (?:that|this|the) area\\b",
                "\\bmine (?:that|this|the) area\\b"
        ));
        // "[^.]{0,20}?" allows up to 20 characters between verb and object without crossing a full
        // stop, e.g. "corta aquela arvore grande".
        RULES.put(Command.CHOP, compile(
                "\\b(?:corta|corte|derruba|derrube|quebra|quebre)\\b[^.]{0,20}?\\b(?:arvore|arvores|tronco|madeira|essa|aquela|isso|aquilo)\\b",
                "\\b(?:vai|va|pode) (?:cortar|derrubar|quebrar)\\b",
                "\\bpega (?:um pouco de |uma? )?madeira\\b",
                "\\bpreciso de madeira\\b",
                "\\bchop (?:down |that |this )?(?:tree|wood|it)\\b",
                "\\bcut (?:down )?(?:that |this )?tree\\b",
                "\\bget (?:me )?(?:some )?wood\\b"
        ));
        RULES.put(Command.SCOUT, compile(
                "\\b(?:voa|voe|sobe|suba|decola)\\b",
                "\\bda uma olhada (?:de cima|la de cima|ao redor)",
                "\\bve (?:o que tem )?(?:la )?(?:em|de) cima\\b",
                "\\bolha (?:la )?do alto\\b",
                "\\bfly (?:up|around)\\b",
                "\\btake (?:a )?look (?:from above|around)",
                "\\bscout\\b"
        ));
        RULES.put(Command.FIND_VILLAGE, compile(
                "\\b(?:acha|ache|procura|procure) (?:uma )?vila\\b",
                "\\b(?:vai|va) (?:procurar|achar) (?:uma )?vila\\b",
                "\\bfind (?:a |the )?village\\b",
                "\\blook for (?:a |the )?village\\b"
        ));
        RULES.put(Command.FIND_CAVE, compile(
                "\\b(?:acha|ache|procura|procure) (?:uma )?(?:caverna|mina)\\b",
                "\\b(?:vai|va) (?:procurar|achar) (?:uma )?(?:caverna|mina)\\b",
                "\\bfind (?:a |the )?(?:cave|mine)\\b",
                "\\blook for (?:a |the )?cave\\b"
        ));
        // "^bora$" and "^vamos$" match only the whole message, so "bora comigo" still reaches
        // FOLLOW.
        RULES.put(Command.GUIDE, compile(
                "\\b(?:me )?(?:guia|guie|leva|leve)\\b[^.]{0,20}?\\b(?:la|vila|caverna|mina)\\b",
                "\\bbora la\\b",
                "\\bvamos la\\b",
                "\\bpra la\\b",
                "\\bpara la\\b",
                "^bora$",
                "^vamos$",
                "\\bguide me there\\b",
                "\\btake me (?:there|to (?:the )?(?:village|cave|mine))\\b",
                "\\blead the way\\b",
                "\\blet.?s go there\\b"
        ));
        RULES.put(Command.GATHER, compile(
                "\\b(?:junta|juntar|cata|catar|coleta|coletar|recolhe|recolher) (?:tudo|os itens|as coisas|o que caiu|isso)",
                "\\bpega (?:tudo|os itens|as coisas|o que caiu)\\b",
                "\\bpick (?:it |everything |the items )?up\\b",
                "\\bgather (?:everything|the items|the drops)\\b",
                "\\bcollect (?:everything|the items|the drops)\\b"
        ));
        RULES.put(Command.GUARD, compile(
                "\\b(?:vigia|protege|defende) (?:aqui|esse lugar|este lugar|a area|isso)",
                "\\bfica de olho\\b",
                "\\bmonta guarda\\b",
                "\\bguard (?:here|this (?:place|spot|area))\\b",
                "\\bkeep watch\\b",
                "\\bwatch (?:this|over) (?:place|spot|area)?\\b"
        ));
        // STORE allows up to 30 characters between the verb and the container word, without
        // crossing a full stop.
        RULES.put(Command.STORE, compile(
                "\\b(?:guarda|guarde|guardar|poe|poem|ponha|coloca|coloque|colocar|esvazia|esvazie|esvaziar|deposita|deposite|depositar|descarrega|descarregue)\\b[^.]{0,30}?\\b(?:bau|baus|barril|barris)\\b",
                "\\b(?:store|stash|put|dump|unload)\\b[^.]{0,30}?\\b(?:chest|barrel)\\b"
        ));
        // "^vem$" matches only the bare word; "vem comigo" is left for FOLLOW.
        RULES.put(Command.COME, compile(
                "\\bvem (?:ca|aqui|pra ca)\\b",
                "\\bven(?:ha|a) (?:ca|aqui|pra ca)\\b",
                "\\bchega (?:ai|aqui|mais perto)\\b",
                "\\bvem pro meu lado\\b",
                "^vem$",
                "\\bcome (?:here|to me)\\b",
                "\\bget over here\\b"
        ));
        RULES.put(Command.STAY, compile(
                "\\b(?:fica|fique|espera|aguarda) (?:ai|aqui|parad[oa]|onde (?:voce )?(?:esta|ta))\\b",
                "\\bnao me segue\\b",
                "\\bstay (?:here|put|there)\\b",
                "\\bwait (?:here|there)\\b",
                "\\bdon.?t follow me\\b"
        ));
        RULES.put(Command.FOLLOW, compile(
                "\\b(?:me segue|segue eu|vem comigo|me acompanha|bora comigo)\\b",
                "\\bvolta (?:aqui|pra ca|pro meu lado)\\b",
                "\\bfollow me\\b",
                "\\bcome with me\\b",
                "\\bstick with me\\b"
        ));
    }

    // Sentences opening with these are questions or banter about the
    // companion ("você consegue machado?", "sabe voar?", "que tal cortar
    // árvore?") — not requests to start a task, even when the rest of the
    // message happens to contain an action keyword like "corte"/"cortar".
    // Any message containing a '?' is treated as a question as well.
    private static final Pattern QUESTION_OPENERS = Pattern.compile(
            "^(?:voce (?:consegue|pode|sabe)|consegue|sabe|da pra|sera que|"
                    + "quanto|quantos|quantas|qual|quais|quem|onde|quando|por que|porque|como|o que|"
                    + "que tal|can you|could you|do you|are you|will you|"
                    + "what|where|when|why|how|who)\\b"
    );

    private OrderParser() {}

    /**
     * Scan {@code message} for a simple action request, or {@link Command#NONE}
     * if nothing matches. {@link Command#STOP} is checked before any other
     * rule — a message like "pode parar de cortar" should cancel, not
     * start chopping again.
     */
    public static Command parse(String message) {
        // Null, empty or whitespace-only input yields NONE.
        if (message == null || message.isBlank()) {
            return Command.NONE;
        }
        // The question check runs on the raw message because it needs the literal '?', which may
        // not survive normalisation.
        if (isQuestion(message)) {
            return Command.NONE;
        }
        String text = QuickIntents.normalise(message);
        // Normalisation can leave nothing to match, which also yields NONE.
        if (text.isEmpty()) {
            return Command.NONE;
        }
        // LinkedHashMap iterates in insertion order, and find() matches anywhere in the text
        // unless a pattern is anchored.
        for (Map.Entry<Command, Pattern> rule : RULES.entrySet()) {
            if (rule.getValue().matcher(text).find()) {
                return rule.getKey();
            }
        }
        return Command.NONE;
    }

    // Needs the original (non-normalised) text for the '?' itself, but the
    // rest of the heuristic (opener recognition) works fine on normalised
    // input.
    static boolean isQuestion(String message) {
        if (message.indexOf('?') >= 0) {
            return true;
        }
        String text = QuickIntents.normalise(message);
        return QUESTION_OPENERS.matcher(text).find();
    }

    private static Pattern compile(String... alternatives) {
        // Alternatives are joined with '|', so each one's ^ or $ anchors apply only to itself.
        return Pattern.compile(String.join("|", alternatives));
    }
}
