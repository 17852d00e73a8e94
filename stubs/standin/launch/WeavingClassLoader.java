// Stand-in client for this project: the class loader a session runs in. Child-first for the game's and the mod's
// classes (those in class folders), each passed through the Mixin transformer before it is defined; the JDK,
// Mixin, ASM, the launcher and the libraries in jars come from the parent.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class WeavingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
            "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.", "standin.launch."};

    private final IMixinTransformer transformer;

    WeavingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-session", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = parentFirst(name) ? getParent().loadClass(name) : weave(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Defines a class-folder class here, woven; a class Mixin generates is defined here too; the rest is the parent's. */
    private Class<?> weave(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        if (url == null) {
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (generated == null) throw new ClassNotFoundException(name);
            return defineClass(name, generated, 0, generated.length);
        }
        if (!url.getProtocol().equals("file")) {
            return getParent().loadClass(name);
        }
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length, domain(url, path));
    }

    /** The class folder the class was read from, as its code source. */
    private ProtectionDomain domain(URL url, String path) throws ClassNotFoundException {
        String s = url.toString();
        try {
            URL root = URI.create(s.substring(0, s.length() - path.length())).toURL();
            return new ProtectionDomain(new CodeSource(root, (Certificate[]) null), null, this, null);
        } catch (MalformedURLException e) {
            throw new ClassNotFoundException(path, e);
        }
    }
}
