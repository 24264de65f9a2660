/*
 * Parses lyric files with bracketed time tags into LrcContent entries sorted by time in
 * milliseconds. loadLrc reads a UTF-8 file line by line and creates one entry per time tag on each
 * line. It replaces lrcList only after the whole file has been parsed. findLrcFile searches a
 * directory tree for an exact file name and loads the first match. needsDecode is fixed at
 * construction and decides whether each lyric text is passed through TextConverter.convert.
 */
package oms.mmc.xiuxingzhe.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.bean.LrcContent;

public class LrcParser {
	private static String LRC_EXTENSION = "lrc";
	List<LrcContent> lrcList;
	private boolean needsDecode;

	public LrcParser(boolean needsDecode) {
		this.needsDecode = needsDecode;
		lrcList = new ArrayList<LrcContent>();
	}

	/**
	 * Both ':' and '.' become '@', so "01:23.45" splits into 1, 23 and 45 and gives
	 * (1*60+23)*1000+45*10 = 83450 ms; a missing or non-numeric part stays 0.
	 */
	private int parseTime(String timeStr) {
		timeStr = timeStr.replace(":", ".");
		timeStr = timeStr.replace(".", "@");
		String timeArrar[] = timeStr.split("@");
		int minute = 0;
		try {
			minute = Integer.valueOf(timeArrar[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int second = 0;
		try {
			second = Integer.valueOf(timeArrar[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int ms = 0;
		try {
			ms = Integer.valueOf(timeArrar[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int currentTime = (minute * 60 + second) * 1000 + ms * 10;
		return currentTime;
	}

	public List<LrcContent> getLrcList() {
		return lrcList;
	}

	/**
	 * Bubble sort by time that works on the given list and returns it; it swaps only on a strictly
	 * smaller time, so equal times keep their order.
	 */
	public List<LrcContent> sortBySize(List<LrcContent> list) {
		LrcContent temp = null;
		for (int i = list.size() - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (list.get(j + 1).getLrcSize() < list.get(j).getLrcSize()) {
					temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}

		return list;
	}

	public void loadLrc(String path) throws IOException {
		List<LrcContent> tempList = new ArrayList<LrcContent>();
		File file = new File(path);
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader in = new InputStreamReader(fis, "utf-8");
		BufferedReader br = new BufferedReader(in);
		try {
		String line = null;
		while ((line = br.readLine()) != null) {
			// "[00:12.00][01:30.50]text" becomes "00:12.00@01:30.50@text": the last piece is the
			// text and each earlier piece is a time tag.
			line = line.replace("[", "");
			line = line.replace("]", "@");
			String lrcArray[] = line.split("@");
			// split drops trailing empty strings, so a line with no "]", or a tag with no text
			// after it, gives one piece and is skipped.
			if (lrcArray.length > 1) {
				for (int i = lrcArray.length - 2; i >= 0; i--) {
					LrcContent lrcContent = new LrcContent();
					lrcContent
							.setLrcName(needsDecode ? TextConverter
									.convert(lrcArray[lrcArray.length - 1])
									: lrcArray[lrcArray.length - 1]);
					lrcContent.setLrcSize(parseTime(lrcArray[i]));
					tempList.add(lrcContent);
				}
			}
		}

		tempList = sortBySize(tempList);
		// lrcList is replaced only after the loop ends; an IOException while reading leaves the
		// previous list in place.
		lrcList = new ArrayList<LrcContent>(tempList);
		} finally {
			br.close();
			fis.close();
		}
	}

	/**
	 * Depth-first search with exact, case-sensitive name matching; a null listing or a load
	 * failure ends in the catch and returns false.
	 */
	public boolean findLrcFile(String LrcPath, String fileName) {
		File listFiles[] = new File(LrcPath).listFiles();
		try {
			for (File f : listFiles) {
				if (f.isDirectory()) {
					if (findLrcFile(f.getAbsolutePath(), fileName)) {
						return true;
					}
				} else {
					if (fileName.equals(f.getName())) {
						loadLrc(f.getAbsolutePath());
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;

	}

}
