// Stand-in for Minecraft's Resource in this project: something that opens a stream.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public interface Resource {
    InputStream open() throws IOException;
}
