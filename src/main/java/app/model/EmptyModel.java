/*
 * Marker type with no members, passed to EmptyCallback.onEmpty.
 */
package app.model;

public class EmptyModel {
}
