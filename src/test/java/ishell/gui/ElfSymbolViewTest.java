/*
 * Loads ELF fixture files into an ElfSymbolView and compares the symbol rows and size labels it
 * shows with fixed expected text. All tests share one view on one Display, so each load replaces
 * what the previous test showed.
 */
package ishell.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ishell.util.Settings;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.BeforeClass;
import org.junit.Test;

/** The .or32 symbol view against what readelf -sS and size say about the two fixtures. */
public class ElfSymbolViewTest
{
	private static ElfSymbolView view;

	@BeforeClass
	public static void open() throws Exception
	{
		File conf = File.createTempFile("elfview", ".properties");
		conf.deleteOnExit();
		new Settings(conf);
		view = new ElfSymbolView(new Shell(new Display()), 0);
	}

	private static String shown(String fixture)
	{
		// The text is the sorted rows followed by every label's text in widget-tree order, each
		// label preceded by a space.
		view.loadElf("src/test/resources/elf/" + fixture);
		return shownRows() + labels(view);
	}

	private static String shownRows()
	{
		// A TreeMap sorts the rows by name, so the expected strings do not depend on table order;
		// a duplicate name would keep only its last size.
		Map<String, String> rows = new TreeMap<String, String>();
		for (TableItem item : view.symbolTable.getTable().getItems())
			rows.put(item.getText(0), item.getText(1));
		return rows.toString();
	}

	private static String labels(Control c)
	{
		// A Label ends the descent; only Composites are searched further.
		if (c instanceof Label) return " " + ((Label) c).getText();
		String s = "";
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				s += labels(child);
		return s;
	}

	@Test
	public void showsLittleEndianElf64FromGccAndDemangles()
	{
		assertEquals("{_ZN2ns3addEii=20, buf=100, counter=4} Total size: 124 Text: 68 Data: 4 BSS: 100"
				+ " Size of selection: 0", shown("le64.o"));
		// After resolveSymbols the mangled name shows demangled, and the sorted order changes with
		// it.
		view.resolveSymbols();
		assertEquals("{buf=100, counter=4, ns::add(int, int)=20}", shownRows());
	}

	@Test
	public void showsBigEndianElf32()
	{
		assertEquals("{_Z4loopv=32, buffer=32, main=32, table=16} Total size: 112 Text: 64 Data: 16 BSS: 32"
				+ " Size of selection: 0", shown("be32.or32"));
	}

	@Test
	public void refusesAFileThatIsNoElf()
	{
		assertFalse(view.loadElf(new File("pom.xml").getAbsolutePath()));
	}
}
