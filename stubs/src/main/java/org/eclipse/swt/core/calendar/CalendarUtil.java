// Stands in for the vendor toolkit's org.eclipse.swt.core.calendar.CalendarUtil: a modal date-time picker
// that writes the chosen Date into a Text (data key "date") and its text.
package org.eclipse.swt.core.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CalendarUtil {

	/**
	 * 打开模态日期时间选择框，关闭后才返回。确定时 text.setData("date", 日期) 并按 pattern 设置文字
	 * （日期先按 pattern 格式化再解析，如 "yyyy-MM-dd HH:mm:00" 的秒为 0）；取消或关闭时两者都不变。
	 */
	public static void getDates(final Text text, Date initial, final String pattern) {
		final Shell shell = new Shell(text.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("选择时间");
		shell.setLayout(new GridLayout(2, true));
		final DateTime date = new DateTime(shell, SWT.CALENDAR);
		date.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		final DateTime time = new DateTime(shell, SWT.TIME | SWT.SHORT);
		time.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		Calendar c = Calendar.getInstance();
		if (initial != null) {
			c.setTime(initial);
		}
		date.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		time.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0);

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("确定");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("取消");
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ok.addListener(SWT.Selection, e -> {
			Calendar chosen = Calendar.getInstance();
			chosen.clear();
			chosen.set(date.getYear(), date.getMonth(), date.getDay(), time.getHours(), time.getMinutes(), 0);
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			try {
				String s = format.format(chosen.getTime());
				text.setData("date", format.parse(s));
				text.setText(s);
			} catch (Exception ex) {
				text.setData("date", chosen.getTime());
				text.setText(format.format(chosen.getTime()));
			}
			shell.close();
		});
		cancel.addListener(SWT.Selection, e -> shell.close());
		shell.setDefaultButton(ok);
		shell.pack();
		// 显示在输入框下方，超出屏幕时移回屏幕内
		Point at = text.toDisplay(0, text.getSize().y);
		Point size = shell.getSize();
		Rectangle screen = shell.getDisplay().getPrimaryMonitor().getClientArea();
		shell.setLocation(Math.max(screen.x, Math.min(at.x, screen.x + screen.width - size.x)),
				Math.max(screen.y, Math.min(at.y, screen.y + screen.height - size.y)));
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
