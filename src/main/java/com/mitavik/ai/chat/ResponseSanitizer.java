package com.mitavik.ai.chat;

import java.util.regex.Pattern;

/**
 * Turns raw model output into something the friend may say aloud.
 *
 * <p>
 * Models occasionally leak chat-template control tokens ({@code <|im_end|>}), roleplay
 * prefixes ({@code assistant: ...}), or markdown formatting. A speech bubble renders raw
 * text, so all of that is removed here.
 *
 * <p>
 * Pure and side-effect free.
 */
public final class ResponseSanitizer {

	/**
	 * Chat-template control tokens to strip.
	 *
	 * <p>
	 * Matches only token shapes that do not appear in ordinary speech, not bare words.
	 */
	private static final Pattern CONTROL_TOKENS =
			Pattern.compile("<\\|[^|]*\\|>|\\[/?INST]|</?s>|\\[WORLD]|\\[MUNDO]", Pattern.CASE_INSENSITIVE);

	/** Markdown emphasis and code markers rendered literally helps nobody. */
	private static final Pattern MARKDOWN = Pattern.compile("[*_`#~]+");

	/**
	 * Role prefixes the model sometimes emits ("assistant:", "user", "system:").
	 *
	 * <p>
	 * Anchored to the start and limited to role words.
	 */
	private static final Pattern ROLE_PREFIX = Pattern.compile("^\\s*(?:assistant|user|system)\\b\\s*:?\\s*",
			Pattern.CASE_INSENSITIVE);

	/** A short speaker label at the start, such as "Allay: text". */
	private static final Pattern SPEAKER_PREFIX = Pattern.compile("^\\s*[\\p{L}\\p{N} ]{1,24}\\s*:\\s*");

	private static final Pattern WHITESPACE = Pattern.compile("\\s+");

