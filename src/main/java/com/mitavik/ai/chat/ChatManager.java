package com.mitavik.ai.chat;

import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.random.RandomGenerator;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Coordinates one companion's conversation: answering what the player asks, reacting to what
 * is happening around them, and never doing either too often.
 *
 * <p>Replies are planned here and delivered later by a randomized delay ({@link ResponseDelay}),
 * so the companion does not answer with machine-like immediacy. Simple questions get a local,
 * template-based answer ({@link LocalAnswers}) instead of the model; the model only runs when
 * there is conversation to carry.
 */
public class ChatManager {

    /**
     * Only the last 8 exchanges are kept, both for prompts and for export.
     */
    private static final int HISTORY_SIZE = 8;

    public record Exchange(String playerLine, String companionLine) {}

    /**
     * Minimum gaps in milliseconds per category. Categories not listed use DEFAULT_COOLDOWN_MS.
     * CHAT_COOLDOWN raises every entry to its floor: with 5 seconds, chat_direct becomes 5_000 and
     * weather stays 180_000.
     */
    private static final Map<String, Long> COOLDOWNS = Map.ofEntries(
            Map.entry("chat_direct", 1_000L),
            Map.entry("combat", 12_000L),
            Map.entry("weather", 180_000L),
            Map.entry("threat_creeper", 20_000L),
            Map.entry("threat_generic", 90_000L),
            Map.entry("item_collected", 600_000L),
            Map.entry("inventory_full", 120_000L),
            Map.entry("low_health", 50_000L),
            Map.entry("greeting", 8_000L),
            Map.entry("curiosity", 300_000L)
    );

    private static final long DEFAULT_COOLDOWN_MS = 30_000L;

    private static final RandomGenerator RANDOM = RandomGenerator.getDefault();

    private final MitaVikEntity companion;
    private final Map<String, Long> lastSpokeAt = new HashMap<>();
    private final Deque<Exchange> history = new ArrayDeque<>();
    /**
     * Both queues are concurrent because the generation callback offers to deliveries from
     * whatever thread completes the future.
     */
    private final Queue<PendingDelivery> deliveries = new ConcurrentLinkedQueue<>();
    private final Queue<PendingMessage> pending = new ConcurrentLinkedQueue<>();
    /**
     * Set before generation and cleared only when the model reply is delivered. Until then, tick
     * leaves pending messages queued.
     */
    private final AtomicBoolean generating = new AtomicBoolean(false);

    private volatile LanguageDetector.Language conversationLanguage = LanguageDetector.Language.PORTUGUESE;

    public ChatManager(MitaVikEntity companion) {
        this.companion = companion;
    }

    /** Delivers due replies and starts the next queued message. */
    public void tick() {
        long now = System.currentTimeMillis();

        PendingDelivery due;
        // Only the head is checked. An entry already due waits behind an earlier-queued entry
        // whose time has not come.
        while ((due = deliveries.peek()) != null && now >= due.notBefore()) {
            deliveries.poll();
            due.action().run();
        }

        if (generating.get()) {
            return;
        }

        PendingMessage next = pending.poll();
        if (next != null) {
            dispatch(next);
        }
    }

    /** Updates the conversation's language and rewards the companion for being talked to. */
    public void noteConversation(ServerPlayer player, String message) {
        conversationLanguage = LanguageDetector.detect(message, configuredLanguage(player));
        companion.rewardConversation();
    }

    /**
     * A direct chat message addressed to the companion. Answered by the local answer layer when
     * it has an answer, otherwise by the model or a scripted reply, after a natural delay.
     */
    public void handlePlayerMessage(ServerPlayer player, String message) {
        // The cooldown is consumed on arrival, even if the queue cap later drops this message.
        if (!isReady("chat_direct")) {
            return;
        }
        markSpoken("chat_direct");
        noteConversation(player, message);

        // The local answer is computed on arrival, not at dispatch, so it reflects the state at
        // the moment the player spoke.
        String local = LocalAnswers.answer(
                QuickIntents.classify(message), companion, player, conversationLanguage, message);
        enqueue(new PendingMessage("chat_direct", Situation.playerSaid(message), message, player, local, false));
    }

