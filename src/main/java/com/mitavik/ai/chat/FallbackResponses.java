/*
 * Picks a canned companion line for an event category and language from two static tables that are
 * filled once when the class loads. get() uses the English table for ENGLISH and the Portuguese
 * table otherwise. It falls back to that language's "general" pool when the category is unknown,
 * then draws a random line. A shared map keeps the last line returned for each language and
 * category pair, and the next draw for that pair is repeated until it differs. Because the tables
 * and this history are static, every caller shares one rotation history.
 */
package com.mitavik.ai.chat;

import com.mitavik.entity.MitaVikEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.random.RandomGenerator;

/**
 * Built-in conversation lines, grouped by category, in Portuguese and English. Replies follow the
 * requested language, and the same line is not picked twice in a row for a category.
 */
public final class FallbackResponses {

    /**
     * One generator shared by all calls; it is used only to choose an index into a pool.
     */
    private static final RandomGenerator RANDOM = RandomGenerator.getDefault();

    /**
     * Portuguese pools keyed by category name. Both tables hold the same eleven category keys,
     * written once by the static block below and only read afterwards.
     */
    private static final Map<String, List<String>> PT = new HashMap<>();
    /**
     * English pools with the same category keys as the Portuguese table, so switching language
     * never changes which categories resolve.
     */
    private static final Map<String, List<String>> EN = new HashMap<>();
    /**
     * Last line handed out for each "LANGUAGE:category" key, for example "ENGLISH:combat". get()
     * reads and overwrites it on every draw from a pool of two or more lines.
     */
    private static final Map<String, String> LAST_USED = new HashMap<>();

    /**
     * No instances; all access goes through the static get().
     */
    private FallbackResponses() {
    }

