package ishell;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Shell;

/**
 * Contains all data about one device and writes the data into a file.
 *
 */
public final class DeviceLog {

    /**
     * The DataManager that created this log; returned by getOwner.
     */
    private DataManager owner = null;

    /**
     * Identifier for this device instance, corresponding to the ID on the
     * device.
     */
    private int deviceId;

    /** All channels for this device. */
    private HashMap pages = new HashMap();

    /** Timestamp of the last value received from this device */
    private long lastTime = 0;

    /**
     * Set by trimOlderThan and reset, cleared by clearChanged; readers poll isChanged to decide
     * whether to redraw.
     */
    private boolean changed = false;

    /**
     * In the same unit as the frame timestamps, milliseconds. The constructor replaces this 30000
     * with the plotter_time_range setting.
     */
    private long timeRange = 30000;

    private String baseName;

    private File csvFile;

    private PrintWriter csvWriter;

    private File viewFile;

    private PrintWriter viewWriter;

    /**
     * Constructs a new instance.
     *
     * @param deviceId
     *            the identifier of this device
     */
    public DeviceLog(DataManager owner, int deviceId, int sessionID) {

        this.owner = owner;
        this.deviceId = deviceId;
        // For session 3 and device 7 this gives "iShelldata3_device7". The log file, the view file
        // and the default dialog names all derive from it.
        baseName = "iShelldata" + sessionID + "_" + "device" + deviceId;
        timeRange = Settings.instance().getInt(SettingsKey.plotter_time_range);

        try {
            csvFile = new File(baseName + ".csv");
            // Opening a PrintWriter on a File creates the file or truncates an existing one.
            csvWriter = new PrintWriter(csvFile);

        } catch (FileNotFoundException e1) {
            System.out.println("FileNotFoundException " + e1);
            e1.printStackTrace();
        }

    }

    /**
     * Returns a Collection of ValueSeries which is sorted according to the
     * pages indices.
     * 
     * @return response collection
     */
    public final Collection sortedPages() {
        // A fresh set is built on each call. Callers can iterate it while the pages map itself is
        // cleared or extended.
        TreeSet response = new TreeSet(new SeriesKeyComparator());
        response.addAll(pages.values());

        return response;
    }

    /**
     * Returns a ValueSeries for a specified page.
     * 
     * @param number
     *            the number of the page
     * @return the ValueSeries for the corresponding page
     */
    public final ValueSeries pageFor(int number) {
        // Pages are created lazily on first request and kept under an Integer key. writeBatch
        // numbers channels from 1.
        Integer id = new Integer(number);
        ValueSeries response = (ValueSeries) pages.get(id);
        if (response == null) {
            response = new ValueSeries(number);
            pages.put(id, response);
        }
        return response;
    }

    /**
     * Writes all measured samples of a frame into the logfile and adds them
     * to the channel pages.
     * 
     * @param frame
     *            the actual frame
     */
    public final void writeBatch(MeasurementFrame frame) {

        long timestamp = frame.getTimestamp();
        short interval = frame.getInterval();
        short channelCount = frame.getChannelCount();
        // One interval past the last sample. Timestamp 5000, interval 100 and 4 samples give 5400,
        // while the last sample lies at 5300.
        lastTime = timestamp + interval * frame.getSampleCount();
        LinkedList values = frame.getValues();

        try {
            for (int i = 0; i < frame.getSampleCount(); i++) {

                // Row layout: sample time; frame timestamp; interval; channel count; sample count;
                // then one field per channel, ended by an empty field. Sample i is at timestamp +
                // i * interval.
                csvWriter.append((timestamp + i * interval) + "; " + timestamp
                        + "; " + interval + "; " + channelCount + "; "
                        + frame.getSampleCount() + "; ");

                for (int j = 0; j < channelCount; j++) {
                    // Values are stored sample after sample. With 3 channels, sample 2 of channel
                    // 1 sits at index 1 + 2 * 3 = 7.
                    csvWriter.append(values.get(j + i * channelCount) + "; ");
                }
                csvWriter.append("; \n");
                // Flushing each row keeps the file on disk complete, because exportData imports or
                // copies it while recording continues.
                csvWriter.flush();

            }
        } catch (Exception e) {
            // A write failure is only printed. The pages below are filled either way.
            System.out.println("Csv-File write error " + e);

        }

        for (int count = 0; count < frame.getChannelCount(); count++) {
            // Page keys run from 1 to the channel count. writeViewCsv looks them up as
            // 1..pages.size().
            ValueSeries series = pageFor(count + 1);
            for (int index = 0; index < frame.getSampleCount(); index++) {
                series.addValue(new Long(timestamp + index * interval),
                        (Float) values.get(index * channelCount + count));
            }
        }

    }

