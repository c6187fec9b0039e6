// Stand-in for the Paper server: loads a plugin jar, runs console commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final CommandMap commandMap = new CommandMap();
    final BukkitScheduler scheduler = new BukkitScheduler();

    /**
     * Each new Server replaces the static one here; Bukkit.setServer refuses a second server.
     */
    public Server() {
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = new Server();
        JavaPlugin plugin = server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()), new File("."));
        CommandSender console = new CommandSender() {
            @Override
            public void sendMessage(Component message) {
                System.out.println(GsonComponentSerializer.gson().serialize(message));
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        server.scheduler.tick();
        for (String line; (line = input.readLine()) != null; server.scheduler.tick()) {
            line = line.startsWith("/") ? line.substring(1) : line;
            if (line.endsWith("\t")) System.out.println(server.commandMap.tabComplete(console, line.replace("\t", "")));
            else if (!server.commandMap.dispatch(console, line)) System.out.println("Unknown command: " + line);
        }
        plugin.getLogger().info("Disabling");
        plugin.onDisable();
    }

    public JavaPlugin load(ClassLoader loader, File root) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            // Only each command's name is read from plugin.yml, while Bukkit's parser also applies
            // its aliases, permission, description and usage.
            commandMap.register(name.toLowerCase(Locale.ROOT), new PluginCommand((String) command, plugin));
        }
        plugin.onEnable();
        return plugin;
    }

    /** With no game clients to send it to, the command list is only logged. */
    public void syncCommands() {
        Logger.getLogger("Server").info("Synced commands: " + commandMap.getKnownCommands().keySet());
    }
}
