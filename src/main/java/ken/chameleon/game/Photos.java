/*
 * Runs a vote on hiding-spot photos. Players upload photos in parts during the round. start then
 * sends every photo to every player and opens voting as state 1. Each vote records one choice per
 * voter and calls GameLoop.finishVoting once all online voters have chosen. result awards points,
 * names the winners and sets state 2, and clear returns everything to state 0. After each change,
 * broadcast sends the vote table to all players in a VoteStatePayload. Photos and names are keyed
 * by uploader UUID, while votes find their target by display name.
 */
package ken.chameleon.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.network.PhotoPayload;
import ken.chameleon.network.VoteStatePayload;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class Photos {
    /**
     * LinkedHashMap, so start sends photos in the order of their first upload.
     */
    private static final Map<UUID, byte[]> PHOTOS = new LinkedHashMap<>();
    /**
     * Name captured when the upload completes; photos are labelled with it and votes are matched
     * against it.
     */
    private static final Map<UUID, String> NAMES = new HashMap<>();
    /**
     * Part arrays of unfinished uploads, one per uploader.
     */
    private static final Map<UUID, byte[][]> PENDING = new HashMap<>();

    /**
     * Voter to chosen uploader, in the order votes arrived. The tally follows this order, so tied
     * winners are listed in the order of their first vote.
     */
    private static final Map<UUID, UUID> VOTES = new LinkedHashMap<>();
    /**
     * Participants who were online when start ran; only they may vote.
     */
    private static final List<UUID> VOTERS = new ArrayList<>();
    /**
     * 1 while votes are taken, 2 once result has run, 0 after clear.
     */
    private static int state;

    private static final int VOTE_POINTS = 100;

    private Photos() {
    }

    public static int state() {
        return state;
    }

    public static boolean empty() {
        return PHOTOS.isEmpty();
    }

    public static boolean has(ServerPlayer player) {
        return PHOTOS.containsKey(player.getUUID());
    }

    /**
     * Only players GameLoop.canPhoto allows may upload. Unlike map uploads, a new total starts a
     * fresh array instead of dropping the upload. Finishing again replaces the stored photo, and
     * the chat message says whether the photo was new or replaced.
     */
    public static void chunk(ServerPlayer from, PhotoPayload part) {
        if (!GameLoop.canPhoto(from)) {
            return;
        }
        if (part.total() <= 0 || part.total() > PhotoPayload.MAX_CHUNKS || part.index() < 0 || part.index() >= part.total()) {
            return;
        }
        UUID id = from.getUUID();
        byte[][] parts = PENDING.get(id);
        if (parts == null || parts.length != part.total()) {
            parts = new byte[part.total()][];
            PENDING.put(id, parts);
        }
        parts[part.index()] = part.data();
        // The size is summed while checking for gaps; any empty slot returns and leaves the parts
        // pending.
        int size = 0;
        for (byte[] p : parts) {
            if (p == null) {
                return;
            }
            size += p.length;
        }
        byte[] blob = new byte[size];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, blob, at, p.length);
            at += p.length;
        }
        PENDING.remove(id);
        boolean first = PHOTOS.put(id, blob) == null;
        NAMES.put(id, from.getName().getString());
        from.sendSystemMessage(Component.literal("§8[§c§lChameleon§r§8]§r §7"
                + (first ? "Foto gespeichert - es geht nach der Runde in die Wahl." : "Foto ersetzt.")));
    }

    /**
     * Returns false and changes nothing when there are no photos. Every player gets every photo,
     * then a table in which no one has voted yet.
     */
    public static boolean start(MinecraftServer server, List<UUID> participants) {
        if (PHOTOS.isEmpty()) {
            return false;
        }
        VOTES.clear();
        VOTERS.clear();
        for (UUID id : participants) {
            if (server.getPlayerList().getPlayer(id) != null) {
                VOTERS.add(id);
            }
        }
        state = 1;
        for (ServerPlayer p : PlayerLookup.all(server)) {
            for (Map.Entry<UUID, byte[]> e : PHOTOS.entrySet()) {
                send(p, NAMES.getOrDefault(e.getKey(), "?"), e.getValue());
            }
        }
        broadcast(server, "", 0);
        return true;
    }

    /**
     * Same ceiling division as the map images. A zero-length photo still goes out as one empty
     * part, because len is min(CHUNK, 0) = 0.
     */
    private static void send(ServerPlayer to, String owner, byte[] blob) {
        int total = Math.max(1, (blob.length + PhotoPayload.CHUNK - 1) / PhotoPayload.CHUNK);
        for (int i = 0; i < total; i++) {
            int from = i * PhotoPayload.CHUNK;
            int len = Math.min(PhotoPayload.CHUNK, blob.length - from);
            byte[] part = new byte[len];
            System.arraycopy(blob, from, part, 0, len);
            ServerPlayNetworking.send(to, new PhotoPayload(owner, i, total, part));
        }
    }

    /**
     * Ignored outside state 1, from non-voters, and from anyone who has already voted, so a vote
     * cannot be changed. The target must be a NAMES entry whose uploader still has a photo. Votes
     * for oneself are ignored.
     */
    public static void vote(MinecraftServer server, ServerPlayer voter, String targetName) {
        UUID id = voter.getUUID();
        if (state != 1 || !VOTERS.contains(id) || VOTES.containsKey(id)) {
            return;
        }
        UUID target = null;
        for (Map.Entry<UUID, String> e : NAMES.entrySet()) {
            if (e.getValue().equals(targetName) && PHOTOS.containsKey(e.getKey())) {
                target = e.getKey();
                break;
            }
        }
        if (target == null || target.equals(id)) {
            return;
        }
        VOTES.put(id, target);
        // Pitch climbs from 0.85 toward 1.55 as votes come in; for example, 2 of 4 voters gives
        // 0.85 + 0.7 * 0.5 = 1.2.
        float pitch = 0.85f + 0.7f * ((float) VOTES.size() / Math.max(1, VOTERS.size()));
        for (ServerPlayer p : PlayerLookup.all(server)) {
            sound(p, ChameleonSounds.BEEP, 0.7f, pitch);
        }
        broadcast(server, "", 0);
        if (everyoneVoted(server)) {
            GameLoop.finishVoting(server);
        }
    }

    /**
     * Voters who have gone offline are skipped, so they cannot hold up the end of the vote.
     */
    private static boolean everyoneVoted(MinecraftServer server) {
        for (UUID id : VOTERS) {
            if (server.getPlayerList().getPlayer(id) != null && !VOTES.containsKey(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every photo that received votes earns 100 points per vote, not just the winners. For
     * example, votes A, B, A give A 200 and B 100, and A alone wins with 2. With no votes, best
     * stays 0 and there are no winners, but state still moves to 2 and the table is broadcast.
     */
    public static void result(MinecraftServer server) {
        if (state != 1) {
            return;
        }
        Map<UUID, Integer> tally = new LinkedHashMap<>();
        for (UUID target : VOTES.values()) {
            tally.merge(target, 1, Integer::sum);
        }
        int best = 0;
        for (int n : tally.values()) {
            best = Math.max(best, n);
        }
        List<String> winners = new ArrayList<>();
        for (Map.Entry<UUID, Integer> e : tally.entrySet()) {
            GameLoop.addPoints(e.getKey(), VOTE_POINTS * e.getValue());
            if (e.getValue() == best) {
                winners.add(NAMES.getOrDefault(e.getKey(), "?"));
            }
        }
        state = 2;
        broadcast(server, String.join(" & ", winners), best);
        if (!winners.isEmpty()) {
            for (ServerPlayer p : PlayerLookup.all(server)) {
                sound(p, ChameleonSounds.SUCCESS, 0.7f, 1.0f);
            }
            GameLoop.chatLine(server, "§f" + String.join(" & ", winners)
                    + " §7hat das beste Versteck der Runde §8(" + best
                    + (best == 1 ? " Stimme" : " Stimmen") + ", +" + (VOTE_POINTS * best) + " Punkte)");
        }
    }

    /**
     * One line per voter in the form "voter>owner", with nothing after ">" for voters who have not
     * chosen yet. Only operators receive the session value; everyone else gets an empty string.
     */
    private static void broadcast(MinecraftServer server, String winner, int winnerVotes) {
        StringBuilder sb = new StringBuilder();
        for (UUID id : VOTERS) {
            UUID target = VOTES.get(id);
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(GameLoop.nameOf(id)).append('>').append(target == null ? "" : NAMES.getOrDefault(target, ""));
        }
        String session = GameLoop.session();
        for (ServerPlayer p : PlayerLookup.all(server)) {
            boolean op = server.getPlayerList().isOp(p.nameAndId());
            ServerPlayNetworking.send(p, new VoteStatePayload(state, sb.toString(), winner, winnerVotes, op ? session : ""));
        }
    }

    /**
     * Played only for this player, at their own position.
     */
    private static void sound(ServerPlayer player, SoundEvent event, float volume, float pitch) {
        player.connection.send(new ClientboundSoundPacket(Holder.direct(event), SoundSource.MASTER,
                player.getX(), player.getY(), player.getZ(), volume, pitch, player.getRandom().nextLong()));
    }

    /**
     * Clients are told to close the vote only if one had been started.
     */
    public static void clear(MinecraftServer server) {
        boolean wasOn = state != 0;
        PHOTOS.clear();
        NAMES.clear();
        PENDING.clear();
        VOTES.clear();
        VOTERS.clear();
        state = 0;
        if (wasOn) {
            for (ServerPlayer p : PlayerLookup.all(server)) {
                ServerPlayNetworking.send(p, VoteStatePayload.off());
            }
        }
    }
}
