/*
 * Marker type with no members, passed to LabelCallback.onLabel.
 */
package app.model;

public class LabelModel {
}
