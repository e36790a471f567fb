// A small replacement for Eclipse CDT's ELF reader (org.eclipse.cdt.utils.elf.parser.ElfBinaryObject),
// which is on no Maven registry: the FUNC and OBJECT symbols of .symtab and the text, data and BSS
// sizes (as binutils' size counts them) of an ELF32 or ELF64 file of either byte order.
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser;

/**
 * Offers only symbols and the three section sizes; CDT's class also has getCPU, isLittleEndian and
 * hasDebug, among others.
 */
public class ElfBinaryObject implements IBinaryParser.IBinaryFile
{
	private static final int SHT_SYMTAB = 2, SHT_NOBITS = 8;
	private static final long SHF_WRITE = 1, SHF_ALLOC = 2;

	private List<IBinaryParser.ISymbol> symbols = new ArrayList<IBinaryParser.ISymbol>();
	private long text, data, bss;

	ElfBinaryObject(byte[] file) throws IOException
	{
		if (file.length < 52 || file[0] != 0x7f || file[1] != 'E' || file[2] != 'L' || file[3] != 'F')
			throw new IOException("Not an ELF file");
		boolean is64 = file[4] == 2;
		ByteBuffer b = ByteBuffer.wrap(file).order(file[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		try
		{
			long shoff = is64 ? b.getLong(0x28) : b.getInt(0x20) & 0xffffffffL;
			int shentsize = b.getShort(is64 ? 0x3a : 0x2e) & 0xffff;
			int shnum = b.getShort(is64 ? 0x3c : 0x30) & 0xffff;
			long[][] sh = new long[shnum][];
			for (int i = 0; i < shnum; i++)
			{
				int p = (int) (shoff + (long) i * shentsize);
				// type, flags, offset, size, link, entsize
				sh[i] = is64
						? new long[] { b.getInt(p + 4), b.getLong(p + 8), b.getLong(p + 0x18), b.getLong(p + 0x20),
								b.getInt(p + 0x28), b.getLong(p + 0x38) }
						: new long[] { b.getInt(p + 4), b.getInt(p + 8) & 0xffffffffL, b.getInt(p + 0x10) & 0xffffffffL,
								b.getInt(p + 0x14) & 0xffffffffL, b.getInt(p + 0x18), b.getInt(p + 0x24) };
			}
			for (long[] s : sh)
			{
				if ((s[1] & SHF_ALLOC) != 0)
				{
					if (s[0] == SHT_NOBITS) bss += s[3];
					else if ((s[1] & SHF_WRITE) != 0) data += s[3];
					else text += s[3];
				}
				if (s[0] != SHT_SYMTAB || s[5] == 0) continue;
				long strtab = sh[(int) s[4]][2];
				for (long p = s[2] + s[5]; p < s[2] + s[3]; p += s[5])
				{
					int q = (int) p;
					int type = b.get(q + (is64 ? 4 : 12)) & 0xf;
					if (type != 1 && type != 2) continue; // OBJECT, FUNC
					long size = is64 ? b.getLong(q + 16) : b.getInt(q + 8) & 0xffffffffL;
					symbols.add(new Symbol(string(file, (int) (strtab + (b.getInt(q) & 0xffffffffL))), size));
				}
			}
		}
		catch (RuntimeException e)
		{
			throw new IOException("Broken ELF file: " + e, e);
		}
	}

	private static String string(byte[] file, int start)
	{
		int end = start;
		while (file[end] != 0)
			end++;
		return new String(file, start, end - start, StandardCharsets.ISO_8859_1);
	}

	public IBinaryParser.ISymbol[] getSymbols()
	{
		return symbols.toArray(new IBinaryParser.ISymbol[0]);
	}

	public long getText()
	{
		return text;
	}

	public long getData()
	{
		return data;
	}

	public long getBSS()
	{
		return bss;
	}

	/**
	 * Holds only a name and a size, while CDT's symbols also carry an address and a type.
	 */
	private static class Symbol implements IBinaryParser.ISymbol
	{
		private String name;
		private long size;

		Symbol(String name, long size)
		{
			this.name = name;
			this.size = size;
		}

		public String getName()
		{
			return name;
		}

		public long getSize()
		{
			return size;
		}

		public String toString()
		{
			return name;
		}
	}
}
