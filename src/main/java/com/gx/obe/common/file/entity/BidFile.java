/*
 * Represents one supplier bid file as a File with index data (id, type, display name, not-public
 * flag), plus static readers for the supplier's bid file folder. listBidFiles is the shared core:
 * it builds the list from the folder's index XML when there is one, otherwise from the folder's
 * regular files. Other public methods filter that list by an expert's rights or by price type, or
 * match evaluation points to it by fileId. Separate readers give the bill file path and a price
 * detail file name from the price table index. A missing folder or a null document gives an empty
 * list or null rather than an exception.
 */
package com.gx.obe.common.file.entity;

import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.util.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 供应商的一个投标文件。
 * <p>
 * 投标文件在 FileConstants.getBidFilePath(tenderId, supplierId) 目录下。目录中有索引
 * FileConstants.BID_FILE_INDEX_XML 时按索引列出：
 * <pre>
 * &lt;root&gt;
 *   &lt;fileItem&gt;
 *     &lt;fileId&gt;TechnicalFile&lt;/fileId&gt;        文件在磁盘上为 fileId + fileName 的扩展名（不存在时为 fileName）
 *     &lt;fileName&gt;技术标.pdf&lt;/fileName&gt;        显示名称
 *     &lt;fileType&gt;Technology&lt;/fileType&gt;       Business 商务，Technology 技术，BidPrice… 报价，BidBill 工程量清单
 *     &lt;notPublicBid&gt;false&lt;/notPublicBid&gt;    是否暗标文件（true/01）
 *   &lt;/fileItem&gt;
 * &lt;/root&gt;
 * </pre>
 * 没有索引时列出目录中的文件（不含上述索引、响应点、特征码、报价表索引文件），文件名即显示名称，
 * 文件名以 BidPrice 开头的为报价文件。
 * <p>
 * 响应点文件 FileConstants.PSD_XML：
 * <pre>
 * &lt;root&gt;
 *   &lt;evaluationPoint&gt;
 *     &lt;factorCode&gt;评审因素编码&lt;/factorCode&gt;&lt;name&gt;响应点名称&lt;/name&gt;
 *     &lt;fileId&gt;所在投标文件的 fileId&lt;/fileId&gt;&lt;bookmark&gt;书签&lt;/bookmark&gt;&lt;pageNo&gt;页码&lt;/pageNo&gt;
 *   &lt;/evaluationPoint&gt;
 * &lt;/root&gt;
 * </pre>
 */
public class BidFile extends File {

	private static final long serialVersionUID = 1L;

	/** 报价文件类型（的前缀） */
	private static final String FILE_TYPE_BID_PRICE = "BidPrice";
	/** 商务文件类型 */
	private static final String FILE_TYPE_BUSINESS = "Business";
	/** 技术文件类型 */
	private static final String FILE_TYPE_TECHNOLOGY = "Technology";
	/** 工程量清单文件的文件名（不含扩展名） */
	private static final String BID_BILL_FILE_NAME = "BidBill";
	/** 报价表索引文件 */
	private static final String BID_PRICE_TABLE_DETAIL_INDEX_XML = "BidPriceTableDetailIndex.xml";

	/** 专家可评审内容（Expert.evalBidType）的位：商务、技术、报价 */
	private static final int EVAL_BUSINESS = 1;
	private static final int EVAL_TECHNOLOGY = 2;
	private static final int EVAL_BID_PRICE = 8;

	private String fileId;
	/**
	 * Null when the index gives no type; files found without an index get BidPrice only when their
	 * name starts with it.
	 */
	private String fileType;
	private String simpleName;
	/**
	 * Set only from the index, so files listed without one keep false.
	 */
	private boolean notPublicBid;

