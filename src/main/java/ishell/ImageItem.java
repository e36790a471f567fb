/*
 * Holds one received JPEG in two forms: the raw bytes for saving and the decoded ImageData for
 * display. Both are fixed at construction.
 */
package ishell;

import ishell.util.Logging;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.swt.graphics.ImageData;

/**
 * One JPEG received by the JpegPlugin: its bytes, as sent, and their decoded image data.
 */
final class ImageItem implements SavableImage {
	final byte[] jpeg;
	private final ImageData data;

	/** Throws SWTException when the bytes are no readable image. */
	ImageItem(byte[] jpeg) {
		this.jpeg = jpeg;
		// Decoding happens once, here, so unreadable bytes fail when the item is made rather than
		// later when it is drawn.
		data = new ImageData(new ByteArrayInputStream(jpeg));
	}

	ImageData getImage() { return data; }

	/** Writes the JPEG bytes unchanged, so the file is the picture the node sent. */
	public void saveImage(String path) {
		// try-with-resources closes the file even when the write fails. An IOException is logged,
		// not thrown, so the caller gets no signal.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(jpeg);
		} catch (IOException e) {
			Logging.get(this).error("Cannot save image: " + e);
		}
	}
}
