/*
 * Reads one directory through File.listFiles, keeps the entries MyUtil.getFileType recognises and
 * sorts them with a single comparator.
 */
package com.quarovel.tarutama.entity;

import com.quarovel.tarutama.util.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// フォルダの中身（フォルダ・動画・音楽ファイル）を一覧にする
public final class SearchFileManager {

	private SearchFileManager() {}

	/**
	 * Folders first, then video and music files, each group by name; hidden entries and other
	 * files are left out. An unreadable folder gives an empty list. The list may be changed.
	 */
	public static List<File> searchFiles(String path) {
		List<File> list = new ArrayList<>();
		File[] files = new File(path).listFiles();
		if (files == null) return list;
		for (File file : files) {
			if (file.isHidden() || file.getName().startsWith(".")) continue;
			// Type 0 means neither folder, video nor music.
			if (MyUtil.getFileType(file) != 0) list.add(file);
		}
		list.sort((a, b) -> {
			boolean aDir = a.isDirectory();
			if (aDir != b.isDirectory()) return aDir ? -1 : 1;
			int c = a.getName().compareToIgnoreCase(b.getName());
			// Names equal apart from case are ordered case-sensitively, so "A.mp4" comes before
			// "a.mp4" and the order never depends on listing order.
			return c != 0 ? c : a.getName().compareTo(b.getName());
		});
		return list;
	}
}
