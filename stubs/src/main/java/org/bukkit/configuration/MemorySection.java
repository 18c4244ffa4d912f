// Stand-in for the Spigot API's in-memory section: values under dotted paths, defaults for the one-argument getters.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected MemorySection defaults;

    protected MemorySection() {
    }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) return value == null ? def : value;
        return value instanceof MemorySection ? ((MemorySection) value).get(path.substring(dot + 1), def) : def;
    }

    public Object get(String path) {
        return get(path, defaults == null ? null : defaults.get(path));
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        Object sub = map.get(path.substring(0, dot));
        // Removing a value under a missing section creates that empty section here; Spigot returns
        // without creating it.
        MemorySection section = sub instanceof MemorySection ? (MemorySection) sub : createSection(path.substring(0, dot));
        section.set(path.substring(dot + 1), value);
    }

    public MemorySection createSection(String path) {
        // Nested sections get no defaults here, so their one-argument getters ignore the file's
        // defaults, unlike Spigot, which looks them up by the section's full path.
        MemorySection section = new MemorySection();
        set(path, section);
        return section;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection) {
                for (String k : ((MemorySection) e.getValue()).getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String path) {
        Object def = defaults == null ? null : defaults.get(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean) list.add(o.toString());
            }
        }
        return list;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (o instanceof Number) list.add(((Number) o).intValue());
                else if (o instanceof String && ((String) o).matches("-?\\d+")) list.add(Integer.valueOf((String) o));
            }
        }
        return list;
    }
}
