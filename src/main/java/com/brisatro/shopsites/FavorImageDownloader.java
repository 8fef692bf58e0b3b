/*
 * Background thread that downloads an item's image only when no file for that item id exists yet
 * in the app directory's favor folder. It writes any fetched bytes to that file and then sends
 * message 6 to the owner's handler; a failed fetch writes nothing and sends no message.
 */
package com.brisatro.shopsites;

import java.io.File;

import com.telbedex.base.Utils;

final class FavorImageDownloader extends Thread
{
	final FavorItemAct owner;
	final long itemId;
	final String imageUrl;

	FavorImageDownloader(FavorItemAct owner, long itemId, String imageUrl)
	{
		super();
		this.owner = owner;
		this.itemId = itemId;
		this.imageUrl = imageUrl;
	}

	@Override
	public final void run()
	{
		byte imgData[];

		if (!new File(owner.app.appDir + "favor/img" + itemId).exists())
		{
			imgData = FavorItemAct.fetchBytes(imageUrl);
			if (imgData != null)
			{
				Utils.writePathBytes(owner.app.appDir + "favor/img" + itemId, imgData);
				owner.handler.sendEmptyMessage(6);
			}
		}
	}
}
