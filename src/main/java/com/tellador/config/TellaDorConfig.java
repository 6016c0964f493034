/*
 * Holds plugin settings, title timings and message templates as a tree of plain objects that Gson
 * maps to and from pretty-printed JSON. load reads the file, replaces any section left null, and
 * writes the result back. A missing file, an unreadable file or a null parse gives defaults that
 * are written out, while malformed JSON gives defaults and leaves the file untouched. Callers read
 * values through the nested getters or through flat getters that walk the tree. format fills the
 * %s and %d placeholders in the message templates. Fields are set only by initializers or by Gson,
 * since no setters exist.
 */
package com.tellador.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plugin configuration for TellaDor.
 * Configuration is loaded from a JSON file and written back on load.
 */
public class TellaDorConfig {

    private static final Logger LOGGER = Logger.getLogger("TellaDor");
    /**
     * Gson skips static fields, so LOGGER and GSON never appear in the written file. One shared
     * instance is enough because Gson instances are thread-safe. Pretty printing keeps the file
     * readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * These initializers are the defaults for keys absent from the file, because Gson builds the
     * object through the implicit no-arg constructor first. An explicit JSON null still overwrites
     * them, which is why load checks each section.
     */
    private Settings settings = new Settings();
    private Titles titles = new Titles();
    private Messages messages = new Messages();

    public static class Settings {
        private boolean regionTitlesEnabled = true;
        private boolean showSubtitle = true;

        public boolean isRegionTitlesEnabled() {
            return regionTitlesEnabled;
        }

        public boolean isShowSubtitle() {
            return showSubtitle;
        }
    }

    /**
     * Title strings keep their &name markers verbatim, since this class does no translation of
     * them.
     */
    public static class Titles {
        private float duration = 2.0f;
        private float fadeIn = 0.5f;
        private float fadeOut = 0.5f;
        private String subtitle = "&grayProtected Region";
        /**
         * Unlike the message templates below, the greet default uses a named %region% token rather
         * than positional %s.
         */
        private String defaultGreet = "%region%";
        private String defaultFarewell = "";

        public float getDuration() {
            return duration;
        }

        public float getFadeIn() {
            return fadeIn;
        }

        public float getFadeOut() {
            return fadeOut;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getDefaultGreet() {
            return defaultGreet;
        }

        public String getDefaultFarewell() {
            return defaultFarewell;
        }
    }

    /**
     * Each message group is its own nested object, so a file can override a single string while
     * the rest of the group keeps its default.
     */
    public static class Messages {
        private Protection protection = new Protection();
        private Region region = new Region();
        private Flags flags = new Flags();
        private Selection selection = new Selection();
        private Bypass bypass = new Bypass();
        private String noPermission = "&redYou don't have permission to do that.";

        public Protection getProtection() {
            return protection;
        }

        public Region getRegion() {
            return region;
        }

        public Flags getFlags() {
            return flags;
        }

        public Selection getSelection() {
            return selection;
        }

        public Bypass getBypass() {
            return bypass;
        }

        public String getNoPermission() {
            return noPermission;
        }

        public static class Protection {
            private String blockBreak = "&redYou cannot break blocks here.";
            private String blockPlace = "&redYou cannot place blocks here.";
            private String blockUse = "&redYou cannot use that here.";
            private String chestAccess = "&redYou cannot access containers here.";
            private String pvp = "&redPvP is not allowed here.";
            private String entry = "&redYou cannot enter this region.";
            private String exit = "&redYou cannot leave this region.";
            private String itemPickup = "&redYou cannot pick up items here.";
            private String itemDrop = "&redYou cannot drop items here.";
            private String crafting = "&redYou cannot craft here.";

            public String getBlockBreak() {
                return blockBreak;
            }

            public String getBlockPlace() {
                return blockPlace;
            }

            public String getBlockUse() {
                return blockUse;
            }

            public String getChestAccess() {
                return chestAccess;
            }

            public String getPvp() {
                return pvp;
            }

            public String getEntry() {
                return entry;
            }

            public String getExit() {
                return exit;
            }

            public String getItemPickup() {
                return itemPickup;
            }

            public String getItemDrop() {
                return itemDrop;
            }

            public String getCrafting() {
                return crafting;
            }
        }

        public static class Region {
            /**
             * Each %s here expects one argument for format; a call with fewer arguments than
             * specifiers throws MissingFormatArgumentException.
             */
            private String notFound = "&redRegion not found: &white%s";
            private String created = "&greenRegion '&white%s&green' created.";
            private String removed = "&yellowRegion '&white%s&yellow' removed.";
            private String redefined = "&greenRegion '&white%s&green' redefined.";
            private String saved = "&greenAll regions saved.";
            private String loaded = "&greenAll regions reloaded.";

