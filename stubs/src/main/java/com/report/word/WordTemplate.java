// Stand-in for the outside report library's Word template handle, given to the adapter before filling.
package com.report.word;

/**
 * 一个 Word 模板（.docx）。
 */
public class WordTemplate {

	WordTemplate() {
	}
}
