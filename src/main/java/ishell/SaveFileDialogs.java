/*
 * Save dialogs for .xls and .csv export. Each returns the chosen path, or null if the user cancels
 * or declines to overwrite. A confirmed existing file is deleted right away.
 */
package ishell;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public final class SaveFileDialogs {
	
	private Shell shell = null;
	
	public SaveFileDialogs(Shell shell){
		this.shell = shell;
	}
	
	/**
	 * With fileName "run1", a rescue suggests "run1_view.xls" and a full save suggests "run1.xls".
	 */
	public final String chooseXlsFile(boolean isRescue, String fileName) {
		String filePath = null;
		FileDialog fd = new FileDialog(shell,SWT.SAVE);
		if(isRescue) {
			fd.setText("Save view or cancel");
			fd.setFileName(fileName+"_view.xls");
		}else{
			fd.setText("Save all or cancel");
			fd.setFileName(fileName+".xls");
		}
    	filePath=fd.open();
		if(filePath != null) {
			java.io.File file = new java.io.File(filePath);
			boolean saveFile = true;
			if(file.exists()) {
				if(MessageDialog.openConfirm(shell, "File exists", "File '" + filePath + "' already exists, override?")) {
					saveFile = true;
					// The old file is deleted now, before the caller writes anything.
					file.delete();
				}else{
					saveFile = false;
				}
			}
			if(saveFile) {
				return filePath;
			}
		}
		return null;
	}
	
	public final String chooseCsvFile(boolean isRescue, String fileName) {
		String filePath = null;
		// Answering no returns null without opening a file dialog. Otherwise the suggested name
		// is, for example, "rescued_run1_view.csv" or "rescued_run1.csv".
		if(MessageDialog.openQuestion(shell, "Not enough heap or too much lines or file is currently open", "Save as .csv?")) {
			FileDialog fd = new FileDialog(shell,SWT.SAVE);
			if(isRescue) {
				fd.setText("Save view or cancel");
				fd.setFileName("rescued_"+fileName+"_view.csv");
			}else{
				fd.setText("Save all or cancel");
				fd.setFileName("rescued_"+fileName+".csv");
			}
	    	filePath=fd.open();
    		if(filePath != null) {
    			java.io.File file = new java.io.File(filePath);
    			boolean saveFile = true;
    			if(file.exists()) {
    				if(MessageDialog.openConfirm(shell, "File exists", "File '" + filePath + "' already exists, override?")) {
    					saveFile = true;
    					file.delete();
    				}else{
    					saveFile = false;
    				}
    			}
    			if(saveFile) {
    				return filePath;
    			}
    		}
		}
		return null;
	}


}