    /**
     * Removes all values that lie more than the configured time range before
     * a certain point in time.
     *
     * @param time
     *            the current point in time
     */
    public final void trimOlderThan(Long time) {
        // Each series must iterate in ascending key order. The inner loop stops at the first value
        // still inside the range.
        for (Iterator iterator = sortedPages().iterator(); iterator.hasNext();) {
            ValueSeries series = (ValueSeries) iterator.next();
            Collection toRemove = new LinkedList();
            LongFloatPair lastValue = null;
            for (Iterator iterator2 = series.getValues().iterator(); iterator2
                    .hasNext();) {
                LongFloatPair value = (LongFloatPair) iterator2.next();
                // With timeRange 30000 and time 100000, every value with a key below 70000 is
                // dropped.
                if (value.getKey().longValue() + timeRange < time.longValue()) {
                    lastValue = value;
                    toRemove.add(value);
                } else {
                    break;
                }
            }
            series.getValues().removeAll(toRemove);

            // Add translated first value to ensure domain does not decrease.
            if (lastValue != null) {
                if (series.getValues().size() > 0) {
                    LongFloatPair firstValue = (LongFloatPair) series
                            .getValues().first();
                    long startTime = time.longValue() - timeRange;
                    if (firstValue.getKey().longValue() > startTime) {
                        // A point is interpolated linearly at startTime. Removed (69000, 2.0) and
                        // kept (71000, 4.0) give k = 0.001 and 3.0 at 70000.
                        float k = (firstValue.getValue().floatValue() - lastValue
                                .getValue().floatValue())
                                / (firstValue.getKey() - lastValue.getKey());
                        Float value = new Float(lastValue.getValue()
                                - lastValue.getKey() * k + startTime * k);
                        series.addEntry(new LongFloatPair(new Long(startTime),
                                value));
                    }
                }
            }
        }
        // Set even when nothing was removed.
        changed = true;
    }

    /**
     * Returns the device of the plotter.
     *
     * @return number of device
     */
    public final int getDeviceId() {
        return deviceId;
    }

    /**
     * Creates a new log file.
     *
     */
    public final void reset() {

        try {
            csvFile = new File(baseName + ".csv");
            if (csvWriter != null)
                csvWriter.close();
            // Reopening truncates the log file, so rows written before the reset are lost.
            csvWriter = new PrintWriter(csvFile);

        } catch (FileNotFoundException e1) {
            System.out.println("FileNotFoundException " + e1);
            e1.printStackTrace();
        }

        // Each series is emptied before it leaves the map, so any holder of an old series sees it
        // empty.
        for (Iterator iter = sortedPages().iterator(); iter.hasNext();) {
            ((ValueSeries) iter.next()).clearValues();
        }

        pages.clear();
        lastTime = 0;
        changed = true;
    }

    /**
     * Gets a file choosing dialog and if chosen, saves data in an sheet.
     *
     */

    public final void exportData(Shell shell, boolean buttonPressed) {

        if (shell != null) {
            if (buttonPressed) {

                // The view file must exist before saveCsvFile or copyTo reads viewFile when
                // buttonPressed is true.
                writeViewCsv();

            }

            // Open the save dialog, see if file was chosen
            SaveFileDialogs fileDialogs = new SaveFileDialogs(shell);
            // buttonPressed selects the merged view file; otherwise the raw log file is exported.
            // A null name skips the export.
            String file = fileDialogs.chooseXlsFile(buttonPressed, baseName);
            if (file != null) {

                try {

                    SpreadsheetFile sheetFile = new SpreadsheetFile(new File(
                            file));
                    saveCsvFile(sheetFile, buttonPressed);

                } catch (Exception e1) {
                    // If the spreadsheet export fails, the user is asked for a plain CSV target
                    // instead.
                    System.out.println("Write error " + e1);

                    String filename = baseName;
                    // The loop keeps asking until a copy returns normally (filename set to null)
                    // or the dialog returns null. A failed copy resets filename to keep looping.
                    while (filename != null) {

                        filename = fileDialogs.chooseCsvFile(buttonPressed,
                                baseName);
                        if (filename != null) {
                            try {

                                copyTo(buttonPressed, filename);
                                filename = null;

                            } catch (Exception e3) {

                                System.out.println("Write error " + e3);
                                filename = baseName;
                            }

                        }

                    }

                }

            }

        } else
            System.out.println("Shell is null");

    }

