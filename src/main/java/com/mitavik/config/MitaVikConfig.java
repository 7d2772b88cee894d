/*
 * Declares the mod's whole configuration schema as one NeoForge ModConfigSpec. A single shared
 * builder is moved between the sections "ai", "chat" and "companion" by static blocks. Each public
 * static field defines one key with its comment, its default and, for numbers, its allowed range.
 * Static blocks and field initializers run in the order they appear in the text, so each key lands
 * in the section most recently pushed. SPEC is built last, after the final pop, and other code
 * reads a setting through its field.
 */
package com.mitavik.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Every tunable knob of the mod lives in this class.
 */
public final class MitaVikConfig {

    /**
     * Shared by every static block and field initializer below. It tracks which section is
     * currently open, so moving a definition across a push or pop moves its key to a different
     * section of the config file.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ---------------------------------------------------------------------
    // AI / language model
    // ---------------------------------------------------------------------

    static {
        // Opens the "ai" section, so the keys from here up to the next pop are nested under it.
        // The comment passed just before the push attaches to that section.
        BUILDER.comment("MitaVik configuration").push("ai");
    }

    /**
     * When this is false the other ai keys still exist in the file and keep their values; they
     * simply take no effect.
     */
    public static final ModConfigSpec.BooleanValue AI_ENABLED = BUILDER
            .comment("Enable generative AI replies. When off, the companion uses scripted lines and no model is loaded.")
            .define("aiEnabled", true);

    public static final ModConfigSpec.BooleanValue AI_AUTO_DOWNLOAD = BUILDER
            .comment("Download the language model automatically on first run (about 400 MB).")
            .define("aiAutoDownload", true);

    /**
     * The range of 1 to 16 is checked separately from the default, so a value such as 0 or 32 in
     * the file is outside the spec's range and fails validation instead of being used as written.
     */
    public static final ModConfigSpec.IntValue AI_THREADS = BUILDER
            .comment("CPU threads used for inference. Higher is faster but competes with the game.")
            .defineInRange("aiThreads", 4, 1, 16);

    public static final ModConfigSpec.IntValue AI_GPU_LAYERS = BUILDER
            .comment("Model layers to offload to the GPU. 0 keeps inference on the CPU, which is the safe default.")
            .defineInRange("aiGpuLayers", 0, 0, 100);

    /**
     * With a default of 48 and a range of 8 to 200, a player can raise the reply budget to about
     * four times the default but can never reach zero.
     */
    public static final ModConfigSpec.IntValue AI_MAX_TOKENS = BUILDER
            .comment(
                "Maximum tokens per reply. The companion speaks in one or two short sentences.",
                "Kept low on purpose: given room to keep going, a small model starts a second",
                "thought it cannot finish and ends up inventing things nobody mentioned."
            )
            .defineInRange("aiMaxTokens", 48, 8, 200);

    /**
     * The range of 3 to 120 seconds sets both ends of the wait: even the smallest allowed value
     * still waits 3 seconds before the scripted line takes over.
     */
    public static final ModConfigSpec.IntValue AI_TIMEOUT_SECONDS = BUILDER
            .comment(
                "Seconds to wait for a reply before falling back to a scripted line.",
                "On a CPU the first real reply after startup has to chew through the whole",
                "prompt, which took longer than the old 15 second limit and made the very",
                "first thing the companion ever said a scripted line."
            )
            .defineInRange("aiTimeoutSeconds", 30, 3, 120);

    /**
     * The spec only checks that this is a string, not which of the four named options it holds, so
     * an unknown word passes validation unchanged.
     */
    public static final ModConfigSpec.ConfigValue<String> AI_MODEL = BUILDER
            .comment(
                "Which model the companion uses: 'tiny', 'balanced', 'good' or 'strong'.",
                "Left empty on purpose: the player is asked once, in game, on their first join.",
                "Change it any time with /mitavik brain."
            )
            .define("aiModel", "");

