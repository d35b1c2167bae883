package ken.chameleon;

import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import net.minecraft.server.level.ServerPlayer;

/** Small readers the tests share; the game itself is started through host.Start. */
public final class TestGame {
    private TestGame() {}

    /** A painted skin as the client sends it: width x height ARGB pixels of one value, deflated. */
    public static byte[] skin(int width, int height, byte value) {
        byte[] raw = new byte[width * height * 4];
        Arrays.fill(raw, value);
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] out = new byte[raw.length + 64];
        int n = d.deflate(out);
        d.end();
        return Arrays.copyOf(out, n);
    }

    /** Everything the player was sent in chat, oldest first. */
    public static List<String> chat(ServerPlayer p) {
        return p.messages.stream().map(c -> c.getString()).toList();
    }

    public static String last(ServerPlayer p) {
        List<String> chat = chat(p);
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    /** Whether any chat line the player was sent contains the text. */
    public static boolean said(ServerPlayer p, String part) {
        return chat(p).stream().anyMatch(s -> s.contains(part));
    }
}
