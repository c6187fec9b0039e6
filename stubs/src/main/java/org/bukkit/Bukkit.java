// Stand-in for Paper's API: static access to the running server.
package org.bukkit;

import org.bukkit.command.CommandMap;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static CommandMap getCommandMap() {
        return server.commandMap;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }
}
