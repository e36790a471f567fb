/*
 * One Runnable per packet. The chunk buffer lives in the JpegPlugin, so bytes pile up across tasks
 * until a chunk with the last-chunk flag arrives. Because each task appends at the end of the
 * buffer, the tasks have to run in packet order for the image to come out whole.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.util.Logging;

import org.eclipse.swt.SWTException;

/**
 * Puts the type-108 packets of the camera together into a JPEG and adds it to the JpegPlugin.
 * <p>
 * Chunk layout (the node side is stubs/node/behave_camera.py): payload byte 0 is 1 on the last
 * chunk of an image and 0 on the others; the bytes after it are the next bytes of the JPEG file,
 * in order. A 150-byte JPEG sent 64 bytes a chunk comes as 00+64 bytes, 00+64 bytes, 01+22 bytes.
 * The newest image comes first; with replaceImages it is the only one, else the oldest beyond
 * frameLimit are dropped.
 */
final class JpegChunkTask implements Runnable {
	private final JpegPlugin owner;
	private final MessagePacket packet;

	JpegChunkTask(JpegPlugin owner, MessagePacket packet) {
		this.owner = owner;
		this.packet = packet;
	}

	public final void run() {
		byte[] content = packet.getContent();
		// Byte 0 is the flag and is not copied. Every chunk, last or not, is appended before the
		// flag is checked.
		owner.chunks.write(content, 1, content.length - 1);
		if (content[0] != 1)
			return;
		byte[] jpeg = owner.chunks.toByteArray();
		// The buffer is reset before decoding, so a bad image is discarded and the next image
		// starts on an empty buffer.
		owner.chunks.reset();
		ImageItem item;
		try {
			item = new ImageItem(jpeg);
		} catch (SWTException e) {
			Logging.get(this).warn("Dropped an image that cannot be read: " + e);
			return;
		}
		// With replaceImages the list is emptied first, so afterwards it holds only this image.
		if (owner.replaceImages)
			owner.items.clear();
		owner.items.addFirst(item);
		// Example: frameLimit 3 with three images gives four after addFirst, and the oldest, at
		// the end, is removed. With frameLimit 0 even the new image is removed.
		while (owner.items.size() > owner.frameLimit)
			owner.items.removeLast();
		// Refreshes once per completed image, after the list is final, and never for a middle
		// chunk.
		owner.refresh();
	}
}
