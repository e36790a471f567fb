/*
 * Renders the curves kept by a DataManager as a chart image inside an SWT tab, through an AWT
 * frame embedded in that tab. Incoming packets update the data through PacketCurveUpdate and set
 * redrawPending. A TimerService then calls timerServiceTimeout, which calls redraw, and redraw
 * replaces the panel's label with a freshly rendered image. init must run before the timer fires,
 * because redraw, timerServiceTimeout and shutdown all use the frame, panel and container that
 * init creates. Pausing stops packet updates, but a redraw that is already requested still runs.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class CurveIllustratorPlugin extends Plugin implements TimerServiceSink {

    private static Category  log           = Logging.get(CurveIllustratorPlugin.class);

    /**
     * Holds the curve data. The toolbar actions and each PacketCurveUpdate share this same
     * instance, so clearing or exporting acts on what is drawn.
     */
    DataManager              plotter       = null;

    private Frame            frame         = null;

    private JPanel           imagePanel    = null;

    private Random           random        = null;

    private TimerService     timer         = new TimerService(this);

    private int              initialDelay  = 100;

    /**
     * This default is replaced in the constructor by the configured setting, because field
     * initializers run before the constructor body.
     */
    private int              updateInterval = 200;

    private Composite        container     = null;

    /**
     * Volatile because receivePacket and requestRedraw set it without holding the lock that redraw
     * holds while it clears it.
     */
    private volatile boolean redrawPending = false;

    public CurveIllustratorPlugin() {

        super();
        this.random = new Random();
        this.updateInterval = Settings.instance().getInt(
                Settings.SettingsKey.plotter_update_interval);

    }

    @Override
    public int[] init() {

        // The DataManager gets this plugin and a random int from 0 to 999.
        this.plotter = new DataManager(this, random.nextInt(1000));

        CTabItem tabItem = getTabItem("Curve Illustrator");
        tabItem.setImage(IconTheme.lookup("utilities-system-monitor"));
        Composite tabComposite = getTabContainer(true);
        this.container = tabComposite;
        tabComposite.setLayout(new FillLayout());

        // SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED to host the AWT frame.
        Composite switchPanel = new Composite(tabComposite, SWT.EMBEDDED);
        switchPanel.setLayout(new FillLayout());

        addToolBarAction(new ClearCurvesAction(plotter));
        addToolBarAction(new PauseAction(this));
        addToolBarAction(new ExportAction(plotter, false));
        addToolBarAction(new ExportAction(plotter, true));

        this.frame = SWT_AWT.new_Frame(switchPanel);
        this.frame.setLayout(new BorderLayout());

        this.imagePanel = new JPanel();
        // Zero rows and one column, so every added label stacks vertically; redraw keeps exactly
        // one label in it.
        this.imagePanel.setLayout(new GridLayout(0, 1));
        this.frame.add(this.imagePanel, BorderLayout.CENTER);

        // Start timer
        this.timer.start(this.initialDelay, this.updateInterval);

        return new int[] { 105 };
    }

    /**
     * Synchronized with shutdown, so the frame cannot be disposed partway through a redraw.
     */
    private synchronized void redraw() {

        if (this.redrawPending) {

            // Cleared before drawing, so a packet that arrives meanwhile asks for the next tick.
            this.redrawPending = false;

            if (this.imagePanel != null && this.frame != null) {

                // These defaults apply before the panel has been laid out. For example, on a first
                // tick where getWidth() is 0, the chart is rendered at 800x300 and does not
                // collapse to nothing.
                int width = 800;
                int height = 300;

                if (this.imagePanel.getWidth() > 0
                        && this.imagePanel.getHeight() > 0) {

                    width = this.imagePanel.getWidth();
                    height = this.imagePanel.getHeight();

                }

                // Removes the previous label so that images do not pile up in the grid.
                this.imagePanel.removeAll();

                // Renders the plotter's chart at the current panel size into an image.
                BufferedImage bimg = this.plotter.createChart(null)
                        .createBufferedImage(width, height);

                JLabel lbl = new JLabel();
                // Matching the preferred size to the image lets frame.pack() size the frame to the
                // chart.
                lbl.setPreferredSize(new Dimension(bimg.getWidth(), bimg
                        .getHeight()));
                lbl.setIcon(new ImageIcon(bimg));

                this.imagePanel.add(lbl);

                this.frame.pack();
                this.frame.setVisible(true);
            }

        }

    }

    @Override
    public synchronized void shutdown() {

        // The timer is stopped first so that no further tick runs redraw against the frame and
        // container disposed below.
        this.timer.stop();
        this.plotter.clearAll();
        this.frame.setVisible(false);
        this.frame.dispose();
        this.container.dispose();

    }

    @Override
    public String getName() {

        return "Curve illustrator (Single Window)";

    }

    @Override
    public String getDescription() {

        return "Draws one curve for each device in this window";

    }

    // Redraw in user requested interval.
    @Override
    public void timerServiceTimeout() {

        // Skips the tick while there is no tab view or its folder has been disposed, for example
        // after the tab has closed.
        if (this.tabView != null && !this.tabView.getTabFolder().isDisposed()) {

            // While paused, ticks do nothing unless requestRedraw asked for one. That lets a
            // paused view still refresh once.
            if (isPaused() && !redrawPending) {
                return;
            }

            // A null display means no GUI is running, so only a warning is logged.
            if (tabView.getTabFolder().getDisplay() != null) {

                // A disposed container means shutdown has already run, so nothing is drawn.
                if (!container.isDisposed()) {
                    this.redraw();
                }

            } else {

                log.warn("No GUI active.");

            }

        }

    }

    @Override
    public void receivePacket(MessagePacket p) {

        // Packets that arrive while paused are dropped, not queued. They will not appear after
        // resuming.
        if (!isPaused()) {

            // The flag is set after the update so the next timer tick draws the new data.
            new PacketCurveUpdate(this, p).run();
            redrawPending = true;

        }

    }

    public final Composite getContainer() {
        return container;
    }

    /**
     * Lets other code force one redraw on the next timer tick, including while the plugin is
     * paused.
     */
    public final void requestRedraw() {
        this.redrawPending = true;
    }

}
