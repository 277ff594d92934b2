/* Stand-in for the SCore plugin's ExecutableItems API: looks item definitions up by id. */
package com.ssomar.score.api.executableitems.config;

import java.util.Optional;

public interface ExecutableItemsManagerInterface {
    /** Empty when no definition has this id. */
    Optional<ExecutableItemInterface> getExecutableItem(String id);
}