	public BidFile(String pathname) {
		super(pathname);
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * 显示名称，未设置时为文件名
	 */
	public String getSimpleName() {
		// Falls back to getName, so a file listed without an index, or with an empty fileName,
		// still has a name to show.
		return simpleName == null || simpleName.isEmpty() ? getName() : simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public boolean isNotPublicBid() {
		return notPublicBid;
	}

	public void setNotPublicBid(boolean notPublicBid) {
		this.notPublicBid = notPublicBid;
	}

	private boolean isBidPriceFile() {
		// A prefix match, so any type starting with BidPrice counts as a price file.
		return fileType != null && fileType.startsWith(FILE_TYPE_BID_PRICE);
	}

	/**
	 * 专家可查看的投标文件：报价文件须有报价位（8）；可评审内容含商务位（1）或技术位（2）时，
	 * 商务文件须有商务位、技术文件须有技术位，两位都没有时商务、技术文件都可查看。其他类型的文件都可查看。
	 *
	 * @param evalBidType 专家可评审内容的位掩码，null 按 0
	 */
	public static List<BidFile> getBidFileExamineList(String tenderId, String supplierId, Integer evalBidType) {
		int mask = evalBidType == null ? 0 : evalBidType;
		// e.g. mask 9 (business and price) keeps price and business files and drops technology
		// files; mask 8 leaves limitByType false, so business and technology files pass along with
		// price files; mask 0 drops only price files.
		boolean limitByType = (mask & (EVAL_BUSINESS | EVAL_TECHNOLOGY)) != 0;
		List<BidFile> result = new ArrayList<BidFile>();
		// Starts from the supplier's whole list, with no extension filter.
		for (BidFile file : getSupplierBidFileList(tenderId, supplierId, null)) {
			if (file.isBidPriceFile()) {
				if ((mask & EVAL_BID_PRICE) == 0) {
					continue;
				}
			} else if (limitByType) {
				// These two tests only run under limitByType, and they never remove files of any
				// other type or with no type.
				if (FILE_TYPE_BUSINESS.equals(file.fileType) && (mask & EVAL_BUSINESS) == 0) {
					continue;
				}
				if (FILE_TYPE_TECHNOLOGY.equals(file.fileType) && (mask & EVAL_TECHNOLOGY) == 0) {
					continue;
				}
			}
			result.add(file);
		}
		return result;
	}

	/**
	 * 读取响应点文件
	 *
	 * @param psdXmlPath 响应点文件路径（在供应商投标文件目录下）
	 * @param factorCode 评审因素编码，null 时取全部
	 * @return 响应点列表，文件不存在时为空列表
	 */
	public static List<EvaluationPoint> getBidFileEvaluationPointList(String psdXmlPath, String factorCode) {
		List<EvaluationPoint> pointList = new ArrayList<EvaluationPoint>();
		// A null document gives an empty list.
		Document document = XmlUtils.getXmlDocument(psdXmlPath);
		if (document == null) {
			return pointList;
		}
		// Bid files are listed from the folder that holds the psd file, not from tender and
		// supplier ids, so that points can be matched to them by fileId.
		File folder = new File(psdXmlPath).getAbsoluteFile().getParentFile();
		List<BidFile> fileList = listBidFiles(folder, null);
		for (Element element : document.getRootElement().elements("evaluationPoint")) {
			// When factorCode is given, points with another code or no code are skipped.
			if (factorCode != null && !factorCode.equals(element.elementTextTrim("factorCode"))) {
				continue;
			}
			EvaluationPoint point = new EvaluationPoint();
			point.setName(element.elementTextTrim("name"));
			point.setFactorCode(element.elementTextTrim("factorCode"));
			point.setBookmark(element.elementTextTrim("bookmark"));
			// A missing or non-numeric page number becomes 0.
			point.setPageNo(toInt(element.elementTextTrim("pageNo")));
			String fileId = element.elementTextTrim("fileId");
			// The first file with the same fileId wins; with no match, or no fileId, the point
			// gets no bid file but is still returned.
			for (BidFile file : fileList) {
				if (fileId != null && fileId.equals(file.getFileId())) {
					point.setBidFile(file);
					break;
				}
			}
			pointList.add(point);
		}
		return pointList;
	}

	/**
	 * 供应商的报价文件（类型以 BidPrice 开头）
	 */
	public static List<BidFile> getBidPriceFileList(String tenderId, String supplierId) {
		List<BidFile> result = new ArrayList<BidFile>();
		for (BidFile file : getSupplierBidFileList(tenderId, supplierId, null)) {
			if (file.isBidPriceFile()) {
				result.add(file);
			}
		}
		return result;
	}

	/**
	 * 供应商的全部投标文件
	 *
	 * @param filter 扩展名（逗号分隔，如 "pdf,doc"），null 时不限
	 * @return 目录不存在时为空列表
	 */
	public static List<BidFile> getSupplierBidFileList(String tenderId, String supplierId, String filter) {
		return listBidFiles(new File(FileConstants.getBidFilePath(tenderId, supplierId)), filter);
	}

	/**
	 * 供应商的工程量清单文件 BidBill + ext（可能不存在）
	 *
	 * @param ext 扩展名，如 FileConstants.PDF
	 */
	public static File getSupplierBidBillFile(String tenderId, String supplierId, String ext) {
		// The name is appended straight to getBidFilePath, which this relies on ending with a
		// separator; ext .pdf gives …BidBill.pdf, and a null ext gives …BidBill.
		return new File(FileConstants.getBidFilePath(tenderId, supplierId) + BID_BILL_FILE_NAME + (ext == null ? "" : ext));
	}

	/**
	 * 第 index 个报价项的报价明细表文件名，取自报价表索引（BidPriceTableDetailIndex.xml）中总报价表的第 index 个下级报价表；
	 * 总报价表没有下级表时，index 为 0 取总报价表自身的明细表。
	 *
	 * @return 文件名（在供应商投标文件目录下），没有时为 null
	 */
	public static String getBidPriceDetailFileName(String tenderId, String supplierId, int index) {
		Document document = XmlUtils.getXmlDocument(FileConstants.getBidFilePath(tenderId, supplierId) + BID_PRICE_TABLE_DETAIL_INDEX_XML);
		// A null index document or a negative index returns null.
		if (document == null || index < 0) {
			return null;
		}
		Element table = document.getRootElement().element("bidPriceTable");
		if (table == null) {
			return null;
		}
		Element subList = table.element("subBidPriceTableList");
		// A missing subBidPriceTableList counts as no sub tables.
		List<Element> subTables = subList == null ? new ArrayList<Element>() : subList.elements("bidPriceTable");
		// With no sub tables, index 0 gives the main table's own detail file and any other index
		// null; with three sub tables, index 2 gives the third and index 3 gives null; an empty
		// name also gives null.
		if (subTables.isEmpty()) {
			return index == 0 ? emptyToNull(table.elementTextTrim("detailFileName")) : null;
		}
		return index < subTables.size() ? emptyToNull(subTables.get(index).elementTextTrim("detailFileName")) : null;
	}

	/**
	 * 列出目录中的投标文件：有索引时按索引，否则按目录中的文件（按文件名排序）
	 */
	private static List<BidFile> listBidFiles(File folder, String filter) {
		List<BidFile> result = new ArrayList<BidFile>();
		// A path that is not a directory, missing ones included, gives an empty list.
		if (!folder.isDirectory()) {
			return result;
		}
		Set<String> exts = null;
		if (filter != null && !filter.trim().isEmpty()) {
			exts = new HashSet<String>();
			for (String ext : filter.split(",")) {
				// Each entry is trimmed, lower-cased and stripped of one leading dot, so " .PDF,
				// doc" becomes {pdf, doc}.
				exts.add(ext.trim().toLowerCase(Locale.ROOT).replaceFirst("^\\.", ""));
			}
		}
		String folderPath = folder.getAbsolutePath() + File.separator;
		File index = new File(folderPath + FileConstants.BID_FILE_INDEX_XML);
		// When the index yields a document it alone decides the list, and the folder scan below
		// never runs.
		Document document = index.isFile() ? XmlUtils.getXmlDocument(index.getAbsolutePath()) : null;
		if (document != null) {
			for (Element item : document.getRootElement().elements("fileItem")) {
				String fileId = item.elementTextTrim("fileId");
				String fileName = item.elementTextTrim("fileName");
				// An entry with neither fileId nor fileName is skipped.
				if ((fileId == null || fileId.isEmpty()) && (fileName == null || fileName.isEmpty())) {
					continue;
				}
				// The disk name is fileId plus the extension of fileName, so TechnicalFile with
				// 技术标.pdf gives TechnicalFile.pdf; without a fileId, fileName itself is used.
				String path = folderPath + (fileId == null || fileId.isEmpty() ? fileName : fileId + extension(fileName));
				// If that file is missing, fileName is tried as the disk name; the entry is listed
				// even when neither exists, so callers test isFile.
				if (!new File(path).isFile() && fileName != null && !fileName.isEmpty()) {
					path = folderPath + fileName;
				}
				BidFile file = new BidFile(path);
				// Without a fileId, the id is fileName minus its extension: 技术标.pdf gives 技术标.
				file.setFileId(fileId == null || fileId.isEmpty() ? baseName(fileName) : fileId);
				file.setSimpleName(fileName);
				file.setFileType(emptyToNull(item.elementTextTrim("fileType")));
				String notPublic = item.elementTextTrim("notPublicBid");
				// true in any case, 01 or 1 set notPublicBid; anything else, a missing tag
				// included, leaves it false.
				file.setNotPublicBid("true".equalsIgnoreCase(notPublic) || "01".equals(notPublic) || "1".equals(notPublic));
				// The extension filter tests the resolved disk name, not the display name.
				if (accept(file.getName(), exts)) {
					result.add(file);
				}
			}
			return result;
		}
		// Without an index these bookkeeping files are left out, so only bid documents are listed.
		Set<String> systemFiles = new HashSet<String>(Arrays.asList(FileConstants.BID_FILE_INDEX_XML, FileConstants.PSD_XML,
				FileConstants.FEATURE_IDENTIFY, BID_PRICE_TABLE_DETAIL_INDEX_XML));
		File[] files = folder.listFiles();
		// listFiles returns null on an I/O error, which also gives an empty list.
		if (files == null) {
			return result;
		}
		// File ordering compares pathnames, and within one folder that is by name; whether case
		// counts depends on the platform.
		Arrays.sort(files);
		for (File f : files) {
			// Subfolders and hidden files are skipped.
			if (!f.isFile() || f.isHidden() || systemFiles.contains(f.getName()) || !accept(f.getName(), exts)) {
				continue;
			}
			BidFile file = new BidFile(f.getAbsolutePath());
			file.setFileId(baseName(f.getName()));
			file.setSimpleName(f.getName());
			// Without an index, only the BidPrice name prefix gives a type; other files keep a
			// null type, so the business and technology rules in getBidFileExamineList never hide
			// them.
			if (f.getName().startsWith(FILE_TYPE_BID_PRICE)) {
				file.setFileType(FILE_TYPE_BID_PRICE);
			}
			result.add(file);
		}
		return result;
	}

	private static boolean accept(String name, Set<String> exts) {
		if (exts == null) {
			return true;
		}
		String ext = extension(name);
		// A name with no dot never passes a filter: report.PDF matches pdf, and README matches
		// nothing.
		return !ext.isEmpty() && exts.contains(ext.substring(1).toLowerCase(Locale.ROOT));
	}

	/** 扩展名（含点），没有时为空串 */
	private static String extension(String fileName) {
		// Uses the last dot, so a.tar.gz gives .gz.
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot);
	}

	private static String baseName(String fileName) {
		if (fileName == null) {
			return null;
		}
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	private static String emptyToNull(String text) {
		return text == null || text.isEmpty() ? null : text;
	}

	private static int toInt(String text) {
		try {
			return text == null || text.isEmpty() ? 0 : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
