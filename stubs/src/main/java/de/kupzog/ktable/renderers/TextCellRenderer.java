// Stands in for the vendor KTable's TextCellRenderer (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** A body cell drawn on one line (lines break only at line breaks in the content). */
public class TextCellRenderer extends DefaultCellRenderer {
}