    /** Queues a greeting; a short cooldown keeps rapid repeats from greeting twice. */
    public void requestGreeting(ServerPlayer player) {
        if (!isReady("greeting")) {
            return;
        }
        markSpoken("greeting");
        // A greeting resets the language to the configured or client language instead of detecting
        // it from chat.
        conversationLanguage = configuredLanguage(player);
        enqueue(new PendingMessage("greeting", Situation.greeting(), null, player, null, false));
    }

    /** Awareness of something happening around the companion; throttled per category. */
    public void queueAwarenessMessage(String category, Situation situation) {
        if (!isReady(category)) {
            return;
        }
        markSpoken(category);
        enqueue(new PendingMessage(category, situation, null, null, null, false));
    }

    /**
     * Low-frequency curiosity remark. Forced through the model even when world-event AI is off,
     * and falls back to a scripted remark when the model is unavailable.
     */
    public void queueCuriosity(Situation situation) {
        if (!isReady("curiosity")) {
            return;
        }
        markSpoken("curiosity");
        enqueue(new PendingMessage("curiosity", situation, null, null, null, true));
    }

    /** Says a short pre-written line to the owner with a small delay, in the conversation's language. */
    public void announce(String portuguese, String english) {
        // An empty line for the chosen language makes the announcement silent.
        String line = conversationLanguage == LanguageDetector.Language.ENGLISH ? english : portuguese;
        ServerPlayer owner = companion.getOwnerPlayer();
        if (owner == null || line == null || line.isBlank()) {
            return;
        }
        // Announcements skip the pending queue, cooldowns and the generating flag, and always wait
        // 400 ms.
        deliver(System.currentTimeMillis() + 400L, () ->
                speak(owner, line, new PendingMessage("order", Situation.greeting(), null, owner, line, false)));
    }

    private void enqueue(PendingMessage message) {
        // At most 3 messages wait. A fourth drops the oldest one.
        if (pending.size() >= 3) {
            pending.poll();
        }
        pending.offer(message);
    }

    private void dispatch(PendingMessage message) {
        // Awareness messages carry no player and go to the owner. If no recipient is online, the
        // message is dropped.
        ServerPlayer recipient = message.player() != null ? message.player() : companion.getOwnerPlayer();
        if (recipient == null) {
            return;
        }

        // For model replies the drawn delay is only a floor: a slower generation is delivered on
        // the first tick after it completes.
        long notBefore = System.currentTimeMillis() + drawDelayMillis();
        // The thinking state is cleared in speak, which every delivered path reaches.
        companion.setThinking(true);

        if (message.localAnswer() != null) {
            deliver(notBefore, () -> speak(recipient, message.localAnswer(), message));
            return;
        }

        LlamaInference engine = LlamaInference.getInstance();
        // Scripted replies are used when AI is off, the engine is not ready, or the message is not
        // meant for the model.
        if (!MitaVikConfig.AI_ENABLED.get() || !engine.isReady() || !usesModel(message)) {
            String scripted = FallbackResponses.get(message.category(), companion, conversationLanguage);
            deliver(notBefore, () -> speak(recipient, scripted, message));
            return;
        }

        generating.set(true);
        String prompt = PersonalityBuilder.build(
                companion, message.situation().forLanguage(conversationLanguage),
                snapshotHistory(), conversationLanguage);

        // Runs on success and failure alike. Any cleaned text that is not usable is replaced by a
        // scripted line.
        engine.generateAsync(prompt).whenComplete((raw, error) -> {
            String cleaned = ResponseSanitizer.clean(raw);
            String reply = ResponseSanitizer.isUsable(cleaned)
                    ? cleaned
                    : FallbackResponses.get(message.category(), companion, conversationLanguage);
            deliver(notBefore, () -> {
                generating.set(false);
                speak(recipient, reply, message);
            });
        });
    }

    /**
     * Player lines always use the model. World events use it only when forced or when
     * AI_FOR_WORLD_EVENTS is on.
     */
    private static boolean usesModel(PendingMessage message) {
        return message.playerLine() != null || message.forceModel()
                || MitaVikConfig.AI_FOR_WORLD_EVENTS.get();
    }

