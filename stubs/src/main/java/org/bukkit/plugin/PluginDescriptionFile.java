/* Stand-in for the Bukkit API: a plugin's plugin.yml: name, version, main class, commands and permissions. */
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final YamlConfiguration yml = new YamlConfiguration();

    public PluginDescriptionFile(InputStream stream) throws IOException {
        // Nothing is validated here, whereas Bukkit throws InvalidDescriptionException when name,
        // version or main is missing.
        yml.loadFromString(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
    }

    public String getName() { return yml.getString("name"); }

    public String getVersion() { return yml.getString("version"); }

    public String getMain() { return yml.getString("main"); }

    public Set<String> getCommands() { return keys("commands"); }

    /** Permissions that plugin.yml gives to everyone with "default: true". */
    public Set<String> getDefaultPermissions() {
        Set<String> granted = keys("permissions");
        granted.removeIf(p -> !"true".equals(yml.getString("permissions." + p + ".default", "op")));
        return granted;
    }

    private Set<String> keys(String path) {
        ConfigurationSection section = yml.getConfigurationSection(path);
        return section != null ? section.getKeys(false) : new java.util.HashSet<>();
    }
}
