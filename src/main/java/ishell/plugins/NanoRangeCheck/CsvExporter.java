package ishell.plugins.NanoRangeCheck;

import ishell.device.MacAddress;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

/**
 * Exports NodeEntry to file
 */
public final class CsvExporter
{

  /**
   * @param node
   *          node whose records are written
   * @param file
   *          target file
   * @return whether the file was written
   */
  public final boolean exportCsv(NodeEntry node, File file)
  {
    try
    {
      // Creates the file only if it is missing. FileWriter then truncates any existing content.
      file.createNewFile();
      if (file.canRead())
      {
        FileWriter fw = new FileWriter(file);
        BufferedWriter bw = new BufferedWriter(fw);
        // Fields are separated by semicolons, and every line, the header included, ends with a
        // trailing semicolon.
        bw.write("id_Source;Source;id_Destination;Destination;Real_Distance;Exp_Distance;");
        bw.newLine();
        bw.flush();
        for (Iterator it = node.getRecords().iterator(); it.hasNext();)
        {
          RangeRecord record = (RangeRecord)it.next();
          MacAddress srcAdress = record.getSourceMac();
          MacAddress dstAdress = record.getDestinationMac();
          // Fields are written as node type, source MAC, node id, destination MAC, expected range
          // and measured range.
          bw.write(record.getNodeType() + ";" + toHex(srcAdress.getMacBytes()) + ";" + record.getNodeId() + ";"
              + toHex(dstAdress.getMacBytes()) + ";" + record.getExpectedRange() + ";" + record.getMeasuredRange()
              + ";");
          bw.newLine();
          bw.flush();
        }
        bw.close();
        return true;
      }
    }
    catch (IOException e)
    {
      // IOExceptions are printed and not passed on; the result tells the caller the export failed.
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Converts array of bytes to HEX string
   * 
   * @param array
   *          to convert
   * @return converted string
   */
  private static String toHex(byte[] array)
  {
    // Each byte gives two digits: {0x01, 0xAB} gives "0x01ab".
    StringBuffer buffer = new StringBuffer();
    buffer.append("0x");
    for (int i = 0; i < array.length; i++)
      buffer.append(String.format("%02x", array[i] & 0xff));
    return buffer.toString();
  }
}
