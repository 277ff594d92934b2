/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.Event;

public class ChunkLoadEvent extends Event {
    private final Chunk chunk;
    /**
     * newChunk is dropped; Bukkit keeps it for isNewChunk.
     */
    public ChunkLoadEvent(Chunk chunk, boolean newChunk) { this.chunk = chunk; }
    public Chunk getChunk() { return chunk; }
    public World getWorld() { return chunk.getWorld(); }
}
