/*
 * Wraps an HSSF workbook bound to one file: the constructor loads the file if it exists or starts
 * an empty workbook, selectSheet picks or creates the sheet that importCsv fills, and save writes
 * the whole workbook back to that same file. selectSheet must run before importCsv, because sheet
 * starts null. Failures surface as the original exceptions through sneakyThrow rather than
 * wrapped.
 */
package ishell;

import com.Ostermiller.util.CSVParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/** Manipulates a spreadsheet document. */
public final class SpreadsheetFile {

	public SpreadsheetFile(File file) {
		this.file = file;

		if (file.exists()) {
			try {
				POIFSFileSystem poiFs = null;

				poiFs = new POIFSFileSystem(new FileInputStream(this.file));
				this.workbook = new HSSFWorkbook(poiFs);
			} catch (Throwable e) {
				throw sneakyThrow(e);
			}
		} else {
			this.workbook = new HSSFWorkbook();
		}
	}
	
	private File file = null;
	private HSSFWorkbook workbook = null;
	private HSSFSheet sheet = null;

	public final void selectSheet(String name) {
		// An existing sheet with this name is reused, so repeated calls with one name work on the
		// same sheet.
		sheet = workbook.getSheet(name);
		
		if (sheet == null) {
			sheet = workbook.createSheet(name);
		}
	}
	
	public final void save() {
		// The target file is overwritten in full, and try-with-resources closes the stream even if
		// the write fails.
		try (FileOutputStream fileOut = new FileOutputStream(file)) {
			workbook.write(fileOut);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public final void importCsv(int sheet, int offset, File file,
			char delimiter, String comment) {
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
			CSVParser parser = new CSVParser(reader);
			
			parser.setCommentStart(comment);
			parser.changeDelimiter(delimiter);
			
			String[] line;
			// Rows start at 0 on every call, so a second import writes over the same cells from
			// the top; as a short, row wraps to negative after 32767 lines.
			short row = 0;
			while ((line = parser.getLine()) != null) {
				for (int i = 0; i < line.length; i++) {
					String value = line[i];

					HSSFRow worksheet_row;
					HSSFCell worksheet_column;

					short col = (short) i;

					/* get the row */
					if ((worksheet_row = this.sheet.getRow(row)) == null) {
						worksheet_row = this.sheet.createRow(row);
					}

					// Existing cells are reused, so an imported value replaces whatever the cell
					// held.
					if ((worksheet_column = worksheet_row.getCell(col)) == null) {
						worksheet_column = worksheet_row.createCell(col);
					}

					try {
						// Commas become dots before parsing, so "3,5" is stored as the number 3.5;
						// "abc" throws NumberFormatException and is stored as text, as is
						// "1,234.5", which turns into "1.234.5".
						worksheet_column.setCellValue(Double.parseDouble(value
								.replace(',', '.')));
					} catch (NumberFormatException ne) {
						worksheet_column
								.setCellValue(new HSSFRichTextString(value));
					}
				}
				row++;
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/* rethrows any exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
