/*
 * An abstract base for seraerial plugins; subclasses fill in the seraerial* hooks. Each incoming
 * packet is parsed once. Data packets go to seraerialHandlePacket, and confirm packets go to a
 * single static dispatcher thread shared by all instances and started when the class loads.
 * Sending enqueues the packet on that thread, then blocks the caller while confirmPending is set,
 * for at most 1200 ms.
 */
package ishell.plugins.seraerial;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.Logging;
import ishell.util.TimeDiff;

import org.apache.log4j.Category;

public abstract class SerAerialPlugin extends Plugin {
   private static Category logger = Logging.get(SerAerialPlugin.class);
   private static DispatcherThread dispatcherThread;
   /**
    * This flag is cleared at the end of every transmit, and the wait loop in seraerialTransmit
    * stops early once it reads false.
    */
   boolean confirmPending = false;

   @Override
   public final int[] init() {
      this.seraerialInit();
      // The subclass init runs first, then a one-element array holding 2 is returned.
      return new int[]{2};
   }

   @Override
   public final void receivePacket(MessagePacket packet) {
      SerAerialPacket parsed = new SerAerialPacket();
      parsed.parse(packet);
      if(parsed.getPacketType() == SerAerialPacket.PacketType.Packet) {
         try {
            this.seraerialHandlePacket(parsed);
         } catch (Throwable e) {
            logger.error("Error in plugin \'" + this.getName() + "\': " + e, e);
         }
      } else if(parsed.getPacketType() == SerAerialPacket.PacketType.Confirm) {
         try {
            dispatcherThread.notifyConfirmReceived(parsed, packet.getId());
         } catch (Throwable e) {
            logger.error("Error in plugin \'" + this.getName() + "\': " + e, e);
         }
      } else {
         logger.error("[PacketId: " + packet.getId() + "] UNKNOWN seraerial response received: " + packet);
      }

   }

   @Override
   public final void shutdown() {
      this.seraerialShutdown();
   }

   public final boolean seraerialTransmit(SerAerialPacket packet) {
      if(dispatcherThread.enqueue(this, packet)) {
         // The confirm wait is capped at 1200 ms. wait(100) re-checks the flag at least every 100
         // ms, even without a notify.
         TimeDiff diff = new TimeDiff(1200L);
         synchronized(this) {
            while(this.confirmPending && diff.noTimeout()) {
               try {
                  this.wait(100L);
               } catch (Throwable e) {
                  logger.warn("Error while waiting for confirm: " + e, e);
               }
            }

            if(diff.isTimeout()) {
               logger.warn("Confirm lost. Continuing after timeout.");
            }

            // After a confirm or a timeout, the flag is cleared and true is returned. False means
            // only that the enqueue failed.
            this.confirmPending = false;
            return true;
         }
      } else {
         return false;
      }
   }

   @Override
   public String toString() {
      return this.getName();
   }

   public final boolean seraerialBroadcast(SerAerialPacket packet) {
      // The destination is set to 65535, then the same confirm-waiting transmit path is used.
      packet.setDest(65535);
      return this.seraerialTransmit(packet);
   }

   public abstract void seraerialInit();

   public abstract void seraerialHandleConfirm(SerAerialPacket packet);

   public abstract void seraerialHandlePacket(SerAerialPacket packet);

   public abstract void seraerialShutdown();

   public final boolean seraerialConfirmPending() {
      return this.confirmPending;
   }

   static {
      dispatcherThread = new DispatcherThread();
      dispatcherThread.start();
   }
}
