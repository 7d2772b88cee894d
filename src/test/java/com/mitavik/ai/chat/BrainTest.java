/*
 * Drives the companion's model choice end to end through a stub game host. The picker lists
 * catalog entries with clickable commands. A ranged download from a local stub model server fills
 * a boss bar, and it can be cancelled and then resumed from its chunk manifest. The loaded model
 * then answers a chat line, and only some players may delete it. The tests share static state
 * (config values, the downloader, the inference singleton), so the download test restores each of
 * them in its finally block. A separate test starts a child JVM to check the exit hook's cleanup
 * of the natives folder.
 */
package com.mitavik.ai.chat;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.replyDelay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ExampleHost;
import stubs.ModelHost;
import stubs.TinyModel;

/** The model picker, download with its bar, cancel, resume, load, talk, delete, exit. */
class BrainTest {
    /**
     * Only this entry is ever downloaded; its megabyte count times 1,000,000 gives the served
     * file's exact byte length.
     */
    private static final ModelCatalog TINY = ModelCatalog.TINY;
    /**
     * 16L << 20 is 16 × 1,048,576 = 16,777,216 bytes; the manifest's chunk indices and the
     * expected Range requests below are computed with it, so it must equal the size the downloader
     * uses.
     */
    private static final long CHUNK = 16L << 20; // modelDownloadChunkMegabytes' default

    /** Shown at login while no model is chosen; four rows with their size, each row chooses its model. */
    @Test
    void pickerListsTheModels() throws Exception {
        // Removing any tiny model left on disk means its row is expected in the same
        // not-downloaded form as the other three.
        ModelDownloader.delete(TINY);
        ExampleHost host = newHost();
        // Joining with newlines lets the check for the header with newlines on both sides require
        // it to stand on its own line.
        String shown = String.join("\n", host.run("/mitavik model"));
        for (String part : List.of("Choose a brain for your companion", "\nBrains\n", " [Qwen 0.5B] 491 MB para baixar\n",
                " [Qwen 1.5B] 1.1 GB para baixar\n", " [Qwen 3B] 2.1 GB para baixar\n", " [Qwen 7B] 4.7 GB para baixar\n")) {
            assertTrue(shown.contains(part), shown);
        }
        // distinct drops repeated click targets, so the list pins both which picker commands exist
        // and the order they first appear in.
        assertEquals(List.of("/mitavik brain tiny", "/mitavik brain balanced", "/mitavik brain good",
                "/mitavik brain strong"), commands(host).stream().distinct().toList());
    }

