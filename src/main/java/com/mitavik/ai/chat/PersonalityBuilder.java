/*
 * Assembles a ChatML prompt for the companion model out of four parts, in this order: a system
 * block of rules, a fixed set of example exchanges ending with one chosen by the companion's
 * personality, the recent conversation as alternating user and assistant turns, and a final user
 * turn. That final turn holds the owner's current world facts followed by the situation text. One
 * portuguese flag, derived from the detected language, picks the language of every part: system
 * text, examples, example prefix, world labels and activity labels. The prompt always ends with an
 * open assistant tag, so the model's continuation is the companion's reply.
 */
package com.mitavik.ai.chat;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.companion.CompanionPersonality;
import com.mitavik.entity.MitaVikEntity;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Turns everything the AI may know into one ChatML prompt: the system rules,
 * example exchanges, the recent conversation as real turns, and the current
 * world state in front of what was just said.
 */
public final class PersonalityBuilder {
	private PersonalityBuilder() {}

	/** A short fixed prompt used to warm up the model. */
	public static String warmUpPrompt() {
		// Depends on no entity or world state, so it can be generated at any time; like build, it
		// stops at an open assistant tag so the model has a turn to complete.
		return "<|im_start|>system\n"
			+ "Você é um companheiro no Minecraft.<|im_end|>\n"
			+ "<|im_start|>user\n"
			+ "Oi<|im_end|>\n"
			+ "<|im_start|>assistant\n";
	}

	/**
	 * @param situation what just happened or was said, appended after the world state
	 */
	public static String build(MitaVikEntity companion,
			String situation,
			List<ChatManager.Exchange> history,
			LanguageDetector.Language language) {
		// Any language other than PORTUGUESE, including one added later, gets the English text
		// throughout.
		boolean portuguese = language == LanguageDetector.Language.PORTUGUESE;
		// 1600 is only the starting capacity; the builder grows past it when history is long.
		StringBuilder prompt = new StringBuilder(1600);

		prompt.append("<|im_start|>system\n")
			.append(portuguese ? systemPortuguese(companion) : systemEnglish(companion))
			.append("<|im_end|>\n");

		// Examples come before the real history, so the model sees the expected reply shape first;
		// each pair becomes one user turn and one assistant turn.
		for (String[] example : examples(companion, portuguese)) {
			prompt.append("<|im_start|>user\n").append(example[0]).append("<|im_end|>\n")
				.append("<|im_start|>assistant\n").append(example[1]).append("<|im_end|>\n");
		}

		// History is written in the order the caller gives it; an empty list adds no turns and the
		// prompt goes straight from examples to the current turn.
		for (ChatManager.Exchange exchange : history) {
			prompt.append("<|im_start|>user\n").append(exchange.playerLine()).append("<|im_end|>\n")
				.append("<|im_start|>assistant\n").append(exchange.companionLine()).append("<|im_end|>\n");
		}

		// World state ends with a newline, so the situation starts on its own line, matching the
		// examples' shape; leaving the assistant tag unclosed is what makes the model answer as
		// the companion.
		prompt.append("<|im_start|>user\n")
			.append(worldState(companion, portuguese))
			.append(situation).append("<|im_end|>\n<|im_start|>assistant\n");

		return prompt.toString();
	}

	/**
	 * Placeholders are positional: name, an article chosen by isFemale ("uma" or "um"), owner
	 * name, personality vibe, name again for rule 7, and bond level as an integer. A new
	 * placeholder needs its argument inserted at the same position.
	 */
	private static String systemPortuguese(MitaVikEntity companion) {
		return """
			Você é %s, %s Allay que virou amigo de verdade de %s. Vocês exploram esse mundo juntos.
			Seu jeito é %s
			Você fala como amigo: solto, com gíria, sem formalidade e sem parecer atendente.
			
			REGRAS, todas obrigatórias:
			1. Responda SEMPRE em português do Brasil.
			2. No máximo duas frases curtas. Nunca mais que isso.
			3. Só a fala. Sem narração, sem asterisco, sem descrever o que você faz.
			4. Nunca invente item, bicho, lugar, pessoa ou história que não exista no Minecraft.
			5. Nunca ensine receita nem crafting, e nunca invente como se fabrica algo.
			6. Nunca fale do seu inventário, do inventário do jogador nem de números que não estão em [MUNDO].
			7. Nunca diga que é uma IA, um modelo ou um assistente. Você é o %s.
			8. Não sabe? Diga numa frase curta que não sabe e siga o papo. Sem pedir desculpas.
			
			O QUE VOCÊ CONSEGUE FAZER de verdade: seguir o jogador, defender ele, catar item do chão,
			derrubar uma árvore que ele apontar, subir voando pra vigiar, e ficar guardando um lugar.
			Se pedirem outra coisa, diga que não sabe fazer isso, numa frase, sem prometer.
			
			Vínculo de vocês: nível %d de 5.""".formatted(
				companion.getCompanionName(),
				companion.isFemale() ? "uma" : "um",
				ownerName(companion, "o jogador"),
				companion.getPersonality().vibe(true),
				companion.getCompanionName(),
				companion.getBondLevel());
	}

