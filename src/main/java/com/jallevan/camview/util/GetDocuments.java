/*
 * Lists the names of the entries directly inside a directory, or counts them.
 */
package com.jallevan.camview.util;

import java.io.File;
import java.util.ArrayList;

/**获取SD卡的根目录下的某一个文件上下的所以文件*/
public class GetDocuments {
	/**所以文件的名字*/
	private ArrayList<String> documentNames = new ArrayList<String>();
	private int count;
	/**获取SD卡里的文件的名字*/
	public ArrayList<String> getDocuments(String docyment){
		/**获取这个目录*/
		File file = new File(docyment);
		if(file.exists()){
			// listFiles returns null when the path is not a readable directory; that case counts
			// as empty.
			File[] files = file.listFiles();
			int length = files == null ? 0 : files.length;
			if(length>0){
				for(int i=0;i<length;i++){
					File file2 = files[i];
					String name = file2.getName();
					// Names are appended to the same field list on each call, so a second call
					// returns earlier names too.
					documentNames.add(name);
				}
			}
		}
		
		return documentNames;
		
	}
	public int getDocumentsLength(String docyment){
		/**获取这个目录*/
		File file = new File(docyment);
		if(file.exists()){
			File[] files = file.listFiles();
			count = files == null ? 0 : files.length;
		}else{
			count = 0;
		}
		return count;
		
	}

}