            public String getNotFound() {
                return notFound;
            }

            public String getCreated() {
                return created;
            }

            public String getRemoved() {
                return removed;
            }

            public String getRedefined() {
                return redefined;
            }

            public String getSaved() {
                return saved;
            }

            public String getLoaded() {
                return loaded;
            }
        }

        public static class Flags {
            /**
             * The three placeholders take the flag, the value and the region, in that order.
             * format(getFlagSet(), "pvp", "deny", "spawn") gives "&greenFlag '&aquapvp&green' set
             * to '&whitedeny&green' for region '&yellowspawn&green'."
             */
            private String set = "&greenFlag '&aqua%s&green' set to '&white%s&green' for region '&yellow%s&green'.";
            private String cleared = "&yellowFlag '&aqua%s&yellow' cleared for region '&white%s&yellow'.";
            private String notFound = "&redUnknown flag: &white%s";
            private String invalidValue = "&redInvalid value for flag '&white%s&red': &white%s";

            public String getSet() {
                return set;
            }

            public String getCleared() {
                return cleared;
            }

            public String getNotFound() {
                return notFound;
            }

            public String getInvalidValue() {
                return invalidValue;
            }
        }

        public static class Selection {
            /**
             * The %d specifiers need integral arguments. Passing a float or double to format
             * throws IllegalFormatConversionException, so coordinates must be whole numbers first.
             */
            private String pos1 = "&aquaPosition 1 set: &white(%d, %d, %d)";
            private String pos2 = "&aquaPosition 2 set: &white(%d, %d, %d)";
            private String size = "&graySelection size: &white%d &grayblocks";
            private String cleared = "&yellowSelection cleared.";
            private String noSelection = "&redMake a selection first with &white/rg wand";
            private String wandHint = "&grayLeft-click: &aquaset pos1&gray, Right-click: &aquaset pos2";

            public String getPos1() {
                return pos1;
            }

            public String getPos2() {
                return pos2;
            }

            public String getSize() {
                return size;
            }

            public String getCleared() {
                return cleared;
            }

            public String getNoSelection() {
                return noSelection;
            }

            public String getWandHint() {
                return wandHint;
            }
        }

        public static class Bypass {
            private String enabled = "&l&goldRegion bypass &greenenabled&gold.";
            private String disabled = "&l&goldRegion bypass &reddisabled&gold.";

            public String getEnabled() {
                return enabled;
            }

            public String getDisabled() {
                return disabled;
            }
        }
    }

    // Getters for settings
    public Settings getSettings() {
        // The section getters return the live nested objects held by this config, not copies.
        return settings;
    }

    public Titles getTitles() {
        return titles;
    }

    public Messages getMessages() {
        return messages;
    }

    // Convenience getters
    public boolean isRegionTitlesEnabled() {
        // The flat getters dereference their section without checks. That is sound for any config
        // returned by load, whose sections are all non-null, though a leaf string set to null in
        // the file still comes back as null.
        return settings.isRegionTitlesEnabled();
    }

    public boolean isShowSubtitle() {
        return settings.isShowSubtitle();
    }

    public float getTitleDuration() {
        return titles.getDuration();
    }

    public float getTitleFadeIn() {
        return titles.getFadeIn();
    }

    public float getTitleFadeOut() {
        return titles.getFadeOut();
    }

    public String getTitleSubtitle() {
        return titles.getSubtitle();
    }

    public String getDefaultGreetTitle() {
        return titles.getDefaultGreet();
    }

    public String getDefaultFarewellTitle() {
        return titles.getDefaultFarewell();
    }

    public String getBlockBreakDenied() {
        return messages.getProtection().getBlockBreak();
    }

    public String getBlockPlaceDenied() {
        return messages.getProtection().getBlockPlace();
    }

    public String getBlockUseDenied() {
        return messages.getProtection().getBlockUse();
    }

    public String getChestAccessDenied() {
        return messages.getProtection().getChestAccess();
    }

    public String getPvpDenied() {
        return messages.getProtection().getPvp();
    }

    public String getEntryDenied() {
        return messages.getProtection().getEntry();
    }

    public String getExitDenied() {
        return messages.getProtection().getExit();
    }

    public String getItemPickupDenied() {
        return messages.getProtection().getItemPickup();
    }

    public String getItemDropDenied() {
        return messages.getProtection().getItemDrop();
    }

    public String getCraftingDenied() {
        return messages.getProtection().getCrafting();
    }

    public String getNoPermission() {
        return messages.getNoPermission();
    }

    public String getRegionNotFound() {
        return messages.getRegion().getNotFound();
    }

    public String getRegionCreated() {
        return messages.getRegion().getCreated();
    }

