// A small replacement for Eclipse CDT's ELF reader (org.eclipse.cdt.utils.CPPFilt): demangles C++
// names through the c++filt program (binutils), one name a line.
package org.eclipse.cdt.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Lacks CDT's dispose method, so the c++filt process is never stopped here.
 */
public class CPPFilt
{
	private Process process;
	private PrintWriter out;
	private BufferedReader in;

	public CPPFilt() throws IOException
	{
		process = new ProcessBuilder("c++filt").start();
		out = new PrintWriter(process.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}

	/** The demangled form of a name; names that are not mangled come back unchanged. */
	public String getFunction(String name) throws IOException
	{
		out.println(name);
		String line = in.readLine();
		if (line == null) throw new IOException("c++filt ended");
		return line;
	}
}
