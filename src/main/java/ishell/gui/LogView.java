/*
 * Displays log output in a scrolling text field. The constructor attaches an SWTAppender to the
 * root log4j category, and each refreshLog call drains queued messages into the text and scrolls
 * to the end.
 */
package ishell.gui;

import ishell.util.Logging;

import java.util.Enumeration;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

class LogView extends Composite {

    static {
        Logging.get(LogView.class);
    }
    private StyledText logText = null;
    private SWTAppender appender = null;

    public LogView(Composite parent) {
        super(parent, SWT.NONE);

        FillLayout layout = new FillLayout(SWT.VERTICAL);
        layout.marginHeight = 3;
        layout.marginWidth = 6;
        setLayout(layout);

        logText = new StyledText(this, SWT.H_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER
                | SWT.V_SCROLL);

        // register an SWTAppender on the root logger
        Category root = Category.getRoot();
        // Each LogView constructed adds one more appender to the root category.
        root.addAppender(new SWTAppender());
    }

    /**
     * Changes the StyledText, so it must run on the UI thread.
     */
    public final void refreshLog() {

        // Past 10000 characters the whole text is replaced by a cut marker before new messages are
        // appended; at 10001 characters the old text is dropped.
        if (logText.getText().length() > 10000)
            logText.setText("-- CUT --");

        // Finds the first SWTAppender on the root category and caches it; without one, nothing is
        // shown.
        if (appender == null) {
            Category root = Category.getRoot();
            for (Enumeration e = root.getAllAppenders(); e.hasMoreElements();) {
                Object o = e.nextElement();
                if (o instanceof SWTAppender) {
                    appender = (SWTAppender) o;
                    break;
                }
            }
        }

        if (appender == null)
            return;

        while (appender.hasMessages())
            logText.append(appender.nextMessage() + "\n");
        // Placing the caret at the end and showing it scrolls to the newest line.
        logText.setSelection(logText.getCharCount(), logText.getCharCount());
        logText.showSelection();
    }
}
