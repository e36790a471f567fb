// A small replacement for Eclipse CDT's ELF reader (org.eclipse.cdt.utils.elf.parser.ElfParser),
// which is on no Maven registry: only what the .or32 symbol view uses.
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.IPath;

public class ElfParser implements IBinaryParser
{
	/** Reads the file; a missing, empty or non-ELF file gives an IOException. */
	public IBinaryFile getBinary(IPath path) throws IOException
	{
		// Always ElfBinaryObject; CDT's picks classes by ELF type.
		return new ElfBinaryObject(Files.readAllBytes(path.toFile().toPath()));
	}
}
