package ishell;

import coalesenses.vfdb.topogen.data.Polygon;
import coalesenses.vfdb.topogen.data.Topology;
import coalesenses.vfdb.topogen.data.Vertex;

import ishell.util.IconTheme;
import ishell.util.Logging;

import java.io.File;
import java.io.FileReader;

import org.apache.log4j.Category;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Action that opens a FileDialog that lets the user select a topology file
 * and logs the vertices of the contained Polygons.
 * 
 * @see ToolbarHost
 *
 */

public class LoadPolygonsAction extends Action {

    /**
     * One logger shared by all instances.
     */
    private static Category log = Logging.get(LoadPolygonsAction.class);

    private ToolbarHost host;

    /**
     * Creates a new instance, taking the host widget or document to add this
     * action to.
     * 
     * @param host
     *            the target container for this instance
     */
    public LoadPolygonsAction(ToolbarHost host) {
        setText("Load polygons");
        setToolTipText("Load Polygon shapes from a Shawn-compatible file");
        setImageDescriptor(IconTheme.lookupDescriptor("document-open"));
        this.host = host;
    }

    public void run() {
        // The dialog is parented on the toolbar's shell, so it opens over that window.
        FileDialog fd = new FileDialog(host.getToolBar().getShell(),
                SWT.OPEN);
        String[] filterExt = { "*.shawn", "*.xml", "*.poly", "*.polygon",
                "*.topo" };
        fd.setFilterExtensions(filterExt);
        // null means the dialog was cancelled, and nothing is loaded.
        String fileName = fd.open();
        if (fileName != null) {
            log.debug("Opening polygon file: " + fileName);
            try (FileReader reader = new FileReader(new File(fileName))) {
                Topology topo = Topology.unmarshalTopology(reader);
                int polyCount = topo.getPolygonCount();
                for (int i = 0; i < polyCount; i++) {
                    Polygon p = topo.getPolygon(i);
                    int vertexCount = p.getVertexCount();
                    for (int j = 0; j < vertexCount; j++) {
                        Vertex v = p.getVertex(j);
                        // Vertices are only written to the debug log. No topology is kept or
                        // shown.
                        log.debug("(" + v.getX() + "," + v.getY() + ")");
                    }
                }
            } catch (Exception e) {
                // Any failure during reading or parsing is logged as fatal, and the action returns
                // normally.
                log
                        .fatal("Unable to load the topology file:" + e, e);
            }
        }
    }
}
