package ken.chameleon;

import host.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.Deflater;
import ken.chameleon.network.GameActionPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

/** Small readers and steps the tests share; the game itself is started through host.Start. */
public final class TestGame {
    private TestGame() {}

    /** Bytes deflated as the client sends a skin. */
    public static byte[] deflate(byte[] raw) {
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] out = new byte[raw.length + 64];
        int n = d.deflate(out);
        d.end();
        return Arrays.copyOf(out, n);
    }

    /** A painted skin as the client sends it: width x height ARGB pixels of one value, deflated. */
    public static byte[] skin(int width, int height, byte value) {
        byte[] raw = new byte[width * height * 4];
        Arrays.fill(raw, value);
        return deflate(raw);
    }

    /** A 64x64 skin of one colour: big-endian ARGB, deflated. */
    public static byte[] skin(int argb) {
        byte[] raw = new byte[64 * 64 * 4];
        for (int i = 0; i < raw.length; i++) raw[i] = (byte) (argb >>> (24 - i % 4 * 8));
        return deflate(raw);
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

    /** The sounds of this event the player was sent, oldest first. */
    public static List<ClientboundSoundPacket> sounds(Start host, ServerPlayer p, SoundEvent event) {
        return host.packets(p).stream().filter(x -> x instanceof ClientboundSoundPacket s && s.sound().value() == event)
                .map(x -> (ClientboundSoundPacket) x).toList();
    }

    /** The overworld's entities of the class that pass the test, in the level's order. */
    public static <T> List<T> entities(Start host, Class<T> type, Predicate<T> test) {
        List<T> out = new ArrayList<>();
        host.server.overworld().getAllEntities().forEach(e -> { if (type.isInstance(e) && test.test(type.cast(e))) out.add(type.cast(e)); });
        return out;
    }

    /** Ticks until the condition holds (at most max ticks). */
    public static void until(Start host, BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick();
        if (!done.getAsBoolean()) throw new AssertionError("not reached in " + max + " ticks");
    }

    /** What the player's client sends, handled at the next tick. */
    public static void send(Start host, ServerPlayer p, CustomPacketPayload... payloads) {
        for (CustomPacketPayload payload : payloads) host.send(p, payload);
        host.tick();
    }

    /** A player joins and the op gives him a role by command. */
    public static ServerPlayer joinAs(Start host, ServerPlayer op, String name, String role) {
        ServerPlayer p = host.join(name, false);
        host.command(op, "/chameleon player add " + name + " " + role);
        return p;
    }

    /** A player who joined and left the tutorial (panel action 8) for the lobby. */
    public static ServerPlayer inLobby(Start host, String name, boolean op) {
        ServerPlayer p = host.join(name, op);
        host.send(p, GameActionPayload.simple(8));
        host.tick();
        return p;
    }

    /** The admin makes the map with a spawn where he stands. */
    public static void map(Start host, ServerPlayer admin, String name) {
        host.command(admin, "/chameleon map create " + name);
        host.command(admin, "/chameleon map spawnpoint " + name);
    }

    /**
     * The admin makes the map with a spawn where he stands, sets one Sucher, 10 s to hide, the seek time and the forced
     * roles ("name=1" Sucher, "name=2" Verstecker lines) and starts: the ready check opens.
     */
    public static void ready(Start host, ServerPlayer admin, String map, int seekSec, String forced) {
        map(host, admin, map);
        host.send(admin, new GameActionPayload(1, 1, 10, seekSec, 0, 0, 0, map, forced));
        host.send(admin, GameActionPayload.simple(2));
        host.tick(2);
    }
}
