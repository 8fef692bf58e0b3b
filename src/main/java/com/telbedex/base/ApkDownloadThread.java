/*
 * Downloads the app package on a background thread and reports the result to the manager's
 * listener. It builds the target path from the manager's dir, apkFileName and apkMd5, skips the
 * network when a file there already hashes to apkMd5, and otherwise streams apkUrl into that file
 * while sending percentages. The final true or false comes only from an MD5 check of the file, so
 * an index check must have filled apkUrl and apkMd5 first.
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
 * The Class ApkDownloadThread.
 */
final class ApkDownloadThread extends Thread
{

	final UpdateManager manager;
	
	ApkDownloadThread(UpdateManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public final void run()
	{
		// Same rule as UpdateManager.getApkPath, so the path callers read afterwards names this
		// file.
		String path = manager.apkFileName == null ? manager.dir + manager.apkMd5 + ".apk" : manager.dir + manager.apkFileName;
		File file = new File(path);
		boolean verified;
		
		// A file that already matches apkMd5 is reported as verified without any download.
		if(!Utils.verifyMd5(file, manager.apkMd5))
		{
			// need download apk
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			int totalLength = 0;
			
			try
			{
				URL url = new URL(manager.apkUrl);
				connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(1000);
				connection.setReadTimeout(2000);
				connection.connect();
				
				totalLength = connection.getContentLength();
				
				inputStream = connection.getInputStream();
				if(inputStream != null)
				{
					File dir = new File(manager.dir);
					if(!dir.exists())
						dir.mkdirs();
					
					// FileOutputStream truncates any earlier, mismatching file before the new
					// bytes are written.
					outputStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					
					int length = 0, downloaded = 0, percentage;
					while((length = inputStream.read(buffer)) > 0)
					{
						downloaded += length;
						
						// no progress without a content length (-1)
						if(manager.listener != null && totalLength > 0)
						{
							// Float division keeps the fraction: 51200 of 204800 bytes gives 0.25
							// * 100 = 25, where integer division would stay 0 until the end.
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
			
			// Errors above are only printed, so a partial or missing file is caught here by the
			// hash check.
			verified = Utils.verifyMd5(file, manager.apkMd5);
		}
		else // verified apk successfully
		{
			verified = true;
		}
		
		// Called on every path, failures included, and on this background thread rather than the
		// caller's.
		if(manager.listener != null)
			manager.listener.onApkDownloaded(verified);
	}
}
