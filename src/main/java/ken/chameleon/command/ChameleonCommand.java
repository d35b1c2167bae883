/*
 * Registers the /chameleon admin command tree with Brigadier. Each leaf hands off to a private
 * handler that reads its arguments and checks them against the shared static state in GameData
 * (maps, lobbies, tutorial data). The handler then changes that state, persists it at once with
 * GameData.save and reports back to the sender. Role subcommands first clear all five role flags
 * and then set one, so a player ends up in exactly one role. Handlers return 0 on failure and 1
 * (or the number of affected players) on success.
 */
package ken.chameleon.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import ken.chameleon.KenChameleon;
import ken.chameleon.game.DeathMode;
import ken.chameleon.game.GameData;
import ken.chameleon.game.GameLoop;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.MapShots;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Tutorial;
import ken.chameleon.game.Verstecker;
import ken.chameleon.network.ScreenshotRequestPayload;
import ken.chameleon.network.SkinPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/** All Chameleon admin commands. */
public final class ChameleonCommand {
    /**
     * Private constructor so the class is never instantiated; it holds only static members.
     */
    private ChameleonCommand() {}
    /**
     * Must be called with the server's dispatcher for /chameleon to exist. Every literal and
     * argument below hangs off one root node.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the root literal, so every subcommand inherits it; a source
        // without gamemaster permission cannot run or see any part of the tree.
        d.register(Commands.literal("chameleon").requires(p -> p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
            // === Runde: Menü starten, abbrechen, Status ===
            .then(Commands.literal("game")
                    .then(Commands.literal("start").executes(ctx -> {
                        // getPlayer returns null when the command comes from the console, and this
                        // returns 0 without a message because the menu has to be sent to a player.
                        ServerPlayer admin = ctx.getSource().getPlayer(); if (admin == null) return 0;
                        GameLoop.sendMenu(ctx.getSource().getServer(), admin); return 1;
                    }))
                    .then(Commands.literal("stop").executes(ctx -> { GameLoop.stop(ctx.getSource().getServer(), "Runde vom Admin abgebrochen."); return 1; }))
                    .then(Commands.literal("status").executes(ctx -> {
                        // A null activeLobby means casual mode, and orDash turns a null or empty
                        // map name into "-". The false argument keeps this reply from being
                        // broadcast to other operators.
                        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Phase: " + GameLoop.phase() + ", Map: " + orDash(GameData.mapName) + ", Lobby: " + (GameData.activeLobby == null ? "Casual (Punkte nur pro Runde)" : GameData.activeLobby) + ", Maps: " + GameData.MAPS.keySet()), false);
                        return 1;
                    })))
            // === Maps: erstellen, Spawnpunkte, umbenennen ===
            .then(Commands.literal("map")
                    .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.word())
                            .executes(ChameleonCommand::createMap)))
                    .then(Commands.literal("spawnpoint").then(Commands.argument("name", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(GameData.MAPS.keySet(), b))
                            .executes(ChameleonCommand::setMapSpawn)))
                    .then(Commands.literal("name").then(Commands.argument("map", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(GameData.MAPS.keySet(), b))
                            .then(Commands.argument("anzeige", StringArgumentType.greedyString())
                                    .executes(ChameleonCommand::setMapDisplay))))
                    .then(Commands.literal("delete").then(Commands.argument("name", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(GameData.MAPS.keySet(), b))
                            .executes(ChameleonCommand::deleteMap)))
                    .then(Commands.literal("timer").then(Commands.argument("map", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(GameData.MAPS.keySet(), b))
                            .then(Commands.argument("zeit", IntegerArgumentType.integer(0, 24000))
                                    .executes(ChameleonCommand::mapTimer))))
                    .then(Commands.literal("screenshot").then(Commands.argument("name", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(GameData.MAPS.keySet(), b))
                            .executes(ChameleonCommand::mapScreenshot)))
                    .then(Commands.literal("reload").executes(ChameleonCommand::reloadMaps))
                    .then(Commands.literal("by").then(Commands.argument("name", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(GameData.MAPS.keySet(), b))
                            .then(Commands.argument("autor", StringArgumentType.greedyString())
                                    .executes(ChameleonCommand::setMapAuthor))))
                    .then(Commands.literal("lobby").then(Commands.literal("set").executes(ChameleonCommand::setLobbySpawn))))
            .then(Commands.literal("tutorial")
                    .then(Commands.literal("spawnpoint").executes(ChameleonCommand::setTutorialSpawn))
                    .then(Commands.literal("verstecker").then(Commands.argument("name", StringArgumentType.word())
                            .executes(ChameleonCommand::setTutorialDummy)))
                    .then(Commands.literal("next").executes(ChameleonCommand::tutorialNext))
                    .then(Commands.literal("setwall").then(Commands.argument("wand", IntegerArgumentType.integer(1, GameData.TUTORIAL_WALLS))
                            .then(Commands.argument("von", BlockPosArgument.blockPos())
                                    .then(Commands.argument("bis", BlockPosArgument.blockPos())
                                            .executes(ChameleonCommand::setTutorialWall))))))
            // === Punkte: Lobby-Serien ===
            .then(Commands.literal("lobby")
                    .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.word())
                            .executes(ChameleonCommand::lobbyCreate)))
                    .then(Commands.literal("pause").then(Commands.argument("name", StringArgumentType.word())
                            .suggests(ChameleonCommand::suggestLobbies)
                            .executes(ChameleonCommand::lobbyPause)))
                    .then(Commands.literal("resume").then(Commands.argument("name", StringArgumentType.word())
                            .suggests(ChameleonCommand::suggestLobbies)
                            .executes(ChameleonCommand::lobbyResume)))
                    .then(Commands.literal("end").then(Commands.argument("name", StringArgumentType.word())
                            .suggests(ChameleonCommand::suggestLobbies)
                            .executes(ChameleonCommand::lobbyEnd)))
                    .then(Commands.literal("casual").executes(ChameleonCommand::lobbyCasual)))
            // === Rollen vergeben ===
            .then(Commands.literal("player")
                    .then(Commands.literal("add").then(roleLiterals(Commands.argument("spieler", EntityArgument.players()))))
                    .then(Commands.literal("remove")
                            .executes(ctx -> removeRoles(ctx, false))
                            .then(Commands.argument("spieler", EntityArgument.players()).executes(ctx -> removeRoles(ctx, true)))))
        );
    }

    /**
     * The "zeit" argument is already limited to 0..24000 by IntegerArgumentType, so only the map
     * name needs checking. The value is stored per map name and saved right away.
     */
    private static int mapTimer(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "map");
        if (!GameData.MAPS.containsKey(name)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Map '" + name + "' gibt es nicht.")); return 0; }
        int zeit = IntegerArgumentType.getInteger(ctx, "zeit");
        GameData.MAP_TIMES.put(name, zeit); GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Standard-Zeit für '" + name + "' ist jetzt " + zeit + " — im Start-Menü über die Tageszeit 'Standard' nutzbar."), true);
        return 1;
    }

