/*
 * Replacement for AndroidAutoSize (not served): the sub-units.
 */
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE, PT, IN, MM
}
