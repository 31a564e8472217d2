/*
 * Marker type with no members, passed to the ItemCallback methods.
 */
package app.model;

public class ItemModel {
}
