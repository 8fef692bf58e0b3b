/*
 * Static helpers shared by the update classes: regex extraction from the index text, the djb2 hash
 * and a letter-based hex encoding used to persist server urls, MD5 checks of downloaded files,
 * blocking HTTP fetches with short timeouts, and small file read and write routines. None of them
 * keeps state. Most report failure by returning null or false, while the HTTP helpers throw
 * RuntimeException.
 */
package com.telbedex.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class Utils.
 */
public final class Utils
{
	
	/**
	 * To date code.
	 *
	 * @param millis the millis
	 * @return the int
	 */
	public static int toDateCode(long millis)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		// Calendar months start at 0, hence the + 1; for example month index 2 and day 5 add 300 +
		// 5 = 305 to year * 10000.
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
	}
	
	/**
	 * Djb2 hash.
	 *
	 * @param str the str
	 * @return the int
	 */
	public static int djb2Hash(String str)
	{
	    // Starts at 5381, and int arithmetic wraps on overflow, so long strings can give any int,
	    // negative ones included; for "a" (97) the result is 5381 * 33 + 97 = 177670. str must not
	    // be null.
	    int hash = 5381;
	    int c, len = str.length();
	    for(int i = 0; i < len; i++)
	    {
	    	c = str.charAt(i);
	        hash = ((hash << 5) + hash) + c; /* hash * 33 + c */
	    }
	    return hash;
	}
	
	/**
	 * Match first.
	 *
	 * @param hay the hay
	 * @param regex the regex
	 * @return the string
	 */
	public static String matchFirst(String hay, String regex)
	{
		// Returns null for null input or no match, which callers treat as a missing tag.
		if(hay == null || regex == null)
			return null;
		// DOTALL lets . cross line breaks, so sections spanning several lines still match; regex
		// must contain a capture group, since group 1 is returned.
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		Matcher m = p.matcher(hay);
		return m.find() ? m.group(1) : null;
	}

    /**
     * Md5 hex.
     *
     * @param data the data
     * @return the string
     */
    public static String md5Hex(byte[] data) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try
        {
	        MessageDigest mesDigest = MessageDigest.getInstance("MD5");
	        mesDigest.update(data);
	        byte[] b = mesDigest.digest();
	        char[] str = new char[16 * 2];
	        int k = 0;
	        for(int i = 0; i < 16; i++)
	        {
	            byte digestByte = b[i];
	            // The mask undoes sign extension of the byte: 0xAB (-85) becomes int 0xFFFFFFAB,
	            // >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA, printed as 'a'.
	            str[k++] = hexDigits[digestByte >>> 4 & 0xf];
	            str[k++] = hexDigits[digestByte & 0xf];
	        }
	        return new String(str);
        }
        catch(Exception e)
        {
        	// Any failure, including an unavailable MD5 algorithm, yields null.
        	return null;
        }
    }
    
    /**
     * Verify md5.
     *
     * @param file the file
     * @param md5 the md5
     * @return true, if successful
     */
    public static boolean verifyMd5(File file, String md5)
    {
        // A missing file always fails, which is how the download threads decide that a download is
        // needed.
        if(!file.exists())
        	return false;
        
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
    	MessageDigest digest;
    	try
    	{
    		digest = MessageDigest.getInstance("MD5");
    	}
    	catch(NoSuchAlgorithmException ex)
    	{
			return false;
    	}
		
		FileInputStream fis;
        try
        {
			fis = new FileInputStream(file);
		}
        catch(FileNotFoundException ex)
        {
			return false;
		}
        
        byte [] byteArray = new byte [1024];
        int bytesCount = -1;
          
        try
        {
			// A read error ends the loop and is ignored, so the digest then covers only the bytes
			// read so far.
			while ((bytesCount = fis.read(byteArray)) != -1) {
				
				digest.update(byteArray, 0, bytesCount);
			};
		}
        catch (IOException e1) {}
        
        try
        {
			fis.close();
		}
        catch (IOException e)
        {
			
		}
          
        byte[] b = digest.digest();
        char[] str = new char[16 * 2];
        int k = 0;
        for(int i = 0; i < 16; i++)
        {
            byte digestByte = b[i];
            str[k++] = hexDigits[digestByte >>> 4 & 0xf];
            str[k++] = hexDigits[digestByte & 0xf];
        }
        // The comparison ignores case, so an uppercase md5 from the index also matches; a null md5
        // gives false.
        return new String(str).equalsIgnoreCase(md5);
    }

    /**
     * Write file bytes.
     *
     * @param file the file
     * @param data the data
     * @return true, if successful
     */
	public static boolean writeFileBytes(File file, byte[] data)
    {
    	FileOutputStream fos = null;
    	boolean flag = false;
    	
    	try
    	{
        	// createNewFile leaves an existing file in place and the stream then overwrites it
        	// from the start; true is returned only after the whole array was written.
        	file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(data);
			flag = true;
		}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		try
    		{
    			// If the stream was never opened fos is null, and the exception this raises is
    			// swallowed here.
    			fos.close();
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    	return flag;
    }
    
    /**
     * Write path bytes.
     *
     * @param path the path
     * @param data the data
     * @return true, if successful
     */
	public static boolean writePathBytes(String path, byte[] data)
    {
    	File file = new File(path);
    	FileOutputStream fos = null;
    	boolean flag = false;
    	
    	try
    	{
        	file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(data);
			flag = true;
		}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		try
    		{
    			fos.close();
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    	return flag;
    }
    
    /**
     * Read file bytes.
     *
     * @param file the file
     * @return the byte[]
     */
	public static byte[] readFileBytes(File file)
    {
    	FileInputStream fis = null;
    	byte[] data = null;
    	
    	try
    	{
			fis = new FileInputStream(file);
			// Returns null when the file cannot be opened or read.
			data = readAllBytes(fis);
		}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		try
    		{
    			fis.close();
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    	return data;
    }
    
    /**
     * Read all bytes.
     *
     * @param fis the fis
     * @return the byte[]
     */
    public static byte[] readAllBytes(FileInputStream fis)
    {
        byte [] byteArray = new byte[1024];
        int bytesCount = 0;
          
        ByteArrayOutputStream bow = new ByteArrayOutputStream();
        byte[] ret = null;
        try
        {
			// Collects the stream in 1024-byte chunks until read returns -1; a read error leaves
			// the result null.
			while ((bytesCount = fis.read(byteArray)) != -1)
			{
				bow.write(byteArray, 0, bytesCount);
			}
			ret = bow.toByteArray();
		}
        catch(Exception e)
        {
			e.printStackTrace();
		}
        finally
        {
        	try
        	{
        		bow.close();
        	}
        	catch(Exception e)
        	{
        		
        	}
        }
        
        return ret;
    }
    
    /**
     * Trim whitespace.
     *
     * @param s the s
     * @return the string
     */
    public static String trimWhitespace(String s)
    {
    	if(s != null)
    	{
	    	int l = s.length();
	    	int i, j;
	    	char c;
	    	for(i = 0; i < l; i++)
	    	{
	    		c = s.charAt(i);
	    		// Only newline, carriage return, tab and space count as whitespace here, unlike
	    		// String.trim.
	    		if(c != '\n' && c != '\r' && c != '\t' && c != ' ')
	    			break;
	    	}
	    	for(j = l - 1; j >= i; j--)
	    	{
	    		c = s.charAt(j);
	    		if(c != '\n' && c != '\r' && c != '\t' && c != ' ')
	    			break;
	    		l--;
	    	}
	    	// For "  ab\n" the loops give i = 2 and l = 4, so "ab"; an all-whitespace string
	    	// leaves i equal to l and returns "".
	    	return s.substring(i, l);
    	}
    	else
    	{
    		return null;
    	}
    }
    
    /**
     * Match all.
     *
     * @param hay the hay
     * @param regex the regex
     * @return the list
     */
    public static List matchAll(String hay, String regex)
    {
    	List list = new ArrayList();
    	// Null input gives an empty list, never null, so callers can iterate over the result
    	// directly.
    	if(hay == null || regex == null)
    		return list;
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		Matcher m = p.matcher(hay);
		while(m.find())
			list.add(m.group(1));
		return list;
    }
    
	/**
	 * Http get text.
	 *
	 * @param url the url
	 * @return the string
	 */
	public static String httpGetText(String url)
    {
    	try
    	{
        	ByteArrayOutputStream osw = new ByteArrayOutputStream();
        	final byte[] buffer = new byte[1024];
        	int bufLen = 0;
        	
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			// Timeouts of 1 s to connect and 2 s per read make a slow server fail fast instead of
			// holding the thread.
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(2000);
			conn.connect();
			
			InputStream inputStream;
			try
			{
				inputStream = conn.getInputStream();
				while ((bufLen = inputStream.read(buffer)) != -1)
					osw.write(buffer, 0, bufLen);
				conn.disconnect();
			}
			catch(Exception e) 
			{ 
				conn.disconnect();
				// Rethrown after disconnecting and wrapped below, so callers see a
				// RuntimeException for every failure, including HTTP error statuses, for which
				// getInputStream throws.
				throw e;
			}
        	// Decodes as UTF-8 regardless of any charset the server declares.
        	String s = new String(osw.toByteArray(), "UTF-8");
			try
			{
				osw.close();
				inputStream.close();
			}
			catch(Exception e)
			{
				
			}
			return s;
		}
    	catch(Exception e)
    	{
			throw new RuntimeException(e);
		}
    }
    
    /**
     * Http get text charset.
     *
     * @param url the url
     * @param charset the charset
     * @return the string
     */
	public static String httpGetTextCharset(String url, String charset)
    {
    	try
    	{
        	ByteArrayOutputStream osw = new ByteArrayOutputStream();
        	final byte[] buffer = new byte[1024];
        	int bufLen = 0;
        	
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(2000);
			conn.connect();
			
			InputStream inputStream;
			try
			{
				inputStream = conn.getInputStream();
				while ((bufLen = inputStream.read(buffer)) != -1)
					osw.write(buffer, 0, bufLen);
				conn.disconnect();
			}
			catch(Exception e) 
			{ 
				conn.disconnect();
				throw e;
			}
        	// An unknown charset name throws UnsupportedEncodingException, which is wrapped like
        	// the network errors.
        	String s = new String(osw.toByteArray(), charset);
			try
			{
				osw.close();
				inputStream.close();
			}
			catch(Exception e)
			{
				
			}
			return s;
		}
    	catch(Exception e)
    	{
			throw new RuntimeException(e);
		}
    }
	
	/**
	 * Http get bytes.
	 *
	 * @param url the url
	 * @return the byte[]
	 */
	public static byte[] httpGetBytes(String url)
    {
    	try
    	{
        	ByteArrayOutputStream osw = new ByteArrayOutputStream();
        	final byte[] buffer = new byte[1024];
        	int bufLen = 0;
        	
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(2000);
			conn.connect();
			
			InputStream inputStream;
			try
			{
				inputStream = conn.getInputStream();
				while ((bufLen = inputStream.read(buffer)) != -1)
					osw.write(buffer, 0, bufLen);
				conn.disconnect();
			}
			catch(Exception e) 
			{ 
				conn.disconnect();
				throw e;
			}
        	// Returns the raw body without any decoding.
        	byte[] b = osw.toByteArray();
			try
			{
				osw.close();
				inputStream.close();
			}
			catch(Exception e)
			{
				
			}
			return b;
		}
    	catch(Exception e)
    	{
			throw new RuntimeException(e);
		}
    }
    
    // each nibble maps to a letter whose low four bits equal the nibble
    /**
     * Encode hex custom.
     *
     * @param str the str
     * @return the string
     */
	public static String encodeHexCustom(String str)
    {
        char[] hexChars = {'p', 'A', 'b', 'C', 'd', 'E', 'f', 'G', 'h', 'I', 'j', 'K', 'l', 'M', 'n', 'O'};
        int l = str.length();
        byte[] bytes = str.getBytes();
        char[] b = new char[l * 2];
        for(int i = 0; i < l; i++)
        {
            byte c = bytes[i];
            // For example 'h' (0x68) becomes hexChars[6] and hexChars[8], that is "fh".
            b[i * 2] = hexChars[c >>> 4 & 0xf];
            b[i * 2 + 1] = hexChars[c & 0xf];
        }
        return new String(b);
    }
    
    /**
     * Decode hex custom.
     *
     * @param str the str
     * @return the string
     */
	public static String decodeHexCustom(String str)
    {
        // Two characters form one byte, so an odd trailing character is ignored.
        int l = str.length() / 2;
        byte[] bytes = str.getBytes();
        byte[] b = new byte[l];
        for(int i = 0; i < l; i++)
        {
            // Only the low four bits of each letter count: 'f' (0x66) gives 6 and 'h' (0x68) gives
            // 8, rebuilding 0x68.
            b[i] = (byte)((bytes[i * 2] & 0xf) << 4 | (bytes[i * 2 + 1] & 0xf));
        }
        return new String(b);
    }
}
