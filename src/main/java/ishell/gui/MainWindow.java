package ishell.gui;

import ishell.ExitAction;
import ishell.PacketModeAction;
import ishell.PlainTextModeAction;
import ishell.PreferencesAction;
import ishell.device.MessageMode;
import ishell.device.iSenseDevice;
import ishell.device.jennic.JennicConnection;
import ishell.plugins.PluginManager;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Category;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * The main application window.
 *
 * This class consists mainly of event creation and dispatching. The main task
 * involved here is connecting user actions and events to the functions related
 * to these events.
 */
public class MainWindow extends ApplicationWindow {

    /** The main logging instance for debug output. */
    static Category logger = Logging.get(MainWindow.class);

    private ExitAction exitAction;

    private PacketModeAction packetModeAction;

    private PlainTextModeAction textModeAction;

    /** "Content area", which is the main area of the main window. */
    private Composite contentArea;

    /** The plugin manager. It activates and deactivates plugins. */
    private PluginManager pluginManager;

    /** Toggle for the preferences view. Sends user to the preferences page. */
    private PreferencesAction preferencesAction;

    /** Panel that shows either the log or debug messages. */
    private LogView logView;

    /**
     * the constructor.
     */
    public MainWindow() {
        // A null parent makes this a top-level shell.
        super(null);
        // The actions are created before the window is built, because createMenuManager and
        // createToolBarManager add them.
        exitAction = new ExitAction(this);
        preferencesAction = new PreferencesAction(getShell());

        packetModeAction = new PacketModeAction();
        textModeAction = new PlainTextModeAction();

        addMenuBar();
        addCoolBar(SWT.FLAT | SWT.WRAP);
        addStatusLine();
    }


    /**
     * Creates the contents of the window.
     *
     * @param parent the parent composite of all GUI elements
     * @see org.eclipse.jface.window.Window#createContents(
     *  org.eclipse.swt.widgets.Composite
     * )
     * @return the main composite of this view.
     */
    public Control createContents(final Composite parent) {
        // set the app window size
        getShell().setBounds(
                Settings.instance().getInt(Settings.SettingsKey.window_x),
                Settings.instance().getInt(Settings.SettingsKey.window_y),
                Settings.instance().getInt(Settings.SettingsKey.window_width),
                Settings.instance().getInt(Settings.SettingsKey.window_height));
        // Maximized is applied after the bounds, so the saved size remains the restore size.
        getShell().setMaximized(
                Settings.instance().getBoolean(Settings.SettingsKey.window_maximized));

        updateTitle();
        SashForm vertical = new SashForm(parent, SWT.VERTICAL);
        vertical.setLayoutData(new GridData(GridData.FILL_BOTH));

        contentArea = new Composite(vertical, SWT.NONE);
        contentArea.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        contentArea.setLayout(layout);

        SashForm horizontal = new SashForm(contentArea, SWT.HORIZONTAL);
        horizontal.setLayoutData(new GridData(GridData.FILL_BOTH));

        pluginManager = new PluginManager(getStatusLine(), horizontal);

        logView = new LogView(vertical);
        // Weights follow child creation order: 90 for the content area and 10 for the log view.
        vertical.setWeights(new int[]{90, 10});

        Settings.instance().addSettingsListener(new SettingsChangeListener(this));

        return contentArea;
    }

    /**
     * Creates the menu for this window.
     *
     * @see org.eclipse.jface.window.Window#createMenuManager()
     * @return the menu manager responsible for this menu
     */
    protected MenuManager createMenuManager() {
        MenuManager menuManager = new MenuManager("");

        MenuManager mainFileMenu = new MenuManager("&File");
        menuManager.add(mainFileMenu);
        mainFileMenu.add(new Separator());
        mainFileMenu.add(exitAction);

        MenuManager mainEditMenu = new MenuManager("&Edit");
        menuManager.add(mainEditMenu);
        mainEditMenu.add(preferencesAction);

        MenuManager mainModeMenu = new MenuManager("&Mode");
        menuManager.add(mainModeMenu);

        mainModeMenu.add(packetModeAction);
        mainModeMenu.add(textModeAction);

        // The setting holds a MessageMode ordinal, so an out-of-range value throws here. Only one
        // of the two actions starts checked.
        if (MessageMode.values()[Settings.instance().getInt(Settings.SettingsKey.message_mode)]
                == MessageMode.PACKETS) {
            packetModeAction.setChecked(true);
        } else {
            textModeAction.setChecked(true);
        }

        return menuManager;
    }

