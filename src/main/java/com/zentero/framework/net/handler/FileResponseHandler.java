/*
 * Streams a response body into a file on the worker thread, posts progress to the main thread
 * after every chunk, and returns a main-thread step that reports the finished file. The
 * constructor prepares the parent folder and, when resuming, adds a Range header to the request,
 * so it must be created before that request is executed. A 206 answer appends to the file; any
 * other 2xx answer rewrites it from the start.
 */
package com.zentero.framework.net.handler;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;

import com.zentero.framework.net.NetRequest;

/**
 * Writes the body into a file and reports the bytes received. With resume set, it asks only for
 * the part not yet in the file.
 */
public abstract class FileResponseHandler extends NetRequest.ResponseHandler {
	private final File file;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public FileResponseHandler(File file, boolean resume, NetRequest request) throws IOException {
		this.file = file;
		File dir = file.getAbsoluteFile().getParentFile();
		// Throws IOException when the parent folder is missing and cannot be created.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create " + dir);
		// A 1000-byte partial file sends Range: bytes=1000-, asking for byte 1000 onward; an empty
		// or absent file sends no Range.
		if (resume && file.length() > 0)
			request.setHeader("Range", "bytes=" + file.length() + "-");
	}

	@Override
	protected Runnable handleResponse(int status, Header[] headers, long length, InputStream in)
			throws IOException {
		// Only a 206 answer keeps the existing bytes; a server that ignores Range answers 200, and
		// the file is rewritten from 0.
		long done = status == HttpURLConnection.HTTP_PARTIAL ? this.file.length() : 0;
		// The total counts bytes already present: 1000 on disk plus a length of 500 gives 1500,
		// and an unknown length gives -1.
		long total = length < 0 ? -1 : done + length;
		// Appends only when existing bytes are kept; otherwise the file is truncated.
		OutputStream out = new FileOutputStream(this.file, done > 0);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				// Copied into an effectively final local for the posted lambda.
				int received = (int) done;
				// One main-thread post per chunk of up to 8192 bytes, each carrying the count at
				// that moment.
				this.handler.post(() -> onDownloadProgress(received, (int) total));
			}
		} finally {
			out.close();
		}
		// A body shorter than announced becomes an IOException, which NetRequest reports as
		// ERROR_NETWORK; the bytes received stay in the file for a later resume, and with a total
		// of -1 this check never fires.
		if (done < total)
			throw new IOException("Connection closed after " + done + " of " + total + " bytes");
		// Reaches the main thread after the last progress post, since both go through the main
		// looper in order.
		return () -> onFileReceived(headers, this.file);
	}

	public abstract void onFileReceived(Header[] headers, File file);

	public abstract void onDownloadProgress(int done, int total);
}
