// Stand-in for the Hytale server (the real server is not available here): a console that loads the
// plug-in named by manifest.json, keeps one world named "default", and turns typed lines into what
// players type and do. Every message, title and packet a player receives is printed as a line that
// starts with the player's name.
package com.hypixel.hytale.server.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.CraftRecipeEvent;
import com.hypixel.hytale.server.core.event.events.ecs.DamageEvent;
import com.hypixel.hytale.server.core.event.events.ecs.DropItemEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PickupItemEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerInteractEvent;
import com.hypixel.hytale.server.core.io.PacketHandler;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HytaleServer {

    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final PrintStream out;
    private final Store<EntityStore> store = new Store<>(new EntityStore(new World("default")));
    private final CommandRegistry commands = new CommandRegistry();
    private final EventRegistry events = new EventRegistry();
    private final Map<String, PlayerRef> online = new LinkedHashMap<>();
    private final CommandSender console;

    public HytaleServer(PrintStream out) {
        this.out = out;
        this.console = message -> out.println("console: " + message);
    }

    public static void main(String[] args) throws Exception {
        try {
            new HytaleServer(System.out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            // A plug-in that throws out of its setup or shutdown ends the server, whatever threads it
            // had started.
            System.out.println("error: " + e);
            System.exit(1);
        }
    }

    /** Builds and sets up the plug-in, runs each line until "stop" or the end of input, then shuts it down. */
    public void run(BufferedReader in) throws Exception {
        JavaPlugin plugin = loadPlugin();
        plugin.runSetup();
        out.println("Server started: world 'default'. Type lines; 'stop' ends.");
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
        plugin.runShutdown();
        out.println("Server stopped.");
    }

    private JavaPlugin loadPlugin() throws Exception {
        try (InputStream manifest = HytaleServer.class.getResourceAsStream("/manifest.json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(manifest, StandardCharsets.UTF_8)).getAsJsonObject();
            JavaPluginInit init = new JavaPluginInit(json.get("Name").getAsString(), store, commands, events);
            return (JavaPlugin) Class.forName(json.get("Main").getAsString())
                    .getConstructor(JavaPluginInit.class).newInstance(init);
        }
    }

    private void handle(String line) throws InterruptedException {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        if (words.isEmpty() || words.get(0).startsWith("#")) {
            return;
        }
        String first = words.get(0);
        if (first.startsWith("/")) {
            command(console, words);
            return;
        }
        switch (first) {
            case "join" -> join(words.get(1), words.subList(2, words.size()));
            case "leave" -> leave(words.get(1));
            case "wait" -> Thread.sleep(Long.parseLong(words.get(1)));
            default -> act(words);
        }
    }

    private void act(List<String> words) {
        PlayerRef playerRef = online.get(words.get(0).toLowerCase(Locale.ROOT));
        if (playerRef == null || words.size() < 2) {
            out.println("unknown line (no such player online, or no action): " + String.join(" ", words));
            return;
        }
        Ref<EntityStore> ref = playerRef.getReference();
        Player player = store.getComponent(ref, Player.getComponentType());
        String action = words.get(1);
        if (action.startsWith("/")) {
            command(player, words.subList(1, words.size()));
            return;
        }
        switch (action) {
            case "move" -> move(playerRef, new Vector3d(number(words, 2), number(words, 3), number(words, 4)));
            case "break" -> report(words, invoke(ref, new BreakBlockEvent(block(words, 2))));
            case "place" -> report(words, invoke(ref, new PlaceBlockEvent(block(words, 2))));
            case "use" -> report(words, invoke(ref, new UseBlockEvent(block(words, 2),
                    words.size() > 5 && words.get(5).equals("container"))));
            case "drop" -> report(words, invoke(ref, new DropItemEvent()));
            case "pickup" -> report(words, invoke(ref, new PickupItemEvent()));
            case "craft" -> report(words, invoke(ref, new CraftRecipeEvent()));
            case "fall" -> report(words, invoke(ref, new DamageEvent(DamageEvent.Cause.FALL, null)));
            case "hit" -> {
                PlayerRef target = online.get(words.get(2).toLowerCase(Locale.ROOT));
                report(words, invoke(target.getReference(), new DamageEvent(DamageEvent.Cause.ENTITY, ref)));
            }
            case "click" -> {
                InteractionType type = words.get(2).equalsIgnoreCase("primary") ? InteractionType.Primary
                        : InteractionType.Secondary;
                PlayerInteractEvent event = new PlayerInteractEvent(player, type, block(words, 3));
                events.dispatch(event);
                report(words, event);
            }
            default -> out.println("unknown action: " + action);
        }
    }

    private void command(CommandSender sender, List<String> words) {
        AbstractAsyncCommand command = commands.find(words.get(0).substring(1));
        if (command == null) {
            sender.sendMessage(Message.raw("Unknown command: " + words.get(0)));
            return;
        }
        try {
            command.run(sender, words.subList(1, words.size()), online).join();
        } catch (CompletionException e) {
            out.println("error: command failed: " + e.getCause());
        }
    }

    private void join(String name, List<String> permissions) {
        if (online.containsKey(name.toLowerCase(Locale.ROOT))) {
            out.println(name + " is already online");
            return;
        }
        // The UUID here comes from the name alone, so a name always gets the same id, whereas the
        // real server takes it from the account that connects.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Every player starts at this one fixed point in this stub, not at a spawn chosen by the
        // world as on the real server.
        Transform transform = new Transform(new Vector3d(0.5, 64, 0.5));
        Ref<EntityStore> ref = store.addEntity();
        PlayerRef playerRef = new PlayerRef(uuid, name, ref, transform, new PacketHandler(name, out));
        store.putComponent(ref, PlayerRef.getComponentType(), playerRef);
        TransformComponent transformComponent = new TransformComponent(transform);
        store.putComponent(ref, TransformComponent.getComponentType(), transformComponent);
        store.putComponent(ref, Player.getComponentType(),
                new Player(playerRef, transformComponent, new HashSet<>(permissions), out));
        online.put(name.toLowerCase(Locale.ROOT), playerRef);
        events.dispatch(new PlayerConnectEvent(playerRef));
        out.println(name + " joined at " + transform.getPosition());
    }

    private void leave(String name) {
        PlayerRef playerRef = online.remove(name.toLowerCase(Locale.ROOT));
        if (playerRef == null) {
            out.println(name + " is not online");
            return;
        }
        events.dispatch(new PlayerDisconnectEvent(playerRef));
        store.removeEntity(playerRef.getReference());
        out.println(name + " left");
    }

    /** Moves the player, runs one tick of the ticking systems and applies the teleports they queued. */
    private void move(PlayerRef playerRef, Vector3d position) {
        playerRef.getTransform().setPosition(position);
        // Systems tick only here, once with a fixed 0.05 s delta each time a player moves, whereas
        // the real server keeps ticking on its own schedule whether or not anyone moves.
        store.tick(0.05f);
        for (PlayerRef each : online.values()) {
            // Teleport components queued by the tick are applied by this loop, and only for
            // players in the online map; on the real server the teleport is carried out by the
            // server itself.
            Teleport teleport = store.getComponent(each.getReference(), Teleport.getComponentType());
            if (teleport != null) {
                store.removeComponent(each.getReference(), Teleport.getComponentType());
                each.getTransform().setPosition(teleport.getTarget().getPosition());
                out.println(each.getUsername() + " was teleported and is now at " + each.getTransform().getPosition());
            }
        }
    }

    private CancellableEcsEvent invoke(Ref<EntityStore> ref, CancellableEcsEvent event) {
        store.invoke(ref, event);
        return event;
    }

    private void report(List<String> words, CancellableEcsEvent event) {
        out.println(String.join(" ", words) + ": " + (event.isCancelled() ? "cancelled" : "went ahead"));
    }

    private static Vector3i block(List<String> words, int from) {
        return new Vector3i(Integer.parseInt(words.get(from)), Integer.parseInt(words.get(from + 1)),
                Integer.parseInt(words.get(from + 2)));
    }

    private static double number(List<String> words, int index) {
        return Double.parseDouble(words.get(index));
    }
}