    static {
        // Pools are immutable List.of lists. greeting and chat_direct hold ten lines each;
        // threat_creeper, inventory_full and low_health hold five; the other six hold eight.
        PT.put("greeting", List.of(
                "Oi! Tô aqui com você.",
                "E aí! Bora explorar?",
                "Opa! Que bom te ver.",
                "Fala! Pronto pra aventura?",
                "Cheguei! Pra onde a gente vai?",
                "Tava te esperando, viu.",
                "Oi de novo! Senti falta.",
                "Salve! Já tô voando atrás de você.",
                "Eita, apareceu! Bora fazer alguma coisa.",
                "Aqui, ó! Do seu lado como sempre."
        ));
        PT.put("chat_direct", List.of(
                "Tô ouvindo, manda!",
                "Opa, e aí?",
                "Fala comigo, tô contigo.",
                "Diga aí!",
                "Sou todo ouvidos.",
                "Pode falar, tô prestando atenção.",
                "Hmm? Repete que eu tava distraído com a paisagem.",
                "Continua, tô gostando dessa conversa.",
                "Tô aqui, pode desabafar.",
                "Fala mais, o caminho fica menos chato assim."
        ));
        PT.put("combat", List.of(
                "Deixa comigo, eu seguro esse aí!",
                "Fica atrás de mim!",
                "Ninguém encosta em você!",
                "Vou distrair ele, aproveita!",
                "Segura essa, bicho feio!",
                "Cuidado! Eu entro na frente.",
                "Tô nessa, você recua!",
                "Esse aí não passa de mim."
        ));
        PT.put("weather", List.of(
                "Começou a chover, hein.",
                "Melhor achar um abrigo.",
                "Esse tempo fechou feio.",
                "Tá caindo água aqui fora.",
                "O céu abriu de novo, que alívio.",
                "Trovão desses me dá arrepio.",
                "Chuva parou, dá pra respirar.",
                "Olha o tempo virando aí."
        ));
        PT.put("threat_creeper", List.of(
                "Creeper! Sai de perto!",
                "Cuidado, tem Creeper ali!",
                "Creeper à vista, recua!",
                "Não deixa esse verde chegar perto!",
                "Corre, esse aí explode!"
        ));
        PT.put("threat_generic", List.of(
                "Tem bicho por perto, fica esperto.",
                "Ouvi alguma coisa se mexendo.",
                "Acho que não estamos sozinhos.",
                "Fica de olho, tem mob ali.",
                "Alguma coisa se moveu na sombra.",
                "Não gostei desse barulho.",
                "Tem gente feia rondando aqui.",
                "Melhor sacar alguma coisa, hein."
        ));
        PT.put("item_collected", List.of(
                "Peguei, tá guardado comigo.",
                "Achei isso no chão, guardei pra você.",
                "Mais um pro estoque!",
                "Recolhi antes que sumisse.",
                "Isso aqui tava largado, agora é nosso.",
                "Coletei, pode conferir depois.",
                "Não deixo nada pra trás!",
                "Guardadinho na mochila."
        ));
        PT.put("inventory_full", List.of(
                "Minha mochila encheu, me ajuda aqui!",
                "Não cabe mais nada em mim.",
                "Tô carregado demais, preciso esvaziar.",
                "Tá pesado, pega umas coisas comigo.",
                "Cheguei no limite, me alivia aí."
        ));
        PT.put("low_health", List.of(
                "Sua vida tá baixa, cuidado!",
                "Come alguma coisa, você tá mal!",
                "Recua um pouco, você não aguenta outro golpe.",
                "Tá sangrando muito, para um pouco!",
                "Sai daí, deixa que eu seguro!"
        ));
        // Unlike the other pools, these lines are questions put back to the player rather than
        // reactions.
        PT.put("curiosity", List.of(
                "Curioso: você prefere explorar caverna ou floresta?",
                "Me conta, qual foi sua pior queda até agora?",
                "Se pudesse escolher outro bioma pra morar, qual seria?",
                "Ei, você já pensou em me dar um apelido diferente?",
                "O que você mais gosta de construir?",
                "Qual foi o bicho mais assustador que você já viu por aqui?",
                "Prefere viajar de dia ou de noite?",
                "Se essa árvore falasse, o que ela diria da gente parado aqui?"
        ));
        // "general" also serves as the pool for any category name the table does not contain, in
        // both languages.
        PT.put("general", List.of(
                "Que lugar interessante...",
                "Tô curtindo essa viagem.",
                "Bora seguir em frente?",
                "Esse lugar me dá uma sensação estranha.",
                "Nunca cansa de explorar, né?",
                "Fica bonito por aqui a essa hora.",
                "Vamos ver o que tem depois daquela curva.",
                "Tô de olho, pode ir tranquilo."
        ));

        // Each English pool has the same number of lines as the Portuguese pool under the same
        // key, so the odds of a repeat redraw in get() do not depend on the language.
        EN.put("greeting", List.of(
                "Hey! I'm right here with you.",
                "There you are! Shall we explore?",
                "Hi! Good to see you.",
                "Ready for an adventure?",
                "Made it! Where are we headed?",
                "I was waiting for you, you know.",
                "Hello again! Missed you.",
                "Hey! Already flying right behind you.",
                "Look who's back! Let's do something.",
                "Over here! Right beside you as always."
        ));
        EN.put("chat_direct", List.of(
                "I'm listening, go on!",
                "Yeah? What's up?",
                "Talk to me, I'm with you.",
                "Go ahead!",
                "All ears.",
                "Say it, I'm paying attention.",
                "Hmm? Say that again, the view distracted me.",
                "Keep going, I like this conversation.",
                "I'm here, get it off your chest.",
                "Tell me more, the road's less dull that way."
        ));
        EN.put("combat", List.of(
                "Leave this one to me!",
                "Get behind me!",
                "Nobody touches you!",
                "I'll distract it, go!",
                "Take that, ugly!",
                "Careful! I'm going in first.",
                "I've got this, back off!",
                "This one isn't getting past me."
        ));
        EN.put("weather", List.of(
                "It started raining.",
                "We should find shelter.",
                "This weather turned nasty.",
                "It's pouring out here.",
                "Sky cleared up again, what a relief.",
                "Thunder like that gives me shivers.",
                "Rain stopped, we can breathe.",
                "Look at the weather turning."
        ));
        EN.put("threat_creeper", List.of(
                "Creeper! Back off!",
                "Careful, there's a Creeper!",
                "Creeper ahead, move away!",
                "Don't let that green thing near you!",
                "Run, that one explodes!"
        ));
        EN.put("threat_generic", List.of(
                "Something's lurking nearby.",
                "I heard something moving.",
                "I don't think we're alone.",
                "Keep an eye out, there's a mob.",
                "Something shifted in the shadows.",
                "I don't like that sound.",
                "There's something ugly prowling here.",
                "Might want to draw a weapon."
        ));
        EN.put("item_collected", List.of(
                "Got it, it's safe with me.",
                "Found this on the ground, kept it for you.",
                "One more for the stash!",
                "Grabbed it before it vanished.",
                "This was just lying around, ours now.",
                "Collected, check it later.",
                "I never leave anything behind!",
                "Tucked away in the bag."
        ));
        EN.put("inventory_full", List.of(
                "My bag is full, help me out!",
                "I can't fit anything else.",
                "I'm carrying way too much.",
                "It's heavy, take some off me.",
                "I've hit my limit, lighten me up."
        ));
        EN.put("low_health", List.of(
                "Your health is low, careful!",
                "Eat something, you're in bad shape!",
                "Back off, you can't take another hit.",
                "You're bleeding badly, stop a moment!",
                "Get out of there, I'll hold them!"
        ));
        EN.put("curiosity", List.of(
                "Curious: do you like exploring caves or forests more?",
                "Tell me, what's the worst fall you've taken so far?",
                "If you could pick another biome to live in, which one would it be?",
                "Hey, ever thought about giving me a different nickname?",
                "What do you like building the most?",
                "What's the scariest creature you've seen around here?",
                "Do you prefer traveling by day or by night?",
                "If that tree could talk, what would it say about us just standing here?"
        ));
        EN.put("general", List.of(
                "What an interesting place...",
                "I'm enjoying this trip.",
                "Shall we push on?",
                "This place gives me a strange feeling.",
                "Exploring never gets old, does it?",
                "It looks lovely around here at this hour.",
                "Let's see what's past that bend.",
                "I'm watching, go ahead."
        ));
    }

