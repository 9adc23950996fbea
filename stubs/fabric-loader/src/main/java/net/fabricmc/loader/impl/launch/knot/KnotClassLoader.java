// Stand-in for Fabric Loader's transforming class loader: loads the game, the mods and their
// mixin packages itself, passing every class through Mixin's transformer.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class KnotClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "com.llamalad7.mixinextras.", "org.objectweb.asm.", "com.google.",
        "org.slf4j.", "net.fabricmc."};

    static {
        registerAsParallelCapable();
    }

    volatile IMixinTransformer transformer;

    public KnotClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL own = findResource(name.replace('.', '/') + ".class");
                byte[] bytes = own == null ? null : read(own);
                // Only Mixin transforms the bytes here; Fabric's loader also applies access
                // wideners and strips members marked for the other side first.
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) return super.loadClass(name, resolve);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** Untransformed bytes of a class, from the mods, the game or the JDK; null when absent. */
    byte[] rawBytes(String name) throws IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static byte[] read(URL url) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(url.toString(), e);
        }
    }
}
