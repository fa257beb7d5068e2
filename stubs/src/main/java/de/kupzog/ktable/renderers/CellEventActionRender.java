// Stands in for the vendor KTable's render callback CellEventActionRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** The action run by a link or button editor on the activated cell. */
public interface CellEventActionRender {
	void receiveAction(int row, int col);
}