    /**
     * Writes Data that are processed in every channel into a CSV File for
     * different output.
     */
    public final void writeViewCsv() {

        // Merges all pages into one file with one row per timestamp, keyed by the smallest pending
        // timestamp.
        if (pages != null) {
            try {
                viewFile = new File(baseName + "_view" + ".csv");
                viewWriter = new PrintWriter(viewFile);

                int channels = pages.size();
                Iterator[] its = new Iterator[channels];
                Object[] values = new Object[channels];

                // Initialize Iterator for every channel
                for (int i = 1; i <= channels; i++) {
                    // pages.get(i) autoboxes i to an Integer, matching the keys set by pageFor.
                    its[i - 1] = ((ValueSeries) pages.get(i)).getValues()
                            .iterator();

                    if (its[i - 1].hasNext())
                        values[i - 1] = its[i - 1].next();

                }

                // Long.MAX_VALUE marks "no value seen yet" while the minimum over the channel
                // heads is searched.
                Long timestamp = Long.MAX_VALUE;
                boolean viewFinish = false;

                while (viewFinish == false) {

                    // Find next smallest timestamp
                    timestamp = Long.MAX_VALUE;
                    for (int i = 1; i <= channels; i++) {
                        if (values[i - 1] != null
                                && ((LongFloatPair) values[i - 1]).getKey()
                                        .longValue() < timestamp)
                            timestamp = ((LongFloatPair) values[i - 1])
                                    .getKey();
                    }
                    viewWriter.append(timestamp + "; ");

                    // Write the values, for which Timestamp correlates
                    for (int i = 1; i <= channels; i++) {
                        if (values[i - 1] != null) {
                            if ((((LongFloatPair) values[i - 1]).getKey())
                                    .equals(timestamp))
                                viewWriter.append(((LongFloatPair) values[i - 1])
                                        .getValue() + "; ");
                            else
                                viewWriter.append("; ");
                        } else
                            viewWriter.append("; ");

                    }
                    viewWriter.append("; \n");

                    // Check if there are still values left while iterating
                    // (Clean up). Only the channels written in this row move on; a later head
                    // waits for the row of its own timestamp.
                    viewFinish = true;
                    for (int i = 1; i <= channels; i++) {
                        if (values[i - 1] != null && !((LongFloatPair) values[i - 1]).getKey()
                                .equals(timestamp)) {
                            viewFinish = false;
                            continue;
                        }
                        values[i - 1] = null;

                        if (its[i - 1].hasNext()) {
                            values[i - 1] = its[i - 1].next();
                            viewFinish = false;

                        }
                    }

                }
                // The writer stays open. saveCsvFile or cleanup closes it.
                viewWriter.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    // Saves Values from CSV to XLS File
    public final void saveCsvFile(SpreadsheetFile sheetFile,
            boolean buttonPressed) {
        // With device 7, the sheet is named "Device 7".
        String sheetname = "Device " + deviceId;
        sheetFile.selectSheet(sheetname);

        // A read or write failure (SpreadsheetFile rethrows it undeclared) goes to the caller,
        // which falls back to CSV files; the view file is then still there to copy.
        if (buttonPressed == true) {
            sheetFile.importCsv(0, 0, viewFile, ';', "#");

        } else {

            sheetFile.importCsv(0, 0, csvFile, ';', "#");
        }

        sheetFile.save();

        if (buttonPressed == true) {
            // The writer is closed before deleting, so the file handle is released and the
            // delete can succeed.
            viewWriter.close(); // Sonst Selbstständig beim Beenden
            viewFile.delete();
        }

    }

    /** Cleanup - Closes the writer and deletes the csv file(s). */
    public final void cleanup() {

        // The isFile check skips closing and deleting when the file was never created.
        if (csvFile != null && csvFile.isFile()) {

            csvWriter.close();
            csvFile.delete();
        }

        if (viewFile != null && viewFile.isFile()) {
            viewWriter.close();
            viewFile.delete();
            // If the delete fails, the file is marked for removal again at JVM exit.
            viewFile.deleteOnExit();

        }
    }

    /** Gets a filename to copy the File; a failed copy goes to the caller, which asks again. */
    public final void copyTo(boolean buttonPressed, String filename) throws IOException {
        if (filename != null) {

            File target = new File(filename);
            try {
                int c;
                FileReader reader = null;

                if (buttonPressed) {
                    reader = new FileReader(viewFile);

                } else {
                    reader = new FileReader(csvFile);

                }

                FileWriter writer = new FileWriter(target);
                // The file is copied one character at a time through FileReader and FileWriter,
                // which use the platform default charset.
                while ((c = reader.read()) != -1)
                    writer.write(c);

                reader.close();
                writer.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    public final long getLastTime() {
        return lastTime;
    }

    public final DataManager getOwner() {
        return owner;
    }

    public final boolean isChanged() {
        return changed;
    }

    public final void clearChanged() {
        changed = false;
    }
}
