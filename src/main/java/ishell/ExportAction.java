package ishell;

import org.eclipse.jface.action.Action;

/**
 * Action performed by dropdown button that exports data.
 */
public final class ExportAction extends Action {

    private boolean viewOnly = false;
    private DataManager exporter = null;

    /**
     * Creates an action.
     *
     * @param exporter   Data export source.
     * @param isViewData Determines whether data from view or data
     *                   since last reset should be exported.
     */
    public ExportAction(DataManager exporter, boolean isViewData) {
        // The flag picks the label and tooltip, and each run passes it unchanged to
        // DataManager.saveData.
        viewOnly = isViewData;
        this.exporter = exporter;
        if (!viewOnly) {
          setText("Save all data");
          setToolTipText("Exports all data since last clear in an excel-file");
        }
        else {
          setText("Save data of view");
          setToolTipText("Exports data of this view in an excel-file");
        }
    }

    /**
     * Callback to export data.
     */
    public final void run() {
        // Without an exporter the action does nothing.
        if (exporter != null)
          exporter.saveData(viewOnly);
    }
}
