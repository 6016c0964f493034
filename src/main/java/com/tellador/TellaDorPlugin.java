/*
 * Sets up the region protection plugin and holds its shared services. setup() loads the config
 * from mods/TellaDor/config.json and creates the selection and bypass state. It then starts the
 * selection visualizer, registers the selection and protection systems, the optional title system,
 * the connect/disconnect handlers and the /rg command. Last it builds the flag registry, JSON
 * storage, region container and session manager, and loads regions and player names. Systems and
 * commands reach these objects through the getters, and shutdown() stops the visualizer and the
 * session manager.
 */
package com.tellador;

import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.tellador.bypass.BypassManager;
import com.tellador.commands.TellaDorCommand;
import com.tellador.config.TellaDorConfig;
import com.tellador.listeners.SelectionListener;
import com.tellador.protection.RegionContainer;
import com.tellador.protection.flags.Flags;
import com.tellador.protection.flags.registry.FlagRegistry;
import com.tellador.protection.flags.registry.SimpleFlagRegistry;
import com.tellador.selection.SelectionManager;
import com.tellador.session.SessionManager;
import com.tellador.storage.JsonRegionStorage;
import com.tellador.storage.RegionStorage;
import com.tellador.systems.BlockBreakProtectionSystem;
import com.tellador.systems.BlockPlaceProtectionSystem;
import com.tellador.systems.CraftingProtectionSystem;
import com.tellador.systems.DamageProtectionSystem;
import com.tellador.systems.EntryProtectionSystem;
import com.tellador.systems.ItemDropProtectionSystem;
import com.tellador.systems.ItemPickupProtectionSystem;
import com.tellador.systems.RegionTitleSystem;
import com.tellador.systems.SelectionDamageSystem;
import com.tellador.systems.SelectionPlaceSystem;
import com.tellador.systems.UseProtectionSystem;
import com.tellador.visual.SelectionVisualizer;

import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Level;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

public class TellaDorPlugin extends JavaPlugin {

    /**
     * Set at the start of setup and returned by getInstance; it is null until setup runs.
     */
    private static TellaDorPlugin instance;

    private Path dataFolder;
    private TellaDorConfig config;
    private FlagRegistry flagRegistry;
    private RegionContainer regionContainer;
    private SessionManager sessionManager;
    private SelectionManager selectionManager;
    private RegionStorage regionStorage;
    private BypassManager bypassManager;
    private SelectionVisualizer selectionVisualizer;
    private RegionTitleSystem regionTitleSystem;

