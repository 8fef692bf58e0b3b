/*
 * Holds a file to send either as a File or as a name plus bytes, with an optional MIME type.
 * Content, name and MIME type are filled in lazily on first request, and each is cached in its
 * field so later calls return the stored value.
 */
package com.taobao.top.android.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileItem {

	private File file;

	private byte[] content;

	private String fileName;

	private String mimeType;

	public FileItem(File file) {
		this.file = file;
	}

	public FileItem(String filePath) {
		this(new File(filePath));
	}

	public FileItem(String fileName, byte[] content) {
		this.fileName = fileName;
		this.content = content;
	}

	public FileItem(String fileName, byte[] content, String mimeType) {
		this(fileName, content);
		this.mimeType = mimeType;
	}

	public byte[] getContent() throws IOException {
		// Reads only when no bytes are held yet and the file exists; otherwise the stored content,
		// possibly null, is returned.
		if ((this.content == null) && (this.file != null) && this.file.exists()) {
			InputStream ins = null;
			ByteArrayOutputStream baos = null;
			try {
				ins = new FileInputStream(this.file);
				baos = new ByteArrayOutputStream();
				int b;
				while ((b = ins.read()) != -1) {
					baos.write(b);
				}
				this.content = baos.toByteArray();
			} finally {
				if (baos != null) {
					baos.close();
				}
				if (ins != null) {
					ins.close();
				}
			}
		}
		return this.content;
	}

	public String getFileName() {
		if ((this.fileName == null) && (this.file != null) && this.file.exists()) {
			this.fileName = this.file.getName();
		}
		return this.fileName;
	}

	public String getMimeType() throws IOException {
		if (this.mimeType == null) {
			// Derived from the bytes, so for a file-backed item this may trigger the full read in
			// getContent.
			this.mimeType = TaobaoUtils.getMimeType(getContent());
		}
		return this.mimeType;
	}

}
