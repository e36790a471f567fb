/*
 * Reads a binary update image into packets of up to 64 bytes each, grouped into chunks of at most
 * 64 packets that are kept ordered by chunk index. The constructor loads the whole stream at once.
 * Lookups then scan the chunks by index and sum their packet counts.
 */
package ishell.plugins.seraerial.otap;

import ishell.util.Logging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Category;

public class OtapFile {

	private static Category log = Logging.get(OtapFile.class);

	private static int chunkPacketLimit = 64;

	private static int readSize = 64;

	private TreeSet chunks = new TreeSet();

	private int revision = 0x0;

	/**
	 * A missing file fails here with FileNotFoundException before any chunk exists.
	 */
	public OtapFile(File otapFile) throws FileNotFoundException {
		this(new FileInputStream(otapFile));
		log.info("Loaded OTAP bin file: " + otapFile);
	}

	private OtapFile(InputStream in) {
		this.revision = 0xeb;
		load(in);
	}

	private void load(InputStream in) {
		// The file is closed however the load ends.
		try (in) {
			log.debug("Loading sofware revision " + this.revision);

			BufferedInputStream reader = new BufferedInputStream(in);
			byte[] buffer = new byte[readSize];
			int n = 0;
			int pos = 0;
			int cn = 0;

			// Chunk 0 is always added first, so an empty file still leaves one empty chunk and
			// getChunkCount returns 1.
			PacketChunk c = new PacketChunk(cn);
			this.chunks.clear();
			this.chunks.add(c);

			while ((n = reader.read(buffer, 0, readSize)) > 0) {

				// A new chunk is opened only when another read arrives, so no empty trailing chunk
				// is made; 130 reads give chunks 0, 1 and 2 holding 64, 64 and 2 packets.
				if (c.getPacketCount() >= chunkPacketLimit) {
					cn = c.getIndex() + 1;
					c = new PacketChunk(cn);
					this.chunks.add(c);
				}

				// pos is this packet's byte offset in the file; a short read advances it by fewer
				// than 64.
				Packet p = new Packet(pos, buffer, 0, n);
				c.addPacket(p);
				pos += n;
			}

			log.info("Done, got " + this.chunks.size() + " chunks.");
			return;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	public final PacketChunk getChunk(int chunkNumber) {
		for (Iterator it = this.chunks.iterator(); it.hasNext();) {
			PacketChunk chunk = (PacketChunk) it.next();
			if (chunk.getIndex() == chunkNumber)
				return chunk;
		}

		return null;
	}

	public final int getPacketCount() {
		int tot = 0;

		for (Iterator it = this.chunks.iterator(); it.hasNext();) {
			PacketChunk chunk = (PacketChunk) it.next();

			tot += chunk.getPacketCount();
		}

		return tot;
	}

	public final int countPacketsInRange(int afromIndex, int atoIndex) {
		int fromIndex = afromIndex;
		int toIndex = atoIndex;
		int tot = 0;

		// Both ends are inclusive and absent chunk numbers add nothing; with the chunks above, the
		// range 1 to 5 gives 66.
		if (fromIndex > toIndex)
			return 0;

		while (fromIndex <= toIndex) {
			PacketChunk chunk = getChunk(fromIndex);
			if (chunk != null)
				tot += chunk.getPacketCount();

			fromIndex++;
		}

		return tot;
	}

	public final int getChunkCount() {
		return this.chunks.size();
	}

	public final int getRevision() {
		return this.revision;
	}

}