    /** Chunks from the model host under a boss bar, cancel, resume, ready, a reply, delete. */
    @Test
    void downloadLoadTalkAndDelete() throws Exception {
        ExampleHost host = newHost();
        // The stub server serves files from this folder; a model written at exactly the catalog's
        // byte length lets the progress and chunk arithmetic run as for the real file.
        Path served = Files.createDirectories(Path.of("target/model-host"));
        TinyModel.write(served.resolve(TINY.getFileName()), TINY.getDownloadMegabytes() * 1_000_000L);
        // Port 0 lets the system pick a free port; baseUrl reports it and the config points the
        // downloader there.
        try (ModelHost models = new ModelHost(served, 0)) {
            MitaVikConfig.MODEL_DOWNLOAD_BASE_URL.set(models.baseUrl());
            // Zero reply delay keeps the chat check below fast; the finally block puts back 1500
            // and 5000.
            replyDelay(0, 0);
            assertTrue(host.run("/mitavik ai").contains("AI: nenhum modelo escolhido, use /mitavik brain"));
            assertTrue(host.run("/mitavik brain nope").contains("Unknown model: nope"));
            assertTrue(host.run("/mitavik brain tiny").contains("Downloading Qwen 0.5B (491 MB)..."));
            // Waiting for bytes in the partial file ensures the download is under way before its
            // boss bar is inspected.
            tickUntil(host, lines -> ModelDownloader.getPartialBytes(TINY) > 0);

            ServerBossEvent bar = ServerBossEvent.SHOWN.iterator().next();
            assertTrue(bar.isVisible() && bar.getPlayers().contains(host.player));
            assertEquals(BossEvent.BossBarColor.BLUE, bar.getColor());
            // Expected name: model name, two spaces, percent, two spaces, a dot separator, two
            // spaces, megabytes done out of 491; anything may follow.
            assertTrue(bar.getName().getString().matches("Qwen 0\\.5B {2}\\d+% {2}· {2}\\d+/491 MB.*"));
            // A progress strictly between 0 and 1 proves the bar was caught mid-download.
            assertTrue(bar.getProgress() > 0 && bar.getProgress() < 1);
            assertTrue(host.run("/mitavik ai").get(0).startsWith("AI: baixando Qwen 0.5B: "));
            host.run("/mitavik brain");
            assertTrue(commands(host).contains("/mitavik brain cancel"));
            assertTrue(host.run("/mitavik brain delete tiny").contains("Qwen 0.5B is in use and cannot be deleted now."));
            assertTrue(host.run("/mitavik brain cancel").contains("Cancelling the download of Qwen 0.5B..."));
            tickUntil(host, lines -> lines.contains("Download cancelled: Qwen 0.5B"));
            // (?s) lets the pattern span the newline between the row's percent and remaining
            // megabytes and its bracketed delete button.
            assertTrue(host.run("/mitavik brain").stream().anyMatch(l -> l.matches("(?s) \\[Qwen 0\\.5B] \\d+% baixado, faltam \\d+ MB\n.*\\[apagar]")));
            assertTrue(commands(host).contains("/mitavik brain delete tiny"));

            // The resumed download asks only for the chunks the manifest does not list.
            Path manifest = ModelDownloader.getModelDirectory().resolve(TINY.getFileName() + ".part.chunks");
            // The manifest's first line is skipped; each later line is a finished chunk index,
            // mapped to the request that would fetch it, so index 2 becomes
            // bytes=33554432-50331647.
            Set<String> kept = Files.readAllLines(manifest).stream().skip(1).map(i -> chunkRequest(Long.parseLong(i)))
                    .collect(Collectors.toSet());
            // Requests recorded before this count belong to the cancelled attempt.
            int before = models.requests.size();
            assertTrue(host.run("/mitavik brain tiny").get(0).startsWith("Resuming Qwen 0.5B from "));
            tickUntil(host, lines -> lines.containsAll(List.of("Brain ready: Qwen 0.5B", "Qwen 0.5B is ready!")));
            List<String> resumed = models.requests.subList(before, models.requests.size());
            // Ceiling division: 491,000,000 bytes over 16,777,216 gives 29 full chunks
            // (486,539,264 bytes) plus a 4,460,736-byte tail, so 30 chunks.
            long chunks = (TINY.getDownloadMegabytes() * 1_000_000L + CHUNK - 1) / CHUNK;
            // The resume fetches every chunk not kept plus exactly one further request.
            assertEquals(chunks - kept.size() + 1, resumed.size());
            assertTrue(resumed.stream().noneMatch(kept::contains));
            // Once the model is ready no boss bar is left showing to the player.
            assertTrue(ServerBossEvent.SHOWN.stream().noneMatch(b -> b.getPlayers().contains(host.player)));
            assertTrue(host.run("/mitavik ai").contains("AI: pronta, modelo Qwen 0.5B"));

            // A chat line is answered by the model: random weights give a line no script holds.
            MitaVikEntity buddy = adopt(host);
            host.run("tick 10");
            // The companion's chat lines start with §b[name]§r and a space; the prefix is stripped
            // before comparing with the scripted tables.
            String said = "§b[" + buddy.getCompanionName() + "]§r ";
            // Every line from both fallback tables, so any reply outside this set must come from
            // the model.
            Set<String> scripted = scriptedLines();
            host.run("@" + buddy.getCompanionName() + " me conta uma historia");
            Predicate<String> unscripted = l -> l.startsWith(said) && !scripted.contains(l.substring(said.length()));
            String reply = tickUntil(host, lines -> lines.stream().anyMatch(unscripted)).stream()
                    .filter(unscripted).findFirst().orElseThrow().substring(said.length());
            // 133 is 130 characters plus the three-dot ellipsis, the longest
            // ResponseSanitizer.clean output that ChatRulesTest shows.
            assertTrue(ResponseSanitizer.isUsable(reply) && reply.length() <= 133 && !reply.contains("<|"), reply);

            // On a shared server only an operator or the world's own player manages the brain.
            host.run("player Alex");
            // For Alex the command parser reports an unknown command, so brain management is not
            // offered to that player at all.
            assertTrue(host.run("/mitavik brain delete tiny").getFirst().startsWith("! Unknown or incomplete command"));
            host.run("player Steve");
            assertTrue(host.run("/mitavik brain delete tiny").contains("[Steve] Deleted Qwen 0.5B, freeing 491 MB."));
            assertFalse(Files.exists(ModelDownloader.getModelPath(TINY)));
            // A second delete reports that nothing is on disk instead of failing.
            assertTrue(host.run("/mitavik brain delete tiny").contains("[Steve] Qwen 0.5B is not on disk."));
        } finally {
            // Cleanup order: stop any download, clear the server URL, restore the reply delay,
            // clear the chosen model and save it, shut inference down, then delete the files.
            ModelDownloader.cancel();
            MitaVikConfig.MODEL_DOWNLOAD_BASE_URL.set("");
            replyDelay(1500, 5000);
            MitaVikConfig.AI_MODEL.set("");
            MitaVikConfig.AI_MODEL.save();
            LlamaInference.getInstance().shutdown();
            // Ten ticks run after the shutdown and before the model file is deleted.
            host.run("tick 10");
            ModelDownloader.delete(TINY);
            Files.deleteIfExists(served.resolve(TINY.getFileName()));
        }
    }

