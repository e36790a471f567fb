/*
 * Holds the application's settings in one PropertiesHelper file, using keys from SettingsKey and
 * string defaults for some of them. The constructor makes the newest instance the one returned by
 * instance(). Typed getters fall back to the key's default. The SettingsKey overloads of put,
 * putInt and putBool store the value and then tell each listener registered for that key; the
 * String-keyed overloads only store. save and setAutoSave decide whether changes reach the file.
 */
package ishell.util;

import ishell.device.MessageMode;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

public class Settings
{
	/**
	 * Constants become property keys through name(), so renaming one stops its stored value from
	 * being read.
	 */
	public static enum SettingsKey {
		bin_file,
		or32_file,
		serial_port,
		read_baudrate,
		flash_baudrate,
		stopbits,
		databits,
		parity,
		message_mode,
		max_retries,
		timeout_multiplier,
		window_height,
		window_width,
		otap_file,
		window_y,
		window_x,
		window_maximized,
		active_plugins,
		plugin_classpath,
		plugin_classes,
		reboot_after_flashing,
		flash_dump_filename,
		receive_timeout,
		messenger_history,
		server_addr,
		socket_port,
		connection_type,
		main_node,
		debug_nodes,
		old_gateway,
		plotter_time_range,
		plotter_update_interval,
		nanotron_packet_count,
		nanotron_time_limit,
		nodes,
		subwindow_counter,
		plugin_tabNumbers;
	}
	
	private static Category log = Logging.get(Settings.class);
	
	private Map listeners = new HashMap();
	private PropertiesHelper properties = null;
	/**
	 * Set by each constructor call; instance() throws an Error before the first one.
	 */
	private static Settings current = null;
	
	/**
	 * Keys absent from this table default to the empty string through defaultValue.
	 */
	private static HashMap<SettingsKey, String> defaults;
	static {
		defaults = new HashMap<SettingsKey, String>();
		defaults.put(SettingsKey.serial_port, "COM1");
		defaults.put(SettingsKey.read_baudrate, "115200");
		defaults.put(SettingsKey.flash_baudrate, "38400");
		defaults.put(SettingsKey.stopbits, "1");
		defaults.put(SettingsKey.databits, "8");
		defaults.put(SettingsKey.parity, "0");
		defaults.put(SettingsKey.message_mode, ""+MessageMode.PLAIN.ordinal());
		defaults.put(SettingsKey.max_retries, "30");
		defaults.put(SettingsKey.timeout_multiplier, "100");
		defaults.put(SettingsKey.window_height, "600");
		defaults.put(SettingsKey.window_width, "800");
		defaults.put(SettingsKey.plugin_classpath, "plugins/");
		defaults.put(SettingsKey.plugin_classes, "");
		defaults.put(SettingsKey.receive_timeout, "1000");
		defaults.put(SettingsKey.server_addr, "localhost");
		defaults.put(SettingsKey.socket_port, "80");
		defaults.put(SettingsKey.connection_type, "serial");
		defaults.put(SettingsKey.old_gateway, "false");
		defaults.put(SettingsKey.plotter_time_range, "30000");
		defaults.put(SettingsKey.plotter_update_interval, "100");
		defaults.put(SettingsKey.nodes, "");
		defaults.put(SettingsKey.subwindow_counter, "1");
	}
	
	public static Settings instance()
	{
		if(current != null) return current;
		throw new Error("No settings instance available.");
	}

	public Settings(File settingsFile)
	{
		try
		{
			// An empty file is created if needed so PropertiesHelper has something to load; a
			// failure to create it propagates unchecked.
			if(!settingsFile.exists()) settingsFile.createNewFile();
			properties = new PropertiesHelper(settingsFile);
			current = this;
		}catch(Throwable t){throw rethrowUnchecked(t);}
	}

	public void addSettingsListener(SettingsListener sl, SettingsKey key)
	{
		Set s;
		// Listener sets are keyed by SettingsKey; adding the same listener twice has no extra
		// effect, because a Set holds it once.
		if((s = (Set)listeners.get(key)) == null)
			s = new HashSet();
		s.add(sl);
		listeners.put(key, s);
	}

	public void addSettingsListener(SettingsListener sl){
		for(SettingsKey k : SettingsKey.values()){
			addSettingsListener(sl, k);
		}
	}
	
	/** False under -i: nothing is written to disk, not even by an explicit save. */
	private boolean autoSave = true;

	public void save(){
		// With autoSave false this does nothing.
		if (autoSave) this.properties.save();
	}
	
	public void setAutoSave(boolean as){
		autoSave = as;
		// Also decides whether each setProperty on the helper writes the file at once.
		this.properties.setAutoSave(as);
	}
	
	private static String defaultValue(SettingsKey key) {
		String value = defaults.get(key);
		if (value == null) value = "";
		return value;
	}

