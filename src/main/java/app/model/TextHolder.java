/*
 * Mutable holder exposing a single public String field named text.
 */
package app.model;

public class TextHolder {
    public String text;
}
