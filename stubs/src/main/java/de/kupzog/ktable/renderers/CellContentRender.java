// Stands in for the vendor KTable's render callback CellContentRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** Gives the content of a cell (row first, then column); "" means empty. */
public interface CellContentRender {
	Object receiveContent(int row, int col);
}
