/*
 * Declares an empty class: no fields, no methods, only the default constructor.
 */
package me.frost.securityx.admin;

public class Mute {
}