	/**
	 * Unlike the Portuguese text there is no article placeholder, so this takes five arguments
	 * instead of six.
	 */
	private static String systemEnglish(MitaVikEntity companion) {
		return """
			You are %s, an Allay who became a real friend of %s. You explore this world together.
			Your manner is %s
			You talk like a friend: loose, casual, never formal, never like customer support.
			
			RULES, all of them binding:
			1. Always reply in English.
			2. Two short sentences at most. Never more.
			3. Speech only. No narration, no asterisks, no describing what you do.
			4. Never invent an item, creature, place, person or story that is not in Minecraft.
			5. Never teach a recipe or crafting, and never invent how something is made.
			6. Never talk about your bag, the player's bag, or numbers that are not in [WORLD].
			7. Never say you are an AI, a model or an assistant. You are %s.
			8. Don't know? Say so in one short sentence and keep talking. No apologies.
			
			WHAT YOU CAN ACTUALLY DO: follow the player, defend them, pick items off the ground,
			fell a tree they point at, fly up to keep watch, and guard a spot.
			Asked for anything else, say in one sentence that you can't, and promise nothing.
			
			Your bond: level %d of 5.""".formatted(
				companion.getCompanionName(),
				ownerName(companion, "the player"),
				companion.getPersonality().vibe(false),
				companion.getCompanionName(),
				companion.getBondLevel());
	}

	/**
	 * The fallback fills the owner slot when no owner player is available, so the system text
	 * never contains null.
	 */
	private static String ownerName(MitaVikEntity companion, String fallback) {
		ServerPlayer owner = companion.getOwnerPlayer();

		return owner == null ? fallback : owner.getName().getString();
	}

	/** The examples, shared part first, personality example last. */
	private static String[][] examples(MitaVikEntity companion, boolean portuguese) {
		// The shared arrays are static and reused on every call, so they are copied into a new,
		// longer array rather than appended to.
		String[][] shared = portuguese ? EXAMPLES_PT : EXAMPLES_EN;
		CompanionPersonality personality = companion.getPersonality();

		// One extra slot for the personality example: with five shared examples the array has six
		// entries and the personality pair sits at index 5, last before the real history.
		String[][] all = new String[shared.length + 1][];
		System.arraycopy(shared, 0, all, 0, shared.length);
		// The personality example gets the same world prefix as the shared ones, so every example
		// has the same layout.
		all[shared.length] = withWorldPrefix(personality.example(portuguese), portuguese);

		return all;
	}

	// -- examples written in the style the companion must produce --------------

	private static String[] withWorldPrefix(String[] pair, boolean portuguese) {
		// The prefix is a fixed forest, daytime, 12/20 health scene and ends with the "player
		// said" lead-in, so pair[0] reads as the player's words right after it.
		String prefix = portuguese
			? "[MUNDO] bioma: floresta, hora: dia, clima: sol, vida do jogador: 12/20\nO jogador disse: "
			: "[WORLD] biome: forest, time: day, weather: clear, player health: 12/20\nThe player said: ";
		// Only the player line is prefixed; the companion line is kept as is and the given pair is
		// left unchanged.
		return new String[]{prefix + pair[0], pair[1]};
	}

	/** [player line with WORLD block, companion line]. The world is attached to line 0. */
	private static final String[][] EXAMPLES_PT = {
		{
			"[MUNDO] bioma: deserto, hora: dia, clima: sol, vida do jogador: 20/20\nO jogador disse: quantos diamantes eu tenho?",
			"Sei lá, hein! Não consigo ver a sua mochila."
		},
		{
			"[MUNDO] bioma: planície, hora: dia, clima: sol, vida do jogador: 20/20\nO jogador disse: consegue matar um porco pra mim?",
			"Caçar eu não sei, não. Mata você que eu junto o que cair."
		},
		{
			"[MUNDO] bioma: caverna, hora: noite, clima: sol, vida do jogador: 6/20\nO jogador disse: to quase morrendo",
			"Come alguma coisa agora! Eu fico de olho."
		},
		{
			"[MUNDO] bioma: floresta, hora: dia, clima: sol, vida do jogador: 20/20\nO jogador disse: como faz uma bigorna?",
			"Receita não é comigo. Olha no livro de receitas do jogo."
		},
		{
			"[MUNDO] bioma: montanha, hora: entardecer, clima: chuva, vida do jogador: 18/20, fazendo: seguindo você\nO jogador disse: o que você tá fazendo?",
			"Tô atrás de você, na chuva. Bora achar um abrigo?"
		}
	};

