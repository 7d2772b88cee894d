/*
 * Guesses whether a chat message is Portuguese or English. detect() returns PORTUGUESE at the
 * first listed accented letter. Otherwise it scores letter-and-apostrophe tokens against two word
 * sets, with a bonus for runs of 'k', and the higher score wins; blank input or a tie returns the
 * caller's fallback.
 */
package com.mitavik.ai.chat;

import java.util.Locale;
import java.util.Set;

/**
 * Heuristic language detector that decides whether a chat message was written in Portuguese or
 * English, using a diacritics check plus a small word list.
 */
public final class LanguageDetector {

    public enum Language {
        PORTUGUESE,
        ENGLISH
    }

    // Common Portuguese function words and slang. Includes the everyday abbreviations players type.
    private static final Set<String> PORTUGUESE_WORDS = Set.of(
            "eu", "tu", "voce", "vc", "ele", "ela", "nos", "meu", "minha", "seu", "sua",
            "um", "uma", "uns", "umas", "os", "as", "de", "do", "da", "dos", "das",
            "no", "na", "nas", "ao", "aos", "pelo", "pela", "ta", "tao", "to", "tou",
            "sou", "estou", "estamos", "foi", "era", "tem", "temos", "vai", "vamos", "vamo",
            "vem", "quero", "queria", "preciso", "acho", "sei", "sabe", "ver", "fazer",
            "falar", "fala", "diz", "pode", "poder", "que", "nao", "sim", "com", "por",
            "para", "pra", "pro", "mas", "mais", "muito", "tudo", "todo", "toda",
            "nada", "aqui", "ali", "la", "ai", "agora", "hoje", "isso", "esse", "essa",
            "este", "esta", "aquilo", "como", "onde", "quando", "porque", "pq", "qq",
            "oq", "se", "ja", "ainda", "so", "tambem", "entao", "em", "cima", "baixo",
            "perto", "longe", "dentro", "fora", "depois", "antes", "oi", "ola", "eai",
            "eae", "opa", "bora", "beleza", "blz", "valeu", "vlw", "obrigado", "obrigada",
            "cara", "mano", "vei", "gente", "galera", "legal", "massa", "top", "ruim",
            "bom", "boa", "kkk", "kk", "kkkk", "rs", "ne", "eh", "hein", "poxa",
            "nossa", "caramba", "coisa", "lugar", "jogo", "vida"
    );

    // Common English function words and slang.
    private static final Set<String> ENGLISH_WORDS = Set.of(
            "the", "you", "your", "yours", "and", "are", "is", "was", "were", "been",
            "what", "where", "when", "how", "why", "which", "who", "this", "that", "these",
            "those", "there", "here", "have", "has", "had", "do", "does", "did", "can",
            "could", "will", "would", "should", "shall", "hey", "hello", "hi", "thanks",
            "thank", "yeah", "yep", "nope", "okay", "let's", "lets", "look", "looking",
            "going", "want", "need", "know", "think", "with", "about", "from", "into",
            "over", "under", "very", "really", "good", "bad", "nice", "cool", "lol",
            "please", "sorry", "just", "still"
    );

    // Accented letters that mark text as Portuguese.
    private static final String PORTUGUESE_LETTERS = "ãõáéíóúâêôàç";

    private LanguageDetector() {
    }

    public static Language detect(final String text, final Language fallback) {
        if (text == null || text.isBlank()) {
            return fallback;
        }

        // Locale.ROOT keeps lowercasing independent of the default locale. Lowercasing first lets
        // capitals such as "Ç" match the letter list and the word sets.
        final String lower = text.toLowerCase(Locale.ROOT);

        // Diacritics are a near-certain Portuguese signal; handle accents before word matching.
        for (int i = 0; i < lower.length(); i++) {
            if (PORTUGUESE_LETTERS.indexOf(lower.charAt(i)) >= 0) {
                return Language.PORTUGUESE;
            }
        }

        int portugueseHits = 0;
        int englishHits = 0;
        // Splits on runs of anything other than letters and apostrophes, so "let's" stays one
        // token. Accented text never reaches this point, which is why the word sets hold
        // unaccented spellings such as "voce" and "nao".
        for (final String token : lower.split("[^\\p{L}']+")) {
            // A leading delimiter, as in "!oi", makes the first split token empty.
            if (token.isEmpty()) {
                continue;
            }
            if (PORTUGUESE_WORDS.contains(token)) {
                portugueseHits++;
            }
            // This is not an else-if: "do" is in both sets, so it adds one to each score and
            // leaves the balance unchanged.
            if (ENGLISH_WORDS.contains(token)) {
                englishHits++;
            }
            // Runs of 'k' ("kkk") are Portuguese-style laughter and count extra.
            if (token.length() >= 2 && token.chars().allMatch(c -> c == 'k')) {
                // "kkk" is also in the Portuguese set and so scores 3, while "kkkkk" is not in the
                // set and scores 2.
                portugueseHits += 2;
            }
        }

        // Example: "hey vc ta ai" gives English 1 (hey) and Portuguese 3 (vc, ta, ai), so the
        // result is PORTUGUESE.
        if (portugueseHits > englishHits) {
            return Language.PORTUGUESE;
        }
        if (englishHits > portugueseHits) {
            return Language.ENGLISH;
        }
        // Reached on ties, including text with no known words at all, such as "zombie".
        return fallback;
    }
}
