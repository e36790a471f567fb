/*
 * Runnable per packet that parses into a new MeasurementFrame and adds it to the plotter while
 * holding the plugin's monitor.
 */
package ishell;

import ishell.device.MessagePacket;

/** Parses a type-105 packet into a MeasurementFrame and hands it to the Curve Illustrator's DataManager. */
final class PacketCurveUpdate implements Runnable {

	private CurveIllustratorPlugin plugin;
	private MessagePacket packet;

	PacketCurveUpdate(CurveIllustratorPlugin plugin, MessagePacket packet) {
		this.plugin = plugin;
		this.packet = packet;
	}

	@Override
	public final void run() {
		// A new frame for each packet, so no parsed values carry over from one packet to the next.
		MeasurementFrame frame = new MeasurementFrame();
		frame.parse(packet);
		// redraw holds the plugin's lock while it reads the curves
		synchronized (plugin) {
			plugin.plotter.addSample(frame);
		}
	}
}
