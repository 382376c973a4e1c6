/*
 * Declares an empty class with no fields or methods, only the default constructor.
 */
package me.frost.securityx.antiillegal;

public class BannedItems {
}
