/*
 * Returns a project's torrent-file row, which holds fileName and Base64 content; when several rows
 * match the tenderId, only the first is returned.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;

import com.gx.obe.business.entity.TorrentFile;

/**
 * 项目的种子文件（TorrentFile.json：tenderId、fileName、fileBite=Base64 文件内容）
 */
public class TorrentFileService {

	private static final JsonStore<TorrentFile> STORE = JsonStore.of(TorrentFile.class);

	/** 项目的种子文件，没有时为 null */
	public TorrentFile getTorrentFileByTenderId(String tenderId) {
		return STORE.first(eq("tenderId", tenderId));
	}
}