    /**
     * Creates the CoolBar Manager responsible for this app window.
     *
     * @see org.eclipse.jface.window.Window#createCoolBarManager(int)
     * @param style the style for the cool bar
     * @return the mgr responsible for this cool bar
     */
    protected CoolBarManager createCoolBarManager(final int style) {
        CoolBarManager coolBar = new CoolBarManager(style);
        // The cool bar holds a single toolbar with the preferences action.
        ToolBarManager toolBar = createToolBarManager(style);
        coolBar.add(toolBar);
        return coolBar;
    }

    /**
     * Creates a toolbar manager.
     *
     * @param style the style of the toolbar manager
     * @return the new toolbar manager
     */
    protected ToolBarManager createToolBarManager(final int style) {
        ToolBarManager mgr = new ToolBarManager(style);
        mgr.add(preferencesAction);

        return mgr;
    }

    /**
     * Called when the user requests to close the window, e.g. by clicking on
     * the close button for the window.
     *
     * @see org.eclipse.jface.window.Window#handleShellCloseEvent()
     */
    @Override
    protected void handleShellCloseEvent() {
        logger.debug("Saving settings.");

        // Bounds are read before super.handleShellCloseEvent disposes the shell. A maximized shell
        // keeps the stored bounds, which are its restore size.
        if (!getShell().getMaximized()) {
            Settings.instance().putInt(Settings.SettingsKey.window_width, getShell().getBounds().width);

            Settings.instance().putInt(Settings.SettingsKey.window_height, getShell().getBounds().height);

            // store the position; shell bounds are display coordinates and hold the monitor offset
            Settings.instance().putInt(
                    Settings.SettingsKey.window_x,
                    getShell().getBounds().x);

            Settings.instance().putInt(
                    Settings.SettingsKey.window_y, getShell().getBounds().y);
        }

        Settings.instance().putBool(Settings.SettingsKey.window_maximized, getShell().getMaximized());

        Settings.instance().save();
        // The device connection is dropped before the window closes.
        iSenseDevice.setISenseDevice(null);
        super.handleShellCloseEvent();
        logger.debug("Done.");
    }

    /**
     * Parses the command line.
     *
     * @param args
     *            Command-line arguments.
     * @return the list of command line options
     */
    public static CommandLine parseCommandLine(String[] args) {
        CommandLineParser parser = new PosixParser();
        Options options = new Options();
        CommandLine cmdLine = null;

        logger.debug("Parsing command line");

        // -i is a flag; -c and -p take a value.
        options.addOption("i", "volatile-config", false,
                "If present, the configuration changes will not be saved to disk");

        options.addOption("c", "config-file", true,
                "The configuration file to use");

        options.addOption("p", "serial-port", true,
                "The serial port to use (e.g. COM1 on Windows, /dev/ttyS0 on *nix)");

        // On failure this never returns. Help goes to stdout and to a dialog, then the process
        // exits with 1, so callers never see null.
        try {
            cmdLine = parser.parse(options, args);
        } catch (ParseException e) {
            logger.fatal("Unable to parse the command line: " + e, e);

            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("ishell", options);

            // creating a string which will hold our cmdline information
            // because in the MessageBox.setMessage() we need a string
            // to set the message
            StringWriter sw = new StringWriter();

            // Lines wrap at 200 characters, and 2 is both the left padding and the description
            // padding.
            formatter.printHelp(new PrintWriter(sw), 200, "iShell", "",
                    options, 2, 2, "");

            // now create the MessageBox to show the cmdline options
            MessageBox cmdoptions = null;
            // A separate Display is needed because main creates its own only after this method
            // returns. It is disposed before exiting.
            Display app = new Display();
            Shell shell = new Shell(app);

            cmdoptions = new MessageBox(shell, SWT.OK);

            cmdoptions.setMessage(sw.toString());

            cmdoptions.setText("Command line options");
            cmdoptions.open();

            // clean up process...
            shell.dispose();
            app.dispose();

            System.exit(1);
        }

        return cmdLine;
    }

    /**
     * @return The status line manager used by the main window
     */
    public StatusLineManager getStatusLine() {
        return getStatusLineManager();
    }

