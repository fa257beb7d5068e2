package com.gx.obe.evaluation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives the program's own start in a test: the main window on a shell, the event loop, modal dialogs closed
 * through the Display, and screenshots under -Dobe.screens (default target/screens) to look at.
 */
public final class UiDriver {

	public final Display display = Display.getDefault();
	public final Shell shell;
	public final EvaluationStepWindow window;
	/** Titles and texts of the dialogs that closeDialogs() closed */
	public final List<String> closed = new ArrayList<String>();

	/** Opens the main window for a tender and a user, as EvaluationStepMain does */
	public UiDriver(String tenderId, String userId) {
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1500, 950);
		String error = EvaluationStepMain.open(shell, tenderId, userId);
		if (error != null) {
			shell.dispose();
			throw new IllegalStateException(error);
		}
		shell.open();
		window = (EvaluationStepWindow) shell.getChildren()[0];
		pump(300);
	}

	/** Runs the event loop for a while */
	public void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * Runs work that may open modal dialogs: every shell other than the main one that is open after the given
	 * delay, and any opened after it, is closed (its texts recorded), until work returns.
	 */
	public void closeDialogs(int delayMillis, Runnable work) {
		final boolean[] done = { false };
		Runnable closer = new Runnable() {
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				for (Shell other : display.getShells()) {
					if (other != shell && !other.isDisposed() && other.isVisible()) {
						closed.add(other.getText() + " " + texts(other));
						screenshot("dialog-" + closed.size());
						other.close();
						if (!other.isDisposed()) {
							other.dispose();
						}
					}
				}
				display.timerExec(200, this);
			}
		};
		display.timerExec(delayMillis, closer);
		try {
			work.run();
			pump(300);
		} finally {
			done[0] = true;
		}
	}

	/** The texts of the labels, buttons and texts under a control */
	public static String texts(Control control) {
		StringBuilder sb = new StringBuilder();
		collect(control, sb);
		return sb.toString();
	}

	private static void collect(Control control, StringBuilder sb) {
		try {
			Object text = control.getClass().getMethod("getText").invoke(control);
			if (text instanceof String && !((String) text).isEmpty()) {
				sb.append(text).append(' ');
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// no text
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, sb);
			}
		}
	}

	/** The first control of a type under a composite, or null */
	public static <T> T find(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the content area shows now */
	public Control content() {
		Control[] children = window.getParentComposite().getChildren();
		return children.length == 0 ? null : children[children.length - 1];
	}

	/** Saves a screenshot of the screen to the screens folder */
	public void screenshot(String name) {
		File folder = new File(System.getProperty("obe.screens", "target/screens"));
		folder.mkdirs();
		Rectangle bounds = display.getBounds();
		Image image = new Image(display, bounds.width, bounds.height);
		GC gc = new GC(display);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(new File(folder, name + ".png").getPath(), SWT.IMAGE_PNG);
	}

	public void dispose() {
		if (!shell.isDisposed()) {
			shell.dispose();
		}
		for (Shell other : display.getShells()) {
			other.dispose();
		}
	}
}
