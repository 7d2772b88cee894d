/*
 * Turns an already-classified chat intent into a ready-made reply in Portuguese or English, with
 * one boolean flag choosing the language throughout. The answer method dispatches on the intent.
 * Social intents draw a random line from fixed four-entry pools through pick. Factual intents read
 * live state from the companion (health, inventory, bond, favourites) or from the player and
 * WorldFacts (position, time, weather, biome) and format it into a sentence. The only shared state
 * is the static random generator behind pick. A null result means no local reply, which happens
 * for NONE and for ore questions naming no recognised ore.
 */
package com.mitavik.ai.chat;

import com.mitavik.companion.BondProgression;
import com.mitavik.data.CompanionInventory;
import com.mitavik.entity.MitaVikEntity;

import java.util.List;
import java.util.random.RandomGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Built-in answers for {@link QuickIntents}: small talk and factual lookups
 * (location, time, inventory, health, recommendations).
 *
 * <p>All answers are generated in the player's language, Portuguese or English.</p>
 */
public final class LocalAnswers {

    /**
     * One generator is shared by every pick call; RandomGenerator.getDefault supplies the
     * platform's default algorithm, and nothing here seeds it, so the order of replies is not
     * reproducible.
     */
    private static final RandomGenerator RANDOM = RandomGenerator.getDefault();

    /**
     * The class is a holder of static helpers, so the private constructor keeps it from being
     * instantiated.
     */
    private LocalAnswers() {
    }

    /** Returns the answer for the given intent, or {@code null} when there is none. */
    public static @Nullable String answer(QuickIntents.Intent intent, MitaVikEntity companion,
                                          ServerPlayer player, LanguageDetector.Language language,
                                          String rawMessage) {
        // Only PORTUGUESE selects the Portuguese text; every other detected language falls through
        // to English.
        boolean pt = language == LanguageDetector.Language.PORTUGUESE;
        // This is a switch expression over an enum with no default branch, so adding a constant to
        // Intent without a case here stops compilation. Two branches can yield null: NONE
        // directly, and ORE_HINT when no ore is found in the message.
        return switch (intent) {
            // Each pick pool holds four lines in both languages, and one is chosen uniformly, so
            // repeating a greeting can give a different reply.
            case GREETING -> pick(pt,
                    new String[]{
                            "Opa! Tô aqui, bora?",
                            "E aí! Que bom te ver de novo.",
                            "Oi! Tava esperando você falar comigo.",
                            "Fala! Pronto pra rodar por aí?"},
                    new String[]{
                            "Hey! Right here, shall we?",
                            "There you are! Good to see you.",
                            "Hi! I was hoping you'd say something.",
                            "Hey you! Ready to roam?"});
            case HOW_ARE_YOU -> howAreYou(companion, pt);
            case YOUR_NAME -> yourName(companion, pt);
            case TIME -> time(player, pt);
            case LOCATION -> location(player, pt);
            case COORDINATES -> coordinates(player, pt);
            case CARRYING -> carrying(companion, pt);
            case YOUR_HEALTH -> health(companion, pt);
            case WEATHER -> weather(player, pt);
            // rawMessage is read only here. The ore is pulled from the raw text, and a null ore
            // turns into a null answer for the caller.
            case ORE_HINT -> oreHint(QuickIntents.oreMentioned(rawMessage), pt);
            case BOND -> bond(companion, pt);
            case FAVOURITES -> favourites(companion, pt);
            case ABILITIES -> abilities(pt);
            case REQUEST_ACTION -> pick(pt,
                    new String[]{
                            "Isso eu não sei fazer, não. Mas se cair no chão eu pego pra você!",
                            "Caçar não é comigo. Manda ver que eu junto o que sobrar.",
                            "Isso não. Agora árvore eu derrubo, é só apontar e falar.",
                            "Queria poder, mas não dá. Vai lá que eu fico de olho."},
                    new String[]{
                            "That's beyond me. But if it drops, I'll grab it!",
                            "Hunting isn't my thing. You swing, I'll collect.",
                            "Not that. Trees I can fell, though: point at one and say so.",
                            "Wish I could, but no. Go on, I'll keep watch."});
            case FEELINGS -> feelings(companion, pt);
            case DANGER -> danger(pt);
            case CAN_YOU_HEAR -> pick(pt,
                    new String[]{
                            "Ouço sim, alto e claro!",
                            "Tô aqui, ó. Escutando tudo.",
                            "Claro que ouço, tô do seu lado.",
                            "Tô ligado em cada palavra."},
                    new String[]{
                            "Loud and clear!",
                            "I'm right here, listening.",
                            "Of course I can, I'm beside you.",
                            "Hanging on every word."});
            case RECIPE -> pick(pt,
                    new String[]{
                            "Receita não é comigo, não. Dá uma olhada na tabela de trabalho!",
                            "Aí você me pegou. Abre o livro de receitas que aparece.",
                            "Sei lá fazer isso, eu só sei carregar as coisas. Tenta na bancada!",
                            "Não sou bom de artesanato. A bancada te mostra as opções."},
                    new String[]{
                            "Recipes aren't my thing. Check the crafting table!",
                            "You got me there. Open the recipe book, it shows you.",
                            "No idea how, I just carry things. Try the bench!",
                            "I'm hopeless at crafting. The table lists the options."});
            case THANKS -> pick(pt,
                    new String[]{"Que isso, é o mínimo!", "Tamo junto sempre.",
                            "Não precisa agradecer, eu gosto de ajudar.", "De nada! Faria de novo."},
                    new String[]{"Don't mention it!", "Always got your back.",
                            "No need to thank me, I like helping.", "Anytime! I'd do it again."});
            case AFFECTION -> pick(pt,
                    new String[]{"Ah, para! Você me deixa sem jeito.", "Também gosto de você, viu.",
                            "Isso aquece até um Allay.", "Somos os dois, então."},
                    new String[]{"Aw, stop it! You're making me shy.", "I like you too, you know.",
                            "That warms even an Allay.", "Right back at you."});
            case FAREWELL -> pick(pt,
                    new String[]{"Vai com cuidado, tá?", "Até já! Fico por aqui de olho.",
                            "Boa! Me chama quando voltar.", "Descansa, eu vigio."},
                    new String[]{"Take care out there.", "See you! I'll keep watch.",
                            "Later! Call me when you're back.", "Get some rest, I'll stand guard."});
            // NONE has no built-in reply, so callers must handle null.
            case NONE -> null;
        };
    }

