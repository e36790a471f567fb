/*
 * Builds an .xls workbook with Apache POI HSSF. setupWorkbook must run first: it creates the
 * workbook, three centred cell styles, an Overview sheet wrapped in an ExcelReportWriter, and an
 * ExcelDescriptionWriter, then sets a default file name. newSheet adds further sheets through
 * ExcelSheetWriter, writeRow forwards one data row to such a writer, fillOverview writes the
 * overview header and content, and save writes the workbook to the current file name. Until
 * setupWorkbook runs, the workbook and both writers are null.
 */
package ishell;

import ishell.util.Logging;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

public class ExcelExporter {

private static Category log = Logging.get(ExcelExporter.class);
private HSSFWorkbook workbook;
private ExcelReportWriter overviewSheet;
private ExcelDescriptionWriter descriptionWriter;
private String fileName;

/**
 * Header and highlight styles go to the overview writer; each style is registered in this
 * workbook, so it only fits sheets of the same workbook.
 */
private HSSFCellStyle titleStyle;
private HSSFCellStyle headerStyle;
private HSSFCellStyle highlightStyle;

/**
 * @param fileName
 *            the fileName to set
 */
public final void setFileName(String fileName) { this.fileName = fileName; }

/**
 * @return the fileName
 */
public final String getFileName() { return fileName; }


public final ExcelDescriptionWriter getDescriptionWriter() { return descriptionWriter; }

public final void setupWorkbook() {
	// Calling this again replaces the workbook, styles and writers, dropping everything written
	// before.
	workbook = new HSSFWorkbook();
	
	HSSFFont font;
	font = workbook.createFont();
	
	font.setFontHeightInPoints((short) 12);
	font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
 
	titleStyle = workbook.createCellStyle();
	titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	titleStyle.setFont(font);
	
	HSSFFont headerFont = workbook.createFont();
	headerFont.setFontHeightInPoints((short) 10);
	headerFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
	
	headerStyle = workbook.createCellStyle();
	headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	headerStyle.setFont(headerFont);
	
	HSSFFont highlightFont = workbook.createFont();
	highlightFont.setFontHeightInPoints((short) 10);
	highlightFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	
	highlightStyle = workbook.createCellStyle();
	highlightStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	highlightStyle.setFont(highlightFont);
	highlightStyle.setFillPattern(HSSFCellStyle.FINE_DOTS);
	// Fine dots over the aqua background colour index give highlighted cells a shaded fill.
	highlightStyle.setFillBackgroundColor(new HSSFColor.AQUA().getIndex());
	
	HSSFSheet sheet = workbook.createSheet("Overview");
	// The overview writer gets only the header and highlight styles and is bound to the Overview
	// sheet right after.
	overviewSheet = new ExcelReportWriter(headerStyle, highlightStyle);
	overviewSheet.setSheet(sheet);
	descriptionWriter = new ExcelDescriptionWriter(workbook);
	// The concatenation yields the fixed name versuch_date.xls; a later setFileName call replaces
	// it.
	setFileName("versuch_" + "date" + ".xls");
}

public final ExcelSheetWriter newSheet(String name) {
	return new ExcelSheetWriter(workbook, name);
}

/**
 * Static pass-through. channel moves from after output to the last position of addRow.
 */
public static void writeRow(int srcID, double dist, int aer, int srcAddr,
		int lqi, int power, int seqNo, ExcelSheetWriter output, int channel) {
	output.addRow(srcID, dist, aer, srcAddr, lqi, power, seqNo, channel);
}

/**
 * A file that cannot be created or written goes to the caller as an IOException.
 */
public final void save() throws IOException {
	// try-with-resources closes the stream even when write throws.
	try (FileOutputStream fileOut = new FileOutputStream(fileName)) {
		workbook.write(fileOut);
	}
}

public final void fillOverview() {
	// The header is written before the content of the workbook.
	overviewSheet.writeHeader();
	log.debug("Filling Overview-Sheet");
	overviewSheet.writeWorkbook(workbook);
}
}