    /**
     * Stored as a plain string with no path check here, so whether the file exists is only found
     * out by whatever code reads it.
     */
    public static final ModConfigSpec.ConfigValue<String> AI_MODEL_PATH = BUILDER
            .comment(
                "Absolute path to your own GGUF file. Overrides the managed download entirely.",
                "Leave empty to use the models kept in ~/.mitavik/models."
            )
            .define("aiModelPath", "");

    public static final ModConfigSpec.ConfigValue<String> RESPONSE_LANGUAGE = BUILDER
            .comment("Reply language: 'auto' follows the player's client language, or force 'pt_br' / 'en_us'.")
            .define("responseLanguage", "auto");

    public static final ModConfigSpec.BooleanValue AI_FOR_WORLD_EVENTS = BUILDER
            .comment(
                "Let the AI write the remarks about rain, mobs and picked-up items too.",
                "Off by default. Nobody asked those lines a question, so the model has nothing",
                "to anchor on and wanders; the scripted lines for them are short and always",
                "make sense. The AI still writes every reply the player actually asked for."
            )
            .define("aiForWorldEvents", false);

    /**
     * Together with the chunk size this bounds how much is in flight at once: 16 connections times
     * 16 MB pieces is up to 256 MB requested at the same time. A 400 MB model then splits into 25
     * pieces, so most connections take two pieces.
     */
    public static final ModConfigSpec.IntValue MODEL_DOWNLOAD_CONNECTIONS = BUILDER
            .comment(
                "How many pieces of the model file download at the same time, each on its",
                "own connection. Hosts throttle per connection rather than per download, so",
                "this is what turns a few hundred KB/s into several MB/s. Raise it until the",
                "speed stops improving: past that point the bottleneck is your own line, and",
                "a host that dislikes the load may start refusing pieces instead."
            )
            .defineInRange("modelDownloadConnections", 16, 1, 64);

    /**
     * At the range limits, 1 MB pieces turn a 400 MB file into 400 requests, while 256 MB pieces
     * give only two pieces, so most of the connections would sit idle.
     */
    public static final ModConfigSpec.IntValue MODEL_DOWNLOAD_CHUNK_MEGABYTES = BUILDER
            .comment(
                "Size of one downloaded piece, in MB. Smaller pieces keep every connection",
                "busy to the very end of a download and lose less on a dropped connection;",
                "too small and the per-request overhead starts to show. Only applies to a",
                "download that has not started yet: one already on disk keeps the size it",
                "was split with, because its record of finished pieces is written in terms",
                "of that size."
            )
            .defineInRange("modelDownloadChunkMegabytes", 16, 1, 256);

    /**
     * Only the address changes: the file name, sizes and checks still come from the catalog.
     */
    public static final ModConfigSpec.ConfigValue<String> MODEL_DOWNLOAD_BASE_URL = BUILDER
            .comment(
                "Fetch the model files from this address instead of their usual host, for a",
                "mirror or a local copy: the file name is appended, e.g. http://127.0.0.1:8080/",
                "Leave empty to download from the catalog's own addresses."
            )
            .define("modelDownloadBaseUrl", "");

    // ---------------------------------------------------------------------
    // Chat
    // ---------------------------------------------------------------------

    static {
        // Closes "ai" and opens "chat" in one chained call. Pop has to come first so that "chat"
        // is a sibling of "ai" rather than a section nested inside it.
        BUILDER.pop().push("chat");
    }

    /**
     * At 0 the cooldown is disabled. The largest allowed value, 30 seconds, is shorter than the
     * default response timeout.
     */
    public static final ModConfigSpec.IntValue CHAT_COOLDOWN = BUILDER
            .comment("Minimum seconds between any two companion messages.")
            .defineInRange("chatCooldown", 2, 0, 30);

    public static final ModConfigSpec.BooleanValue ANNOUNCE_AI_STATUS = BUILDER
            .comment("Tell the player when the AI finishes loading or is still downloading.")
            .define("announceAiStatus", true);

