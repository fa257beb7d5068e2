// Stands in for the vendor KTable's render callback CellEditContentRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** Receives the value an editor commits; the model keeps no cell data itself. */
public interface CellEditContentRender {
	void receiveContent(int row, int col, Object value);
}