    /**
     * This operation creates a new connection based on the given settings.
     *
     * This method does <em>not</em> save any settings.
     *
     * @param connectionType "socket" or "serial"
     * @return true if the connection is serial, false otherwise.
     */
    public static boolean changeConnectionType(String connectionType) {
        logger.info("Changing connection type to " + connectionType);

        // The old device is released first, so even a failed connect leaves no previous connection
        // active.
        iSenseDevice.setISenseDevice(null);

        // Requires a non-null type. Only serial connects synchronously, and unknown types leave no
        // device set.
        if (connectionType.equals("serial")) {
            String serialPort =
                Settings.instance().get(Settings.SettingsKey.serial_port);
            try {
                iSenseDevice.setISenseDevice(new JennicConnection(serialPort));

                logger.info("New connection to Jennic device at " + serialPort);
            } catch (Throwable e) {
                TrayNotifier.getInstance().showError(e);
                logger.fatal("Error on new Jennic device connection :" + e, e);
            }

            // Returns true for serial even when connecting failed; the error is shown through
            // TrayNotifier.
            return true;
        } else if (connectionType.equals("socket")) {
            // The socket connect runs on its own thread, and this method returns false at once.
            new Thread(new DeviceConnectTask()).start();
        }

        return false;
    }

    /**
     * Updates the application window's title bar to reflect
     * the current connection usage.
     */
    final void updateTitle() {
        // The setting must be non-null. Any type other than serial or socket shows "none".
        String connType = Settings.instance().get(Settings.SettingsKey.connection_type);

        String addr = "none";
        if (connType.equals("serial")) {
            addr = Settings.instance().get(Settings.SettingsKey.serial_port);
        } else if (connType.equals("socket")) {
            addr = Settings.instance().get(Settings.SettingsKey.server_addr) + ":"
                    + Settings.instance().get(Settings.SettingsKey.socket_port);
        }

        String title = "iShell [" + addr + "] - Example Labs";
        getShell().setText(title);
    }

    /**
     * The main iShell application.
     *
     * This creates a GUI and sets up the iShell main form for user interaction.
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Parsing may exit the process before any Display or window exists.
        CommandLine cmdLine = parseCommandLine(args);
        String configFilename = "iShell.properties";

        // configuration
        if (cmdLine.hasOption('c')) {
            configFilename = cmdLine.getOptionValue('c');
        }

        // create the settings manager
        Settings settings = new Settings(new File(configFilename));
        // -i turns off automatic saving of settings changes.
        settings.setAutoSave(!cmdLine.hasOption('i'));

        // serial port from the commandline
        if (cmdLine.hasOption('p')) {
            // -p replaces the stored serial port before any connection is made.
            String serialPort = cmdLine.getOptionValue('p');
            logger.info("Using serial port: " + serialPort);
            Settings.instance().put(Settings.SettingsKey.serial_port, serialPort);
        }

        Display display = new Display();

        IconTheme.init("ishell/gui/icons");

        MainWindow iShellWindow = null;
        try {
            iShellWindow = new MainWindow();

            // change exception handler to GUI
            setExceptionHandler(new ExceptionDialogHandler());

            iShellWindow.open();

            iShellWindow.getShell().setImage(IconTheme.lookup("ishell"));

            // TrayNotifier is initialised before the first connection attempt, because a serial
            // failure reports through it.
            TrayNotifier.getInstance().init(iShellWindow.getShell(),
                    iShellWindow.getShell().getDisplay());

            changeConnectionType(Settings.instance().get(Settings.SettingsKey.connection_type));

            // The loop ends once the shell is closed and disposed.
            while (iShellWindow.getShell() != null
                    && !iShellWindow.getShell().isDisposed()) {
                try {
                    // The log view refreshes only after sleep returns, that is, when the queue was
                    // empty and something woke the display.
                    if (!display.readAndDispatch()) {
                        display.sleep();

                        iShellWindow.logView.refreshLog();
                    }
                } catch (Throwable e) {
                    // A failure in one dispatch is logged, and the loop keeps running.
                    logger.warn("Error in event dispatching: " + e, e);
                }
            }

        } catch (Throwable e) {
            logger.fatal("Fatal error in main loop: " + e, e);
            try {
                // The crash dialog is shown only if the window was created.
                if (iShellWindow != null) {
                    // show error report dialog
                    StringWriter formatErrorStringBuffer = new StringWriter();
                    e.printStackTrace(new PrintWriter(formatErrorStringBuffer));

                    String errorString = "The application has crashed. \n\n"
                            + formatErrorStringBuffer.toString();

                    ErrorDialog errorDialog = new ErrorDialog(Display
                            .getCurrent().getActiveShell(), errorString);
                    errorDialog.open();
                }
            } catch (Throwable e_) {
                logger.fatal("Error reporting failed: " + e_, e_);
            }
        }

        // make sure we properly shut down plugins on exit
        if (iShellWindow != null && iShellWindow.pluginManager != null) iShellWindow.pluginManager.shutdown();

        try {
            // Disposal errors are ignored, so the process still exits with 0, even after a crash.
            display.dispose();
        } catch (Throwable e) {
        }

        System.exit(0);
    }

}
