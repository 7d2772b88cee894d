// Stand-in for a downloadable language model: writes a tiny llama GGUF with random weights.
package stubs;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A llama-architecture GGUF (v3, f32) of about 150 KB: 2 layers, 32 wide, a byte-level vocabulary
 * (unk, bos, eos, 256 byte tokens, the ChatML markers). The weights are random, so the words mean
 * nothing; they are biased towards printable ASCII so every reply is readable text.
 */
public final class TinyModel {
    private static final int EMBD = 32, HEADS = 4, FF = 64, LAYERS = 2, ALIGN = 32;
    private static final int GGUF_U32 = 4, GGUF_F32 = 6, GGUF_STRING = 8, GGUF_ARRAY = 9, GGUF_I32 = 5;

    private TinyModel() {}

    /**
     * Writes the model to {@code out}. When {@code paddedSize} is larger than the model, the file
     * is extended with zeros (sparse) to that length; llama.cpp ignores bytes after the tensors.
     */
    public static void write(Path out, long paddedSize) throws IOException {
        List<String> tokens = new ArrayList<>(List.of("<unk>", "<s>", "</s>"));
        List<Integer> types = new ArrayList<>(List.of(2, 3, 3)); // unknown, control, control
        for (int b = 0; b < 256; b++) {
            tokens.add(String.format("<0x%02X>", b));
            types.add(6); // byte
        }
        tokens.add("<|im_start|>");
        tokens.add("<|im_end|>");
        types.add(3);
        types.add(3);
        int vocab = tokens.size();

        // name, row length, rows
        List<Object[]> tensors = new ArrayList<>();
        tensors.add(new Object[]{"token_embd.weight", EMBD, vocab});
        tensors.add(new Object[]{"output_norm.weight", EMBD, 1});
        tensors.add(new Object[]{"output.weight", EMBD, vocab});
        for (int i = 0; i < LAYERS; i++) {
            for (String name : new String[]{"attn_q", "attn_k", "attn_v", "attn_output"}) {
                tensors.add(new Object[]{"blk." + i + "." + name + ".weight", EMBD, EMBD});
            }
            tensors.add(new Object[]{"blk." + i + ".attn_norm.weight", EMBD, 1});
            tensors.add(new Object[]{"blk." + i + ".ffn_norm.weight", EMBD, 1});
            tensors.add(new Object[]{"blk." + i + ".ffn_gate.weight", EMBD, FF});
            tensors.add(new Object[]{"blk." + i + ".ffn_up.weight", EMBD, FF});
            tensors.add(new Object[]{"blk." + i + ".ffn_down.weight", FF, EMBD});
        }

        ByteBuffer buf = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("GGUF".getBytes(StandardCharsets.US_ASCII)).putInt(3);
        buf.putLong(tensors.size()).putLong(15);
        kv(buf, "general.architecture", GGUF_STRING).put(str("llama"));
        kv(buf, "general.name", GGUF_STRING).put(str("tiny random llama"));
        kv(buf, "llama.context_length", GGUF_U32).putInt(4096);
        kv(buf, "llama.embedding_length", GGUF_U32).putInt(EMBD);
        kv(buf, "llama.block_count", GGUF_U32).putInt(LAYERS);
        kv(buf, "llama.feed_forward_length", GGUF_U32).putInt(FF);
        kv(buf, "llama.attention.head_count", GGUF_U32).putInt(HEADS);
        kv(buf, "llama.attention.head_count_kv", GGUF_U32).putInt(HEADS);
        kv(buf, "llama.attention.layer_norm_rms_epsilon", GGUF_F32).putFloat(1e-5f);
        kv(buf, "tokenizer.ggml.model", GGUF_STRING).put(str("llama"));
        kv(buf, "tokenizer.ggml.tokens", GGUF_ARRAY).putInt(GGUF_STRING).putLong(vocab);
        tokens.forEach(t -> buf.put(str(t)));
        kv(buf, "tokenizer.ggml.token_type", GGUF_ARRAY).putInt(GGUF_I32).putLong(vocab);
        types.forEach(buf::putInt);
        kv(buf, "tokenizer.ggml.bos_token_id", GGUF_U32).putInt(1);
        kv(buf, "tokenizer.ggml.eos_token_id", GGUF_U32).putInt(2);
        kv(buf, "tokenizer.ggml.unknown_token_id", GGUF_U32).putInt(0);

        long offset = 0;
        for (Object[] t : tensors) {
            int cols = (int) t[1], rows = (int) t[2];
            buf.put(str((String) t[0]));
            buf.putInt(rows == 1 ? 1 : 2).putLong(cols);
            if (rows != 1) {
                buf.putLong(rows);
            }
            buf.putInt(0).putLong(offset); // type f32
            offset += align(4L * cols * rows);
        }
        buf.position((int) align(buf.position()));

        Random random = new Random(42);
        for (Object[] t : tensors) {
            String name = (String) t[0];
            int cols = (int) t[1], rows = (int) t[2];
            int start = buf.position();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    float value;
                    if (name.endsWith("norm.weight")) {
                        value = 1f;
                    } else if (name.equals("token_embd.weight")) {
                        // A large first component survives into the final norm...
                        value = c == 0 ? 4f : (float) random.nextGaussian() * 0.5f;
                    } else if (name.equals("output.weight")) {
                        // ...where it lifts the printable ASCII bytes and sinks every other token.
                        boolean printable = r >= 3 + 0x20 && r <= 3 + 0x7E;
                        value = c == 0 ? (printable ? 2f : -2f) : (float) random.nextGaussian() * 0.5f;
                    } else {
                        value = (float) random.nextGaussian() * 0.1f;
                    }
                    buf.putFloat(value);
                }
            }
            buf.position(start + (int) align(4L * cols * rows));
        }

        Files.write(out, Arrays.copyOf(buf.array(), buf.position()));
        if (paddedSize > Files.size(out)) {
            try (RandomAccessFile file = new RandomAccessFile(out.toFile(), "rw")) {
                file.setLength(paddedSize);
            }
        }
    }

    private static ByteBuffer kv(ByteBuffer buf, String key, int type) {
        return buf.put(str(key)).putInt(type);
    }

    /** A GGUF string: its length as a u64, then the UTF-8 bytes. */
    private static byte[] str(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(bytes.length).put(bytes).array();
    }

    private static long align(long n) {
        return (n + ALIGN - 1) / ALIGN * ALIGN;
    }
}
