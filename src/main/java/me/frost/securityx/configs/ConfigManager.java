/*
 * Declares an empty class holding no state and no methods beyond the default constructor.
 */
package me.frost.securityx.configs;

public class ConfigManager {
}
