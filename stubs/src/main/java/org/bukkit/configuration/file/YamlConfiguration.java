/*
 * Stand-in for the Bukkit configuration API: a configuration kept as YAML, read and written through
 * SnakeYAML. Nested maps become sections and every key is read as a string, so "0: bow" and
 * "'0': bow" name the same path.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** A missing file gives an empty configuration; an unreadable one is reported and empty too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (NoSuchFileException ignored) {
            // Nothing saved yet.
        } catch (IOException | RuntimeException e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public YamlConfigurationOptions options() { return options; }

    @Override
    public void loadFromString(String contents) {
        values.clear();
        // Top-level YAML that is not a map, such as a bare list or scalar, leaves this stub empty,
        // whereas Bukkit throws InvalidConfigurationException.
        if (new Yaml().load(contents) instanceof Map<?, ?> map) read(this, map);
    }

    private static void read(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                ConfigurationSection sub = new ConfigurationSection();
                read(sub, child);
                section.set(String.valueOf(key), sub);
            } else {
                section.set(String.valueOf(key), value);
            }
        });
    }

    @Override
    public String saveToString() {
        // Unlike Bukkit, which only writes the missing defaults into the saved text, this stub
        // sets each missing non-section default into the configuration itself before dumping it.
        if (options.copyDefaults && defaults != null) {
            for (String path : defaults.getKeys(true)) {
                Object value = defaults.get(path);
                if (!(value instanceof ConfigurationSection) && !isSet(path)) set(path, value);
            }
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n")) text.append("# ").append(line).append('\n');
        }
        return text.append(values.isEmpty() ? "" : new Yaml(dump).dump(write(this))).toString();
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            map.put(key, value instanceof ConfigurationSection child ? write(child) : value);
        }
        return map;
    }
}
