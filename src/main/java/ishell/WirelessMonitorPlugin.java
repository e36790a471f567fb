package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.plugins.seraerial.SerAerialPlugin;
import ishell.util.Logging;
import ishell.util.TimeDiff;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * This class is able to monitor the incoming packets and show
 * the observed data rate and LQI values on the wireless link
 */
public class WirelessMonitorPlugin extends SerAerialPlugin implements TimerServiceSink 
{
	private static Category log = Logging.get(WirelessMonitorPlugin.class);
	
	/** Routes packets from specific senders to packet histories */
	private AerialPacketRouter packetStore = new AerialPacketRouter();
	
	private JProgressBar bandwidthBar = new JProgressBar();
	
	private Frame frame;
	
	private JPanel chartPanel = new JPanel();
	
	private TimeDiff refreshTimer = new TimeDiff();
	
	private RateMonitor rateMonitor;
	
	private TimerService pollTimer = new TimerService(this);
	
	
	/**
	 * The poll timer starts here, before seraerialInit has built the tab, so timerServiceTimeout
	 * has to cope with a missing or disposed tab view.
	 */
	public WirelessMonitorPlugin()
	{
		pollTimer.start(1000, 2000);
	}
	
	public void timerServiceTimeout()
	{
		// The timer can fire before the tab exists, while the plugin is not active or after its
		// control is disposed, and in all these cases the refresh is skipped.
		if(tabView == null || !isActive() || tabView.getTabFolder().isDisposed()) return;
		if(isPaused()) return;		
		Display display;
		// The refresh is queued on the display's event loop with asyncExec, so the chart code runs
		// there and not on the timer's thread.
		if((display = tabView.getTabFolder().getDisplay()) != null)
			display.asyncExec(new BandwidthRefreshTask(this));
		else
			log.warn("No GUI active.");		
	}
	
	public void seraerialInit()		
	{		
		// get a tab item 
		getTabItem("Wireless Monitor");
		// A shutdown stopped the poll timer; an activation after it starts it again.
		pollTimer.start(1000, 2000);
		Composite composite;
		(composite = getTabContainer(false)).setLayout(new FillLayout());
	
		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED, which hosts the AWT frame
		// inside the SWT tab.
		Composite container_composite = new Composite(composite, SWT.EMBEDDED);
		container_composite.setLayout (new FillLayout ());
		frame = SWT_AWT.new_Frame(container_composite);
		frame.setLayout(new BorderLayout());
	
		// create rate monitor
		rateMonitor = new RateMonitor();
		// create a bar to show the observed bandwidth on the link		
		bandwidthBar.setPreferredSize(new Dimension(800,20));
		bandwidthBar.setMinimum(0);
		// JProgressBar clamps values to this range, so any rate above the maximum shows as a full
		// bar.
		bandwidthBar.setMaximum(31250);
		bandwidthBar.setValue(0);
		bandwidthBar.setStringPainted(true);
		frame.add(bandwidthBar, BorderLayout.NORTH);
	
		frame.add(chartPanel, BorderLayout.CENTER);
		// With zero rows and one column, the charts stack vertically with one chart per row.
		chartPanel.setLayout(new GridLayout(0,1));
	}

	// Synchronized with refreshBandwidth: packets come on the reader thread, timer refreshes on
	// the display thread.
	public synchronized void seraerialHandlePacket(SerAerialPacket packet) 
	{
		packetStore.route(packet);
		rateMonitor.record(packet.getLen());
		refreshBandwidth();
	}
	
	public void seraerialHandleConfirm(SerAerialPacket packet) {}	
	
	final synchronized void refreshBandwidth() 
	{
		// The redraw is limited to once per second of packet arrival, so while no packets come in
		// this method redraws nothing.
		if(refreshTimer.ms() > 1000L)
		{
			int rate = (int) rateMonitor.currentRate();
			// The rate is in bytes per second, so shifting by three gives bits, e.g. 1200 bytes/s
			// becomes 9600 bits/s.
			int bits = rate << 3;
			bandwidthBar.setString(bits + " bits/sec (" + rate + " bytes/sec)");
			bandwidthBar.setValue(rate);
			refreshCharts();
			refreshTimer.touch();
			frame.invalidate();
		}
	}
	
