/*
 * Finds theme icons on the class path by base name and caches their descriptors in one static
 * ImageRegistry. init must run before any lookup, because it creates the registry.
 * lookupDescriptor tries each extension in turn under the theme path, and lookup turns the
 * resulting descriptor into an Image.
 */
package ishell.util;

import ishell.gui.MainWindow;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class IconTheme {
	private static final String[] extensions = new String[]{".svg", ".png", ".jpg", ".gif", ".ico"};
	private static ImageRegistry registry;
	private static String themePath;
	
	public static void init(String theme){
		if (registry == null)
			registry = new ImageRegistry();
		themePath = theme;
	}
	
	public static Image lookup(String imgBaseName){
		Image img = registry.get(imgBaseName);
		if (img == null) {
			ImageDescriptor d = lookupDescriptor(imgBaseName);
			if (d != null){
				// On a first miss the image is created straight from the descriptor, outside the
				// registry; later calls find the stored descriptor and registry.get returns its
				// image.
				img = d.createImage();
			}
		}
		return img;
	}
	
	public static ImageDescriptor lookupDescriptor(String imgBaseName){
		ImageDescriptor iconDesc = registry.getDescriptor(imgBaseName);
		if (iconDesc == null) {
			ImageDescriptor desc = null;
			// Extensions are tried in array order and the first resource found wins, so an .svg
			// hides a .png of the same name.
			for (int i = 0; i < extensions.length; i++){
				IPath path = new Path(themePath).append(imgBaseName + extensions[i]);
				URL iconResource = MainWindow.class.getClassLoader().getResource(path.toString());
				if(iconResource != null){
					desc = ImageDescriptor.createFromURL(iconResource);
					break;
				}
			}
			// A name with no resource is not recorded, so it is searched again on each call and
			// null is returned.
			if (desc != null){
				registry.put(imgBaseName, desc);
			}
			return desc;
		}
		else {
			return iconDesc;
		}
	}
}
