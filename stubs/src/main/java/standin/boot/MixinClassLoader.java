// Stand-in host bootstrap: the JVM's system class loader that applies the mod's mixins with the served
// Mixin library, in place of Fabric Loader. Use: -Djava.system.class.loader=standin.boot.MixinClassLoader -Xlog:cds=off
package standin.boot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    // Classes under these prefixes are defined here (child-first) and pass through Mixin; all else goes to the parent.
    // The last one holds classes Mixin generates (e.g. the Args subclasses of @ModifyArgs).
    private static final String[] TRANSFORMED = {
        "net.minecraft.", "net.fabricmc.", "com.mojang.", "com.talnemex.", "org.watermedia.", "standin.host.",
        "org.spongepowered.asm.synthetic."
    };

    private final ClassLoader parent;
    private final Object bootLock = new Object();
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile boolean booted;
    private Thread booting;
    private RuntimeException bootFailure;

    // Called by the JVM with the built-in application loader; Mixin must not be booted here.
    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        this.parent = parent;
    }

    public static boolean isTransformed(String name) {
        for (String prefix : TRANSFORMED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isTransformed(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!isTransformed(name)) {
            throw new ClassNotFoundException(name);
        }
        IMixinTransformer transformer = transformer(name);
        String path = name.replace('.', '/') + ".class";
        URL url = parent.getResource(path);
        byte[] raw = url == null ? null : read(url);
        // Null raw bytes ask Mixin for a generated (synthetic) class; null back means there is none.
        byte[] bytes = transformer.transformClassBytes(name, name, raw);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length, url == null ? null : domain(url, path));
    }

    @Override
    public URL getResource(String name) {
        return parent.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return parent.getResources(name);
    }

    // Boots Mixin once, lazily; a re-entrant load on the booting thread uses what exists so far.
    private IMixinTransformer transformer(String name) {
        if (!booted) {
            // Mixin is booted lazily here, on the first class under a transformed prefix, whereas
            // Fabric Loader's launcher boots it up front, before the game's entry point is loaded.
            synchronized (bootLock) {
                if (!booted && booting != Thread.currentThread()) {
                    booting = Thread.currentThread();
                    try {
                        boot();
                    } catch (RuntimeException | Error e) {
                        bootFailure = new IllegalStateException("Mixin boot failed", e);
                    } finally {
                        booting = null;
                        booted = true;
                    }
                }
            }
        }
        if (bootFailure != null) {
            throw bootFailure;
        }
        IMixinTransformer transformer = StandinMixinService.transformer();
        if (transformer == null) {
            throw new IllegalStateException(name + " was loaded before Mixin made its transformer");
        }
        return transformer;
    }

    private void boot() {
        StandinMixinService.loader = this;
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot change the Mixin phase", e);
        }
    }

    // Every "mixins" entry of every fabric.mod.json on the class path: a name, or {"config": ..., "environment": ...}.
    private Set<String> mixinConfigs() {
        Set<String> configs = new LinkedHashSet<>();
        try {
            // Every fabric.mod.json found on the class path is read, with no dependency, version
            // or schema check, where Fabric Loader first resolves and validates the mods and takes
            // mixin configs only from the mods it loads.
            Enumeration<URL> mods = parent.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (InputStream in = mods.nextElement().openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!mod.has("mixins")) {
                        continue;
                    }
                    for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                        if (entry.isJsonPrimitive()) {
                            configs.add(entry.getAsString());
                            continue;
                        }
                        JsonObject object = entry.getAsJsonObject();
                        JsonElement environment = object.get("environment");
                        if (environment == null || !"server".equals(environment.getAsString())) {
                            configs.add(object.get("config").getAsString()); // this host is a client
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", e);
        }
        return configs;
    }

    static byte[] read(URL url) {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + url, e);
        }
    }

    // The class path entry (jar or directory) a class came from, so getProtectionDomain().getCodeSource() works.
    private ProtectionDomain domain(URL url, String path) {
        String spec = url.toString();
        String location = spec.startsWith("jar:") && spec.contains("!/") ? spec.substring(4, spec.indexOf("!/"))
                : spec.endsWith(path) ? spec.substring(0, spec.length() - path.length()) : spec;
        return domains.computeIfAbsent(location, l -> {
            try {
                return new ProtectionDomain(new CodeSource(URI.create(l).toURL(), (Certificate[]) null), null, this, null);
            } catch (IllegalArgumentException | IOException e) {
                return null;
            }
        });
    }
}
