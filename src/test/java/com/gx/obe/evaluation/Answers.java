package com.gx.obe.evaluation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the dialogs that work opens, as a user would: in each dialog it presses the control labelled with
 * the next answer (a Button, or a toolkit button that reacts to the mouse), or hands the dialog to the next
 * answer when that is a Consumer (to fill it in). A dialog without the next answer is left alone for a few
 * seconds (progress dialogs close themselves), then closed; a toast is left alone. Dialog texts go to ui.closed.
 */
final class Answers {

	private static final long PATIENCE = 4000;

	private Answers() {
	}

	@SuppressWarnings("unchecked")
	static void run(UiDriver ui, Runnable work, Object... answers) {
		final int[] next = { 0 };
		final boolean[] done = { false };
		final Set<Shell> handled = new HashSet<Shell>();
		final Map<Shell, Long> waiting = new HashMap<Shell, Long>();
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				// armed first: pressing an answer may open a nested dialog, which then needs answering too
				ui.display.timerExec(200, this);
				for (Shell other : ui.display.getShells()) {
					if (other == ui.shell || other.isDisposed() || !other.isVisible() || handled.contains(other)
							|| (other.getStyle() & (SWT.TOOL | SWT.ON_TOP)) == (SWT.TOOL | SWT.ON_TOP) || UiDriver.texts(other).isBlank()) {
						continue;
					}
					Object next0 = next[0] < answers.length ? answers[next[0]] : null;
					List<Control> labelled = new ArrayList<Control>();
					if (next0 instanceof String) {
						collect(other, (String) next0, labelled);
					}
					if (!(next0 instanceof Consumer) && labelled.isEmpty()
							&& System.currentTimeMillis() - waiting.computeIfAbsent(other, s -> System.currentTimeMillis()) < PATIENCE) {
						continue;
					}
					handled.add(other);
					ui.closed.add(other.getText() + " " + UiDriver.texts(other));
					ui.screenshot("answer-" + ui.closed.size());
					if (next0 instanceof Consumer) {
						next[0]++;
						((Consumer<Shell>) next0).accept(other);
					} else if (!labelled.isEmpty()) {
						next[0]++;
						press(labelled.get(0));
					} else {
						other.close();
						if (!other.isDisposed()) {
							other.dispose();
						}
					}
					break;
				}
			}
		};
		ui.display.timerExec(300, answer);
		try {
			work.run();
			ui.pump(500);
		} finally {
			done[0] = true;
		}
	}

	/** Presses a control as a click does: selection for SWT buttons, mouse down/up for the toolkit's */
	static void press(Control control) {
		Event down = new Event();
		down.button = 1;
		control.notifyListeners(SWT.MouseDown, down);
		Event up = new Event();
		up.button = 1;
		control.notifyListeners(SWT.MouseUp, up);
		if (!control.isDisposed()) {
			control.notifyListeners(SWT.Selection, new Event());
		}
	}

	/** The first visible control under parent whose text is label, or null */
	static Control find(Composite parent, String label) {
		List<Control> found = new ArrayList<Control>();
		collect(parent, label, found);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(Control control, String label, List<Control> found) {
		if (label.equals(text(control)) && control.isVisible()) {
			found.add(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, label, found);
			}
		}
	}

	private static String text(Control control) {
		try {
			Object text = control.getClass().getMethod("getText").invoke(control);
			return text instanceof String ? ((String) text).trim() : null;
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}
}