    private static String howAreYou(MitaVikEntity companion, boolean pt) {
        // The same half-health threshold as feelings uses. For example, 9 of 20 gives 0.45, which
        // selects the fixed hurt line, while 10 of 20 gives exactly 0.5 and falls through to the
        // random cheerful pool.
        float ratio = companion.getHealth() / companion.getMaxHealth();
        if (ratio < 0.5f) {
            return pt ? "Levei uma pancada feia, mas nada que me pare. E você?"
                    : "Took a nasty hit, but nothing that stops me. And you?";
        }
        return pick(pt,
                new String[]{"Tô ótimo! Voando por aqui do seu lado.", "De boa demais. E você, como tá?",
                        "Melhor impossível, sério.", "Tudo tranquilo por aqui. Você tá bem?"},
                new String[]{"I'm great! Floating right beside you.", "Doing well. How about you?",
                        "Couldn't be better, honestly.", "All calm here. You alright?"});
    }

    private static String feelings(MitaVikEntity companion, boolean pt) {
        // This mirrors howAreYou, so a companion below half health sounds hurt in both replies.
        // Changing one threshold without the other would make them disagree.
        float ratio = companion.getHealth() / companion.getMaxHealth();
        if (ratio < 0.5f) {
            return pt ? "Meio amassado, pra ser sincero. Mas passa." : "A bit battered, honestly. It'll pass.";
        }
        return pick(pt,
                new String[]{"Leve, como sempre. Gosto de andar com você.",
                        "Tô de boa. Curtindo a vista daqui de cima.",
                        "Tranquilo. Só curioso pra ver o que vem depois.", "Bem, bem. Companhia boa faz isso."},
                new String[]{"Light, as usual. I like walking with you.",
                        "I'm easy. Enjoying the view from up here.",
                        "Calm. Just curious about what's next.", "Good, good. Nice company does that."});
    }

    private static String danger(boolean pt) {
        return pick(pt,
                new String[]{"Se ataca, é perigoso. Fica atrás que eu encaro.",
                        "Melhor não arriscar. Eu entro na frente se vier.",
                        "Não chega perto sem precisar. Eu tô de olho.", "Prefiro não descobrir do jeito difícil."},
                new String[]{"If it attacks, it's dangerous. Get behind me.",
                        "Better not risk it. I'll take the front if it comes.",
                        "Don't get close without needing to. I'm watching.", "I'd rather not find out the hard way."});
    }

