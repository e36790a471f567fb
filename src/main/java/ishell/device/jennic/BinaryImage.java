/*
 * Loads a whole firmware file into memory and serves it in fixed-size blocks, with a way to
 * overwrite the chip-specific header region first. A read failure is stored instead of thrown, so
 * construction itself never fails and the caller decides when to call check.
 */
package ishell.device.jennic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A firmware image read from a .bin file. A file that cannot be read gives an empty image whose
 * error is thrown by check(), so programming fails with a readable reason.
 */
public class BinaryImage
{
	private String fileName;
	private byte[] data = new byte[0];
	private IOException error;

	public BinaryImage(String fileName)
	{
		this.fileName = fileName;
		try
		{
			data = Files.readAllBytes(new File(fileName).toPath());
		}
		catch (IOException | RuntimeException e)
		{
			error = new IOException("Cannot read image file " + fileName + ": " + e.getMessage(), e);
		}
	}

	/** Throws the error met while reading the file, if any. */
	public void check() throws IOException
	{
		if (error != null) throw error;
	}

	public byte[] getBytes()
	{
		return data;
	}

	public int getLength()
	{
		return data.length;
	}

	/** The bytes of block number index, blockSize bytes each (the last one may be shorter). */
	public byte[] getBlock(int index, int blockSize)
	{
		int start = index * blockSize;
		// Clamped so the last block is short; for example, 1000 bytes in 256-byte blocks makes
		// block 3 start at 768 and hold 232 bytes.
		int len = Math.max(0, Math.min(blockSize, data.length - start));
		byte[] block = new byte[len];
		System.arraycopy(data, start, block, 0, len);
		return block;
	}

	public int getBlockCount(int blockSize)
	{
		// Rounds up: 1000 bytes at 256 per block gives (1000 + 255) / 256 = 4 blocks, and an empty
		// image gives 0.
		return (data.length + blockSize - 1) / blockSize;
	}

	/** Puts the node's own header (MAC and licence) back into the image before it is written. */
	public void setHeader(ChipType chip, byte[] header)
	{
		int start = ChipType.getHeaderStart(chip);
		// Copies no more than both the chip's header length and the given header allow, and
		// nothing at all if that region would fall outside the image, as with the empty image of
		// an unreadable file.
		int len = Math.min(ChipType.getHeaderLength(chip), header.length);
		if (start >= 0 && start + len <= data.length)
			System.arraycopy(header, 0, data, start, len);
	}

	public String toString()
	{
		return fileName + " (" + data.length + " bytes)";
	}
}
