/*
 * Writes packet measurements to one sheet of an HSSF (.xls) workbook. The constructor creates the
 * sheet, sets the column widths and writes a header row at index 0. Each addRow call then writes
 * the next row below it.
 */
package ishell;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public final class ExcelSheetWriter {
	
	private HSSFSheet sheet;
	/**
	 * Index of the last row written. It starts at 0, which is the header row, so the first data
	 * row goes to index 1.
	 */
	private int rowIndex;
	
	/**
	 * Creates a Sheet in the given workbook and sets layout.
	 */
	public ExcelSheetWriter(HSSFWorkbook wb, String sheetName) {
		sheet = wb.createSheet(sheetName);
		rowIndex = 0;
		HSSFRow firstRow= sheet.createRow(0);
		//Set size
		//setColumnWidth accepts units of 1/256 of a character width
		sheet.setColumnWidth((short) 0, (short) 768);
		// The widths are given in 1/256 of a character, so 768 is 3 characters, 1536 is 6, 1792 is
		// 7, 2304 is 9, 1280 is 5 and 2048 is 8.
		sheet.setColumnWidth((short) 1, (short) 1536);
		sheet.setColumnWidth((short) 2, (short) 1536);
		sheet.setColumnWidth((short) 3, (short) 1792);
		sheet.setColumnWidth((short) 4, (short) 1792);
		sheet.setColumnWidth((short) 5, (short) 1792);
		sheet.setColumnWidth((short) 6, (short) 2304);
		sheet.setColumnWidth((short) 7, (short) 1280);
		sheet.setColumnWidth((short) 8, (short) 2048);
		//First row
		firstRow.createCell((short) 0).setCellValue(new HSSFRichTextString("#"));
		// These headers fix the column order that addRow must follow.
		firstRow.createCell((short) 1).setCellValue(new HSSFRichTextString("SeqNo"));
		firstRow.createCell((short) 2).setCellValue(new HSSFRichTextString("SrcID"));
		firstRow.createCell((short) 3).setCellValue(new HSSFRichTextString("SrcAddr"));
		firstRow.createCell((short) 4).setCellValue(new HSSFRichTextString("Aerial"));
		firstRow.createCell((short) 5).setCellValue(new HSSFRichTextString("Power"));
		firstRow.createCell((short) 6).setCellValue(new HSSFRichTextString("Distance"));
		firstRow.createCell((short) 7).setCellValue(new HSSFRichTextString("LQI"));
		firstRow.createCell((short) 8).setCellValue(new HSSFRichTextString("Channel"));
	}
	
	/**
	 * Appends a row to the sheet.
	 */
	public final void addRow(int srcID, double dist, int aer, int srcAddr, int lqi, int power, int seqNo, int channel) {
		// Pre-incremented, so each call writes one row below the previous one and never overwrites
		// the header.
		rowIndex++;

		HSSFRow row = sheet.createRow((short) rowIndex);

		// Column "#" gets a "-" placeholder, not a running number.
		row.createCell((short) 0).setCellValue(new HSSFRichTextString("-"));
		// Cells are written in header order (seqNo, srcID, srcAddr, aer, power, dist, lqi,
		// channel), not in the order of the method's parameters.
		row.createCell((short) 1).setCellValue(seqNo);
		row.createCell((short) 2).setCellValue(srcID);
		row.createCell((short) 3).setCellValue(srcAddr);
		row.createCell((short) 4).setCellValue(aer);
		row.createCell((short) 5).setCellValue(power);
		row.createCell((short) 6).setCellValue(dist);
		row.createCell((short) 7).setCellValue(lqi);
		row.createCell((short) 8).setCellValue(channel);
	}
}
