/*
 * Declares a Bukkit Listener type that defines no event handler methods.
 */
package me.frost.securityx.vanillafeatures;

import org.bukkit.event.Listener;

public class Fishing implements Listener {
}
