package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import org.apache.log4j.Category;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Class to display packets.
 */
public class JpegPlugin extends Plugin {
private static Category log = Logging.get(JpegPlugin.class);

int frameLimit = 50;

LinkedList items = null;
Composite container = null;
FormToolkit toolkit = null;
ScrolledForm form = null;
/**
 * Set by ReplaceImagesAction: true when the toolbar check box is on.
 */
boolean replaceImages = false;
/**
 * The JPEG bytes received so far (JpegChunkTask).
 */
ByteArrayOutputStream chunks = new ByteArrayOutputStream();

/**
 * Initialize, request handling of packets and create widgets to display data.
 */
@Override
public int[] init() {
	items = new LinkedList();
	CTabItem ctab = getTabItem("Jpeg Illustrator");
	ctab.setImage(IconTheme.lookup("image-x-generic"));
	container = getTabContainer(true);
	
	container.setLayout(new GridLayout(1, false));
	addToolBarAction(new ClearImagesAction(this));
	addToolBarAction(new ReplaceImagesAction(this));
	addToolBarAction(new TakePhotoAction(this));
	
	toolkit = new FormToolkit(container.getShell().getDisplay());
	log.debug("JPEG plugin init done");
	// Returned to the plugin framework as the packet types this plugin asks to handle. Must run
	// before receivePacket or refresh, which use container.
	return new int[] { 108 };
}

/**
 * Receive a packet and process it unless the plugin is paused.
 * @param packet
 */
@Override
public void receivePacket(MessagePacket packet) {
	// While paused the packet is dropped, not queued. The task runs on the calling thread; only
	// refresh hands work to the display thread.
	if( !isPaused() ) new JpegChunkTask(this, packet).run();
	
	log.debug("JPEG plugin packet rx");
}

/**
 * Update the plugin tab.
 */
protected final void refresh() { container.getDisplay().syncExec(new RebuildFormTask(this)); }

/**
 * Free ressources on application exit.
 */
@Override
public void shutdown() {
	// Form and toolkit are disposed before their container. Each null check lets shutdown run
	// before init or before any form exists.
	if( form != null )
		form.dispose();
	
	if( toolkit != null )
		toolkit.dispose();
	
	if( container != null )
		container.dispose();
}

@Override
public String getName() { return "Jpeg illustrator"; }
@Override
public String getDescription() { return "Draws jpegs"; }
}
