/*
 * Stand-in for a Bukkit server, the host that loads this plugin; no Minecraft server can be had
 * here. It has one world "world", online and offline players (with the offline-mode UUID made from
 * the name, and the names kept in usercache.yml), plugins loaded from their plugin.yml (the
 * PlaceholderAPI stand-in always among them), command dispatch to the executors and tab
 * completers, and a scheduler whose tasks, asynchronous ones included, run on the thread that
 * calls tick(). Messages, sounds, particles and logs are printed on its output.
 */
package org.bukkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private static final String PLACEHOLDER_API = "name: PlaceholderAPI\nversion: stand-in\n"
            + "main: me.clip.placeholderapi.PlaceholderAPIPlugin\ncommands:\n  papi: {}\n";

    private final File pluginsFolder;
    private final PrintStream out;
    private final List<String> output = new ArrayList<>();
    private final World world = new World(this, "world");
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<UUID, Player> known = new HashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final File userCacheFile;
    private final YamlConfiguration userCache;
    private final List<Task> tasks = new ArrayList<>();
    private final BukkitScheduler scheduler = new Scheduler();
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print("[console] " + ChatColor.stripColor(message)); }

        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    };

    /**
     * Starts in folder, printing on out (null prints nothing). Metrics are turned off in
     * plugins/bStats/config.yml unless that file says otherwise.
     */
    public Server(File folder, PrintStream out) throws IOException {
        this.out = out;
        pluginsFolder = new File(folder, "plugins");
        userCacheFile = new File(folder, "usercache.yml");
        userCache = YamlConfiguration.loadConfiguration(userCacheFile);
        Bukkit.setServer(this);
        File metrics = new File(pluginsFolder, "bStats/config.yml");
        if (!metrics.exists()) {
            metrics.getParentFile().mkdirs();
            Files.writeString(metrics.toPath(), "enabled: false\n");
        }
        enable(Server.class.getClassLoader(), new PluginDescriptionFile(new ByteArrayInputStream(PLACEHOLDER_API.getBytes())));
    }

    /** Loads and enables every jar in plugins/, in name order. */
    public void loadPlugins() throws IOException {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        for (File jar : jars) {
            loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
    }

    /** Loads the plugin whose plugin.yml the class loader holds, and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new FileNotFoundException("plugin.yml");
            return enable(loader, new PluginDescriptionFile(in));
        }
    }

    private JavaPlugin enable(ClassLoader loader, PluginDescriptionFile description) {
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + description.getName(), e);
        }
        String name = description.getName();
        plugin.init(this, description, new File(pluginsFolder, name), new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace();
            }
        });
        description.getCommands().forEach(command -> commands.put(command, new PluginCommand(command, plugin)));
        defaultPermissions.addAll(description.getDefaultPermissions());
        pluginManager.addPlugin(plugin);
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException | LinkageError e) {
            plugin.getLogger().severe("Error occurred while enabling " + name + ": " + e);
            e.printStackTrace();
            disable(plugin);
        }
        return plugin;
    }

    private void disable(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
        plugin.setEnabled(false);
    }

    /** Disables the plugins in the reverse of their loading order. */
    public void stop() {
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        plugins.forEach(plugin -> disable((JavaPlugin) plugin));
    }

    public void print(String line) {
        output.add(line);
        if (out != null) out.println(line);
    }

    /** Every line printed so far. */
    public List<String> getOutput() { return output; }

    /**
     * A fixed name and version, where a real server reports those of its own implementation.
     */
    public String getName() { return "StandIn"; }

    public String getVersion() { return "stand-in (MC: 1.21)"; }

    /**
     * Always false, so players get the offline-mode UUIDs made from their names; a real server
     * takes this from online-mode in server.properties.
     */
    public boolean getOnlineMode() { return false; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }

    public CommandSender getConsoleSender() { return console; }

    /**
     * Only the single world named "world" exists, so any other name gives null; a real server can
     * load several worlds.
     */
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public boolean isDefaultPermission(String permission) { return defaultPermissions.contains(permission); }

    /** A player joins; one who was here before in this run comes back as they left. */
    public Player connect(String name, boolean op) throws IOException {
        UUID id = offlineId(name);
        if (online.containsKey(id)) throw new IllegalStateException(name + " is already online");
        Player player = known.computeIfAbsent(id, key -> new Player(this, name, key, op, world.getSpawnLocation()));
        online.put(id, player);
        userCache.set(id.toString(), name);
        userCache.save(userCacheFile);
        print(name + " joined the game");
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        print(player.getName() + " left the game");
    }

    /**
     * A snapshot copy taken at the call, whereas Bukkit documents its collection as a view of the
     * players currently online.
     */
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public Player getPlayer(UUID id) { return online.get(id); }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : getOfflinePlayer(offlineId(name));
    }

    /** The UUID an offline-mode server gives the name. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The name of a player who never joined is unknown, so null. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        if (known.containsKey(id)) return known.get(id);
        String name = userCache.getString(id.toString());
        return new OfflinePlayer() {
            @Override
            public String getName() { return name; }

            @Override
            public UUID getUniqueId() { return id; }

            @Override
            public boolean isOnline() { return false; }

            @Override
            public Player getPlayer() { return null; }
        };
    }

    /** Sends the message to every online player and the console. */
    public int broadcastMessage(String message) {
        getOnlinePlayers().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    /** Runs "label args..." for the sender, as typed after the slash. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
            // When the executor returns false, the usage sent is always "Usage: /" and the typed
            // label; Bukkit sends the usage text declared for the command in plugin.yml instead.
            sender.sendMessage("Usage: /" + parts[0]);
        }
        return true;
    }

    /** The completions for a partly typed command line; without a tab completer, online player names. */
    public List<String> tabComplete(CommandSender sender, String partial) {
        String[] parts = partial.split(" ", -1);
        String last = parts[parts.length - 1].toLowerCase();
        if (parts.length == 1) return commands.keySet().stream().filter(c -> c.startsWith(last)).toList();
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) return List.of();
        if (command.getTabCompleter() == null) {
            return online.values().stream().map(Player::getName).filter(n -> n.toLowerCase().startsWith(last)).toList();
        }
        return command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Advances the server by ticks, running every task that falls due, in the order they were scheduled. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.due > currentTick) continue;
                if (task.period > 0) task.due += task.period;
                else task.cancelled = true;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    print("[SEVERE] A task of " + task.plugin.getDescription().getName() + " failed: " + e);
                    e.printStackTrace();
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }

        @Override
        public boolean isCancelled() { return cancelled; }
    }

    /** Delays shorter than one tick wait for the next tick, as on a server. */
    private final class Scheduler implements BukkitScheduler {
        private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
            Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
            tasks.add(task);
            return task;
        }

        @Override
        public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0); }

        @Override
        public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }

        @Override
        public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
            return schedule(plugin, task, delay, Math.max(1, period));
        }

        @Override
        public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
            // Runs exactly like runTaskTimer, on the thread calling tick(); Bukkit runs
            // asynchronous tasks on a separate thread, off the main server thread.
            return runTaskTimer(plugin, task, delay, period);
        }
    }
}
