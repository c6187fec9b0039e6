// Stand-in for Paper's API: a plugin and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private String name;
    private File configFile;
    private FileConfiguration config;

    public final void init(String name, File dataFolder) {
        this.name = name;
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    /**
     * Looks only under the prefixed label and keeps the name's case, while Bukkit lowercases it
     * and tries the plain label first.
     */
    public PluginCommand getCommand(String name) {
        return (PluginCommand) Bukkit.getCommandMap().getKnownCommands().get(getName().toLowerCase(Locale.ROOT) + ":" + name);
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream resource = getClass().getResourceAsStream("/config.yml")) {
            if (resource == null) throw new IllegalArgumentException("config.yml is not in the plugin jar");
            configFile.getParentFile().mkdirs();
            Files.copy(resource, configFile.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            // A missing file throws here, while Bukkit's loader gives an empty configuration.
            config = new FileConfiguration(new Yaml().load(Files.readString(configFile.toPath())));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
