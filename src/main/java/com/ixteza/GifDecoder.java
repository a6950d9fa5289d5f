/*
 * Wraps Glide's StandardGifDecoder. read buffers the whole stream in memory and hands the bytes to
 * the decoder. getFrame then seeks to an index by resetting and advancing the decoder, which keeps
 * its own current-frame position between calls.
 */
package com.ixteza;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an animated GIF into one full Bitmap per frame, through Glide's GIF decoder.
 */
public class GifDecoder {

	/**
	 * Bitmaps come fresh from Bitmap.createBitmap and are recycled on release. Byte and int arrays
	 * are newly allocated each time and never pooled.
	 */
	private final StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider() {
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		public void release(Bitmap bitmap) {
			bitmap.recycle();
		}

		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		public void release(byte[] bytes) {
		}

		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		public void release(int[] array) {
		}
	});

	/** Reads the whole stream; a stream that is no GIF leaves zero frames. */
	public void read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies chunk by chunk until the stream reports its end.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		decoder.read(out.toByteArray());
	}

	public int getFrameCount() {
		return decoder.getFrameCount();
	}

	/**
	 * Frames build on the ones before them, so a frame before the current one starts the decoding
	 * over from the first.
	 */
	public Bitmap getFrame(int n) {
		// An index at or before the decoder's position starts over. From position 3, getFrame(5)
		// needs only two advance calls, while getFrame(3) resets first.
		if (n <= decoder.getCurrentFrameIndex()) {
			decoder.resetFrameIndex();
		}
		while (decoder.getCurrentFrameIndex() < n) {
			decoder.advance();
		}
		return decoder.getNextFrame();
	}
}
