/*
 * An output stream that drops everything: each write, flush and close returns at once without
 * doing anything.
 */
package com.brisatro.shopsites;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
	final ShopSitesApp app;
	
	NullOutputStream(ShopSitesApp app) {
		this.app=app;
	}
	
	public final void close() {}
	public final void flush() {}
	public final void write(int oneByte) {}
	public final void write(byte b[]) {}
	public final void write(byte b[], int off, int len) {}
}
