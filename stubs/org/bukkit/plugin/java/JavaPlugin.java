// Stand-in for Bukkit's API (not served by any reachable registry): only the members this plugin names.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    public void onEnable() {
    }
}
