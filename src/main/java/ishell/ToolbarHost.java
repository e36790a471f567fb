/*
 * Lets an action reach the toolbar of whatever window it is offered on.
 */
package ishell;

import org.eclipse.swt.widgets.ToolBar;

/**
 * Something with a toolbar that actions like LoadPolygonsAction are offered on.
 */
public interface ToolbarHost
{
	ToolBar getToolBar();
}