	private void refreshCharts()
	{
		int packetRouterLen = packetStore.sortedSources().size();
		// The number of stacked charts: the rate chart, plus the LQI chart once any sender
		// has been seen.
		int chartCount = 1 + (packetRouterLen > 0 ? 1 : 0);
		int charHeight = 300;
		int charWidth = 800;
		chartPanel.removeAll();
		// Before the panel is laid out its size is zero, so the 800x300 defaults are used;
		// otherwise the height is shared, e.g. 600 px with two charts gives 300 each.
		if(chartPanel.getWidth() > 0 && chartPanel.getHeight() > 0)
		{
			charWidth = chartPanel.getWidth();
			charHeight = chartPanel.getHeight() / chartCount;
		}
		XYSeries rateSeries = new XYSeries("Observed channel data rate [byte/s]");
		Collection samplesCollection = rateMonitor.samples();
		for (Iterator i = samplesCollection.iterator(); i.hasNext();)
		{
			TimedValue timedValue = (TimedValue)i.next();
			// The x value is the negative age in seconds, so "now" is 0 and older samples lie to
			// the left, e.g. 2500 ms old gives -2.5.
			rateSeries.add(- timedValue.timer.ms() / 1000.0, timedValue.value);
		}
		JFreeChart chart = ChartFactory.createXYLineChart(null, "Seconds to now", "Observed channel data rate [byte/s]", new XYSeriesCollection(rateSeries), PlotOrientation.VERTICAL, false, false, false);
		chart.setBackgroundPaint(Color.white);
		BufferedImage image = chart.createBufferedImage(charWidth, charHeight);
		JLabel rateLabel = new JLabel();
		rateLabel.setPreferredSize(new Dimension(charWidth, charHeight));
		rateLabel.setIcon(new ImageIcon(image));		
		chartPanel.add(rateLabel);
		if(packetRouterLen > 0)
		{
			XYSeriesCollection xyDataSet = new XYSeriesCollection();
			for (Iterator iter = packetStore.sortedSources().iterator(); iter.hasNext();)
			{
				PacketHistory history = (PacketHistory) iter.next();
				XYSeries series = new XYSeries("Packets from id " + history.getAddress());
				for (Iterator iter2 = history.getPackets().iterator(); iter2.hasNext();)
				{
					SerAerialPacket packet = (SerAerialPacket) iter2.next();
					// Only packets younger than 240 s are plotted; older ones stay in the history
					// but are not drawn.
					if(packet.getTimeDiff().s() < 240)
					{
						series.add(-packet.getTimeDiff().ms() / 1000.0, packet.getLqi());
					}
				}
				xyDataSet.addSeries(series);
			}
			JFreeChart lqiChart = ChartFactory.createXYLineChart(null, "Seconds to now", "Link quality indicator", xyDataSet, PlotOrientation.VERTICAL, false, false, false);
			lqiChart.setBackgroundPaint(Color.white);
			BufferedImage lqiImage = lqiChart.createBufferedImage(charWidth, charHeight);
			JLabel lqiLabel = new JLabel();
			lqiLabel.setPreferredSize(new Dimension(charWidth, charHeight));
			lqiLabel.setIcon(new ImageIcon(lqiImage));
			chartPanel.add(lqiLabel);
		}
		frame.setFocusable(false);
		// pack resizes the frame to the preferred sizes of the labels that replaced the old ones.
		frame.pack();
		frame.setVisible(true);
	}	
	
	public void seraerialShutdown() 
	{
		// This requires seraerialInit to have created the frame.
		pollTimer.stop();
		frame.setVisible(false);
		frame.dispose();
	}

	public String getDescription() 
	{
		return "Monitors the activity on the wireless link";
	}

	public String getName() 
	{
		return "Wireless Monitor";
	}
	
}