    /**
     * Each bound is checked only against its own range. The spec alone therefore lets this minimum
     * exceed the maximum below; for example, 20000 here and 5000 there both validate.
     */
    public static final ModConfigSpec.IntValue RESPONSE_DELAY_MIN_MS = BUILDER
            .comment(
                "Shortest pause before the companion answers, in milliseconds.",
                "An instant reply reads as a machine, so every line waits at least this long,",
                "whether it came from the AI, from the local answers or from a scripted line."
            )
            .defineInRange("responseDelayMinMs", 1500, 0, 20_000);

    /**
     * The range reaches 30000 while the minimum's range stops at 20000, so only this bound can be
     * set past 20 seconds.
     */
    public static final ModConfigSpec.IntValue RESPONSE_DELAY_MAX_MS = BUILDER
            .comment(
                "Longest pause before the companion answers, in milliseconds.",
                "The actual pause is drawn at random between the two bounds."
            )
            .defineInRange("responseDelayMaxMs", 5000, 0, 30_000);

    public static final ModConfigSpec.BooleanValue SPEECH_SOUND_ENABLED = BUILDER
            .comment("Play a short sound when the companion says something.")
            .define("speechSoundEnabled", true);

    public static final ModConfigSpec.BooleanValue AMBIENT_SOUND_ENABLED = BUILDER
            .comment(
                "Let the companion make the idle Allay noise.",
                "Off by default: a companion that follows you everywhere chirping every few",
                "seconds becomes noise, and the point of the sound is to mark when it speaks."
            )
            .define("ambientSoundEnabled", false);

    public static final ModConfigSpec.BooleanValue PRIVATE_DIRECT_CHAT = BUILDER
            .comment(
                "Keep '@name ...' messages out of the public chat.",
                "On, only you see what you wrote and what the companion answered.",
                "Off, the conversation is broadcast like any other chat line."
            )
            .define("privateDirectChat", true);

    public static final ModConfigSpec.BooleanValue SPEECH_BUBBLE_ENABLED = BUILDER
            .comment(
                "Show what the companion is saying above its head, typing itself out.",
                "Off leaves the line in the chat box only, which some players prefer when",
                "the companion is following them through a build."
            )
            .define("speechBubbleEnabled", true);

    /**
     * Client-side only, as its text says. The key still lives in this shared spec alongside the
     * server settings.
     */
    public static final ModConfigSpec.BooleanValue CHAT_COMPANION_BUTTONS = BUILDER
            .comment(
                "Show a button per nearby companion above the chat box.",
                "Clicking one writes the '@name' prefix so it never has to be typed.",
                "Purely a client convenience; the server sees an ordinary @name message."
            )
            .define("chatCompanionButtons", true);

    public static final ModConfigSpec.BooleanValue CURIOSITY_ENABLED = BUILDER
            .comment(
                "Let the companion start a conversation on its own once in a while,",
                "instead of only ever answering. Off leaves it purely reactive."
            )
            .define("curiosityEnabled", true);

    /**
     * Like the response delay pair, the minimum (up to 180) and maximum (up to 240) are validated
     * independently. A minimum of 60 with a maximum of 30 therefore passes the spec.
     */
    public static final ModConfigSpec.IntValue CURIOSITY_INTERVAL_MIN_MINUTES = BUILDER
            .comment(
                "Shortest real-time gap, in minutes, before the companion might",
                "spontaneously ask something. The actual gap is drawn between this and",
                "the maximum below, redrawn every time."
            )
            .defineInRange("curiosityIntervalMinMinutes", 10, 1, 180);

    public static final ModConfigSpec.IntValue CURIOSITY_INTERVAL_MAX_MINUTES = BUILDER
            .comment(
                "Longest real-time gap, in minutes, before the companion might",
                "spontaneously ask something."
            )
            .defineInRange("curiosityIntervalMaxMinutes", 20, 1, 240);

    // ---------------------------------------------------------------------
    // Companion behaviour
    // ---------------------------------------------------------------------

    static {
        // Closes "chat" and opens "companion". No further push follows before the final pop, so
        // the combat, recovery and order settings below also land in this section despite their
        // own headings.
        BUILDER.pop().push("companion");
    }

