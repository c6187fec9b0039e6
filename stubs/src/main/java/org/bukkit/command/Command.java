// Stand-in for Paper's API: a command with its name, aliases and permission.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public abstract class Command {
    private final String name;
    final List<String> aliases;
    private String permission;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean testPermission(CommandSender sender) {
        if (permission == null || sender.hasPermission(permission)) return true;
        sender.sendMessage(Component.text("You do not have permission.", NamedTextColor.RED));
        return false;
    }

    public boolean unregister(CommandMap commandMap) {
        return commandMap.getKnownCommands().containsValue(this);
    }

    /**
     * Always empty in this stub, unlike Bukkit, whose default completes online player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
