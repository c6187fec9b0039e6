/*
 * Reads a list of entries under "commands" in the plugin config and registers one chat command for
 * each valid entry. Each command replies with gray text around an underlined aqua word; clicking
 * the word opens a web link, and hovering shows a note. An entry needs a usable name, an http(s)
 * link and a word marked by a pair of '!' characters before a LinkCommand is built and added to
 * the server command map. The plugin records what it registered so it can remove it on disable or
 * on "/maplink reload". A reload unregisters, reloads the config and registers again, and every
 * register pass schedules a command sync.
 */
package cloud.lordara.maplink;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class MapLinkPlugin extends JavaPlugin implements TabCompleter {
    /**
     * Filled in config order by registerConfiguredCommands and emptied only by
     * unregisterConfiguredCommands.
     */
    private final List<LinkCommand> registeredCommands = new ArrayList<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        PluginCommand adminCommand = getCommand("maplink");
        // Only the declared admin command gets this tab completer; link commands built at runtime
        // have none.
        if (adminCommand != null) adminCommand.setTabCompleter(this);
        registerConfiguredCommands();
    }

    @Override
    public void onDisable() {
        unregisterConfiguredCommands();
    }

    private void registerConfiguredCommands() {
        List<Map<?, ?>> entries = getConfig().getMapList("commands");
        CommandMap commandMap = Bukkit.getCommandMap();
        int registered = 0;

        for (int index = 0; index < entries.size(); index++) {
            Map<?, ?> entry = entries.get(index);
            // The raw name is kept so a leading '/' can still be detected; normalizing trims and
            // lowercases it, so " Map " becomes "map".
            String configuredName = stringValue(entry.get("command")).trim();
            String name = normalizeCommand(configuredName);
            String text = stringValue(entry.get("text"));
            String link = stringValue(entry.get("link"));
            // A present but null hover value becomes "" through stringValue, not the default text.
            String hover = entry.containsKey("hover") ? stringValue(entry.get("hover")) : "Нажмите, чтобы открыть ссылку";

            // A missing command key ends up blank and is rejected here; rejecting "maplink" keeps
            // an entry from taking the admin command's name.
            if (configuredName.startsWith("/") || name.isBlank() || name.contains(" ") || name.equals("maplink")) {
                getLogger().warning("Неверное имя в commands." + index + ": укажите command без символа /");
                continue;
            }
            if (!isHttpLink(link)) {
                getLogger().warning("Команда /" + name + " пропущена: link должен начинаться с http:// или https://");
                continue;
            }

            // "Open !map! now" gives before "Open ", clickable "map" and after " now"; "Open !!
            // now" gives null.
            ParsedText parsed = parseClickableText(text);
            if (parsed == null) {
                getLogger().warning("Команда /" + name + " пропущена: выделите кликабельное слово парой символов !");
                continue;
            }

            List<String> aliases = new ArrayList<>();
            Object aliasesValue = entry.get("aliases");
            // A non-list aliases value is ignored, and blank aliases or aliases containing spaces
            // are dropped after normalizing.
            if (aliasesValue instanceof List<?> aliasList) {
                for (Object alias : aliasList) {
                    String normalized = normalizeCommand(stringValue(alias));
                    if (!normalized.isBlank() && !normalized.contains(" ")) aliases.add(normalized);
                }
            }

            LinkCommand command = new LinkCommand(name, aliases, parsed, link, hover);
            // The lowercased plugin name is the fallback prefix, so each command also answers to
            // that prefix, a colon and its name.
            commandMap.register(getName().toLowerCase(Locale.ROOT), command);
            registeredCommands.add(command);
            registered++;
        }

        // This runs even when nothing was registered, so commands removed by a reload also vanish
        // from clients.
        syncCommands();
        getLogger().info("Зарегистрировано команд: " + registered);
    }

    private void syncCommands() {
        // The sync is deferred to a scheduled task and reached by reflection on the server's
        // runtime class; a failure is only logged.
        Bukkit.getScheduler().runTask(this, () -> {
            try {
                Bukkit.getServer().getClass().getMethod("syncCommands").invoke(Bukkit.getServer());
            } catch (ReflectiveOperationException exception) {
                getLogger().severe("Не удалось синхронизировать команды: " + exception.getMessage());
            }
        });
    }

    private void unregisterConfiguredCommands() {
        CommandMap commandMap = Bukkit.getCommandMap();
        for (LinkCommand command : registeredCommands) command.unregister(commandMap);
        // The map holds one entry per label (name, aliases, prefixed forms), so this drops every
        // key still pointing at one of these objects.
        commandMap.getKnownCommands().values().removeIf(registeredCommands::contains);
        registeredCommands.clear();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!command.getName().equalsIgnoreCase("maplink")) return false;
        // Only exactly one argument equal to "reload" in any case reloads; anything else prints
        // usage and returns true, so Bukkit adds no usage message of its own.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("maplink.reload")) {
                sender.sendMessage(Component.text("У вас нет разрешения maplink.reload", NamedTextColor.RED));
                return true;
            }
            unregisterConfiguredCommands();
            reloadConfig();
            registerConfiguredCommands();
            sender.sendMessage(Component.text("Настройки MapLink применены.", NamedTextColor.GREEN));
            return true;
        }

        sender.sendMessage(Component.text("Использование: /maplink reload", NamedTextColor.YELLOW));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // An empty first argument also matches, because every string starts with "".
        if (args.length == 1 && sender.hasPermission("maplink.reload") && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("reload");
        }
        return List.of();
    }

    private static String normalizeCommand(String command) {
        return command.trim().toLowerCase(Locale.ROOT);
    }

    private static String stringValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static boolean isHttpLink(String link) {
        String normalized = link.toLowerCase(Locale.ROOT);
        return normalized.startsWith("https://") || normalized.startsWith("http://");
    }

    private static ParsedText parseClickableText(String text) {
        // Only the first two '!' characters are used; any later ones stay in the after text.
        int start = text.indexOf('!');
        int end = start < 0 ? -1 : text.indexOf('!', start + 1);
        // Null means the first or the second '!' is missing or nothing lies between them.
        if (start < 0 || end <= start + 1) return null;
        return new ParsedText(text.substring(0, start), text.substring(start + 1, end), text.substring(end + 1));
    }

    private record ParsedText(String before, String clickable, String after) {
        Component component(String link, String hover) {
            Component clickablePart = Component.text(clickable, NamedTextColor.AQUA)
                    .decorate(TextDecoration.UNDERLINED)
                    .clickEvent(ClickEvent.openUrl(link))
                    .hoverEvent(HoverEvent.showText(Component.text(hover, NamedTextColor.YELLOW)));
            return Component.text(before, NamedTextColor.GRAY)
                    .append(clickablePart)
                    .append(Component.text(after, NamedTextColor.GRAY));
        }
    }

    private static final class LinkCommand extends Command {
        private final ParsedText text;
        private final String link;
        private final String hover;

        private LinkCommand(String name, List<String> aliases, ParsedText text, String link, String hover) {
            super(name, "Показывает кликабельную ссылку", "/" + name, aliases);
            this.text = text;
            this.link = link;
            this.hover = hover;
            // testPermission in execute checks this node; when it fails, execute still returns
            // true.
            setPermission("maplink.use");
        }

        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
            if (!testPermission(sender)) return true;
            sender.sendMessage(text.component(link, hover));
            return true;
        }
    }
}
