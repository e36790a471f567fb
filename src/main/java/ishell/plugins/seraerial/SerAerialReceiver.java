/*
 * A callback for parsed seraerial packets; the receiver list gives it a parent plugin on add and
 * clears it on remove.
 */
package ishell.plugins.seraerial;

public interface SerAerialReceiver {
   void setParentPlugin(SerAerialPlugin plugin);

   void handle(SerAerialPacket packet);
}
