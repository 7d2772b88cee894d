package com.mitavik.ai.chat;

/**
 * World-situation descriptions handed to the model as the input of a reply.
 *
 * <p>
 * Each situation carries a Portuguese and an English text; {@link #forLanguage} picks the
 * one matching the language detected by {@link LanguageDetector}.
 */
public record Situation(String portuguese, String english) {

	/** The prompt text for the detected language. */
	public String forLanguage(final LanguageDetector.Language language) {
		// Any language other than ENGLISH, null included, gets the Portuguese text.
		return language == LanguageDetector.Language.ENGLISH ? english : portuguese;
	}

	/** What the curiosity prompt may ask about. */
	public enum CuriosityTheme {
		/** The player: what they like, what they have done, what they are like. */
		PLAYER,
		/** The moment: the place, the hour, the weather. */
		MOMENT,
		/** Minecraft itself: a curious fact about the game. */
		GAME
	}

	/** The player's words. */
	public static Situation playerSaid(final String message) {
		// The message is appended as given; string concatenation turns a null into "null".
		return new Situation("O jogador disse: " + message, "The player said: " + message);
	}

	/** The player greeted the friend. */
	public static Situation greeting() {
		// Does not go through event(), because this text already carries its own instruction.
		return new Situation(
				"O jogador acabou de te cumprimentar. Responda com um oi animado e curto.",
				"The player just greeted you. Reply with a short, cheerful hello.");
	}

	// --- Events ---

	/** A mob is attacking the player. */
	public static Situation underAttack(final String mobName) {
		// The article ("um" / "a") is fixed, whatever mob name follows it.
		return event(
				"um %s está atacando o jogador".formatted(mobName),
				"a %s is attacking the player".formatted(mobName));
	}

	/** A hostile mob near the player. */
	public static Situation threatNearby(final String mobName, final int distanceBlocks) {
		return event(
				"há um %s a %d blocos do jogador".formatted(mobName, distanceBlocks),
				"there is a %s %d blocks from the player".formatted(mobName, distanceBlocks));
	}

	/** The friend picked up an item from the ground. */
	public static Situation itemCollected(final int count, final String itemName) {
		// Example: itemCollected(3, "Diamond") gives "you picked up 3x Diamond from the ground".
		return event(
				"você pegou %dx %s do chão".formatted(count, itemName),
				"you picked up %dx %s from the ground".formatted(count, itemName));
	}

	/** The friend's bag is full. */
	public static Situation inventoryFull() {
		return event("sua mochila encheu", "your bag is full");
	}

	/** The weather changed: rain started, a thunderstorm started, or the rain stopped. */
	public static Situation rainStarted() {
		return event("começou a chover", "it started raining");
	}

	public static Situation thunderStarted() {
		return event("começou uma tempestade com raios", "a thunderstorm started");
	}

	public static Situation rainStopped() {
		return event("a chuva parou e o céu abriu", "the rain stopped and the sky cleared");
	}

	/** The player's health dropped. */
	public static Situation ownerHurt(final int health, final int maxHealth) {
		// Example: ownerHurt(6, 20) gives "the player's health dropped to 6 out of 20".
		return event(
				"a vida do jogador caiu para %d de %d".formatted(health, maxHealth),
				"the player's health dropped to %d out of %d".formatted(health, maxHealth));
	}

	public static Situation ownerStarving() {
		return event(
				"o jogador está com muita fome e vai começar a perder vida",
				"the player is very hungry and will start losing health");
	}

	/** A prompt for the friend to start a conversation itself. */
	public static Situation curiosityPrompt(final CuriosityTheme theme) {
		// A switch expression over the enum with no default. A new CuriosityTheme constant will
		// not compile until it gets a case here.
		return switch (theme) {
			case PLAYER -> new Situation(
					"Puxe uma conversa: faça uma pergunta curta e espontânea sobre o jogador "
							+ "(o que ele gosta, o que já fez, como ele é). Nunca a mesma pergunta "
							+ "de sempre, e nunca genérica demais.",
					"Start a conversation: ask a short, spontaneous question about the player "
							+ "(what they like, what they've done, what they're like). Never the "
							+ "same question twice, never too generic.");
			case MOMENT -> new Situation(
					"Puxe uma conversa: comente ou pergunte algo espontâneo sobre este momento no "
							+ "mundo (o lugar, a hora, o clima, o que vocês estão fazendo). Uma frase só.",
					"Start a conversation: comment or ask something spontaneous about this moment "
							+ "in the world (the place, the time, the weather, what you're doing). "
							+ "One line only.");
			case GAME -> new Situation(
					"Puxe uma conversa: comente ou pergunte uma curiosidade sobre o Minecraft, "
							+ "algo pequeno e real do jogo. Uma frase só.",
					"Start a conversation: bring up a small, real bit of Minecraft trivia or "
							+ "curiosity. One line only.");
		};
	}

	// Describe what happened, then ask for a single line about it.
	private static Situation event(final String portuguese, final String english) {
		// Fragments arrive without a final stop because this adds one. "it started raining"
		// becomes "This just happened: it started raining. Say one line to the player about it."
		return new Situation(
				"Aconteceu isto: " + portuguese + ". Comente com o jogador em uma frase.",
				"This just happened: " + english + ". Say one line to the player about it.");
	}
}
