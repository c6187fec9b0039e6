// Stand-in for Paper's API: a command of plugin.yml, run by its plugin.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class PluginCommand extends Command {
    private final JavaPlugin owningPlugin;
    private TabCompleter completer;

    public PluginCommand(String name, JavaPlugin owner) {
        super(name, "", "/" + name, List.of());
        this.owningPlugin = owner;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Skips Bukkit's permission test and usage message and returns onCommand's result
        // directly.
        return owningPlugin.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
