// Stand-in for Minecraft's ResourceManager in this project: looks up assets/<namespace>/<path> in the resource packs'
// folders, then on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * getResource is the one method an implementation gives. classPath reads assets/<namespace>/<path>
 * through the class loader, and packsThenClassPath first checks each pack folder, newest first,
 * then falls back to the class path. listResources walks every assets root on the class path,
 * opening jars as file systems, and keeps the matches sorted by id text. In this stub it never
 * looks in pack folders, unlike Minecraft's, which lists from the loaded packs.
 */
public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** Every file under assets/<namespace>/<path> on the class path (any namespace) whose id passes the filter. */
    default Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        try {
            for (URL root : Collections.list(ResourceManager.class.getClassLoader().getResources("assets"))) {
                URI uri = root.toURI();
                FileSystem jar = "jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()) : null;
                try (Stream<Path> namespaces = Files.list(jar != null ? jar.getPath("/assets") : Path.of(uri))) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(path);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                Identifier id = Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                        ns.relativize(file).toString().replace('\\', '/'));
                                URL url = file.toUri().toURL();
                                if (filter.test(id)) out.put(id, url::openStream);
                            }
                        }
                    }
                } finally {
                    if (jar != null) jar.close();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    static ResourceManager classPath() {
        return id -> {
            URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
            return url == null ? Optional.empty() : Optional.of(url::openStream);
        };
    }

    /** The packs' assets/ first (the pack added last wins), then the class path. */
    static ResourceManager packsThenClassPath(List<Path> packs) {
        ResourceManager classPath = classPath();
        return id -> {
            for (Path pack : packs.reversed()) {
                Path file = pack.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
                if (Files.isRegularFile(file)) return Optional.of(() -> Files.newInputStream(file));
            }
            return classPath.getResource(id);
        };
    }
}
