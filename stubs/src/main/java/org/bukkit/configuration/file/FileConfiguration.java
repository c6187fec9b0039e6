// Stand-in for Paper's API: the values read from a config.yml.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileConfiguration {
    private final Map<?, ?> values;

    public FileConfiguration(Object yaml) {
        values = yaml instanceof Map<?, ?> map ? map : Map.of();
    }

    /**
     * Only a top-level key is read here; Bukkit also resolves dotted paths.
     */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> maps = new ArrayList<>();
        if (values.get(path) instanceof List<?> list) {
            for (Object item : list) if (item instanceof Map<?, ?> map) maps.add(map);
        }
        return maps;
    }
}
