/*
 * Downloads one goods image to the cache4 file named by its goods id, which TjbItemGoodsAdapter
 * decodes on later binds. The thread returns without writing when the file exists, when the
 * download throws, or when the body is too short. It saves only bodies that end in the JPEG end
 * marker, then posts message 4 to the activity's handler.
 */
package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;

/**
 * 图片下载线程
 * 
 */
final class TjbItemImageDownloadThread extends Thread
{
	final TjbItemAct activity;
	final long goodsId;
	final String imageUrl;
	
	/**
	 * 构造函数
	 * @param activity 父类
	 * @param goodsId 商品ID
	 * @param imageUrl 图片链接
	 */
	TjbItemImageDownloadThread(TjbItemAct activity, long goodsId, String imageUrl)
	{
		this.activity = activity;
		this.goodsId = goodsId;
		this.imageUrl = imageUrl;
	}
	
	@Override
	public void run()
	{
		//确定文件名并检测
		File imageFile = new File(activity.app.appDir + "cache4/img" + goodsId);

		//文件若存在，直接返回
		if(imageFile.exists())
		{
			// An existing file is never downloaded again, so a saved image is never refreshed.
			return;
		}
		
		//下载并保存文件
		byte[] imageBytes = null;
		try
		{
			// Any exception, including a network failure, is printed and ends the thread with
			// nothing written.
			imageBytes = Utils.httpGetBytes(imageUrl);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		// Fewer than 10 bytes is treated as a failed download.
		if(imageBytes == null || imageBytes.length < 10)
		{
			return;
		}
		//校验JPEG结尾标记 0xFF 0xD9
		if(imageBytes[imageBytes.length - 1] == -39 && imageBytes[imageBytes.length - 2] == -1)
		{
			// Downloads that are truncated or not JPEG are dropped without saving, so a later run
			// retries them. Message 4 follows only a save.
			Utils.writeFileBytes(imageFile, imageBytes);
			activity.handler.sendEmptyMessage(4);
		}
	}
}
