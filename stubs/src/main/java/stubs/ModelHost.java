// Stand-in for the model file host: serves a folder over HTTP on 127.0.0.1, with byte ranges.
package stubs;

import com.mitavik.ai.chat.ModelCatalog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers HEAD and GET for the files of one folder. A {@code Range: bytes=a-b} or {@code bytes=a-}
 * request gets 206 with Content-Range, one past the end gets 416, anything else the whole file.
 */
public final class ModelHost implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Path folder;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** Every request as "GET /file bytes=0-0", for tests to look at. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts serving {@code folder}; port 0 picks a free port. */
    public ModelHost(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to put in modelDownloadBaseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(method + " " + exchange.getRequestURI().getPath() + (range != null ? " " + range : ""));
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            boolean head = method.equals("HEAD");
            if (!head && !method.equals("GET")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            long length = Files.size(file);
            long start = 0;
            long end = length - 1;
            int status = 200;
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher matcher = range != null ? RANGE.matcher(range.trim()) : null;
            if (matcher != null && matcher.matches()) {
                start = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(matcher.group(2)));
                }
                if (start >= length || start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            long count = end - start + 1;
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
            try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r");
                 OutputStream out = exchange.getResponseBody()) {
                in.seek(start);
                byte[] buffer = new byte[64 * 1024];
                while (count > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    count -= read;
                }
            }
        } catch (IOException e) {
            // The client went away mid-transfer, as a cancelled download does.
        }
    }

    /** {@code <folder> <port> [model id]}: with an id, the tiny model is first written as that model's file. */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ModelHost <folder> <port> [tiny|balanced|good|strong]");
            System.exit(2);
        }
        ModelCatalog model = args.length > 2 ? ModelCatalog.byId(args[2]) : null;
        if (model != null) {
            Files.createDirectories(Path.of(args[0]));
            TinyModel.write(Path.of(args[0], model.getFileName()), model.getDownloadMegabytes() * 1_000_000L);
        }
        ModelHost host = new ModelHost(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + host.folder + " at " + host.baseUrl());
    }
}
