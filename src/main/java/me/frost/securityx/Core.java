/*
 * When the server enables the plugin, onEnable stores this instance in the static plugin field,
 * then constructs VanillaFeaturesListeners and TempCmd with it.
 */
package me.frost.securityx;

import me.frost.securityx.cmds.TempCmd;
import me.frost.securityx.utils.VanillaFeaturesListeners;

import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin {

    public static JavaPlugin plugin;

    @Override
    public void onEnable() {
        plugin = this;
        new VanillaFeaturesListeners(this);
        new TempCmd(this);
    }
}
