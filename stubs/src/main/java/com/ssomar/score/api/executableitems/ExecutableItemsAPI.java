/* Stand-in for the SCore plugin's ExecutableItems API: the entry point to the loaded item definitions. */
package com.ssomar.score.api.executableitems;

import com.ssomar.score.api.executableitems.config.ExecutableItemsManagerInterface;

public final class ExecutableItemsAPI {
    private static ExecutableItemsManagerInterface manager;
    private ExecutableItemsAPI() {}
    /** The definitions SCore loaded on its latest enable; null before that. */
    public static ExecutableItemsManagerInterface getExecutableItemsManager() { return manager; }
    /** Set by SCore when it enables. */
    public static void setExecutableItemsManager(ExecutableItemsManagerInterface loaded) { manager = loaded; }
}
