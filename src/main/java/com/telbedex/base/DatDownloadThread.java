/*
 * Fetches the data file on its own thread, in the same steps as the app download but driven by
 * datUrl, datMd5 and datFileName. An existing file with the expected MD5 is accepted as is;
 * otherwise the body of datUrl replaces it while progress is reported. The outcome passed to
 * onDatDownloaded is decided only by hashing the file afterwards.
 */
package com.telbedex.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class DatDownloadThread.
 */
final class DatDownloadThread extends Thread
{

	final UpdateManager manager;
	
	DatDownloadThread(UpdateManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public final void run()
	{
		// Matches UpdateManager.getDatPath; with datFileName null the file is named after its
		// expected MD5.
		String path = manager.datFileName == null ? manager.dir + manager.datMd5 + ".dat" : manager.dir + manager.datFileName;
		File file = new File(path);
		boolean verified;
		
		// Skips the network entirely when the file on disk already hashes to datMd5.
		if(!Utils.verifyMd5(file, manager.datMd5))
		{
			// need download dat
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			int totalLength = 0;
			
			try
			{
				URL url = new URL(manager.datUrl);
				connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(1000);
				connection.setReadTimeout(2000);
				connection.connect();
				
				totalLength = connection.getContentLength();
				
				inputStream = connection.getInputStream();
				if(inputStream != null)
				{
					File dir = new File(manager.dir);
					// The directory is created only once a body stream exists, so a failed connect
					// leaves the disk untouched.
					if(!dir.exists())
						dir.mkdirs();
					
					outputStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					
					int length = 0, downloaded = 0, percentage;
					while((length = inputStream.read(buffer)) > 0)
					{
						downloaded += length;
						
						// no progress without a content length (-1)
						if(manager.listener != null && totalLength > 0)
						{
							// For example 3000 of 12000 bytes reports 25; each 1024-byte read can
							// trigger a callback.
							percentage = (int)((float)downloaded / totalLength * 100);
							manager.listener.onDownloadProgress(percentage);
						}
						
						outputStream.write(buffer, 0, length);
					}
					
					try
					{
						outputStream.close();
						inputStream.close();
						connection.disconnect();
					}
					catch(Exception e)
					{
						
					}
				}
				else // no inputStream
				{
					connection.disconnect();
				}
			}
			catch(MalformedURLException ex)
			{
				ex.printStackTrace();
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
				try
				{
					if(outputStream != null)
						outputStream.close();
					if(inputStream != null)
						inputStream.close();
				}
				catch(Exception e)
				{
					
				}
				if(connection != null)
					connection.disconnect();
			}
			
			// Exceptions above never reach the listener directly; a failed or cut-off transfer
			// shows up as a hash mismatch here.
			verified = Utils.verifyMd5(file, manager.datMd5);
		}
		else // verified dat successfully
		{
			verified = true;
		}
		
		if(manager.listener != null)
			manager.listener.onDatDownloaded(verified);
	}
}
