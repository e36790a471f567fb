/*
 * Writes route descriptions into a worksheet named "Description" of an HSSF workbook. Each
 * writeDescription call appends an ID row, a description row, a column header row and then one row
 * per node, walking the panel's linked node list from getHead through getNext. One row counter is
 * kept for the writer's lifetime, so each later call writes below the rows of the earlier ones.
 */
package ishell;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public final class ExcelDescriptionWriter 
{
	private HSSFSheet sheet = null;
	
	//current row of the sheet
	private int rowIndex;
	
	public ExcelDescriptionWriter(HSSFWorkbook wb)
	{			
		sheet = wb.createSheet("Description");
		// The counter is advanced before each row is created, so row 0 stays empty and the first
		// description starts at row 1.
		rowIndex = 0;
	}
	
	/**
	 * Creates a new description for the given route
	 * 
	 * @param description the description of the route
	 * @param id the id of the experiment
	 * @param panel sequence with nodes of the current route
	 */
	public final void writeDescription(String description, String id, NodeSequencePanel panel)
	{		
		//new row
		nextRow();
		HSSFRow row = sheet.createRow((short)rowIndex);
		// Cells start at column 1, so column 0 of every row stays blank.
		row.createCell((short) 1).setCellValue(new HSSFRichTextString("ID of experiment:"));
		row.createCell((short) 2).setCellValue(new HSSFRichTextString(id));		
		
		//new row
		nextRow();
		row = sheet.createRow((short)rowIndex);
		row.createCell((short) 1).setCellValue(new HSSFRichTextString("Description:"));
		row.createCell((short) 2).setCellValue(new HSSFRichTextString(description));
		
		//new row
		nextRow();
		row = sheet.createRow((short)rowIndex);
		row.createCell((short) 1).setCellValue(new HSSFRichTextString("NodeID/TYPE"));
		row.createCell((short) 2).setCellValue(new HSSFRichTextString("Antenne"));
		row.createCell((short) 3).setCellValue(new HSSFRichTextString("Startchannel"));
		row.createCell((short) 4).setCellValue(new HSSFRichTextString("NextNode"));
		row.createCell((short) 5).setCellValue(new HSSFRichTextString("Channelmode"));
		row.createCell((short) 6).setCellValue(new HSSFRichTextString("Packets"));
		row.createCell((short) 7).setCellValue(new HSSFRichTextString("Power Min"));
		row.createCell((short) 8).setCellValue(new HSSFRichTextString("Power Max"));
		row.createCell((short) 9).setCellValue(new HSSFRichTextString("X"));
		row.createCell((short) 10).setCellValue(new HSSFRichTextString("Y"));
		row.createCell((short) 11).setCellValue(new HSSFRichTextString("Z"));
		
		NodeInfo node = panel.getHead();
		// nextNode always holds the successor of node; for a list A, B, C the rows show A with B,
		// B with C, and C with -1.
		NodeInfo nextNode = panel.getHead();
		if(node != null)
			nextNode = node.getNext();
	
		//go through all nodes and display settings 
        while(node != null)
        {        	
        	//new row
        	nextRow();
        	row = sheet.createRow((short)rowIndex);
    		// Every value, numbers included, is stored as text through string concatenation.
    		row.createCell((short) 1).setCellValue(new HSSFRichTextString("Knoten " + node.getNodeId() + " (" + node.getNodeType() + "):"));
			row.createCell((short) 2).setCellValue(new HSSFRichTextString("" + node.getAntennaType()));
			row.createCell((short) 3).setCellValue(new HSSFRichTextString("" + node.getFrequency()));
			// Only the last node has no successor, and its NextNode cell gets the text "-1".
			if(nextNode != null)
				row.createCell((short) 4).setCellValue(new HSSFRichTextString("" + nextNode.getAddress()));
			else
				row.createCell((short) 4).setCellValue(new HSSFRichTextString("-1"));
			row.createCell((short) 5).setCellValue(new HSSFRichTextString("" + node.getChannelHoppingMode()));
			row.createCell((short) 6).setCellValue(new HSSFRichTextString("" + node.getPackageNumber()));
			row.createCell((short) 7).setCellValue(new HSSFRichTextString("" + node.getMinTxPower()));
			row.createCell((short) 8).setCellValue(new HSSFRichTextString("" + node.getMaxTxPower()));
			row.createCell((short) 9).setCellValue(new HSSFRichTextString("" + node.getXCoord()));
			row.createCell((short) 10).setCellValue(new HSSFRichTextString("" + node.getYCoord()));
			row.createCell((short) 11).setCellValue(new HSSFRichTextString("" + node.getZCoord()));    		
    		
    		// When node becomes null, nextNode is left as it was, but the loop ends before it is
    		// read again.
    		node = node.getNext();
    		if(node != null)
    			nextNode = node.getNext();    		    	 		
        } 
	}
	
	//go to next row
	private void nextRow()
	{
		// Rows are never reused, so a second description on the same writer continues right below
		// the first.
		rowIndex++;
	}
}
