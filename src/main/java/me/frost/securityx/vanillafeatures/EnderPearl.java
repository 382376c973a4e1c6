/*
 * Declares a Bukkit Listener type that contains no event handler methods.
 */
package me.frost.securityx.vanillafeatures;

import org.bukkit.event.Listener;

public class EnderPearl implements Listener {
}
