/*
 * PrintStream over a given stream whose println(String) prints nothing; other print calls still
 * reach the wrapped stream.
 */
package com.brisatro.shopsites;

import java.io.OutputStream;
import java.io.PrintStream;

final class SilentPrintStream extends PrintStream {
	final ShopSitesApp app;
	
	SilentPrintStream(ShopSitesApp app, OutputStream out) {
		super(out);
		this.app=app;
	}
	
	// Discards every printed line.
	public final void println(String s) {
	}
}
