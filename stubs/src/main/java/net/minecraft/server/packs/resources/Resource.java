// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    public InputStream open() throws IOException { return null; }
}
