// A small replacement for Eclipse CDT's ELF reader (org.eclipse.cdt.core), which is on no Maven
// registry: only the members the .or32 symbol view uses.
package org.eclipse.cdt.core;

/**
 * Unlike CDT's, declares no getBinary method.
 */
public interface IBinaryParser
{
	/** A parsed binary file. */
	interface IBinaryFile
	{
	}

	/** One symbol of a binary: its name and size in bytes. */
	interface ISymbol
	{
		String getName();

		long getSize();
	}
}
