/*
 * Serves as the JFace window exception handler: it logs the throwable, then opens an error dialog
 * on the active shell showing a crash notice followed by the full stack trace.
 */
package ishell.gui;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.window.Window.IExceptionHandler;
import org.eclipse.swt.widgets.Display;

final class ExceptionDialogHandler implements IExceptionHandler {
	public final void handleException(Throwable t) {
		MainWindow.logger.error(t);
		
		StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
		
		String str = "The application has crashed. \n\n" + sw.toString();
		ErrorDialog ed = new ErrorDialog(Display.getCurrent().getActiveShell(), str);
		ed.open();
	}
}
