/*
 * Holds the receivers for one plugin. Each receiver gets the plugin when added and null when
 * removed or cleared, and every receiver is handed each dispatched packet.
 */
package ishell.plugins.seraerial;

import ishell.device.MessagePacket;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SerAerialReceiverList {
   private SerAerialPlugin parentPlugin = null;
   /**
    * As a HashSet, the receivers ignore duplicate adds, and the order in which they are called is
    * unspecified.
    */
   private Set receivers = new HashSet();
   /**
    * One parsed packet is reused for every raw packet, which is why the MessagePacket overload is
    * synchronized. A receiver that keeps the reference will see later contents.
    */
   private SerAerialPacket parsedPacket = new SerAerialPacket();

   public SerAerialReceiverList(SerAerialPlugin parentPlugin) {
      this.parentPlugin = parentPlugin;
   }

   public synchronized void dispatch(MessagePacket packet) {
      this.parsedPacket.parse(packet);
      this.dispatch(this.parsedPacket);
   }

   /**
    * This overload is not synchronized and passes the caller's packet to each receiver as it is.
    */
   public void dispatch(SerAerialPacket packet) {
      Iterator iterator = this.receivers.iterator();

      while(iterator.hasNext()) {
         ((SerAerialReceiver)iterator.next()).handle(packet);
      }

   }

   public void addReceiver(SerAerialReceiver receiver) {
      receiver.setParentPlugin(this.parentPlugin);
      this.receivers.add(receiver);
   }

   public void removeReceiver(SerAerialReceiver receiver) {
      receiver.setParentPlugin(null);
      this.receivers.remove(receiver);
   }

   public void removeAll() {
      Iterator iterator = this.receivers.iterator();

      while(iterator.hasNext()) {
         ((SerAerialReceiver)iterator.next()).setParentPlugin(null);
      }

      this.receivers.clear();
   }

   /**
    * This returns the live set, so changes made through it bypass setParentPlugin.
    */
   public Collection getReceivers() {
      return this.receivers;
   }
}
