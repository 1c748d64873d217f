/*
 * Replacement for AndroidAutoSize (not served): which sub-units the adaptation supports.
 */
package me.jessyan.autosize.unit;

public class UnitsManager {
    private Subunits supportSubunits = Subunits.NONE;

    public UnitsManager setSupportSubunits(Subunits subunits) {
        supportSubunits = subunits;
        return this;
    }
}
