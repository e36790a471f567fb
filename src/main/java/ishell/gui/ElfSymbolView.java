/*
 * Shows the symbols of an ELF binary in a two-column sortable table, beside a panel of size
 * figures and a button that demangles symbol names. loadElf parses the file and hands the binary
 * to the table as input. The content provider then supplies SymbolEntry rows and reports the total
 * size to SizeLabelUpdater. Package-private listener classes keep a reference to this view and use
 * its protected fields. The sort listeners share the sorter and columns, the selection and Ctrl+A
 * listeners call updateSelectionSize, and the resolve button calls resolveSymbols.
 */
package ishell.gui;

import ishell.util.Logging;

import java.io.IOException;

import org.apache.log4j.Category;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryObject;
import org.eclipse.cdt.utils.elf.parser.ElfParser;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Composite that shows an ELF symbol list.
 */
public class ElfSymbolView extends Composite {

	/**
	 * Also used by SymbolResolver to report errors while it rewrites names.
	 */
	protected Category logger = Logging.get(ElfSymbolView.class);
	
	protected TableViewer symbolTable;
	protected TableColumn symbolColumn;
	protected TableColumn sizeColumn;
	
	/**
	 * A single sorter is shared by both column sort listeners, which set its column and then
	 * refresh the viewer.
	 */
	protected ColumnSorter sorter = new ColumnSorter();
	
	protected Label totalSizeLabel;
	private Label textSizeLabel;
	private Label dataSizeLabel;
	private Label bssSizeLabel;
	private Label selectionSizeLabel;
	
	/**
	 * Content provider for the table; SizeLabelUpdater registers with it and SymbolResolver
	 * iterates over its symbols.
	 */
	protected SymbolContentProvider symbolModel = new SymbolContentProvider(this);
	private SymbolLabelProvider labelProvider = new SymbolLabelProvider();

	private Composite sizeGroup;
	
	/**
	 * The last binary parsed; it is null before any load and after a failed one.
	 */
	private ElfBinaryObject elfBinary;
	
	/**
	 * Creates a new ElfSymbolView.
	 * 
	 * @param parent parent composite
	 * @param style style flags
	 */
	public ElfSymbolView(Composite parent, int style) {
		super(parent, SWT.NONE);
		// Two columns: the symbol table on the left and sizeGroup on the right.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 6;
		this.setLayout(layout);
		
		// MULTI lets several rows be selected, and updateSelectionSize adds up their sizes.
		symbolTable = new TableViewer(this, 
				SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);

		symbolTable.setContentProvider(symbolModel);
		symbolTable.setLabelProvider(labelProvider);
		symbolTable.setSorter(sorter);
		
		symbolTable.getTable().setHeaderVisible(true);
		symbolTable.getTable().setLinesVisible(true);
		symbolTable.getTable().addKeyListener(new SelectAllKeyListener(this));

		
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		symbolTable.getTable().setLayoutData(gd);
		
		symbolColumn = new TableColumn(symbolTable.getTable(), SWT.LEFT);
		symbolColumn.setText("Symbol");
		symbolColumn.setWidth(600);
		// Clicking a header sorts by that column; each listener toggles the table's sort
		// direction.
		symbolColumn.addListener(SWT.Selection, new SymbolSortListener(this));
		
		sizeColumn = new TableColumn(symbolTable.getTable(), SWT.LEFT);
		sizeColumn.setText("Size");
		sizeColumn.setWidth(100);
		sizeColumn.addListener(SWT.Selection, new SizeSortListener(this));
		
		sizeGroup = new Composite(this, SWT.NONE);
		GridData gd_group = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		gd_group.grabExcessVerticalSpace = true;
		sizeGroup.setLayoutData(gd_group);
		// Two columns hold caption and value labels, one pair per row.
		GridLayout sizeGroupLayout = new GridLayout(2, false);
		sizeGroup.setLayout(sizeGroupLayout);
		
		Label label;
		
		label = new Label(sizeGroup, SWT.NONE);
		label.setText("Total size:");
		label.setLayoutData(new GridData());
		
		totalSizeLabel = new Label(sizeGroup, SWT.NONE);
		totalSizeLabel.setText("0");
		totalSizeLabel.setLayoutData(new GridData());
		// The updater writes into totalSizeLabel, so it is registered only after that label
		// exists.
		symbolModel.addListener(new SizeLabelUpdater(this));
		
		label = new Label(sizeGroup, SWT.NONE);
		label.setText("Text:");
		label.setLayoutData(new GridData());
		
		textSizeLabel = new Label(sizeGroup, SWT.NONE);
		textSizeLabel.setText("0");
		textSizeLabel.setLayoutData(new GridData());
		
		label = new Label(sizeGroup, SWT.NONE);
		label.setText("Data:");
		label.setLayoutData(new GridData());
		
		dataSizeLabel = new Label(sizeGroup, SWT.NONE);
		dataSizeLabel.setText("0");
		dataSizeLabel.setLayoutData(new GridData());
		
		label = new Label(sizeGroup, SWT.NONE);
		label.setText("BSS:");
		label.setLayoutData(new GridData());
		
		bssSizeLabel = new Label(sizeGroup, SWT.NONE);
		bssSizeLabel.setText("0");
		bssSizeLabel.setLayoutData(new GridData());
		
		label = new Label(sizeGroup, SWT.NONE);
		label.setText("Size of selection:");
		label.setLayoutData(new GridData());

		selectionSizeLabel = new Label(sizeGroup, SWT.NONE);
		selectionSizeLabel.setText("0");
		selectionSizeLabel.setLayoutData(new GridData());
		
		symbolTable.addSelectionChangedListener(new SelectionChangeListener(this));
		
		Button resolveButton = new Button(sizeGroup, SWT.NONE);
		resolveButton.setText("Resolve symbols");
		GridData resolveButtonLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both columns puts the button on its own row below the label pairs.
		resolveButtonLayoutData.horizontalSpan = 2;
		resolveButton.setLayoutData(resolveButtonLayoutData);
		resolveButton.addListener(SWT.Selection, new ResolveButtonListener(this));
	}
	
