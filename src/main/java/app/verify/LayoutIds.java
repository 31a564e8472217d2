/*
 * Aliases the verify dialog layout identifier from ads.sdk.LayoutIds.
 */
package app.verify;

public final class LayoutIds {
    public static final int layout_verify_dialog = ads.sdk.LayoutIds.layout_verify_dialog;
}
