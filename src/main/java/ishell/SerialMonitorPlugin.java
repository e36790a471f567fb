/*
 * Shows text sent from the device in an SWT StyledText tab, and can also write it to a log file.
 * Type-104 packets are split into a leading column byte and text. Both these packets and
 * plain-text messages are passed to UI tasks through display.syncExec. Pausing drops incoming
 * text. toggleLogFile opens or closes logWriter, and shutdown flushes and closes it if it is open.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.device.MessagePlainText;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class SerialMonitorPlugin extends Plugin {

    /**
     * Package-visible so that ResetDeviceAction can log through it.
     */
    static Category                    log        = Logging.get(SerialMonitorPlugin.class);

    SimpleDateFormat                   timeFormat = new SimpleDateFormat(
                                                          "HH:mm:ss.SSS");

    Date                               timestamp  = new Date();

    protected StyledText               logText;

    Display                            display    = null;

    protected File                     logFile    = null;

    protected PrintWriter              logWriter  = null;

    @Override
    public int[] init() {

        CTabItem tabItem = getTabItem("Serial Monitor");
        tabItem.setImage(IconTheme.lookup("utilities-terminal"));
        Composite c = getTabContainer(true);
        c.setLayout(new FillLayout());

        addToolBarAction(new ClearMonitorAction(this));
        addToolBarAction(new PauseMonitorAction(this));
        addToolBarAction(new ResetDeviceAction());
        addToolBarAction(new LogToggleAction(this));

        FontRegistry fr = new FontRegistry(c.getDisplay());
        fr.put("monospace",
                new FontData[] { new FontData("Courier New", 10, SWT.NORMAL) });

        logText = new StyledText(c, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.WRAP);
        logText.setKeyBinding('a' | SWT.MOD1, ST.SELECT_ALL);
        logText.setTabs(8);
        logText.setFont(fr.get("monospace"));

        // Saved for syncExec calls; it stays null until init runs.
        display = tabItem.getDisplay();

        // Returns null where CurveIllustratorPlugin returns an array.
        return null;

    }

    public final void append(String text) {

        // Passes Integer.MAX_VALUE as the column value. Packet lines carry their own value in the
        // first byte instead.
        appendLine(Integer.MAX_VALUE, text);

    }

    private void appendLine(int col, String line) {

        // syncExec blocks the caller until the UI thread has run the task.
        display.syncExec(new ColorLogTask(this, col, line));

    }

    @Override
    public void receivePacket(MessagePacket p) {

        if (p.getType() != 104) {
            return;
        }

        if (!isPaused()) {
            byte[] c = p.getContent();
            // The first content byte is the column value, signed from -128 to 127. The rest is
            // decoded as text with the platform charset. For example, content {2,'h','i'} gives
            // column 2 and "hi".
            int col = c[0];
            String line = new String(c, 1, c.length - 1);
            appendLine(col, line);
        }
    }

    @Override
    public void receivePlainText(MessagePlainText pt) {

        if (!isPaused()) {
            // Plain-text messages go through PacketDumpTask rather than ColorLogTask.
            display.syncExec(new PacketDumpTask(this, pt));
        }

    }

    @Override
    public void shutdown() {

        if (logWriter != null) {

            logWriter.flush();
            logWriter.close();

        }

    }

    @Override
    public String getName() {

        return "Serial Monitor";

    }

    @Override
    public String getDescription() {

        return "Logs strings sent over the UART.";

    }

    /**
     * With true, returns true only if a writer was opened, and false on cancel, on declining to
     * overwrite, or on an open failure. With false, closes logging and returns true.
     */
    public final boolean toggleLogFile(boolean flag) {

        if (flag) {

            String defaultFileName = "serialMonitorLogFile.txt";

            String filename = null;
            FileDialog fd = new FileDialog(display.getActiveShell(),
                    SWT.SAVE);
            fd.setText("Log");
            fd.setFileName(defaultFileName);
            String filePath = fd.open();
            if (filePath != null) {
                File file = new File(filePath);
                boolean saveFile = true;
                if (file.exists()) {
                    if (MessageDialog.openConfirm(display.getActiveShell(),
                            "File exists", "File '" + filePath
                                    + "' already exists, override?")) {
                        saveFile = true;
                        // A confirmed existing file is deleted before the new writer is created.
                        file.delete();
                    } else {
                        saveFile = false;
                    }
                }
                if (saveFile) {
                    filename = filePath;
                }
            }

            if (filename != null) {

                logFile = new File(filename);
				try {
					logWriter = new PrintWriter(logFile);
				} catch (FileNotFoundException e) {
					// On failure logFile is reset, so no half-open state remains.
					logFile = null;
					e.printStackTrace();
					return false;
				}
                return true;
            }

        } else {

            // This branch expects a writer opened by an earlier successful enable.
            logWriter.flush();
            logWriter.close();
            logFile = null;

            return true;

        }

        return false;

    }

}