	/**
	 * Sums getSize over the selected rows; for example, rows of 12 and 30 show 42, and an empty
	 * selection shows 0. Every selected element must be a SymbolEntry, or the cast fails.
	 */
	protected final void updateSelectionSize(StructuredSelection selection) {
		long selectionSize = 0;
		
		for (Object entry : selection.toList()) {
			selectionSize += ((SymbolEntry) entry).getSize();
		}
		
		selectionSizeLabel.setText(String.valueOf(selectionSize));
		// Lays out sizeGroup and then this view, because a longer number can widen the right-hand
		// panel.
		selectionSizeLabel.getParent().layout();
		selectionSizeLabel.getParent().getParent().layout();
	}

	/**
	 * Analyzes the given elf binary file.
	 * 
	 * @param elfFilename the file to analyze
	 * @return true if the file could be loaded, false otherwise
	 */
	public final boolean loadElf(String elfFilename) {
		logger.debug("Loading .or32 file " + elfFilename);
		// A null name returns false without changing the table, which keeps showing any earlier
		// binary.
		if (elfFilename == null) {
			logger.warn("No filename available. Skipping .or32 loading");
			return false;
		}

		Path path = new Path(elfFilename);
		// Cleared first, so a failed parse leaves it null instead of holding the previous binary.
		elfBinary = null;
		try {
			ElfParser parser = new ElfParser();
			elfBinary = (ElfBinaryObject) parser.getBinary(path);
		} catch (IOException e) {
			logger.error("Could not parse .or32 file " + elfFilename + ": " + e, e);
			return false;
		}
		// check after creation if an error occured
		if (elfBinary == null) {
			logger.warn("Unable to parse elf file: " + elfFilename);
			return false;
		}

		// The content provider builds the rows from this input, which is set only after a
		// successful parse.
		symbolTable.setInput(elfBinary);

		// The text, data and BSS section sizes come from the parsed binary and are shown in
		// decimal.
		textSizeLabel.setText(String.format("%d", elfBinary.getText()));
		dataSizeLabel.setText(String.format("%d", elfBinary.getData()));
		bssSizeLabel.setText(String.format("%d", elfBinary.getBSS()));
		// Longer numbers need the labels laid out again.
		sizeGroup.layout();
		layout();
		
		logger.debug("OK, .or32 file loaded: " + elfFilename);

		return true;
	}

	/**
	 * Uses the CPPFilt tool to assign real function names to the C++ function
	 * symbols in the ELF file.
	 */
	public final void resolveSymbols() {
		logger.debug("Resolving .or32 symbols");

		Thread worker = new Thread(new SymbolResolver(this));
		// run is called directly rather than start, so the resolver runs on the calling thread. It
		// returns only after the names are rewritten and the table is refreshed.
		worker.run();
	} // resolveSymbols
}
