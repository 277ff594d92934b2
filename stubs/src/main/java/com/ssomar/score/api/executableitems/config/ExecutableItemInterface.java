/* Stand-in for the SCore plugin's ExecutableItems API: one item definition that builds stacks. */
package com.ssomar.score.api.executableitems.config;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface ExecutableItemInterface {
    /** A new stack of the item; the stand-in builds the same item whoever it is for. */
    ItemStack buildItem(int amount, Optional<Player> player, Optional<?> second);
}
