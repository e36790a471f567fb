/*
 * Exercises the curve plotter and its spreadsheet and CSV output with synthetic type-105 frames.
 * frame() builds the packets and curvePlugin() gives a plugin whose DataManager keeps a 1000 ms
 * window. The tests check the chart series, the per-device XLS sheets, tab-delimited CSV import,
 * and the merged CSV view used when the XLS cannot be written.
 */
package ishell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ishell.device.MessagePacket;
import ishell.util.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

public class PlotTest
{
	/** A type-105 frame: id, interval 100 ms, at `sec` s, `ch` channels, values 1, 2, 3... sample after sample. */
	static MessagePacket frame(int id, int sec, int ch, int samples)
	{
		// The frame has twelve header bytes, then two bytes per value. Only the low byte of each
		// value is set, at odd offsets from 13, so values stay below 256. Sample s, channel c
		// (both from zero) holds s*ch+c+1; with ch 2 and samples 5 the values run 1..10.
		byte[] b = new byte[12 + 2 * ch * samples];
		b[1] = (byte) id;
		b[3] = 100;
		b[7] = (byte) sec;
		b[10] = (byte) ch;
		b[11] = (byte) samples;
		for (int i = 0; i < ch * samples; i++)
			b[13 + 2 * i] = (byte) (i + 1);
		return new MessagePacket(105, b);
	}

	static CurveIllustratorPlugin curvePlugin() throws Exception
	{
		// Settings is set up first with a time range of 1000 ms, which the trimming checked in the
		// first test depends on.
		Settings s = new Settings(File.createTempFile("plot", ".conf"));
		s.put(Settings.SettingsKey.plotter_time_range, "1000");
		CurveIllustratorPlugin p = new CurveIllustratorPlugin();
		p.plotter = new DataManager(p, 900);
		return p;
	}

	@Test
	public void framesOfTwoDevicesGiveOneTrimmedCurvePerChannel() throws Exception
	{
		CurveIllustratorPlugin p = curvePlugin();
		p.receivePacket(frame(1, 10, 2, 5)); // 10000..10400 ms
		p.receivePacket(frame(2, 11, 3, 3)); // 11000..11200 ms, ends at 11300
		XYSeriesCollection c = (XYSeriesCollection) p.plotter.createChart(null).getXYPlot().getDataset();
		// Two channels from device 1 plus three from device 2 give five series, keyed by device
		// and channel.
		assertEquals(5, c.getSeriesCount());
		assertEquals("ID 1, curve 2", c.getSeries(1).getKey());
		// all curves keep the last 1000 ms before the latest end (11300): 10300 and 10400 remain
		assertEquals(2, c.getSeries(1).getItemCount());
		assertEquals(10300.0, c.getSeries(1).getMinX(), 0);
		assertEquals(8.0, c.getSeries(1).getY(0).doubleValue(), 0); // sample 3, channel 2
		assertEquals("ID 2, curve 3", c.getSeries(4).getKey());
		// Series 4 keeps all three samples of device 2, since they lie inside the window; its
		// third, at 11200, holds 2*3+2+1 = 9.
		assertEquals(9.0, c.getSeries(4).getY(2).doubleValue(), 0);
		// Clears the plotter's data once the checks are done.
		p.plotter.clearAll();
	}

	@Test
	public void saveAllDataWritesOneSheetPerDeviceFromTheRawLog() throws Exception
	{
		CurveIllustratorPlugin p = curvePlugin();
		// Each device gets its own DeviceLog. writeBatch stores a parsed frame, and saveCsvFile
		// later adds a sheet named after the device to the shared workbook file.
		DeviceLog one = new DeviceLog(p.plotter, 1, 901), two = new DeviceLog(p.plotter, 2, 901);
		MeasurementFrame f = new MeasurementFrame();
		f.parse(frame(1, 10, 2, 2));
		one.writeBatch(f);
		f = new MeasurementFrame();
		f.parse(frame(2, 11, 1, 3));
		two.writeBatch(f);
		File xls = new File(Files.createTempDirectory("plot").toFile(), "all.xls");
		SpreadsheetFile sheets = new SpreadsheetFile(xls);
		one.saveCsvFile(sheets, false);
		two.saveCsvFile(sheets, false);
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls));
		assertEquals(2, wb.getNumberOfSheets());
		HSSFSheet s = wb.getSheet("Device 1");
		// row: sample time; frame time; interval; channels; samples; values
		assertEquals(10100.0, s.getRow(1).getCell((short) 0).getNumericCellValue(), 0);
		assertEquals(4.0, s.getRow(1).getCell((short) 6).getNumericCellValue(), 0);
		// Device 2 has one channel, so row 2 is its third sample, with value 3 in the first value
		// column, 5.
		assertEquals(3.0, wb.getSheet("Device 2").getRow(2).getCell((short) 5).getNumericCellValue(), 0);
		one.cleanup();
		two.cleanup();
	}

	@Test
	public void csvImportSplitsAtTheGivenDelimiter() throws Exception
	{
		File dir = Files.createTempDirectory("plot").toFile();
		File csv = new File(dir, "t.csv"), xls = new File(dir, "t.xls");
		Files.write(csv.toPath(), "1\t2\n".getBytes());
		SpreadsheetFile sheets = new SpreadsheetFile(xls);
		sheets.selectSheet("t");
		// The single line "1\t2", split at the tab, gives two numeric cells in row 0.
		sheets.importCsv(0, 0, csv, '\t', "#");
		sheets.save();
		HSSFSheet s = new HSSFWorkbook(new FileInputStream(xls)).getSheet("t");
		assertEquals(2.0, s.getRow(0).getCell((short) 1).getNumericCellValue(), 0);
	}

	@Test
	public void unwritableXlsFallsBackToTheMergedViewCsv() throws Exception
	{
		CurveIllustratorPlugin p = curvePlugin();
		DeviceLog log = new DeviceLog(p.plotter, 3, 902);
		MeasurementFrame f = new MeasurementFrame();
		f.parse(frame(3, 10, 2, 2));
		log.writeBatch(f);
		f = new MeasurementFrame();
		f.parse(frame(3, 11, 3, 1)); // channel 3 starts later than 1 and 2
		log.writeBatch(f);
		log.writeViewCsv();
		File dir = Files.createTempDirectory("plot").toFile();
		try
		{
			// The missing parent directory makes the save fail with an IOException that is passed
			// up rather than swallowed.
			log.saveCsvFile(new SpreadsheetFile(new File(dir, "missing/view.xls")), true);
			fail("the write error must reach the caller, which falls back to CSV");
		}
		catch (Exception e)
		{
			assertTrue(e instanceof java.io.IOException);
		}
		// a failed copy reaches the caller, which asks for another name
		assertThrows(IOException.class, () -> log.copyTo(true, new File(dir, "missing/view.csv").getPath()));
		// The merged view has one row per sample time. Channels a frame does not carry are left
		// empty, so the 11000 row fills three values and the earlier rows fill two.
		File csv = new File(dir, "device_3_view.csv");
		log.copyTo(true, csv.getPath());
		assertEquals("10000; 1.0; 2.0; ; ; \n10100; 3.0; 4.0; ; ; \n11000; 1.0; 2.0; 3.0; ; \n",
				new String(Files.readAllBytes(csv.toPath())));
		log.cleanup();
	}
}