    private static String yourName(MitaVikEntity companion, boolean pt) {
        String name = companion.getCompanionName();
        // The name is whatever the companion currently stores, inserted as-is into either
        // language's sentence.
        return pt ? "Eu sou o %s! Foi você mesmo que escolheu, lembra?".formatted(name)
                : "I'm %s! You picked it yourself, remember?".formatted(name);
    }

    private static String time(ServerPlayer player, boolean pt) {
        // The time-of-day phrase is localised by WorldFacts using the same flag. The day or night
        // branch below only picks the surrounding sentence, and both branches embed the same
        // phrase.
        String moment = WorldFacts.timeOfDay(player, pt);
        if (WorldFacts.isNight(player)) {
            return pt ? "Tá de noite, %s. Melhor não ficar no escuro.".formatted(moment)
                    : "It's night out, %s. Better not linger in the dark.".formatted(moment);
        }
        return pt ? "Tá de dia ainda, %s. Dá tempo de fazer bastante coisa.".formatted(moment)
                : "Still daylight, %s. Plenty of time left.".formatted(moment);
    }

    private static String location(ServerPlayer player, boolean pt) {
        // Biome and dimension names come back already in the chosen language and fill the two
        // placeholders in order.
        String biome = WorldFacts.biome(player, pt);
        String dimension = WorldFacts.dimension(player, pt);
        return pt ? "A gente tá numa %s, aqui na %s.".formatted(biome, dimension)
                : "We're in a %s, over in the %s.".formatted(biome, dimension);
    }

    private static String coordinates(ServerPlayer player, boolean pt) {
        // blockPosition gives whole block coordinates, which suit the %d placeholders. For
        // example, standing at x = 10.7 yields X 10.
        BlockPos pos = player.blockPosition();
        return pt
                ? "Você tá em X %d, Y %d, Z %d. Anota aí!".formatted(pos.getX(), pos.getY(), pos.getZ())
                : "You're at X %d, Y %d, Z %d. Write it down!".formatted(pos.getX(), pos.getY(), pos.getZ());
    }

