// Stand-in for Paper's YamlConfiguration: a FileConfiguration loaded from and saved to YAML by
// SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;

        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // A document whose top level is not a map leaves the configuration empty without any
            // message here, whereas Paper logs it as invalid.
            if (new Yaml().load(reader) instanceof Map<?, ?> map) config.root = (Map<String, Object>) map;
        } catch (IOException | YAMLException exception) {
            Logger.getGlobal().log(Level.SEVERE, "Cannot load " + file, exception);
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(root, writer);
        }
    }
}