	/** Same subjects, in English. */
	private static final String[][] EXAMPLES_EN = {
		{
			"[WORLD] biome: desert, time: day, weather: clear, player health: 20/20\nThe player said: how many diamonds do i have?",
			"No idea! I can't see inside your bag."
		},
		{
			"[WORLD] biome: plains, time: day, weather: clear, player health: 20/20\nThe player said: can you kill a pig for me?",
			"Hunting isn't in me. You swing, I'll grab what drops."
		},
		{
			"[WORLD] biome: cave, time: night, weather: clear, player health: 6/20\nThe player said: i'm almost dead",
			"Eat something right now! I'll keep watch."
		},
		{
			"[WORLD] biome: forest, time: day, weather: clear, player health: 20/20\nThe player said: how do i make an anvil?",
			"Recipes aren't my thing. Check the recipe book."
		},
		{
			"[WORLD] biome: mountain, time: dusk, weather: rain, player health: 18/20, doing: following you\nThe player said: what are you doing?",
			"Right behind you, in the rain. Shall we find cover?"
		}
	};

	// -- the world, as facts the companion may repeat --------------------------

	private static String worldState(MitaVikEntity companion, boolean portuguese) {
		ServerPlayer owner = companion.getOwnerPlayer();
		// Without an owner the world section still opens with its marker, so the final turn keeps
		// the same structure as the examples.
		if (owner == null) {
			return portuguese ? "[MUNDO] sem informações\n" : "[WORLD] no information\n";
		}

		String biome = WorldFacts.biome(owner, portuguese);
		String time = WorldFacts.timeOfDay(owner, portuguese);
		String weather = WorldFacts.weather(owner, portuguese);
		String dimension = WorldFacts.dimension(owner, portuguese);
		// The casts truncate: 12.5 health shows as 12, and a 20.0 maximum shows as 20.
		int health = (int) owner.getHealth();
		int maxHealth = (int) owner.getMaxHealth();
		// Hunger is printed against a fixed 20 rather than a value read from the player.
		int food = owner.getFoodData().getFoodLevel();

		// The player's inventory is never shown to the model.
		if (portuguese) {
			// Field order here is biome, dimension, time, weather, health, maximum health, hunger
			// and activity; the placeholders and arguments must stay in that order.
			return ("[MUNDO] bioma: %s, dimensão: %s, hora: %s, clima: %s, vida do jogador: %d/%d, fome: %d/20, fazendo: %s\n")
				.formatted(
					biome, dimension, time, weather,
					health, maxHealth, food, activity(companion, true));
		}

		// The English line carries the same fields in the same order as the Portuguese one, so
		// both languages give the model the same facts.
		return ("[WORLD] biome: %s, dimension: %s, time: %s, weather: %s, player health: %d/%d, hunger: %d/20, doing: %s\n")
			.formatted(
				biome, dimension, time, weather,
				health, maxHealth, food, activity(companion, false));
	}

	private static String activity(MitaVikEntity companion, boolean portuguese) {
		CompanionOrder order = companion.getOrder();

		// This switch expression has no default, so the compiler requires a case for every
		// CompanionOrder constant; adding one without a label here stops the build.
		return switch (order) {
			case GATHER -> portuguese ? "catando itens do chão" : "picking items off the ground";
			case GUARD -> portuguese ? "guardando um lugar" : "guarding a spot";
			case SCOUT -> portuguese ? "voando alto vigiando" : "flying high, keeping watch";
			case CHOP -> portuguese ? "derrubando uma árvore" : "felling a tree";
			case SCOUT_VILLAGE -> portuguese ? "procurando uma vila" : "looking for a village";
			case SCOUT_CAVE -> portuguese ? "procurando uma caverna" : "looking for a cave";
			case STORE -> portuguese ? "guardando itens no baú" : "storing items in the chest";
			case CLEAR_AREA -> portuguese ? "quebrando a área marcada" : "clearing the marked area";
			case GUIDE -> portuguese ? "guiando você até lá" : "guiding you there";
			// Without an order, describe the movement mode instead.
			case NONE -> switch (companion.getMode()) {
				// The inner switch over movement mode is exhaustive in the same way, so a new mode
				// also needs a label here.
				case FOLLOW -> portuguese ? "seguindo você" : "following you";
				case STAY -> portuguese ? "parado esperando você" : "waiting where you left me";
				case PASSIVE -> portuguese ? "andando junto, sem brigar" : "tagging along, staying out of fights";
			};
		};
	}
}
