// Stands in for the vendor toolkit's org.eclipse.swt.core.utils.StyledTextUtils: builds a StyledText's text
// with bold titles.
package org.eclipse.swt.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class StyledTextUtils {

	private final StringBuilder text = new StringBuilder();
	private final List<StyleRange> ranges = new ArrayList<>();

	/** 加粗的标题 */
	public void addTitle(String title) {
		String s = title == null ? "" : title;
		StyleRange range = new StyleRange();
		range.start = text.length();
		range.length = s.length();
		range.fontStyle = SWT.BOLD;
		ranges.add(range);
		text.append(s);
	}

	/** 普通内容；null 不加任何文字 */
	public void addContent(Object content) {
		if (content != null) {
			text.append(content);
		}
	}

	public String getText() {
		return text.toString();
	}

	public StyleRange[] getStyleRanges() {
		return ranges.toArray(new StyleRange[0]);
	}
}
