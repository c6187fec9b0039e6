// Stand-in for Paper's API: tasks queued for the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Runnable> queued = new ArrayList<>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        queued.add(task);
    }

    public void tick() {
        List<Runnable> tasks = List.copyOf(queued);
        queued.clear();
        tasks.forEach(Runnable::run);
    }
}