    /**
     * The screenshot is requested from the sender's own client over the network, so a player is
     * required. The success reply only confirms that the request was sent.
     */
    private static int mapScreenshot(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        if (!GameData.MAPS.containsKey(name)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Map '" + name + "' gibt es nicht.")); return 0; }
        // getPlayerOrException throws CommandSyntaxException for non-player sources such as the
        // console; that is caught and turned into a failure message.
        ServerPlayer p; try { p = ctx.getSource().getPlayerOrException(); } catch (CommandSyntaxException e) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Nur von einem Spieler aus.")); return 0; }
        ServerPlayNetworking.send(p, new ScreenshotRequestPayload(name));
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Bild für '" + name + "' wird aufgenommen …"), false);
        return 1;
    }

    /**
     * Tab completion for pause, resume and end uses the current lobby names; create has none
     * because it needs a new name.
     */
    private static CompletableFuture<Suggestions> suggestLobbies(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        return SharedSuggestionProvider.suggest(GameData.LOBBIES.keySet(), b);
    }

    /** Creates the lobby and activates it. While a lobby is active, round points
     *  accumulate under it. */
    private static int lobbyCreate(CommandContext<CommandSourceStack> ctx) {
        // A duplicate name is refused, so an existing series with its points is never overwritten
        // by a fresh empty table.
        String name = StringArgumentType.getString(ctx, "name");
        if (GameData.LOBBIES.containsKey(name)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Lobby '" + name + "' existiert schon.")); return 0; }
        // Each lobby is a score table, stored as an insertion-ordered map that starts empty.
        GameData.LOBBIES.put(name, new LinkedHashMap<>());
        // Activating the new lobby silently replaces any lobby that was active before; that
        // lobby's table stays in LOBBIES.
        GameData.activeLobby = name;
        GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Lobby '" + name + "' erstellt und aktiv - Punkte bleiben ab jetzt über die Runden erhalten."), true);
        return 1;
    }

    /** Stops point collection without deleting anything. */
    private static int lobbyPause(CommandContext<CommandSourceStack> ctx) {
        // The name must exist in LOBBIES even though pausing only touches activeLobby.
        String name = StringArgumentType.getString(ctx, "name");
        if (!GameData.LOBBIES.containsKey(name)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Lobby '" + name + "' gibt es nicht.")); return 0; }
        // activeLobby is cleared only when the paused lobby is the active one; for any other
        // existing lobby the state stays as it was and success is still reported.
        if (name.equals(GameData.activeLobby)) GameData.activeLobby = null;
        GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Lobby '" + name + "' pausiert - die Punkte bleiben gespeichert."), true);
        return 1;
    }

    /** Continues an existing series with all of its stored points. */
    private static int lobbyResume(CommandContext<CommandSourceStack> ctx) {
        // Resuming works only on a lobby whose table is still in LOBBIES, that is, one that was
        // not ended.
        String name = StringArgumentType.getString(ctx, "name");
        if (!GameData.LOBBIES.containsKey(name)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Lobby '" + name + "' gibt es nicht.")); return 0; }
        // The previous value is kept so the reply can name a different lobby that was displaced.
        // Resuming the lobby that is already active just ends the sentence with ".".
        String before = GameData.activeLobby;
        GameData.activeLobby = name;
        GameData.save(ctx.getSource().getServer());
        // The member count is the number of players in the stored score table; it is read after
        // the switch but does not depend on it.
        int members = GameData.LOBBIES.get(name).size();
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Lobby '" + name + "' läuft wieder (" + members + " Spieler mit Punktestand)" + (before != null && !before.equals(name) ? " - '" + before + "' wurde abgelöst." : ".") + " Die Stände greifen ab der nächsten Runde."), true);
        return 1;
    }

    /** Deletes the series and its points - gone for good. */
    private static int lobbyEnd(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        // remove returns null when the name is absent, so the existence check and the deletion
        // happen in one step.
        if (GameData.LOBBIES.remove(name) == null) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Lobby '" + name + "' gibt es nicht.")); return 0; }
        // If the ended lobby was active, the game falls back to casual mode; otherwise activeLobby
        // is left alone.
        if (name.equals(GameData.activeLobby)) GameData.activeLobby = null;
        GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Lobby '" + name + "' gelöscht - die Punkte sind weg."), true);
        return 1;
    }

    private static int lobbyCasual(CommandContext<CommandSourceStack> ctx) {
        // Kept only so the reply can name the lobby that was paused; its score table stays in
        // LOBBIES and can be resumed later.
        String before = GameData.activeLobby;
        GameData.activeLobby = null;
        GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Casual-Modus" + (before == null ? "" : " - Lobby '" + before + "' pausiert, Punkte bleiben gespeichert") + ". Punkte zählen jetzt nur pro Runde."), true);
        return 1;
    }

    /**
     * Both null and the empty string become "-", so the status line never shows a blank map name.
     */
    private static String orDash(String s) { return s == null || s.isEmpty() ? "-" : s; }

    /**
     * Captures the player's dimension id as a string, the x/y/z position, yaw (getYRot) and pitch
     * (getXRot), so a teleport can restore both place and view direction.
     */
    private static GameData.Point pointAt(ServerPlayer p) {
        return new GameData.Point(p.level().dimension().identifier().toString(), p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
    }

    /**
     * A new map starts with an empty spawn list and has no spawn point until "map spawnpoint" is
     * run.
     */
    private static int createMap(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        if (GameData.MAPS.containsKey(name)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Map '" + name + "' existiert schon.")); return 0; }
        GameData.MAPS.put(name, new ArrayList<>());
        if (GameData.mapName.isEmpty()) GameData.mapName = name;   // first map becomes the default one
        GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Map '" + name + "' erstellt - Spawnpunkte mit /chameleon map spawnpoint " + name), true);
        return 1;
    }

    // a map keeps a single spawn point; setting it again replaces the old one
    private static int setMapSpawn(CommandContext<CommandSourceStack> ctx) {
        // Without a player there is no position to record, so console use returns 0 silently.
        ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        List<GameData.Point> spawns = GameData.MAPS.get(name);
        if (spawns == null) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Map '" + name + "' gibt es nicht - erst /chameleon map create " + name)); return 0; }
        // Checked before clearing so the reply can tell "overwritten" from "set".
        boolean replaced = !spawns.isEmpty();
        // After this the list holds exactly one point, the sender's current position.
        spawns.clear(); spawns.add(pointAt(p));
        GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Spawnpunkt für Map '" + name + "' " + (replaced ? "überschrieben." : "gesetzt.")), false);
        return 1;
    }

    // who built this map
    private static int setMapAuthor(CommandContext<CommandSourceStack> ctx) {
        // The map must exist; an author cannot be recorded for a name that was never created.
        String map = StringArgumentType.getString(ctx, "name");
        if (!GameData.MAPS.containsKey(map)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Map '" + map + "' gibt es nicht - erst /chameleon map create " + map)); return 0; }
        // greedyString takes the rest of the line including spaces, so an author such as "Ken und
        // Team" is kept whole; only the outer whitespace is trimmed.
        String autor = StringArgumentType.getString(ctx, "autor").trim();
        GameData.AUTHORS.put(map, autor);
        GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Map '" + map + "' ist jetzt von: " + autor), true);
        return 1;
    }

    // what the map is called in the menus - without it, the technical name shows
    private static int setMapDisplay(CommandContext<CommandSourceStack> ctx) {
        // Both arguments are read before the existence check; that order only matters for the
        // error text, which uses the map name.
        String map = StringArgumentType.getString(ctx, "map");
        String anzeige = StringArgumentType.getString(ctx, "anzeige").trim();
        if (!GameData.MAPS.containsKey(map)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Map '" + map + "' gibt es nicht.")); return 0; }
        // A blank display name, or one equal to the technical name, removes the override so
        // GameData.display falls back to the technical name. For example, "/chameleon map name
        // wald wald" deletes the entry for "wald".
        if (anzeige.isEmpty() || anzeige.equals(map)) GameData.DISPLAY.remove(map); else GameData.DISPLAY.put(map, anzeige);
        GameData.save(ctx.getSource().getServer());
        // The reply shows what GameData.display now returns, so it confirms the stored result and
        // not just what was typed.
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Map '" + map + "' heißt in den Menüs jetzt: " + GameData.display(map)), true);
        return 1;
    }

    private static int deleteMap(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        // remove returns null for an unknown name; otherwise the spawn list is already gone.
        if (GameData.MAPS.remove(name) == null) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Map '" + name + "' gibt es nicht.")); return 0; }
        // Author and display name are keyed by the map name and are removed as well, so a later
        // map with the same name starts without them.
        GameData.AUTHORS.remove(name);
        GameData.DISPLAY.remove(name);
        // If the deleted map was the default, the first remaining key in MAPS iteration order
        // takes over, or "" when no maps are left. That empty value is what createMap checks to
        // pick a new default.
        if (name.equals(GameData.mapName)) GameData.mapName = GameData.MAPS.isEmpty() ? "" : GameData.MAPS.keySet().iterator().next();
        GameData.save(ctx.getSource().getServer());
        // Runs after the save and removes the stored screenshot for this map name.
        MapShots.delete(ctx.getSource().getServer(), name);
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Map '" + name + "' gelöscht."), false);
        return 1;
    }

    /** Re-reads the saved game data into memory. */
    private static int reloadMaps(CommandContext<CommandSourceStack> ctx) {
        // The map count and names are read after load, so the reply reflects the reloaded data.
        GameData.load(ctx.getSource().getServer());
        int n = GameData.MAPS.size();
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Neu geladen - " + n + " Map(s): " + String.join(", ", GameData.MAPS.keySet())), false);
        return 1;
    }

    /**
     * There is one lobby point; each call overwrites it with the sender's position and view.
     * Console use returns 0 silently.
     */
    private static int setLobbySpawn(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
        GameData.lobby = pointAt(p);
        GameData.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Lobby gesetzt."), true);
        return 1;
    }

    /** Where the tutorial run starts - the admin's position and view direction. */
    private static int setTutorialSpawn(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = ctx.getSource().getPlayer();
        // Unlike the map and lobby spawn commands, console use here gives an explicit failure
        // message.
        if (p == null) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Nur von einem Spieler aus.")); return 0; }
        GameData.tutorialSpawn = pointAt(p);
        GameData.save(ctx.getSource().getServer());
        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale is; each
        // coordinate is shown with one decimal place.
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "[Chameleon] Tutorial-Start gesetzt: %.1f/%.1f/%.1f", p.getX(), p.getY(), p.getZ())), true);
        return 1;
    }

    /** Saves the admin's painted skin, pose and position as a named tutorial hider. */
    private static int setTutorialDummy(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = ctx.getSource().getPlayer();
        if (p == null) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Nur von einem Spieler aus.")); return 0; }
        // The painted skin is looked up by the sender's UUID. A null result or zero-length pixel
        // data means the player has not painted a hider skin yet.
        SkinPayload skin = KenChameleon.skinOf(p.getUUID());
        if (skin == null || skin.data().length == 0) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Keine Bemalung gefunden - erst als Verstecker anmalen.")); return 0; }
        String name = StringArgumentType.getString(ctx, "name");
        // The pose is stored alongside the skin as whatever KenChameleon reports for this player
        // right now.
        String pose = KenChameleon.poseOf(p.getUUID());
        // Dummies are keyed by name, so saving under an existing name replaces that dummy; the
        // reported total counts distinct names.
        GameData.TUTORIAL_DUMMIES.put(name, new GameData.Dummy(pointAt(p), pose, skin.width(), skin.height(), skin.data()));
        GameData.save(ctx.getSource().getServer());
        int total = GameData.TUTORIAL_DUMMIES.size();
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Tutorial-Verstecker '" + name + "' gespeichert (" + total + " insgesamt)."), true);
        return 1;
    }

    /** Opens the next tutorial wall from chat. */
    private static int tutorialNext(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = ctx.getSource().getPlayer();
        // A console source (null player) gets the same "not in tutorial" reply as a player outside
        // the tutorial.
        if (p == null || !Tutorial.is(p)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Du bist nicht im Tutorial.")); return 0; }
        // unlock returns false when the next wall is already open; that is reported as a failure.
        if (!Tutorial.unlock(p)) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Nächste Wand ist schon offen.")); return 0; }
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Nächste Wand ist grün."), false);
        return 1;
    }

    private static int setTutorialWall(CommandContext<CommandSourceStack> ctx) {
        // The argument is limited to 1..TUTORIAL_WALLS and is 1-based for admins; it becomes a
        // 0-based slot below.
        int index = IntegerArgumentType.getInteger(ctx, "wand");
        BlockPos a = BlockPosArgument.getBlockPos(ctx, "von");
        BlockPos b = BlockPosArgument.getBlockPos(ctx, "bis");
        // The area is built from the two block corners as given, in the order von then bis.
        GameData.Area area = GameData.Area.ofBlocks(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
        // Setting a wall again overwrites its slot; wall 1 goes to slot 0.
        GameData.TUTORIAL[index - 1] = area;
        GameData.save(ctx.getSource().getServer());
        // Counts the slots still null. For example, with five slots of which two are set, fehlen
        // is 3.
        int fehlen = 0; for (var t : GameData.TUTORIAL) if (t == null) fehlen++;
        // Copied into an effectively final variable so the reply lambda can capture it.
        int offen = fehlen;
        // §7 is the Minecraft gray formatting code; the hint about open walls is added only while
        // some slot is still null.
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] Tutorial-Wand " + index + " gesetzt: " + area + (offen > 0 ? " §7(noch " + offen + " Wände offen)" : "")), true);
        return 1;
    }

    /**
     * The self-typed generic lets it take and return the same builder type, so it can sit inside a
     * .then chain. It attaches one literal per role under the player argument.
     */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T roleLiterals(T parent) {
        // The five role literals; each lambda captures its own role string for setRole.
        for (String role : new String[]{"verstecker", "sucher", "death", "lobby", "tutorial"})
            parent.then(Commands.literal(role).executes(ctx -> setRole(ctx, role)));
        return parent;
    }

    /** The admin themselves when no player parameter is given (self-assignment);
     *  otherwise every player the selector resolves to. */
    private static Collection<ServerPlayer> targets(CommandContext<CommandSourceStack> ctx, boolean withTargets) {
        // With no player argument the sender targets themselves; from the console that fails with
        // a message and an empty list, never an exception.
        if (!withTargets) {
            ServerPlayer self = ctx.getSource().getPlayer();
            if (self == null) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Von der Konsole aus bitte einen Spieler angeben.")); return List.of(); }
            return List.of(self);
        }
        // getPlayers throws when the selector matches no player; that becomes a failure message
        // and an empty list.
        try { return EntityArgument.getPlayers(ctx, "spieler"); }
        catch (CommandSyntaxException e) { ctx.getSource().sendFailure(Component.literal("[Chameleon] Kein Spieler gefunden.")); return List.of(); }
    }

    /** Moves the player(s) into exactly one role. */
    private static int setRole(CommandContext<CommandSourceStack> ctx, String role) {
        // Always true, because the add branch only exists under the "spieler" argument.
        Collection<ServerPlayer> players = targets(ctx, true);
        for (ServerPlayer player : players) {
            // Clearing every role first ensures the player ends up in exactly one role, whatever
            // they had before.
            clearRoles(player);
            switch (role) {
                case "verstecker" -> Verstecker.set(player, true);
                case "sucher" -> Sucher.set(player, true);
                case "death" -> DeathMode.set(player, true);
                case "tutorial" -> Tutorial.set(player, true);
                // The default branch handles "lobby", the only role literal not matched above.
                default -> Lobby.set(player, true);
            }
            // Only the verstecker and sucher roles get the Lobby.smoke effect.
            if (!"death".equals(role) && !"lobby".equals(role) && !"tutorial".equals(role)) Lobby.smoke(player);
        }
        // An empty target list means targets has already sent a failure, so this just returns 0.
        if (players.isEmpty()) return 0;
        // One target is shown by name, several by count, for example "3 Spieler".
        String who = players.size() == 1 ? players.iterator().next().getName().getString() : players.size() + " Spieler";
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] " + who + " → " + role), false);
        // The number of affected players becomes the command's result value.
        return players.size();
    }

    /** Removes every Chameleon role from the player(s). */
    private static int removeRoles(CommandContext<CommandSourceStack> ctx, boolean withTargets) {
        // Without an argument the sender removes their own roles; with one, every selected player
        // loses theirs.
        Collection<ServerPlayer> players = targets(ctx, withTargets);
        for (ServerPlayer player : players) clearRoles(player);
        if (players.isEmpty()) return 0;
        String who = players.size() == 1 ? players.iterator().next().getName().getString() : players.size() + " Spieler";
        ctx.getSource().sendSuccess(() -> Component.literal("[Chameleon] " + who + " ohne Rolle"), false);
        return players.size();
    }

    /**
     * Turns off all five role flags unconditionally, so it can run on a player with any role or
     * with none.
     */
    private static void clearRoles(ServerPlayer player) {
        Tutorial.set(player, false);
        DeathMode.set(player, false);
        Lobby.set(player, false);
        Verstecker.set(player, false);
        Sucher.set(player, false);
    }
}