    /**
     * Returns a matching line for the category written in the given language. Consecutive calls for
     * the same category never return the same line twice in a row, as long as the pool allows it.
     */
    public static String get(String category, MitaVikEntity companion, LanguageDetector.Language language) {
        // Only ENGLISH selects the English table; PORTUGUESE gets the Portuguese one.
        Map<String, List<String>> table = language == LanguageDetector.Language.ENGLISH ? EN : PT;
        // An unknown category, say "fishing", gets the "general" pool of the same language. The
        // history key below still uses "fishing", so its rotation is tracked apart from real
        // "general" requests.
        List<String> pool = table.getOrDefault(category, table.get("general"));
        // Guard that returns "..." when neither the category nor "general" yields any lines.
        if (pool == null || pool.isEmpty()) {
            return "...";
        }
        // A one-line pool returns directly, because the redraw loop below could never find a
        // different line and would not terminate.
        if (pool.size() == 1) {
            return pool.getFirst();
        }

        // The key combines language and category, so Portuguese and English histories for the same
        // category never block each other.
        String key = language.name() + ":" + category;
        // This is null on the first call for a key, and no pool line equals null, so the first
        // draw is always accepted.
        String previous = LAST_USED.get(key);
        String choice;
        // Redraws until the pick differs from the previous line. With eight lines, each draw
        // repeats with chance 1/8, so the loop takes 8/7, about 1.14, draws on average. The loop
        // ends because every pool reaching it has at least two distinct lines.
        do {
            choice = pool.get(RANDOM.nextInt(pool.size()));
        } while (choice.equals(previous));
        // The line is stored only after the loop, so each stored value differs from the one it
        // replaces.
        LAST_USED.put(key, choice);
        return choice;
    }
}
