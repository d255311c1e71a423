/*
 * Plain enum of three positions, declared in START, CENTER, END order.
 */
package app.alert;

/**
 * Horizontal alignment read from a theme attribute.
 */
public enum Alignment {
    START, CENTER, END
}
