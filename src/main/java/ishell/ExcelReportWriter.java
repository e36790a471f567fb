/*
 * Builds a summary report on an Excel sheet from the data sheets of the same HSSF workbook, giving
 * packet counts and average LQI per power level for each run of consecutive input rows that share
 * a node value. Callers set the target sheet with setSheet first. Then writeHeader lays out the
 * header rows and writeWorkbook scans every sheet from index 2 on. The shared rowIndex is the only
 * write cursor: writeHeader, writeWorkbook and both private writers read or advance it, so if
 * writeHeader is skipped, data rows start at row 0. writeNodeRow fills the node, sheet-name and
 * distance cells, and writePowerColumns fills the pair of columns for one power level on that same
 * row.
 */
package ishell;

import ishell.util.Logging;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * 
 * Takes a workbook with csv outputfile and transforms it into a suited format for easy interpretations
 * 
 *
 */
public class ExcelReportWriter {

  private static Category logger = Logging.get(ExcelReportWriter.class);
  private HSSFSheet sheet;
  private HSSFCellStyle dataStyle;
  private HSSFCellStyle headerStyle;
  /**
   * Index of the row the next write goes to; it starts at 0 and only grows, through nextRow or
   * direct increments in writeWorkbook.
   */
  private int rowIndex = 0;

  /**
   * dataStyle is applied to node, distance and value cells, and headerStyle to the header labels.
   */
  public ExcelReportWriter(HSSFCellStyle dataStyle, HSSFCellStyle headerStyle) {
    super();
    this.dataStyle = dataStyle;
    this.headerStyle = headerStyle;
  }
  
  private void nextRow () {
    rowIndex++;
  }
  
  /**
   * Must be called before writeHeader or writeWorkbook, since both write through this sheet.
   */
  public final void setSheet(HSSFSheet sheet) {
    this.sheet = sheet;
  }
  
  public final void writeHeader () {
    //ColumnWidth
    sheet.setColumnWidth((short)0, (short)1024);
    sheet.setColumnWidth((short)1, (short)2048);
    sheet.setColumnWidth((short)2, (short)2048);
    sheet.setColumnWidth((short)3, (short)2304);
    // Widths are in 1/256 of a character, so 1024 is four characters and each of the twelve power
    // columns 4 to 15 gets five.
    for (int i = 4; i < 16; i++)
      sheet.setColumnWidth((short)i, (short)1280);
    
    // Leaves row 0 empty; the group titles go on row 1.
    nextRow();
    
    HSSFRow row = sheet.createRow(rowIndex);    
    row.createCell((short)4).setCellValue(new HSSFRichTextString("Packets"));
    row.getCell((short)4).setCellStyle(headerStyle);   
    row.createCell((short)10).setCellValue(new HSSFRichTextString("LQI"));
    row.getCell((short)10).setCellStyle(headerStyle);      
    
    //merge
    sheet.addMergedRegion(new Region(rowIndex, (short)4 , rowIndex, (short)9));
    // Packets spans columns 4 to 9 and LQI spans 10 to 15, matching the six power labels written
    // under each title on the next row.
    sheet.addMergedRegion(new Region(rowIndex, (short)10 , rowIndex, (short)15));
    nextRow();
    
    HSSFRow row2 = sheet.createRow(rowIndex);
    row2.createCell((short)1).setCellValue(new HSSFRichTextString("From"));
    row2.createCell((short)2).setCellValue(new HSSFRichTextString("To"));
    row2.createCell((short)3).setCellValue(new HSSFRichTextString("Distance"));
    row2.createCell((short)4).setCellValue(new HSSFRichTextString("-30"));
    row2.createCell((short)5).setCellValue(new HSSFRichTextString("-24"));
    row2.createCell((short)6).setCellValue(new HSSFRichTextString("-18"));
    row2.createCell((short)7).setCellValue(new HSSFRichTextString("-12"));
    row2.createCell((short)8).setCellValue(new HSSFRichTextString("-6"));
    row2.createCell((short)9).setCellValue(new HSSFRichTextString("-0"));
    row2.createCell((short)10).setCellValue(new HSSFRichTextString("-30"));
    row2.createCell((short)11).setCellValue(new HSSFRichTextString(" -24"));
    row2.createCell((short)12).setCellValue(new HSSFRichTextString("-18"));
    row2.createCell((short)13).setCellValue(new HSSFRichTextString("-12"));
    row2.createCell((short)14).setCellValue(new HSSFRichTextString("-6"));
    row2.createCell((short)15).setCellValue(new HSSFRichTextString("-0"));
    
    for (int i = 1; i < 16; i++)
      row2.getCell((short)i).setCellStyle(headerStyle);
    // After this rowIndex is 3, the first data row.
    nextRow();
  }
  
