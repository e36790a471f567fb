/*
 * The packet-count slider stores its raw position in the settings under nanotron_packet_count. The
 * label and the owner's packetTarget get the position times 100, so position 5 shows "Packets to
 * receive: 500". Packing the label resizes it to fit the new text.
 */
package ishell.plugins.NanoRangeCheck;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class PacketCountSliderListener implements Listener {
   private NanoRangeCheckPlugin owner;

   PacketCountSliderListener(NanoRangeCheckPlugin owner) {
      this.owner = owner;
   }

   public final void handleEvent(Event event) {
      Settings.instance().putInt(SettingsKey.nanotron_packet_count, this.owner.packetScale.getSelection());
      this.owner.packetLabel.setText("Packets to receive: " + String.valueOf(this.owner.packetScale.getSelection() * 100));
      this.owner.packetTarget = this.owner.packetScale.getSelection() * 100;
      this.owner.packetLabel.pack();
      this.owner.packetLabel.update();
   }
}