    /**
     * At the default of 16 the scan reaches 16 blocks from the player on each side. The floor of 8
     * keeps it from being set so small that a mob could reach the player before being spotted.
     */
    public static final ModConfigSpec.IntValue THREAT_DETECTION_RANGE = BUILDER
            .comment("Radius in blocks used to spot hostile mobs near the player.")
            .defineInRange("threatDetectionRange", 16, 8, 32);

    /**
     * The follow range (3 to 16) overlaps the teleport range (8 to 48), and nothing here keeps
     * follow below teleport. A follow distance of 16 with a teleport distance of 8 both validate.
     */
    public static final ModConfigSpec.IntValue FOLLOW_DISTANCE = BUILDER
            .comment("Distance in blocks at which the companion starts following again.")
            .defineInRange("followDistance", 6, 3, 16);

    public static final ModConfigSpec.IntValue TELEPORT_DISTANCE = BUILDER
            .comment("Distance in blocks after which the companion teleports to the player.")
            .defineInRange("teleportDistance", 16, 8, 48);

    /**
     * The default of 30 ticks is 1.5 seconds between attacks. The range of 5 to 60 ticks allows
     * anything from a quarter second to three seconds.
     */
    public static final ModConfigSpec.IntValue ATTACK_COOLDOWN_TICKS = BUILDER
            .comment("Ticks between companion attacks. 20 ticks is one second.")
            .defineInRange("attackCooldownTicks", 30, 5, 60);

    // ---------------------------------------------------------------------
    // Combat and recovery
    // ---------------------------------------------------------------------

    public static final ModConfigSpec.DoubleValue COMPANION_UNARMED_DAMAGE = BUILDER
            .comment(
                "Damage per bare-handed attack in HP. Two HP is one heart.",
                "Deliberately tiny: a companion with nothing in its hand should be a nuisance,",
                "not a weapon. Give it a sword and the sword's own damage takes over."
            )
            .defineInRange("companionUnarmedDamage", 1.0, 0.0, 20.0);

    /**
     * Stored as a double, so fractional values such as 15.5 are accepted within the 10 to 100
     * range.
     */
    public static final ModConfigSpec.DoubleValue COMPANION_MAX_HEALTH = BUILDER
            .comment("Base maximum health in HP. Each bond level adds two more.")
            .defineInRange("companionMaxHealth", 20.0, 10.0, 100.0);

    /**
     * The upper bound of 0.9 means at least a tenth of every hit still gets through. At that
     * setting a 10 damage hit still deals 1.
     */
    public static final ModConfigSpec.DoubleValue COMPANION_DAMAGE_REDUCTION = BUILDER
            .comment(
                "Fraction of incoming damage a companion simply doesn't take, from any",
                "source, its own owner included. 0.5 means a hit that would deal 4 damage",
                "deals 2. Ordinary combat that would still be fatal after this knocks it",
                "down instead of killing it (void falls and similar bypass this and still kill)."
            )
            .defineInRange("companionDamageReduction", 0.5, 0.0, 0.9);

    /**
     * At 0 there is no quiet window, and recovery can start on the very next check after a hit.
     */
    public static final ModConfigSpec.IntValue REGEN_DELAY_SECONDS = BUILDER
            .comment(
                "Seconds without taking a hit before a companion's health starts coming back.",
                "The companion heals nothing at all during this window, downed or not: a fight",
                "has to actually be over before recovery begins."
            )
            .defineInRange("regenDelaySeconds", 60, 0, 600);

    /**
     * With the 10 second default and the 1 to 300 range, full recovery of 20 HP takes 200 seconds
     * by default and up to 6000 seconds at the maximum.
     */
    public static final ModConfigSpec.IntValue REGEN_INTERVAL_SECONDS = BUILDER
            .comment(
                "Seconds per point of health recovered while the companion is still on its feet.",
                "Two HP is one heart, so the default is one heart every 20 seconds of quiet."
            )
            .defineInRange("regenIntervalSeconds", 10, 1, 300);

