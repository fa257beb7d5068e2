/*
 * Holds a parsed price table as header rows and body rows, each row an array of cells; Tr and Td
 * are static nested beans with no reference to their container.
 */
package com.gx.obe.components.core.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报价表 XML 的内容：表头行与表体行。
 */
public class TableXML implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty and are returned directly, so a reader can fill them through the
	 * getters.
	 */
	private List<Tr> headList = new ArrayList<Tr>();
	private List<Tr> bodyList = new ArrayList<Tr>();

	public TableXML() {
	}

	/**
	 * 表格的一行。count 为 true 的行计入合计；subjectTableID 为该行对应的下级报价表。
	 */
	public static class Tr implements Serializable {

		private static final long serialVersionUID = 1L;

		private boolean count;
		private String subjectTableID;
		/**
		 * Starts as a zero-length array rather than null, so loops over getTds work on a new row;
		 * setTds may replace it with null.
		 */
		private Td[] tds = new Td[0];

		/**
		 * 单元格。colType 为 price 的列为金额列。
		 */
		public static class Td implements Serializable {

			private static final long serialVersionUID = 1L;

			private String colType;
			private String content;
			/**
			 * Width is a primitive int, so an unset column reads as 0.
			 */
			private int width;

			public String getColType() {
				return colType;
			}

			public void setColType(String colType) {
				this.colType = colType;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public int getWidth() {
				return width;
			}

			public void setWidth(int width) {
				this.width = width;
			}
		}

		public boolean isCount() {
			return count;
		}

		public void setCount(boolean count) {
			this.count = count;
		}

		public String getSubjectTableID() {
			return subjectTableID;
		}

		public void setSubjectTableID(String subjectTableID) {
			this.subjectTableID = subjectTableID;
		}

		public Td[] getTds() {
			return tds;
		}

		public void setTds(Td[] tds) {
			this.tds = tds;
		}
	}

	public List<Tr> getHeadList() {
		return headList;
	}

	public void setHeadList(List<Tr> headList) {
		this.headList = headList;
	}

	public List<Tr> getBodyList() {
		return bodyList;
	}

	public void setBodyList(List<Tr> bodyList) {
		this.bodyList = bodyList;
	}
}
