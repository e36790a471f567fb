package ishell;

import ishell.plugins.Plugin;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Data that has been received. Depending on the selected plugin
 * values are displayed in a curve illustrator view or in a
 * graphplotter view. DataManager allows to organize sent data
 * by device and delegates its handling to a dedicated DeviceLog instance.
 */
public final class DataManager {

    /**
     * Device logs by device identifier.
     */
    private HashMap devices = new HashMap();

    /**
     * Plugin either displays data in a graph-plot or as curve.
     */
    private Plugin plugin = null;

    /**
     * Session number, passed to device logs and used in default
     * file names.
     */
    private int sessionId = 0;

    /**
     * Constructs a data manager pointing at the invoking plugin.
     *
     * @param plugin Invoking plugin.
     */
    public DataManager(Plugin plugin, int sessionId) {
        this.plugin = plugin;
        this.sessionId = sessionId;
    }

    /**
     * Readies a sorted collection of device logs.
     *
     * @return Sorted collection of device logs.
     */
    private Collection sortedDevices() {

        // create a sorted tree set for device logs
        TreeSet sortedDevices = new TreeSet(new DeviceIdComparator());
        // Each call builds a new set from the current logs, so callers iterate a snapshot ordered
        // by DeviceIdComparator.
        sortedDevices.addAll(devices.values());
        return sortedDevices;
    }

    /**
     * Retrieves a device-specific log for received values. Note
     * that if there is not yet a log for the given device, a new
     * one is created and registered.
     *
     * @param deviceId Identifier of a specific device.
     * @return Log of values corresponding to the given device.
     */
    private DeviceLog getOrCreateDevice(int deviceId) {
        // The int id is boxed to an Integer key, so get and put look up the same entry.
        DeviceLog device = (DeviceLog) devices.get(deviceId);
        if (device == null) {
            // A plot window thread is started once per new device, and only for the graph plotter
            // plugin.
            device = new DeviceLog(this, deviceId, sessionId);
            // only start a plot window thread for the graph plotter plugin
            if (plugin instanceof GraphPlotPlugin) {
                new PlotWindowThread(device).start();
            }
            devices.put(deviceId, device);
        }
        return device;
    }

    /**
     * Add a number of samples delivered by a specific device and
     * trim values that are older than what should be retained in
     * the log. Depending on the selected view
     * values are displayed in a curve illustrator view or in a
     * graphplotter view.
     *
     * @param measurement A collection of values sent by a specific
     *                    device.
     */
    public final void addSample(MeasurementFrame measurement) {
        // Logs are keyed by the frame's message id.
        getOrCreateDevice(measurement.getMessageId()).writeBatch(measurement);
        // For the curve illustrator, the cutoff is the latest last time of any device, so all logs
        // keep the same window. Otherwise only this device is trimmed, relative to the end of the
        // new batch: timestamp 1000, interval 10 and 50 samples give 1500.
        if (plugin instanceof CurveIllustratorPlugin) {
            // in case of curve illustrator trim the logs of all devices
            // relative to the latest time of any device
            long cutoffTime = 0;
            for (Iterator iter = sortedDevices().iterator(); iter.hasNext();) {
                DeviceLog device = (DeviceLog) iter.next();
                if (device.getLastTime() > cutoffTime)
                    cutoffTime = device.getLastTime();
            }
            for (Iterator iter = sortedDevices().iterator(); iter.hasNext();) {
                DeviceLog device = (DeviceLog) iter.next();
                device.trimOlderThan(cutoffTime);
            }
        } else
            // otherwise only trim this device's log relative to the
            // end of the new samples
            getOrCreateDevice(measurement.getMessageId()).
                    trimOlderThan((measurement.getTimestamp() +
                            (measurement.getInterval() *
                             measurement.getSampleCount())));
    }

    /**
     * Resets all devices.
     *
     * @param selectedDevice Device log; not used.
     *
     */
    public final void resetDevice(DeviceLog selectedDevice) {
        // The argument is ignored and every device log is reset.
        for (Iterator iter = sortedDevices().iterator(); iter.hasNext();) {
            DeviceLog device = (DeviceLog) iter.next();
            device.reset();
        }
        if (plugin instanceof CurveIllustratorPlugin)
            ((CurveIllustratorPlugin) plugin).requestRedraw();
    }

