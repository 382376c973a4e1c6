/*
 * Declares a Bukkit Listener type that has no event handler methods.
 */
package me.frost.securityx.redstone;

import org.bukkit.event.Listener;

public class Redstone implements Listener {
}