	public String get(SettingsKey key) {
		// Returns the stored value if there is one, otherwise the key's default, which is "" for
		// keys without one.
		return properties.getProperty(key.name(), defaultValue(key));
	}
	
	public String get(String key) {
		// String keys have no defaults, so an absent key gives null.
		return properties.getProperty(key, null);
	}
	
	public boolean getBoolean(SettingsKey key) {
		// The default is false unless the default string is exactly true.
		return properties.getBooleanProperty(key.name(), defaultValue(key).equals("true"));
	}
	
	public boolean getBoolean(String key) {
		return properties.getBooleanProperty(key, false);
	}
	
	public int getInt(SettingsKey key) {
		// The default string is converted by Tools.toInteger, e.g. "600" for window_height.
		return properties.getIntProperty(key.name(), Tools.toInteger(defaultValue(key), 0));
	}
	
	public int getInt(String key) {
		return properties.getIntProperty(key, 0);
	}

	public void put(SettingsKey key, String value) {
		// The value is stored, and saved if autoSave is on, before listeners run, so they read the
		// new value.
		properties.setProperty(key.name(), value);
		Set s;
		if ((s = (Set) listeners.get(key)) == null){
			// A key nobody listens to is logged as a warning, but its value is still stored.
			log.warn("Settings listeners for key(" + key + ") are null");
			return;
		}
		Iterator i = s.iterator();
		while(i.hasNext()){
			((SettingsListener)i.next()).settingChanged(key, value);
		}
	}
	
	public void put(String key, String value) {
		properties.setProperty(key, value);
	}
	
	/**
	 * Unlike put, this stores through setIntProperty, which does not autosave, and it returns
	 * quietly when there is no listener; putBool behaves the same way.
	 */
	public void putInt(SettingsKey key, int value) {
		properties.setIntProperty(key.name(), value);
		Set s = (Set) listeners.get(key);
		if (s == null) return;
		Iterator i = s.iterator();
		while (i.hasNext()){
			((SettingsListener)i.next()).settingChanged(key, value);
		}
	}
	
	public void putInt(String key, int value) {
		properties.setIntProperty(key, value);
	}
	
	public void putBool(SettingsKey key, boolean value) {
		properties.setBoolean(key.name(), value);
		Set s = (Set) listeners.get(key);
		if (s == null) return;
		Iterator i = s.iterator();
		while (i.hasNext()){
			((SettingsListener)i.next()).settingChanged(key, value);
		}
	}
	
	public void putBool(String key, boolean value) {
		properties.setBoolean(key, value);
	}
	
	public LinkedList getEnumeratedProperty(SettingsKey key) {
		return getEnumeratedProperty(key.name());
	}
	
	public LinkedList getEnumeratedProperty(String key) {
		String temp;
		// Absent keys give an empty list; the defaults table is not consulted here.
		if ((temp = get(key)) != null){
			LinkedList ret = new LinkedList();
			String[] ents = temp.split("[\\s,;]");
			for(int i=0; i<ents.length; i++) {
				if (!"".equals(ents[i].trim())) ret.addLast(ents[i].trim());
			}
			return ret;
		}
		return new LinkedList();
	}
	
	public void putEnumeratedProperty(SettingsKey key, LinkedList value) {
		putEnumeratedProperty(key.name(), value);
	}
	public void putEnumeratedProperty(String key, LinkedList value) {
		StringBuffer sb = new StringBuffer();
		for (String i:(LinkedList<String>)value){
			if(sb.length() > 0) sb.append(", ");
			sb.append(i);
		}
		// Goes through the String overload of put, so the value is stored and autosaved, but no
		// listener is told, even when called with a SettingsKey.
		put(key, sb.toString());
	}

	public Map getStringToIntegerMap(SettingsKey key) {
		// The map getters and setters bypass listeners, and the map setters also bypass autosave.
		return properties.getStringToIntegerMapProperty(key.name());
	}
	
	public Map getStringToIntegerMap(String key) {
		return properties.getStringToIntegerMapProperty(key);
	}
	
	public void putStringToIntegerMap(SettingsKey key, Map value) {
		properties.setStringToIntegerMapProperty(key.name(), value);
	}
	public void putStringToIntegerMap(String key, Map value) {
		properties.setStringToIntegerMapProperty(key, value);
	}
	public void putStringToStringMap(SettingsKey key, Map value) {
		properties.setStringToStringMapProperty(key.name(), value);
	}
	
	public void putStringToStringMap(String key, Map value) {
		properties.setStringToStringMapProperty(key, value);
	}
	
	public Map getStringToStringMap(SettingsKey key) {
		return properties.getStringToStringMapProperty(key.name());
	}
	
	public Map getStringToStringMap(String key) {
		return properties.getStringToStringMapProperty(key);
	}
	
	// lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
