/*
 * Same steps as PacketCurveUpdate, but for GraphPlotPlugin, and addSample is called without taking
 * the plugin's monitor.
 */
package ishell;

import ishell.device.MessagePacket;

/** Parses a type-105 packet into a MeasurementFrame and hands it to the GraphPlot's DataManager. */
final class PacketDispatchTask implements Runnable {

	private GraphPlotPlugin plugin;
	private MessagePacket packet;

	PacketDispatchTask(GraphPlotPlugin plugin, MessagePacket packet) {
		this.plugin = plugin;
		this.packet = packet;
	}

	@Override
	public final void run() {
		// A new frame for each packet keeps each sample apart from the next.
		MeasurementFrame frame = new MeasurementFrame();
		frame.parse(packet);
		plugin.plotter.addSample(frame);
	}
}