    /**
     * The default of 20 seconds per point is 40 seconds per heart, which is twice as slow as the
     * standing rate at its default.
     */
    public static final ModConfigSpec.IntValue DOWNED_REGEN_INTERVAL_SECONDS = BUILDER
            .comment(
                "Seconds per point of health recovered while the companion is downed.",
                "Deliberately slow: getting back up on its own should be the long way round,",
                "and a golden apple in the gift slot the reason to carry one."
            )
            .defineInRange("downedRegenIntervalSeconds", 20, 1, 600);

    /**
     * The floor of 6 matches the lowest value where it would sit just above a few follow
     * distances. The default of 16 equals the default teleport distance.
     */
    public static final ModConfigSpec.IntValue COMBAT_LEASH_DISTANCE = BUILDER
            .comment(
                "How far from its owner a following companion may get while chasing a mob.",
                "Past this it breaks off the fight and catches up instead, which is what stops",
                "it from staying behind trading blows with everything that wanders by.",
                "A companion holding a spot on a guard order ignores this."
            )
            .defineInRange("combatLeashDistance", 16, 6, 64);

    // ---------------------------------------------------------------------
    // Orders
    // ---------------------------------------------------------------------

    public static final ModConfigSpec.BooleanValue ORDERS_ENABLED = BUILDER
            .comment(
                "Let companions carry out jobs: felling a tree, scouting, gathering, guarding.",
                "Off, an order in chat is treated as ordinary conversation and the companion",
                "never breaks a block. The switch exists for servers that would rather no mob",
                "touched the world, however carefully it asks permission first."
            )
            .define("ordersEnabled", true);

    /**
     * Only the weapon slot is named here, so an axe carried anywhere else does not satisfy this
     * requirement.
     */
    public static final ModConfigSpec.BooleanValue CHOP_REQUIRES_AXE = BUILDER
            .comment(
                "Require an axe in the weapon slot before a companion will fell a tree.",
                "Off by default: bare-handed chopping is already three times slower, which is",
                "the balance. Turn it on for a world where free wood should cost a tool."
            )
            .define("chopRequiresAxe", false);

    /**
     * A chunk is 16 blocks across, so the default of 100 chunks reaches 1600 blocks out and the
     * maximum of 200 chunks reaches 3200 blocks.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_SEARCH_RADIUS_CHUNKS = BUILDER
            .comment(
                "How many chunks out a 'find a village'/'find a cave' order searches.",
                "The same deterministic lookup a treasure map uses, so a bigger radius costs",
                "a little more time to answer, never a wrong answer."
            )
            .defineInRange("structureSearchRadiusChunks", 100, 20, 200);

    /**
     * The cap is far below what the other two limits allow: a 32 by 32 footprint at 24 deep holds
     * 24576 blocks, so with the defaults a full-size box is cut to its first 600 blocks.
     */
    public static final ModConfigSpec.IntValue AREA_TOOL_MAX_BLOCKS = BUILDER
            .comment(
                "Upper bound on how many blocks one demarcation-wand job can queue up,",
                "regardless of how big the marked box is."
            )
            .defineInRange("areaToolMaxBlocks", 600, 50, 4096);

    /**
     * Applies to each horizontal axis separately. A box that is 32 by 32 passes, while one that is
     * 33 by 1 does not.
     */
    public static final ModConfigSpec.IntValue AREA_TOOL_MAX_FOOTPRINT = BUILDER
            .comment("Largest width or length, in blocks, a marked area may have on either axis.")
            .defineInRange("areaToolMaxFootprint", 32, 4, 128);

    public static final ModConfigSpec.IntValue AREA_TOOL_MAX_DEPTH = BUILDER
            .comment("Largest height, in blocks, a marked area may have.")
            .defineInRange("areaToolMaxDepth", 24, 1, 128);

    static {
        // Closes "companion" so the builder is back at the top level before the spec is built. Any
        // key defined after this would sit outside every section.
        BUILDER.pop();
    }

    /**
     * Must stay after every define and the final pop. Static initializers run top to bottom, so a
     * key placed below this line would not be part of the built spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Private so the class is never instantiated; it is only a holder for the static keys and the
     * spec.
     */
    private MitaVikConfig() {
    }
}