	/**
	 * Breaking character: models talking about themselves as AI/assistant systems.
	 *
	 * <p>
	 * A reply that does this is treated like a refusal: dropped rather than spoken. The
	 * Portuguese "IA" match needs a leading "sou", "como" or "enquanto" and capitals, so ordinary
	 * words such as "como ia dizendo" are not caught.
	 */
	private static final Pattern BREAKS_CHARACTER = Pattern.compile(
			"\\b(?:sou|como|enquanto)\\s+(?:uma?\\s+)?(?-i:I\\.?A)\\.?\\b|\\b(?:as|i am|i'm)\\s+an?\\s+ai\\b"
					+ "|language model|modelo de linguagem"
					+ "|intelig[eê]ncia artificial|assistente virtual|virtual assistant"
					+ "|\\bopenai\\b|\\bchatgpt\\b|\\bqwen\\b|\\balibaba\\b",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Bare refusals, apologies, and "I cannot understand" answers.
	 *
	 * <p>
	 * Such a reply is not shown at all.
	 */
	private static final Pattern REFUSES_TO_TALK = Pattern.compile(
			"pe[çc]o desculpas|sinto muito|desculpe|me desculpe|lamento|aqui est[áa] a minha explica|se incomodou"
					+ "|n[ãa]o (?:consigo|posso|tenho a capacidade|sou capaz)|n[ãa]o entendi"
					+ "|n[ãa]o compreendo|n[ãa]o consigo entender"
					// The same ideas in English.
					+ "|\\bi(?:'m| am) sorry\\b|\\bi apologi[sz]e\\b|\\bi (?:can't|cannot|am unable|don't understand)\\b"
					+ "|as an assistant|como assistente",
			Pattern.CASE_INSENSITIVE);

	/** A hard ceiling on the reply length, in characters. */
	private static final int MAX_LENGTH = 130;

	/** Keeps replies conversational rather than letting the model monologue. */
	private static final int MAX_SENTENCES = 2;

	private ResponseSanitizer() {
	}

	/**
	 * Clean one model reply into a single short bubble line.
	 *
	 * @param raw raw completion text, possibly multi-line or prefixed.
	 * @return cleaned text; empty when the model produced nothing usable.
	 */
	public static String clean(final String raw) {
		if (raw == null) {
			return "";
		}
		String text = raw;
		// Control tokens may appear anywhere; swap them for a space rather than deleting, so
		// neighbouring words do not fuse together.
		text = CONTROL_TOKENS.matcher(text).replaceAll(" ");
		// Markers are deleted, not replaced with a space: "**oi**" becomes "oi".
		text = MARKDOWN.matcher(text).replaceAll("");
		// Role prefixes only mean anything at the very beginning of the reply.
		text = ROLE_PREFIX.matcher(text.stripLeading()).replaceFirst("");
		// Only the first line is worth a bubble; the rest is usually examples or rambling.
		final int newline = text.indexOf('\n');
		// The first-line cut works on the left-stripped text, so a reply that opens with a blank
		// line still keeps its first real line.
		if (newline >= 0) {
			// A "\r\n" ending leaves a "\r"; the whitespace collapse below removes it.
			text = text.substring(0, newline);
		}
		// Drop a speaker label such as "Allay:".
		text = SPEAKER_PREFIX.matcher(text).replaceFirst("");
		text = WHITESPACE.matcher(text).replaceAll(" ").trim();
		// Quotes are checked after trimming, so surrounding spaces do not hide them.
		text = stripWrappingQuotes(text);
		// Sentences are limited before the length cap, so the cap only bites on long sentences.
		text = limitSentences(text);
		// Example: a 200-character line is cut to 130, then back to its last space if that lies
		// past index 65. The appended "..." can bring the result to 133 characters.
		if (text.length() > MAX_LENGTH) {
			text = text.substring(0, MAX_LENGTH).trim();
			final int lastSpace = text.lastIndexOf(' ');
			// A last space in the first half is ignored and the hard cut kept, so one long word
			// does not shrink the reply to a stub.
			if (lastSpace > MAX_LENGTH / 2) {
				text = text.substring(0, lastSpace);
			}
			text = text + "...";
		}
		return text.trim();
	}

	/**
	 * {@code true} when a cleaned reply is worth showing: not blank, not just punctuation,
	 * not breaking character and not a refusal.
	 */
	public static boolean isUsable(final String cleaned) {
		if (cleaned == null) {
			return false;
		}
		final String text = cleaned.trim();
		// Single characters are rejected outright.
		if (text.length() < 2) {
			return false;
		}
		// A reply that admits being an AI has broken character.
		if (BREAKS_CHARACTER.matcher(text).find()) {
			return false;
		}
		// Apologies and "I don't understand" answers are not shown.
		if (REFUSES_TO_TALK.matcher(text).find()) {
			return false;
		}
		// At least one letter is required, so "..." or "42!" is rejected.
		return text.chars().anyMatch(Character::isLetter);
	}

	/**
	 * Strip quotes only when they wrap the WHOLE reply, so inner quotes and apostrophes
	 * are kept.
	 */
	private static String stripWrappingQuotes(final String text) {
		if (text.length() < 2) {
			return text;
		}
		final char first = text.charAt(0);
		final char last = text.charAt(text.length() - 1);
		final boolean quoted = (first == '"' && last == '"')
				|| (first == '\'' && last == '\'')
				|| (first == '“' && last == '”');
		return quoted ? text.substring(1, text.length() - 1).trim() : text;
	}

	/**
	 * Keep at most {@link #MAX_SENTENCES} sentences so a runaway reply never floods
	 * the bubble.
	 */
	private static String limitSentences(final String text) {
		int sentencesSeen = 0;
		// Stops one short of the end because each check reads the next character.
		for (int i = 0; i < text.length() - 1; i++) {
			final char c = text.charAt(i);
			// A boundary is punctuation, then a space, then an uppercase letter, so "3.5" or "ok.
			// tudo" is not counted. The final sentence has no boundary after it, so reaching the
			// second boundary means two full sentences are kept.
			if ((c == '.' || c == '!' || c == '?') && text.charAt(i + 1) == ' '
					&& i + 2 < text.length() && Character.isUpperCase(text.charAt(i + 2))) {
				sentencesSeen++;
				if (sentencesSeen >= MAX_SENTENCES) {
					// i + 1 keeps the closing punctuation: "Oi! Tudo bem? Vamos." becomes "Oi!
					// Tudo bem?".
					return text.substring(0, i + 1);
				}
			}
		}
		return text;
	}
}