    public String getRegionRemoved() {
        return messages.getRegion().getRemoved();
    }

    public String getRegionRedefined() {
        return messages.getRegion().getRedefined();
    }

    public String getRegionSaved() {
        return messages.getRegion().getSaved();
    }

    public String getRegionLoaded() {
        return messages.getRegion().getLoaded();
    }

    public String getFlagSet() {
        return messages.getFlags().getSet();
    }

    public String getFlagCleared() {
        return messages.getFlags().getCleared();
    }

    public String getFlagNotFound() {
        return messages.getFlags().getNotFound();
    }

    public String getInvalidFlagValue() {
        return messages.getFlags().getInvalidValue();
    }

    public String getSelectionPos1() {
        return messages.getSelection().getPos1();
    }

    public String getSelectionPos2() {
        return messages.getSelection().getPos2();
    }

    public String getSelectionSize() {
        return messages.getSelection().getSize();
    }

    public String getSelectionCleared() {
        return messages.getSelection().getCleared();
    }

    public String getNoSelection() {
        return messages.getSelection().getNoSelection();
    }

    /**
     * Despite its name, this returns the selection group's wandHint template.
     */
    public String getWandGiven() {
        return messages.getSelection().getWandHint();
    }

    public String getBypassEnabled() {
        return messages.getBypass().getEnabled();
    }

    public String getBypassDisabled() {
        return messages.getBypass().getDisabled();
    }

    /**
     * Load configuration from file, or create default if it doesn't exist.
     */
    public static TellaDorConfig load(Path configPath) {
        // When the file is absent, control skips to writing a fresh default file.
        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath);
                // Gson returns null here when the file is empty or holds only JSON null. That case
                // falls past the if and the try, and the file is then overwritten with defaults.
                TellaDorConfig config = GSON.fromJson(json, TellaDorConfig.class);
                if (config != null) {
                    // Ensure all nested objects are initialized
                    if (config.settings == null) config.settings = new Settings();
                    if (config.titles == null) config.titles = new Titles();
                    if (config.messages == null) config.messages = new Messages();
                    // These checks are safe because messages was made non-null on the line above.
                    // Only whole sections are replaced, so a null leaf string inside a section is
                    // kept.
                    if (config.messages.protection == null) config.messages.protection = new Messages.Protection();
                    if (config.messages.region == null) config.messages.region = new Messages.Region();
                    if (config.messages.flags == null) config.messages.flags = new Messages.Flags();
                    if (config.messages.selection == null) config.messages.selection = new Messages.Selection();
                    if (config.messages.bypass == null) config.messages.bypass = new Messages.Bypass();
                    LOGGER.info("Config loaded from " + configPath);
                    // Re-save to add any new fields
                    config.save(configPath);
                    return config;
                }
            } catch (JsonParseException e) {
                // Malformed JSON, such as a typo made by hand: defaults are used and the file is
                // left as it is, so that it can be mended.
                LOGGER.log(Level.WARNING, "Malformed config, using defaults", e);
                // Type mismatches, such as a string where a boolean is expected, surface as
                // JsonSyntaxException, a JsonParseException subtype, and also land here.
                return new TellaDorConfig();
            } catch (IOException e) {
                // An I/O failure on read is not returned from here. It falls through to the
                // default path below, which tries to overwrite the unreadable file with defaults.
                LOGGER.log(Level.WARNING, "Failed to load config, using defaults", e);
            }
        }

        // Create default config
        TellaDorConfig config = new TellaDorConfig();
        // This is reached when the file is absent, unreadable or parsed to null, and in the last
        // two cases the existing file is overwritten with defaults.
        config.save(configPath);
        LOGGER.info("Created default config at " + configPath);
        return config;
    }

    /**
     * Save configuration to file.
     */
    public void save(Path configPath) {
        try {
            // Missing parent directories are created, and directories that already exist are left
            // as they are.
            Files.createDirectories(configPath.getParent());
            // The whole instance tree is serialized, including default values that were never
            // present in the file.
            String json = GSON.toJson(this);
            // writeString uses UTF-8 and truncates the existing file before writing, so the file's
            // previous content is fully replaced.
            Files.writeString(configPath, json);
        } catch (IOException e) {
            // Failures are only logged and never rethrown, so callers of save cannot tell whether
            // the write happened.
            LOGGER.log(Level.WARNING, "Failed to save config", e);
        }
    }

    /**
     * Format a message with String.format arguments.
     */
    public static String format(String message, Object... args) {
        // The template is passed straight to String.format. For example, format("&redRegion not
        // found: &white%s", "spawn") gives "&redRegion not found: &whitespawn", and extra
        // arguments beyond the specifiers are ignored.
        return String.format(message, args);
    }
}