    private void deliver(long notBefore, Runnable action) {
        deliveries.offer(new PendingDelivery(notBefore, action));
    }

    private static long drawDelayMillis() {
        return ResponseDelay.draw(
                MitaVikConfig.RESPONSE_DELAY_MIN_MS.get(), MitaVikConfig.RESPONSE_DELAY_MAX_MS.get(), RANDOM);
    }

    private void speak(ServerPlayer player, String line, PendingMessage source) {
        companion.setThinking(false);
        // Thinking is cleared first, so the indicator stops even when nothing is said.
        if (line == null || line.isBlank() || !companion.isAlive()) {
            return;
        }

        // §b colors the name aqua; §r resets the formatting before the line.
        player.sendSystemMessage(Component.literal("§b[" + companion.getCompanionName() + "]§r " + line));
        companion.showSpeechBubble(line);

        if (MitaVikConfig.SPEECH_SOUND_ENABLED.get()) {
            companion.level().playSound(null, companion.blockPosition(),
                    SoundEvents.ALLAY_AMBIENT_WITH_ITEM, SoundSource.NEUTRAL,
                    0.8f, 1.0f + (companion.getRandom().nextFloat() * 0.2f - 0.1f));
        }

        // Only replies to a player line enter history. Awareness remarks and announcements never
        // do.
        if (source.playerLine() != null) {
            history.addLast(new Exchange(source.playerLine(), line));
            while (history.size() > HISTORY_SIZE) {
                history.removeFirst();
            }
        }
    }

    /**
     * The copy keeps prompt building and export from seeing later changes.
     */
    private List<Exchange> snapshotHistory() {
        return new ArrayList<>(history);
    }

    /** Clears the remembered conversation. */
    public void forgetHistory() {
        history.clear();
    }

    /** Copies the remembered conversation, oldest exchange first. */
    public List<Exchange> exportHistory() {
        return snapshotHistory();
    }

    /** Restores a remembered conversation, keeping only the most recent exchanges. */
    public void importHistory(List<Exchange> restored) {
        // Trimming keeps the newest entries. Restoring 10 exchanges keeps the last 8, in order.
        history.clear();
        for (Exchange exchange : restored) {
            history.addLast(exchange);
            while (history.size() > HISTORY_SIZE) {
                history.removeFirst();
            }
        }
    }

    private static LanguageDetector.Language configuredLanguage(ServerPlayer player) {
        String configured = MitaVikConfig.RESPONSE_LANGUAGE.get();
        if ("pt_br".equalsIgnoreCase(configured)) {
            return LanguageDetector.Language.PORTUGUESE;
        }
        if ("en_us".equalsIgnoreCase(configured)) {
            return LanguageDetector.Language.ENGLISH;
        }

        // A client language starting with "pt", such as "pt_br", gives Portuguese. Anything else,
        // including null, gives English.
        String clientLanguage = player.clientInformation().language();
        return clientLanguage != null && clientLanguage.toLowerCase().startsWith("pt")
                ? LanguageDetector.Language.PORTUGUESE
                : LanguageDetector.Language.ENGLISH;
    }

    private boolean isReady(String category) {
        Long last = lastSpokeAt.get(category);
        // A category that has never spoken is ready immediately.
        if (last == null) {
            return true;
        }
        long cooldown = COOLDOWNS.getOrDefault(category, DEFAULT_COOLDOWN_MS);
        // CHAT_COOLDOWN is in seconds; it is converted to milliseconds here.
        cooldown = Math.max(cooldown, MitaVikConfig.CHAT_COOLDOWN.get() * 1_000L);
        return System.currentTimeMillis() - last >= cooldown;
    }

    private void markSpoken(String category) {
        lastSpokeAt.put(category, System.currentTimeMillis());
    }

    private record PendingMessage(String category, Situation situation, String playerLine,
                                  ServerPlayer player, String localAnswer, boolean forceModel) {}

    private record PendingDelivery(long notBefore, Runnable action) {}
}