    private static String carrying(MitaVikEntity companion, boolean pt) {
        CompanionInventory inventory = companion.getCompanionInventory();
        // used counts occupied slots and total sums stack sizes. For example, 64 cobblestone in
        // one slot and 3 apples in another report "67 items across 2 slots".
        int used = 0;
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                used++;
                total += stack.getCount();
            }
        }
        // used stays zero only if every slot was empty, which selects the empty-bag line.
        if (used == 0) {
            return pt ? "Nada, mochila vazia. Pode ir enchendo!" : "Nothing at all, my bag is empty. Fill it up!";
        }
        return pt
                ? "Tô com %d itens em %d espaços. Abre a mochila que você vê tudo.".formatted(total, used)
                : "I've got %d items across %d slots. Open my bag and see.".formatted(total, used);
    }

    private static String health(MitaVikEntity companion, boolean pt) {
        // Both values are truncated to whole numbers before comparing. With 19.9 of 20 health,
        // this reads 19 against 20 and gives the "had better days" line. Only health at or above
        // the truncated maximum counts as unhurt.
        int health = (int) companion.getHealth();
        int max = (int) companion.getMaxHealth();
        if (health >= max) {
            return pt ? "Inteirinho, %d de %d. Nem um arranhão.".formatted(health, max)
                    : "Perfectly fine, %d of %d. Not a scratch.".formatted(health, max);
        }
        return pt ? "Tô com %d de %d de vida. Já tive dias melhores.".formatted(health, max)
                : "I'm at %d of %d health. I've had better days.".formatted(health, max);
    }

    private static String weather(ServerPlayer player, boolean pt) {
        // Only the rain flag is checked; any other state is reported as clear skies.
        if (WorldFacts.isRaining(player)) {
            return pt ? "Tá chovendo, sim. Molhando tudo aqui fora." : "It's raining, yes. Getting soaked out here.";
        }
        return pt ? "Céu limpo por enquanto. Aproveita!" : "Clear skies for now. Make the most of it!";
    }

    /** Where an ore is most common, or {@code null} when no ore was mentioned. */
    private static @Nullable String oreHint(QuickIntents.@Nullable Ore ore, boolean pt) {
        // An unrecognised or absent ore ends here, and the null passes back through answer.
        if (ore == null) {
            return null;
        }
        // The switch is exhaustive over Ore with no default, so every ore constant needs its own
        // fixed line. The Y levels are baked into the text, and nothing in the world is queried.
        return switch (ore) {
            case DIAMOND -> pt
                    ? "Desce até uns Y -58, é onde tem mais diamante."
                    : "Head down to around Y -58, that's where diamonds peak.";
            case IRON -> pt
                    ? "Ferro tem bastante em quase toda altura, mas é mais fácil perto do Y 16."
                    : "Iron's common at almost any height, but peaks around Y 16.";
            case GOLD -> pt
                    ? "Ouro é mais fácil lá pelo Y -16, ou em qualquer altura se for badlands."
                    : "Gold peaks around Y -16, or at any height in badlands.";
            case EMERALD -> pt
                    ? "Esmeralda só em bioma de montanha, em qualquer altura por lá."
                    : "Emerald only shows up in mountain biomes, any height there.";
            case REDSTONE -> pt
                    ? "Redstone é mais fácil perto do fundo do mundo, uns Y -58."
                    : "Redstone peaks near the bottom of the world, around Y -58.";
            case COPPER -> pt
                    ? "Cobre é mais fácil um pouco acima do meio, uns Y 48, ou em cavernas de gotejamento."
                    : "Copper peaks a bit above the middle, around Y 48, or in dripstone caves.";
            case LAPIS -> pt
                    ? "Lápis-lazúli é mais fácil perto do Y 0."
                    : "Lapis lazuli peaks around Y 0.";
        };
    }

    /** Bond level, plus the points still missing for the next level unless already at the top. */
    private static String bond(MitaVikEntity companion, boolean pt) {
        int level = companion.getBondLevel();
        // The missing points are computed from the raw bond points before the level check but
        // appear only in the not-yet-max sentence. At or above MAX_LEVEL the value is ignored.
        int missing = BondProgression.pointsToNextLevel(companion.getBondPoints());
        // Using >= rather than == means a stored level past the maximum still gets the maxed-out
        // reply.
        if (level >= BondProgression.MAX_LEVEL) {
            return pt
                    ? "Nosso vínculo tá no máximo, nível %d. Não dá pra ficar mais amigo que isso.".formatted(level)
                    : "Our bond is maxed out at level %d. Can't get closer than this.".formatted(level);
        }
        return pt
                ? "Nosso vínculo tá no nível %d. Faltam %d pontos pro próximo.".formatted(level, missing)
                : "Our bond is level %d. %d points to go for the next one.".formatted(level, missing);
    }

    private static String favourites(MitaVikEntity companion, boolean pt) {
        List<Item> favourites = companion.getFavouriteItems();
        // An empty favourites list gets a neutral line instead of an empty name list inside the
        // sentence.
        if (favourites.isEmpty()) {
            return pt ? "Ainda não sei dizer, mas gosto de companhia." : "Couldn't say yet, but I do like company.";
        }
        StringBuilder names = new StringBuilder();
        // This builds a natural-language list: the separator before the final name is " e " or "
        // and ", and commas go elsewhere. One item gives "A", two give "A and B", and three give
        // "A, B and C".
        for (int i = 0; i < favourites.size(); i++) {
            if (i > 0) {
                names.append(i == favourites.size() - 1 ? (pt ? " e " : " and ") : ", ");
            }
            // The display name comes from the item's default stack hover name, so it follows the
            // item's name rather than any particular stack's custom name.
            names.append(favourites.get(i).getDefaultInstance().getHoverName().getString());
        }
        return pt ? "Eu adoro %s! Põe no slot de presente que eu aceito.".formatted(names)
                : "I love %s! Drop one in my gift slot and I'll take it.".formatted(names);
    }

    /**
     * This is a single fixed sentence per language, not a random pool.
     */
    private static String abilities(boolean pt) {
        return pt
                ? "Sigo, luto, cato item, derrubo árvore que você apontar e subo pra vigiar. É só falar."
                : "I follow, fight, fetch, fell a tree you point at, and fly up to keep watch. Just say it.";
    }

    private static String pick(boolean portuguese, String[] pt, String[] en) {
        String[] pool = portuguese ? pt : en;
        // nextInt(length) returns an index from 0 up to length minus 1, so each entry is equally
        // likely. An empty array would make nextInt throw, so every pool passed in must have at
        // least one entry. All current callers pass four.
        return pool[RANDOM.nextInt(pool.length)];
    }
}
