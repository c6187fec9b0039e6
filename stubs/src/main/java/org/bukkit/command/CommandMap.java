// Stand-in for Paper's API: commands by label.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommandMap {
    private final Map<String, Command> knownCommands = new TreeMap<>();

    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    /**
     * Labels are stored and matched exactly as given, without the lowercasing and trimming
     * Bukkit's SimpleCommandMap applies.
     */
    public void register(String fallbackPrefix, Command command) {
        List<String> labels = new ArrayList<>(command.aliases);
        labels.add(command.getName());
        for (String label : labels) {
            knownCommands.put(fallbackPrefix + ":" + label, command);
            knownCommands.putIfAbsent(label, command);
        }
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = knownCommands.get(words[0]);
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = knownCommands.get(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
