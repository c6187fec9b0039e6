/*
 * Drives the MapLink plugin through Server.load. start prepares a temporary plugins/MapLink
 * folder, optionally writes config.yml, collects the MapLink logger's messages into log and loads
 * the plugin. Each test then dispatches command lines or tab completions through
 * Bukkit.getCommandMap() with senders from sender, whose replies all land in messages. It checks
 * those Components, the log, the config file or the registered labels.
 */
package cloud.lordara.maplink;

import static net.kyori.adventure.text.Component.text;
import static net.kyori.adventure.text.format.NamedTextColor.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.TextDecoration;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapLinkPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Shared by every sender a test creates, so replies from all of them keep their order here.
     */
    private final List<Component> messages = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final Logger logger = Logger.getLogger("MapLink");
    private Path config;

    @Test
    public void enableWritesDefaultConfigAndRegistersExample() throws Exception {
        start(null);
        assertTrue(Files.readString(config).contains("karta"));
        // The plain label, the karta label from the default config and the plugin-prefixed label
        // all resolve, giving one reply each.
        assertTrue(run("map") && run("karta") && run("maplink:map"));
        assertEquals(3, messages.size());
    }

    @Test
    public void linkCommandSendsClickableMessage() throws Exception {
        start("[{command: go, text: 'Go !map! now!', link: 'http://m', hover: Hi}]");
        run("go");
        // 'Go !map! now!' splits at the first two ! into gray "Go ", the linked "map" and gray "
        // now!", whose lone ! stays literal.
        assertEquals(text("Go ", GRAY).append(text("map", AQUA).decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl("http://m")).hoverEvent(text("Hi", YELLOW))).append(text(" now!", GRAY)), messages.get(0));
    }

    @Test
    public void reloadReplacesCommands() throws Exception {
        start(null);
        Files.writeString(config, "commands: [{command: site, text: '!site!', link: 'https://s'}]");
        run("maplink reload");
        assertEquals(text("Настройки MapLink применены.", GREEN), messages.get(0));
        // Reload drops the default map command and registers site from the rewritten file.
        assertFalse(run("map"));
        assertTrue(run("site"));
    }

    @Test
    public void tabCompletesReload() throws Exception {
        start(null);
        // Completing rE still gives reload, so the subcommand prefix is matched ignoring case.
        assertEquals(List.of("reload"), Bukkit.getCommandMap().tabComplete(sender("maplink.reload"), "maplink rE"));
    }

    @Test
    public void disableUnregistersCommands() throws Exception {
        start(null).onDisable();
        assertEquals(2, Bukkit.getCommandMap().getKnownCommands().size());
    }

    @Test
    public void invalidEntriesAreSkippedWithWarnings() throws Exception {
        String valid = ", text: '!x!', link: 'http://'}, {command: ";
        // valid closes one entry and opens the next, giving ten entries: /a, a blank name, a b,
        // MapLink, ok, u with an upper-case HTTPS link, one with no command, f with an ftp link, n
        // without !marks! and e with '!!x!'.
        start("[{command: /a" + valid + "' '" + valid + "a b" + valid + "MapLink" + valid + "ok" + valid + "u, text: '!x!', link: 'HTTPS://L'},"
                + "{text: '!x!', link: 'http://'}, {command: f, text: '!x!', link: 'ftp://l'}, {command: n, text: x, link: 'http://'},"
                + "{command: e, text: '!!x!', link: 'http://'}]");
        assertEquals(9, log.size());
        // Eight lines come before this final count of 2 registered commands.
        assertEquals("Зарегистрировано команд: 2", log.get(8));
    }

    @Test
    public void hoverAndAliases() throws Exception {
        start("[{command: ' Go ', aliases: [' Ab ', ' ', c d], text: '!b!', link: 'http://'},"
                + "{command: h, aliases: x, hover: '', text: '!b!', link: 'http://'}]");
        // 8 fits two labels from plugin.yml plus go, ab and h, each with a prefixed form; the
        // blank and spaced aliases and the scalar x add none.
        assertEquals(8, Bukkit.getCommandMap().getKnownCommands().size());
        assertTrue(run("ab"));
        run("h");
        // Without hover the default text is used, but an empty hover stays empty instead of
        // falling back.
        assertEquals(text("Нажмите, чтобы открыть ссылку", YELLOW), messages.get(0).children().get(0).hoverEvent().value());
        assertEquals(text("", YELLOW), messages.get(1).children().get(0).hoverEvent().value());
    }

    @Test
    public void refusalsWithoutPermissionAndUsage() throws Exception {
        start(null);
        Bukkit.getCommandMap().dispatch(sender(), "map");
        Files.writeString(config, "commands: []");
        // This sender holds only maplink.use, so the reload is refused and map, still registered,
        // runs below.
        Bukkit.getCommandMap().dispatch(sender("maplink.use"), "maplink reload");
        run("maplink x");
        assertEquals(RED, messages.remove(0).color());
        assertEquals(List.of(text("У вас нет разрешения maplink.reload", RED), text("Использование: /maplink reload", YELLOW)), messages);
        assertTrue(run("map"));
        // No completion without maplink.reload, and none past the first argument.
        assertEquals(List.of(), Bukkit.getCommandMap().tabComplete(sender(), "maplink re"));
        assertEquals(List.of(), Bukkit.getCommandMap().tabComplete(sender("maplink.reload"), "maplink reload re"));
    }

    /**
     * This matches the data folder Server.load gives a plugin named MapLink; with null no file is
     * written, so enabling writes the default one, as the first test checks.
     */
    private JavaPlugin start(String commandList) throws Exception {
        config = folder.getRoot().toPath().resolve("plugins/MapLink/config.yml");
        Files.createDirectories(config.getParent());
        if (commandList != null) Files.writeString(config, "commands: " + commandList);
        // Each record's message is collected, and the filter returns add's result, true, so
        // records are still logged.
        logger.setFilter(record -> log.add(record.getMessage()));
        return new Server().load(getClass().getClassLoader(), folder.getRoot());
    }

    private CommandSender sender(String... permissions) {
        return new CommandSender() {
            @Override
            public void sendMessage(Component message) {
                messages.add(message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return List.of(permissions).contains(permission);
            }
        };
    }

    private boolean run(String line) {
        return Bukkit.getCommandMap().dispatch(sender("maplink.use", "maplink.reload"), line);
    }
}
