/*
 * Saves a bitmap as a PNG in StoragePaths.imageDir and returns the file, or null if
 * NetworkUtil.compressBitmap reports failure. The PNG is first written under a random UUID name,
 * then renamed to the value FileDigest.digest returns for the written file.
 */
package oms.mmc.social.share;

import android.graphics.Bitmap;

import java.io.File;
import java.util.UUID;

import oms.mmc.digest.FileDigest;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.StoragePaths;

/**
 * 传入bitmap处理，得到图片存储路径
 */
public class BitmapFileSaver {
	public static File saveBitmapToFile(Bitmap bitmap){
		//设置存储路径
		File f = new File(StoragePaths.imageDir);
		// The directory must exist before compressBitmap can create the temporary file inside it.
		if(!f.exists()){
			f.mkdirs();
		}
		//保存文件到本地，生成本地路径
		File imgFileTemp = new File(f, UUID.randomUUID().toString() + ".png");
		boolean compressResult = NetworkUtil.compressBitmap(bitmap, imgFileTemp, Bitmap.CompressFormat.PNG, 90);
		File imgFile = null;
		if(compressResult){
			String name = FileDigest.digest(imgFileTemp);
			imgFile = new File(f, name+".png");
			imgFileTemp.renameTo(imgFile);
		}
		return imgFile;
	}
	
}
