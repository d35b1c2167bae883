package ken.chameleon;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;

/** Small readers the tests share; the game itself is started through host.Start. */
public final class TestGame {
    private TestGame() {}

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
