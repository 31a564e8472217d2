/*
 * Marker type with no members, passed to LayoutCallback.onLayout.
 */
package app.model;

public class LayoutModel {
}
