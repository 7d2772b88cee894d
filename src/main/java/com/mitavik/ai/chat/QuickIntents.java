package com.mitavik.ai.chat;

import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * Small-talk layer that sits in front of the model.
 *
 * <p>
 * Questions like "como você tá?" do not need a round trip to the model: they are cheap
 * and predictable. This class recognises them with a regex on the lowercased,
 * accent-stripped text.
 *
 * <p>
 * {@link #classify(String)} returns {@link Intent#NONE} for anything no rule recognises,
 * so such messages still reach the model.
 *
 * <p>
 * Pure: it never touches a live entity or server object.
 */
public final class QuickIntents {

	/** Recognised small-talk intents. {@link #NONE} means "not small talk — ask the model". */
	public enum Intent {
		GREETING,
		HOW_ARE_YOU,
		YOUR_NAME,
		TIME,
		LOCATION,
		COORDINATES,
		CARRYING,
		YOUR_HEALTH,
		WEATHER,
		THANKS,
		AFFECTION,
		FAREWELL,
		/** "What can you do?" / "How do you work?" */
		ABILITIES,
		/** "Are we friends?" / "Do you like me?" */
		BOND,
		/** "What do you like?" / "What gift can I give you?" */
		FAVOURITES,
		/** "Can you hear me?" / "Are you there?" */
		CAN_YOU_HEAR,
		RECIPE,
		/**
		 * A command directed at the friend ("can you kill a cow for me?", "go mine some
		 * diamonds").
		 */
		REQUEST_ACTION,
		/** "What are you feeling?" / "How do you feel?" */
		FEELINGS,
		/** "Is that dangerous?" / "Is it going to attack me?" */
		DANGER,
		/** Asks where to find an ore ("where can I find diamonds?"). */
		ORE_HINT,
		/**
		 * Never put into RULES; classify returns it only when no pattern finds a match.
		 */
		NONE
	}

	private QuickIntents() {
	}

	/** Classify a raw chat message. Never returns null. */
	public static Intent classify(final String message) {
		// Null and blank input return before normalise, whose toLowerCase call would throw on
		// null.
		if (message == null || message.isBlank()) {
			return Intent.NONE;
		}
		final String text = normalise(message);
		// Input made only of punctuation or symbols, such as "?!", normalises to the empty string.
		if (text.isEmpty()) {
			return Intent.NONE;
		}
		// Order matters: more specific intents are tested before the generic greeting,
		// otherwise "oi, que horas são?" would be answered as a bare greeting.
		for (final Map.Entry<Intent, Pattern> rule : RULES.entrySet()) {
			// find() matches anywhere in the text, so a rule that must sit at the start of the
			// message anchors itself with ^. LinkedHashMap iterates in insertion order, so the
			// first rule put wins.
			if (rule.getValue().matcher(text).find()) {
				return rule.getKey();
			}
		}
		return Intent.NONE;
	}

	/**
	 * The ore the player is asking about — "where can I find diamonds?" names
	 * {@link Ore#DIAMOND}. {@code null} when no ore was named.
	 *
	 * @param message raw user chat text.
	 * @return the mentioned {@link Ore}, or null if none is named or the message is blank
	 */
	public static @Nullable Ore oreMentioned(final String message) {
		if (message == null || message.isBlank()) {
			return null;
		}
		final String text = normalise(message);
		// When several ores are named, the one inserted first in ORE_WORDS wins: "ferro e
		// diamante" gives DIAMOND. Text that normalises to empty matches nothing and yields null.
		for (final Map.Entry<Ore, Pattern> entry : ORE_WORDS.entrySet()) {
			if (entry.getValue().matcher(text).find()) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * The result holds only a-z, 0-9 and single spaces, trimmed. Example: "Você tá aí?!" becomes
	 * "voce ta ai".
	 */
	public static String normalise(final String message) {
		final String lower = message.toLowerCase();
		// NFD splits an accented letter into its base letter plus a combining mark. Removing \p{M}
		// leaves the base, so "ç" becomes "c" and "ã" becomes "a".
		final String flat = Normalizer.normalize(lower, Normalizer.Form.NFD)
				.replaceAll("\\p{M}+", "");
		// Every other character, apostrophes included, becomes a space. English rules therefore
		// write "what.?s", because "what's" arrives as "what s".
		return flat.replaceAll("[^a-z0-9 ]", " ")
				.replaceAll("\\s+", " ")
				.trim();
	}

	/**
	 * Alternatives are joined without brackets, so a ^ or \b written in one alternative applies to
	 * that alternative only.
	 */
	private static Pattern compile(final String... alternatives) {
		return Pattern.compile(String.join("|", alternatives));
	}

	/** An ore the player may ask about. */
	public enum Ore {
		DIAMOND,
		IRON,
		GOLD,
		EMERALD,
		REDSTONE,
		COPPER,
		LAPIS
	}

	// Words that name each ore — Portuguese first, then English.
	private static final Map<Ore, Pattern> ORE_WORDS = new LinkedHashMap<>();

	static {
		// Each name is bounded by \b so it is not found inside a longer word. Singular and plural
		// forms are both listed where they differ.
		ORE_WORDS.put(Ore.DIAMOND, Pattern.compile("\\b(?:diamantes?|diamonds?)\\b"));
		ORE_WORDS.put(Ore.IRON, Pattern.compile("\\b(?:ferro|iron)\\b"));
		ORE_WORDS.put(Ore.GOLD, Pattern.compile("\\b(?:ouro|gold)\\b"));
		ORE_WORDS.put(Ore.EMERALD, Pattern.compile("\\b(?:esmeraldas?|emeralds?)\\b"));
		ORE_WORDS.put(Ore.REDSTONE, Pattern.compile("\\bredstone\\b"));
		ORE_WORDS.put(Ore.COPPER, Pattern.compile("\\b(?:cobre|copper)\\b"));
		ORE_WORDS.put(Ore.LAPIS, Pattern.compile("\\blapis\\b"));
	}

	// Ordered rules. Patterns are matched against normalised text, so accents are already
	// removed and "voce" needs no accented character class.
	private static final Map<Intent, Pattern> RULES = new LinkedHashMap<>();

	static {
		// Identity first.
		RULES.put(Intent.YOUR_NAME, compile(
				"qual (?:e |eh )?(?:o )?seu nome",
				"como (?:voce |vc |tu )?se chama",
				"quem (?:e|eh) voce",
				"what.?s your name",
				"who are you"));

		// Preferences / relationship.
		RULES.put(Intent.FAVOURITES, compile(
				"o que voce gosta",
				"do que voce gosta",
				"voce gosta de que",
				"que presente",
				"quer(?:o)? te dar",
				"what do you like",
				"what.?s your favou?rite",
				"what gift"));
		RULES.put(Intent.BOND, compile(
				"nosso vinculo",
				"seu vinculo",
				"somos amigos",
				"voce gosta de mim",
				"our bond",
				"are we friends",
				"do you like me"));

		// Commands — the player asking the friend to DO something (kill, fetch, mine,
		// build…). Kept conservative: it must read as a request to act, so statements
		// ("I killed a cow") still reach the model.
		RULES.put(Intent.REQUEST_ACTION, compile(
				"(?:consegue|pode|da pra voce|voce pode) (?:matar|cacar|pegar|buscar|minerar|construir|plantar)",
				"(?:mata|pega|busca|traz|constroi|planta) (?:.{0,20})?(?:pra|para) mim",
				"me (?:traz|arruma|consegue|pega|busca)",
				"vai (?:matar|pegar|buscar|minerar)",
				"quero que voce (?:mate|pegue|busque|construa|faca)",
				"(?:can|could) you (?:kill|hunt|fetch|get|mine|build|make)",
				"(?:kill|fetch|get|bring|mine|build) (?:.{0,20})?for me"));

		// Emotional questions, tested before the capability rules.
		RULES.put(Intent.FEELINGS, compile(
				"o que voce (?:esta|ta) sentindo",
				"como voce se sente",
				"voce sente (?:alguma coisa|algo)",
				"what are you feeling",
				"how do you feel"));
		RULES.put(Intent.DANGER, compile(
				"(?:e|eh) perigoso",
				"(?:e|eh) perigosa",
				"isso morde",
				"vai me atacar",
				"is (?:it|that) dangerous"));

		// "how do I craft …?"
		RULES.put(Intent.RECIPE, compile(
				"como (?:se )?(?:faz|fabrica|cria|constroi|monta)",
				"como (?:eu )?(?:faco|fabrico|crio)",
				"receita d[eo]",
				"como (?:se )?crafta",
				"how (?:do i|to|can i) (?:craft|make|build)",
				"recipe for"));

		// Capability — checked before TIME/WEATHER so a question naming either word
		// ("what can you do in the rain?") is read as a question about the friend.
		RULES.put(Intent.ABILITIES, compile(
				"o que voce (?:sabe|pode|consegue) fazer",
				"o que voce (?:e|eh) capaz de",
				"voce consegue fazer o que",
				"pra que voce serve",
				"como voce funciona",
				"what can you do",
				"what are you (?:able|capable)",
				"how do you work"));

		// Only the "ta ai" form is anchored to the start of the message; the other forms match
		// anywhere.
		RULES.put(Intent.CAN_YOU_HEAR, compile(
				"(?:voce )?(?:consegue|pode) me ouvir",
				"(?:ta|esta) me ouvindo",
				"^(?:voce )?(?:ta|esta) ai",
				"can you hear me",
				"are you (?:there|listening)"));

		// Inventory and condition.
		RULES.put(Intent.CARRYING, compile(
				"o que voce (?:tem|ta carregando|esta carregando|carrega)",
				"(?:sua|na sua) mochila",
				"seu inventario",
				"what are you carrying",
				"your bag",
				"your inventory"));
		RULES.put(Intent.YOUR_HEALTH, compile(
				"sua vida",
				"quanta vida voce",
				"voce (?:esta|ta) machucado",
				"voce (?:esta|ta) ferido",
				"your health",
				"are you hurt"));

		// Tested after the inventory and condition rules, so "tudo bem? o que voce tem?" is
		// answered as CARRYING.
		RULES.put(Intent.HOW_ARE_YOU, compile(
				"tudo bem",
				"tudo certo",
				"tudo joia",
				"tudo tranquilo",
				"tudo em paz",
				"tudo (?:na )?paz",
				"\\bbeleza\\b",
				"\\bsuave\\b",
				"como (?:voce |vc |tu )?(?:esta|ta|vai)\\b(?! o tempo)",
				"voce (?:esta|ta) bem",
				"de boa",
				"how are you",
				"how.?s it going",
				"you (?:doing )?(?:ok|okay|good|alright)"));

		// Needs both an ore name and a "where do I find" phrase, in any order.
		RULES.put(Intent.ORE_HINT, Pattern.compile(
				"(?=.*\\b(?:diamantes?|diamonds?|ferro|iron|ouro|gold|esmeraldas?|emeralds?|redstone|lapis|cobre|copper)\\b)"
						+ "(?=.*(?:onde (?:eu |a gente )?(?:acho|tem|encontro|consigo)\\b"
						+ "|onde (?:e|eh) que (?:acho|tem|encontro)\\b"
						+ "|where (?:do|can|could) i (?:find|get|mine)\\b))"));

		// "coordenada" also catches "coordenadas", while "coords?" needs \b so it is not found
		// inside other words.
		RULES.put(Intent.COORDINATES, compile(
				"coordenada",
				"\\bcoords?\\b",
				"onde eu (?:estou|to)",
				"qual (?:a )?(?:nossa )?posicao",
				"coordinates"));

		RULES.put(Intent.LOCATION, compile(
				"onde (?:nos |a gente )?(?:estamos|tamos|ta|to)",
				"que lugar (?:e|eh) (?:esse|este)",
				"que bioma",
				"onde (?:nos |a gente )?fica",
				"where are we",
				"what biome",
				"what place is this"));

		// The "e noite" forms need "e" or "eh" directly before "noite", so "boa noite" is left to
		// FAREWELL.
		RULES.put(Intent.TIME, compile(
				"que horas",
				"(?:ta|esta) de (?:dia|noite)",
				"(?:ja )?(?:e|eh) noite",
				"(?:ja )?anoiteceu",
				"(?:ja )?amanheceu",
				"what time",
				"is it (?:night|day|dark)"));

		RULES.put(Intent.WEATHER, compile(
				"(?:ta|esta) chovendo",
				"como (?:esta|ta) o tempo",
				"vai chover",
				"is it raining",
				"how.?s the weather"));

		// Short forms such as "vlw" and "thx" are bounded by \b so they only count as whole words.
		RULES.put(Intent.THANKS, compile(
				"\\bobrigad[oa]\\b",
				"\\bvaleu\\b",
				"\\bvlw\\b",
				"\\bbrigad[oa]\\b",
				"thank you",
				"\\bthanks\\b",
				"\\bthx\\b"));

		RULES.put(Intent.AFFECTION, compile(
				"te amo",
				"gosto (?:muito )?de voce",
				"voce (?:e|eh) (?:demais|top|foda|incrivel|o melhor)",
				"\\bmeu amigo\\b",
				"love you",
				"you.?re the best",
				"good (?:boy|girl)"));

		// GREETING is tested last, so "oi, boa noite" is classified as FAREWELL.
		RULES.put(Intent.FAREWELL, compile(
				"\\btchau\\b",
				"ate (?:mais|logo|amanha)",
				"\\bfalou\\b",
				"boa noite",
				"vou dormir",
				"\\bbye\\b",
				"see you",
				"good night"));

		// Greeting last: it is the most permissive rule and should only win when nothing
		// more specific matched.
		RULES.put(Intent.GREETING, compile(
				"^(?:oi|ola|e ai|eai|opa|salve|fala|iai|hey|hi|hello|yo)\\b",
				"^bom dia",
				"^boa tarde"));
	}
}
