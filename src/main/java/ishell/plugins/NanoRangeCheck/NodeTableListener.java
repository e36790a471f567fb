/*
 * One listener serves all the node-table buttons and picks its branch by comparing event.widget
 * with each of the owner's buttons. The branches edit the owner's nodeList vector and the table
 * rows by the same index, so row i always shows node i. Each branch ends by calling refreshTable.
 * Marking a node stores it in owner.nodeSelected and enables the start-record button, which then
 * toggles recording through the owner.
 */
package ishell.plugins.NanoRangeCheck;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class NodeTableListener implements Listener {
   private NanoRangeCheckPlugin owner;

   NodeTableListener(NanoRangeCheckPlugin owner) {
      this.owner = owner;
   }

   public final void handleEvent(Event event) {
      int index;
      if(event.widget == this.owner.addNodeButton) {
         RangeDialog dialog = new RangeDialog(this.owner.container.getShell());
         dialog.setText("Add new Node");
         // The dialog starts from the owner's nodeNone entry, and every entry it returns is
         // appended as a new node.
         dialog.setEntry(this.owner.nodeNone);
         Vector entries = dialog.openDialog();
         if(!entries.isEmpty()) {
            Enumeration elements = entries.elements();

            while(elements.hasMoreElements()) {
               NodeEntry entry = (NodeEntry)elements.nextElement();
               // The returned entry becomes the owner's sequenceNode, but the list stores a new
               // NodeEntry built from it. The new table row is added at the end, which keeps list
               // and table indices aligned.
               this.owner.sequenceNode = entry;
               this.owner.nodeList.getNodes().add(new NodeEntry(this.owner.sequenceNode));
               TableItem item = new TableItem(this.owner.nodeViewer.getTable(), SWT.NONE);
               // Row columns are node id, type, MAC string and real range, the same order the edit
               // branch uses.
               item.setText(new String[]{this.owner.sequenceNode.getNodeId(), this.owner.sequenceNode.getType(), this.owner.sequenceNode.getMacString(), this.owner.sequenceNode.getRealRange().toString()});
               this.owner.refreshTable();
            }
         }
      }

      if(event.widget == this.owner.deleteNodeButton) {
         int[] indices = this.owner.nodeViewer.getTable().getSelectionIndices();

         for(index = 0; index < indices.length; ++index) {
            this.owner.nodeViewer.getTable().deselect(indices[index]);
            this.owner.nodeViewer.getTable().remove(indices[index]);
            // The same index removes both the table row and the list element, so the two stay
            // aligned. With an ascending selection {2, 5}, row 2 goes first and the indices become
            // {1, 4}. Row 4 is then removed, which was row 5 before.
            this.owner.nodeList.getNodes().remove(indices[index]);

            // every removal shifts the following rows up by one
            for(int k = 0; k < indices.length; ++k) {
               --indices[k];
            }
         }

         this.owner.refreshTable();
      }

      if(event.widget == this.owner.editNodeButton) {
         TableItem[] selection = this.owner.nodeViewer.getTable().getSelection();
         if(selection.length == 1) {
            index = this.owner.nodeViewer.getTable().getSelectionIndex();
            RangeDialog dialog = new RangeDialog(this.owner.container.getShell());
            dialog.setText("Edit node");
            // The stored node is handed to the dialog and marked unsaved before it opens.
            dialog.setEntry((NodeEntry)this.owner.nodeList.getNodes().get(index));
            dialog.getEntry().setSaved(false);
            Vector entries = dialog.openDialog();
            // Cancel returns no entry and leaves the node as it was.
            if(entries.isEmpty()) {
               return;
            }
            // The first returned entry replaces the stored node at the same index, and the
            // selected row's text is rebuilt from it.
            this.owner.nodeList.getNodes().set(index, entries.firstElement());
            String[] texts = new String[]{((NodeEntry)this.owner.nodeList.getNodes().get(index)).getNodeId(), ((NodeEntry)this.owner.nodeList.getNodes().get(index)).getType(), ((NodeEntry)this.owner.nodeList.getNodes().get(index)).getMacString(), ((NodeEntry)this.owner.nodeList.getNodes().get(index)).getRealRange().toString()};
            selection[0].setText(texts);
            this.owner.refreshTable();
         }
      }

      if(event.widget == this.owner.selectNodeButton && this.owner.nodeViewer.getTable().getSelectionIndex() >= 0) {
         // Only one node may carry the "selected" status. Recording stays disabled until a new
         // node is marked. With no row selected nothing changes.
         for(index = 0; index < this.owner.nodeList.getNodes().size(); ++index) {
            if(((NodeEntry)this.owner.nodeList.getNodes().elementAt(index)).getStatus().equalsIgnoreCase("selected")) {
               ((NodeEntry)this.owner.nodeList.getNodes().elementAt(index)).setStatus("");
               this.owner.startRecordButton.setEnabled(false);
            }
         }

         index = this.owner.nodeViewer.getTable().getSelectionIndex();
         // The new marked node is taken from the list at the table's selection index.
         this.owner.nodeSelected = (NodeEntry)this.owner.nodeList.getNodes().elementAt(index);
         this.owner.nodeSelected.setStatus("selected");
         this.owner.startRecordButton.setEnabled(true);
         this.owner.nodeViewer.getTable().getSelection();
         this.owner.refreshTable();
      }

      if(event.widget == this.owner.startRecordButton) {
         this.owner.toggleRecording();
      }

      if(event.widget == this.owner.resetNodeButton) {
         int[] indices = this.owner.nodeViewer.getTable().getSelectionIndices();
         int count = indices.length;

         for(int i = 0; i < count; ++i) {
            // Resetting clears a node's saved flag, average range, packet count and records, but
            // keeps its id, type and MAC.
            int row = indices[i];
            ((NodeEntry)this.owner.nodeList.getNodes().elementAt(row)).setSaved(false);
            ((NodeEntry)this.owner.nodeList.getNodes().elementAt(row)).setAvgRange(Double.valueOf(0.0D));
            ((NodeEntry)this.owner.nodeList.getNodes().elementAt(row)).setPacketCount(Integer.valueOf(0));
            ((NodeEntry)this.owner.nodeList.getNodes().elementAt(row)).setRecords(new Vector());
         }

         this.owner.refreshTable();
      }

      if(event.widget == this.owner.saveButton) {
         int[] indices = this.owner.nodeViewer.getTable().getSelectionIndices();
         if(indices != null) {
            // Saving handles exactly one row. The entry is marked saved only once its file is
            // written.
            if(indices.length == 1) {
               this.owner.nodeList.getNodes().get(indices[0]);
               String[] filters = new String[]{"*.csv", ".txt", "."};
               FileDialog fileDialog = new FileDialog(this.owner.container.getShell(), SWT.SAVE);
               fileDialog.setText("Save Node Data Dialog");
               fileDialog.setFilterExtensions(filters);
               String path = fileDialog.open();
               // open() returns null when the dialog is cancelled
               if(path != null) {
                  File file = new File(path);
                  // If exportCsv returns false, the node keeps its unsaved state. The table is
                  // refreshed either way.
                  if((new CsvExporter()).exportCsv((NodeEntry)this.owner.nodeList.getNodes().get(indices[0]), file)) {
                     ((NodeEntry)this.owner.nodeList.getNodes().get(indices[0])).setSaved(true);
                  }
               }
               this.owner.refreshTable();
            }
         }
      }

   }
}
