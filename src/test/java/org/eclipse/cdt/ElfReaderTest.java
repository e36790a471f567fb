package org.eclipse.cdt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryObject;
import org.eclipse.cdt.utils.elf.parser.ElfParser;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/** The ELF replacement against what readelf -sS and size say about the two fixtures. */
public class ElfReaderTest
{
	private static ElfBinaryObject load(String name) throws IOException
	{
		return (ElfBinaryObject) new ElfParser().getBinary(new Path("src/test/resources/elf/" + name));
	}

	private static String symbols(ElfBinaryObject elf)
	{
		Map<String, Long> m = new TreeMap<String, Long>();
		for (IBinaryParser.ISymbol s : elf.getSymbols())
			m.put(s.getName(), s.getSize());
		return m + " " + elf.getText() + "/" + elf.getData() + "/" + elf.getBSS();
	}

	@Test
	public void readsLittleEndianElf64FromGcc() throws IOException
	{
		assertEquals("{_ZN2ns3addEii=20, buf=100, counter=4} 68/4/100", symbols(load("le64.o")));
	}

	@Test
	public void readsBigEndianElf32() throws IOException
	{
		assertEquals("{_Z4loopv=32, buffer=32, main=32, table=16} 64/16/32", symbols(load("be32.or32")));
	}

	@Test(expected = IOException.class)
	public void rejectsNonElf() throws IOException
	{
		new ElfParser().getBinary(new Path(new File("pom.xml").getAbsolutePath()));
	}

	@Test
	public void demanglesThroughCppFilt() throws IOException
	{
		CPPFilt filt = new CPPFilt();
		assertEquals("ns::add(int, int)", filt.getFunction("_ZN2ns3addEii"));
		assertEquals("main", filt.getFunction("main"));
	}
}