  /**
   * Column 2 of each row is read as node, 5 as power, 6 as distance and 7 as LQI, so every read
   * row needs numeric cells there. Node and power are not reset between sheets, so a run can
   * continue from the end of one sheet into the next.
   */
  public final void writeWorkbook (HSSFWorkbook wb) {

    double node = 0.0;
    double power = 1.0;
    double currentNode = 0.0;
    double currentPower = 0.0;
    int packetCounter = 0;
    double lqiCounter = 0.0;
    double distance = 0.0;
    
    String nodeName = "";
    String currentName = "";
    double currentDistance = 0.0;
    int reset = 0;
       
    //Actual Data Sheets start at index 2
    for (int i = 2; i < wb.getNumberOfSheets (); i++) {
      logger.debug("sheet:" + i);
      HSSFSheet sheet = wb.getSheetAt(i);
      currentName = wb.getSheetName(i);      
      // reset marks the first row of each sheet after the first; if that row changes only the
      // power, it moves output to a new row instead of staying on the current one.
      if (i > 2) 
        reset = 1;      
      // Row 0 of each sheet is skipped, and the scan of a sheet stops at its first missing row.
      for (int j = 1; j < sheet.getPhysicalNumberOfRows(); j++) {
        HSSFRow row = sheet.getRow(j);
        if (row != null) {
          currentNode = row.getCell((short)2).getNumericCellValue();
          currentPower = row.getCell((short)5).getNumericCellValue();
          currentDistance = row.getCell((short)6).getNumericCellValue();
           
          // While node is still 0.0, including on the first row, every row falls to the counting
          // branch; a group is flushed only after a nonzero node has been seen. When node and
          // power both change, the finished group is written like for a node change, and then
          // a new output row is started.
          if ((currentNode != node) && (currentPower != power) && (node != 0.0)) {
            //write cells for the power
            writeNodeRow (node, nodeName,distance);
            logger.debug("writePacket Current Power:" + power);
            logger.debug("packetCounter" + packetCounter);
            logger.debug("LQI Counter" + lqiCounter);
            writePowerColumns (power,packetCounter, lqiCounter); 
            // The current row opens the next run, so it counts as one packet carrying its own LQI.
            packetCounter = 1;
            lqiCounter = row.getCell((short)7).getNumericCellValue();
            
            // A node change always moves output to the next row.
            rowIndex++;
            reset = 0;
            node = currentNode;
            power = currentPower;
          }
          else if ((currentNode != node) && (currentPower == power) && (node != 0.0)) {
            writeNodeRow (node, nodeName,distance);
            writePowerColumns (power,packetCounter, lqiCounter);             
            
            packetCounter = 1;
            lqiCounter = row.getCell((short)7).getNumericCellValue();
            
            rowIndex++;
            reset = 0;
            node = currentNode;
            power = currentPower;
          } else if ((currentNode == node) && (currentPower != power) && (node != 0.0)) {
            writeNodeRow (node, nodeName,distance);
            writePowerColumns (power,packetCounter, lqiCounter);             
            
            packetCounter = 1;
            lqiCounter = row.getCell((short)7).getNumericCellValue();

            // A power change alone keeps rowIndex, so the next run is written to the same output
            // row, unless this is the first row of a later sheet.
            if (reset == 1) {
              rowIndex++;
              reset = 0;
            }
            reset = 0;
            node = currentNode;
            power = currentPower;
          }
          else {            
            //Update Counter
            packetCounter++;
            lqiCounter = lqiCounter + row.getCell((short)7).getNumericCellValue();
            
            reset = 0;
            node = currentNode;
            power = currentPower;
          }
          // The finished group was written with the values of its own rows.
          distance = currentDistance;
          nodeName = currentName;
        } else break;
      }   //end j = row
    }     //end i = sheet
    
    // Writes the last open run, which no following row could trigger.
    writeNodeRow (node, nodeName,distance);
    writePowerColumns (power,packetCounter, lqiCounter); 
  }       //end method writeWorkbook
  
  //write a row for every node
  private void writeNodeRow (double currentNode, String nodeName, double distance) {
    // for every row, so for every node, write node from to distance
    
    HSSFRow row = sheet.createRow(rowIndex);
    // The cast drops any fraction, so node 5.0 is written as "Node 5".
    row.createCell((short)1).setCellValue(new HSSFRichTextString("Node " + (int)currentNode));
    row.createCell((short)2).setCellValue(new HSSFRichTextString(nodeName));
    // Distance is stored as its absolute value, so -12.5 becomes 12.5.
    if (distance < 0)
      distance = -distance;
    row.createCell((short)3).setCellValue(distance);
    row.getCell((short)1).setCellStyle(dataStyle);
    row.getCell((short)2).setCellStyle(dataStyle);
    row.getCell((short)3).setCellStyle(dataStyle);
  }
  
  //write every column for each power level
  private void writePowerColumns (double power, double packetCounter, double lqiCounter) {

    int packetColumn = 0;
    int lqiColumn = 0;
  
    // Power is truncated to int and mapped to the column pair under the matching header label, for
    // example -18 to packet column 6 and LQI column 12.
    switch ((int)power) {
      case -30: packetColumn = 4;
                lqiColumn = 10;
                break;
      case -24: packetColumn = 5;
                lqiColumn = 11;
                break;
      case -18: packetColumn = 6;
                lqiColumn = 12;
                break;
      case -12: packetColumn = 7;
                lqiColumn = 13;
                break;
      case -6: packetColumn = 8;
               lqiColumn = 14;
               break;
      case 0: packetColumn = 9;
              lqiColumn = 15;
              break;
     default: break;
    }     
    HSSFRow row = sheet.getRow(rowIndex);
    // Average LQI rounded to one decimal: 250 over 3 packets gives 83.333, times 10 is 833.33,
    // which rounds to 833, and dividing by 10 gives 83.3.
    double value = (double)Math.round((lqiCounter/(double)packetCounter) * 10) / 10;
    logger.debug("Packets:" + packetCounter);
    logger.debug("packetColumn:" + packetColumn);
    row.createCell((short)packetColumn).setCellValue(packetCounter);
    row.createCell((short)lqiColumn).setCellValue(value);
    row.getCell((short)packetColumn).setCellStyle(dataStyle);
    row.getCell((short)lqiColumn).setCellStyle(dataStyle);
  }
}
