// Stand-in for Fabric Loader's FabricLoader: which mods are loaded, read from the fabric.mod.json
// files on the class path, and the mixin configs they list.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Set<String> modIds = new LinkedHashSet<>();
    private final List<String> mixinConfigs = new ArrayList<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    modIds.add(mod.get("id").getAsString());
                    if (mod.has("mixins")) {
                        for (JsonElement config : mod.getAsJsonArray("mixins")) {
                            // An object entry's environment field is ignored, so every listed
                            // config is returned whatever its side, whereas Fabric Loader applies
                            // only the configs that match the running environment.
                            mixinConfigs.add(config.isJsonObject()
                                ? config.getAsJsonObject().get("config").getAsString()
                                : config.getAsString());
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            throw new IllegalStateException("cannot read the mods on the class path", e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public boolean isModLoaded(String id) {
        return modIds.contains(id);
    }

    public List<String> getMixinConfigs() {
        return mixinConfigs;
    }
}
