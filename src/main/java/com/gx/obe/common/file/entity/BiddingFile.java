/*
 * Represents one tender document on disk as a File with an optional display name, and lists a
 * project's tender documents. The listing scans the directory that
 * FileConstants.getBiddingFilePath gives for the tender id. It keeps only regular, non-hidden
 * files, sorted by path.
 */
package com.gx.obe.common.file.entity;

import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 项目的一个招标文件，在 FileConstants.getBiddingFilePath(tenderId) 目录下。
 */
public class BiddingFile extends File {

	private static final long serialVersionUID = 1L;

	private String simpleName;

	public BiddingFile(String pathname) {
		super(pathname);
	}

	/**
	 * 显示（及导出）名称，未设置时为文件名
	 */
	public String getSimpleName() {
		// An empty name counts as unset, so setSimpleName("") falls back to the file name just as
		// null does.
		return simpleName == null || simpleName.isEmpty() ? getName() : simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	/**
	 * 项目的招标文件（招标文件目录中的文件，按文件名排序）
	 *
	 * @return 没有时为空列表
	 */
	public static List<BiddingFile> getBiddingFileList(TenderProjectEntity tender) {
		List<BiddingFile> result = new ArrayList<BiddingFile>();
		if (tender == null || tender.getId() == null) {
			return result;
		}
		// listFiles returns null when the directory is missing or unreadable, which is why the
		// next check returns the empty list instead of failing.
		File[] files = new File(FileConstants.getBiddingFilePath(tender.getId())).listFiles();
		if (files == null) {
			return result;
		}
		// File.compareTo orders by abstract path name, so the list is sorted by path; whether case
		// matters depends on the platform.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && !file.isHidden()) {
				result.add(new BiddingFile(file.getAbsolutePath()));
			}
		}
		return result;
	}
}
