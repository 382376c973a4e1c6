// Stand-in for Bukkit's API (not served by any reachable registry): only the members this plugin names.
package org.bukkit.event;

public interface Listener {
}
