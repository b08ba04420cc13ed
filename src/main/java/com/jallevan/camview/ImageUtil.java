package com.jallevan.camview;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUtil {

	/**
	 * One map per picture in dir, "fpath" its absolute path, in listFiles() order (ImagSeeActivity
	 * deletes by the same index in its own listFiles()).
	 */
	public static List<Map<String, Object>> getFileList(String dir) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fpath", f.getAbsolutePath());
				list.add(map);
			}
		}
		return list;
	}
}