    /** When the game exits, the hook closes the model and removes this run's natives folder, not a running one's. */
    @Test
    void exitRemovesTheNatives(@TempDir Path home) throws Exception {
        Path model = home.resolve("tiny.gguf");
        TinyModel.write(model, 0);
        Files.createDirectories(home.resolve("run/config"));
        // This folder is named by the test JVM's own pid, a process alive throughout the child's
        // run; the last check expects it to be the only entry left.
        Path running = Files.createDirectories(home.resolve(".mitavik/natives/" + ProcessHandle.current().pid()));
        // The config points at the local model file, so the child loads it without any download.
        Files.writeString(home.resolve("run/config/mitavik-common.toml"),
                "[ai]\naiModel = \"tiny\"\naiModelPath = '" + model.toAbsolutePath() + "'\n");
        // The child is a fresh JVM on the same classpath; setting user.home to the temp folder
        // puts its .mitavik natives folder under it.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home.toAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                "stubs.ExampleHost", home.resolve("run").toString()).redirectErrorStream(true).start();
        // Commands go in on stdin; closing stdin ends the child's input after quit.
        game.getOutputStream().write("tick 100\n/mitavik ai\nquit\n".getBytes(StandardCharsets.UTF_8));
        game.getOutputStream().close();
        // Output is read to the end before waitFor, so the child never blocks on a full pipe.
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(game.waitFor(60, TimeUnit.SECONDS) && game.exitValue() == 0, out);
        Path natives = home.resolve(".mitavik/natives");
        // The log names the extraction folder by the child's own pid, which the final listing must
        // no longer contain.
        assertTrue(out.contains("AI: pronta, modelo Qwen 0.5B")
                && out.contains("extraction directory set to " + natives.resolve(String.valueOf(game.pid()))), out);
        try (Stream<Path> left = Files.list(natives)) {
            assertEquals(List.of(running), left.toList());
        }
    }

    /** Ticks the host (50 ms a tick) until the lines received so far pass the check, at most a minute. */
    private static List<String> tickUntil(ExampleHost host, Predicate<List<String>> check) {
        List<String> lines = new ArrayList<>();
        // 1200 ticks at 50 ms is a minute of game time; lines build up so the check sees
        // everything received since the call.
        for (int i = 0; i < 1200 && !check.test(lines); i++) {
            lines.addAll(host.run("tick 1"));
        }
        // On failure the message holds every line received, for diagnosis.
        assertTrue(check.test(lines), String.join("\n", lines));
        return lines;
    }

    /**
     * Mirrors the Range header for one chunk; the end is capped at the file's last byte, so the
     * final index 29 gives bytes=486539264-490999999.
     */
    private static String chunkRequest(long index) {
        long end = Math.min(TINY.getDownloadMegabytes() * 1_000_000L, (index + 1) * CHUNK) - 1;
        return "GET /" + TINY.getFileName() + " bytes=" + index * CHUNK + "-" + end;
    }

    /** The commands behind the clickable parts of everything the player received. */
    private static List<String> commands(ExampleHost host) {
        List<String> out = new ArrayList<>();
        // Breadth-first walk: each component's siblings join the queue, so nested clickable parts
        // are reached too.
        List<Component> todo = new ArrayList<>(host.player.received);
        while (!todo.isEmpty()) {
            Component c = todo.removeFirst();
            // Only run-command clicks under /mitavik brain are kept; other clickable parts are
            // ignored.
            if (c.getStyle().clickEvent() instanceof ClickEvent.RunCommand run && run.command().startsWith("/mitavik brain")) {
                out.add(run.command());
            }
            todo.addAll(c.getSiblings());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> scriptedLines() throws ReflectiveOperationException {
        Set<String> lines = new java.util.HashSet<>();
        for (String table : List.of("PT", "EN")) {
            Field field = FallbackResponses.class.getDeclaredField(table);
            field.setAccessible(true);
            ((Map<String, List<String>>) field.get(null)).values().forEach(lines::addAll);
        }
        return lines;
    }
}