    /**
     * Saves data from registered devices to an Excel file, falling
     * back to CSV files if that fails.
     */
    public final void saveData(boolean allData) {

        // Any plugin that is not a GraphPlotPlugin is cast to CurveIllustratorPlugin to get its
        // shell; a plugin of another type throws ClassCastException.
        Shell shell = null;

        // With allData, each device writes its view CSV before any dialog is shown.
        if (allData)
          for (Iterator iter = sortedDevices().iterator(); iter.hasNext();) {
            ((DeviceLog)iter.next()).writeViewCsv();
          } 
        
        // look for the right shell
        if (plugin instanceof GraphPlotPlugin)
            shell = (((GraphPlotPlugin) plugin).getContainer()).getShell();
        else
            shell = ((CurveIllustratorPlugin) plugin).getContainer().getShell();

        // first try saving to excel
        SaveFileDialogs chooser = new SaveFileDialogs(shell);

        // find out where to save the files
        String file =
                chooser.chooseXlsFile(allData, "iShelldata" + sessionId);
        // A null file means the dialog was cancelled, and nothing more is written.
        if (file != null) {

            // An exception from any device abandons the spreadsheet and falls back to CSV files.
            try {
                SpreadsheetFile spreadsheet = new SpreadsheetFile(
                                                        new File(file));
                for (Iterator iter = sortedDevices().iterator();
                     iter.hasNext();) {
                    DeviceLog device = (DeviceLog) iter.next();
                    device.saveCsvFile(spreadsheet, allData);
                }
            } catch (Exception ex) {
                System.out.println("Write error " + ex);
                // If there was a problem to save as excel
                // csv-files are used

                file = "iShelldata" + sessionId;
                // The CSV dialog repeats until every device is written or the dialog is cancelled.
                // After a failure it suggests the default name again.
                while (file != null) {
                    file = chooser.chooseCsvFile(allData, file);
                    if (file != null) {
                        try {
                            for (Iterator iter = sortedDevices().iterator();
                                 iter.hasNext();) {
                                DeviceLog device = (DeviceLog) iter.next();
                                // One file per device next to the chosen one, so id 7 with
                                // file "/tmp/run.csv" gives "/tmp/device_7_run.csv".
                                device.copyTo(allData, new File(
                                              new File(file).getParentFile(),
                                              "device_" +
                                              device.getDeviceId() +
                                              "_" + new File(file).getName()).getPath());
                            }
                            file = null;
                        } catch (Exception e) {
                            System.out.println("Write error " + e);
                            file = "iShelldata" + sessionId;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears data for all registered devices.
     */
    public final void clearAll() {
        for (Iterator iter = sortedDevices().iterator(); iter.hasNext();) {
            DeviceLog device = (DeviceLog) iter.next();
            device.cleanup();
        }
    }

    /**
     * Creates a line chart of the curves of the given device, or of
     * all devices if it is null.
     *
     * @return The chart.
     */
    public final JFreeChart createChart(DeviceLog selectedDevice) {

        JFreeChart chart = null;

        // All series go into one collection. The chart built from it has no title and a legend,
        // but no tooltips or URLs.
        XYSeriesCollection curves = new XYSeriesCollection();

        // Pages are fetched by 1-based index up to the size of sortedPages. Each sample's key is
        // the x value and its value is the y value.
        if (selectedDevice != null) {
            // readies series for a specific device page
            for (int j = 1; j <= selectedDevice.sortedPages().size(); j++) {


                ValueSeries page = selectedDevice.pageFor(j);
                XYSeries curve =
                        new XYSeries("ID " + selectedDevice.getDeviceId() +
                                     ", curve " + page.getKey());
                for (Iterator iter = page.getValues().iterator();
                     iter.hasNext();) {
                    LongFloatPair sample = (LongFloatPair) iter.next();
                    curve.add(sample.getKey(), sample.getValue());
                }
                curves.addSeries(curve);
            }
        } else
            // readies series for each device page
            for (Iterator iter = sortedDevices().iterator(); iter.hasNext();) {
                DeviceLog device = (DeviceLog) iter.next();
                // Same as the single-device case, repeated for every device in id order.
                for (int j = 1; j <= device.sortedPages().size(); j++) {

                    ValueSeries page = device.pageFor(j);
                    XYSeries curve =
                            new XYSeries("ID " + device.getDeviceId() +
                                         ", curve " + page.getKey());
                    for (Iterator it = page.getValues().iterator();
                         it.hasNext();) {
                        LongFloatPair sample = (LongFloatPair) it.next();
                        curve.add(sample.getKey(), sample.getValue());
                    }
                    curves.addSeries(curve);
                }
            }
        // creates the chart object to represent the data collected
        chart = ChartFactory.createXYLineChart(null, "Time", "Values",
                                               curves,
                                               PlotOrientation.VERTICAL,
                                               true, false, false);
        chart.setBackgroundPaint(Color.white);
        return chart;

    }

}
