/*
 * Decompresses the wrapped entity's gzip body as it is read, and gives -1 as the length.
 */
package com.branerix.android.eam.common.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps a gzip-encoded response entity and hands out its content unzipped.
 */
class InflatingEntity extends HttpEntityWrapper {

	public InflatingEntity(HttpEntity pWrapped) {
		super(pWrapped);
	}

	@Override
	public InputStream getContent() throws IOException {
		// The GZIPInputStream constructor reads the gzip header right away, so a body that is not
		// gzip fails here with an IOException.
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	/**
	 * The unzipped length is not known in advance.
	 */
	@Override
	public long getContentLength() {
		return -1;
	}
}