    public TellaDorPlugin(@NonNullDecl JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        super.setup();
        // Assigned before any system or command is constructed, so getInstance already returns
        // this plugin while the code below runs.
        instance = this;

        getLogger().at(Level.INFO).log("Enabling TellaDor - Region Protection for Hytale");

        // Determine data folder
        dataFolder = Path.of("mods/TellaDor");

        // Load configuration
        config = TellaDorConfig.load(dataFolder.resolve("config.json"));
        // The config is loaded first because the region title branch below reads it.
        getLogger().at(Level.INFO).log("Config loaded!");

        // Initialize selection manager
        selectionManager = new SelectionManager();

        // Initialize bypass manager
        bypassManager = new BypassManager();

        // Initialize selection visualizer
        selectionVisualizer = new SelectionVisualizer(this);
        // Started here and stopped in shutdown, which pairs the two calls over the plugin's life.
        selectionVisualizer.start();

        // Register selection systems
        getEntityStoreRegistry().registerSystem(new SelectionDamageSystem(this));
        getEntityStoreRegistry().registerSystem(new SelectionPlaceSystem(this));
        // Unlike the systems, the listener is not passed to the entity store registry; it
        // registers itself through its own register call.
        new SelectionListener(this).register();
        getLogger().at(Level.INFO).log("Selection systems registered!");

        // Register protection systems
        getEntityStoreRegistry().registerSystem(new BlockBreakProtectionSystem(this));
        getEntityStoreRegistry().registerSystem(new BlockPlaceProtectionSystem(this));
        getEntityStoreRegistry().registerSystem(new UseProtectionSystem(this));
        getEntityStoreRegistry().registerSystem(new ItemDropProtectionSystem(this));
        getEntityStoreRegistry().registerSystem(new ItemPickupProtectionSystem(this));
        getEntityStoreRegistry().registerSystem(new CraftingProtectionSystem(this));
        // Kept in a local variable so the disconnect handler below can clear this system's
        // per-player state.
        EntryProtectionSystem entryProtectionSystem = new EntryProtectionSystem(this);
        getEntityStoreRegistry().registerSystem(entryProtectionSystem);
        getEntityStoreRegistry().registerSystem(new DamageProtectionSystem(this));
        getLogger().at(Level.INFO).log("Protection systems registered!");

        // Register region title system (if enabled)
        if (config.isRegionTitlesEnabled()) {
            // Stored in a field so the disconnect handler and getRegionTitleSystem can reach it;
            // when titles are disabled the field stays null.
            regionTitleSystem = new RegionTitleSystem(this);
            getEntityStoreRegistry().registerSystem(regionTitleSystem);
            getLogger().at(Level.INFO).log("Region title system registered!");
        } else {
            getLogger().at(Level.INFO).log("Region title system disabled in config.");
        }

        // Player sessions and per-player tracking follow the server's connect and disconnect events
        getEventRegistry().registerGlobal(PlayerConnectEvent.class, event ->
                sessionManager.onPlayerJoin(event.getPlayerRef().getUuid(), event.getPlayerRef().getUsername()));
        // Both handlers read the sessionManager field when an event fires, not when they are
        // registered, so they use the instance created in the try block below.
        getEventRegistry().registerGlobal(PlayerDisconnectEvent.class, event -> {
            UUID playerUuid = event.getPlayerRef().getUuid();
            sessionManager.onPlayerLeave(playerUuid);
            entryProtectionSystem.clearPlayer(playerUuid);
            // The title system exists only when region titles are enabled in the config, so the
            // null check skips it otherwise.
            if (regionTitleSystem != null) {
                regionTitleSystem.clearPlayer(playerUuid);
            }
        });

        // Register commands
        getCommandRegistry().registerCommand(new TellaDorCommand(this));
        getLogger().at(Level.INFO).log("Commands registered!");

        // Initialize core components
        try {
            // Initialize flag registry
            flagRegistry = new SimpleFlagRegistry();
            // The storage and the container are both built with this registry, so every flag is
            // registered before any region is read from disk.
            Flags.registerAll(flagRegistry);

            // Initialize region storage (JSON)
            regionStorage = new JsonRegionStorage(dataFolder.resolve("regions"), flagRegistry);

            // Initialize region container with storage
            regionContainer = new RegionContainer(regionStorage, flagRegistry);

            // Initialize session manager
            sessionManager = new SessionManager(this);

            // Load regions from disk
            regionContainer.loadAll();

            // Load known player names
            regionContainer.loadPlayerNames();

            // Logged only after the regions and the player names have both loaded without an
            // exception.
            getLogger().at(Level.INFO).log("TellaDor enabled successfully!");
        } catch (Exception e) {
            // A failure here fails setup, so the server does not run the systems and command
            // registered above on missing regions, nor save over the region files.
            getLogger().at(Level.SEVERE).log("Failed to initialize TellaDor: " + e.getMessage());
            e.printStackTrace();
            // Rethrowing with the original exception as the cause keeps the stack trace for the
            // server's own error handling.
            throw new IllegalStateException("Failed to initialize TellaDor", e);
        }
    }

    @Override
    protected void shutdown() {
        // The visualizer's scheduler thread would otherwise keep the server's process alive.
        selectionVisualizer.stop();
        // sessionManager is assigned only inside setup's try block, so it is non-null here only
        // when that block got past its construction.
        sessionManager.shutdown();
    }

    /**
     * Static access for code that holds no plugin reference; it returns null before setup has run.
     */
    public static TellaDorPlugin getInstance() {
        return instance;
    }

    /**
     * A relative path, so it resolves against the server's working directory when used.
     */
    public Path getDataFolder() {
        return dataFolder;
    }

    public TellaDorConfig getConfig() {
        return config;
    }

    /**
     * The registry, container, session manager and storage getters return null until the try block
     * in setup has assigned them.
     */
    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public RegionContainer getRegionContainer() {
        return regionContainer;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public RegionStorage getRegionStorage() {
        return regionStorage;
    }

    public BypassManager getBypassManager() {
        return bypassManager;
    }

    public SelectionVisualizer getSelectionVisualizer() {
        return selectionVisualizer;
    }

    /**
     * Returns null when region titles are disabled in the config.
     */
    public RegionTitleSystem getRegionTitleSystem() {
        return regionTitleSystem;
    }
}
