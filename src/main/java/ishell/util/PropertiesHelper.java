/*
 * Keeps one properties file in memory and reads or writes typed values in it. reload loads the
 * file only when its modification time is newer than at the last load, and the constructor calls
 * it once. Setters change only memory, except setProperty with autoSave on, which writes the whole
 * file. Lists and maps are flattened to single strings: lists are joined by commas, and maps
 * become key,value pairs joined by colons.
 */
package ishell.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Category;

public class PropertiesHelper
{
	private Category	log;
	private File		file;
	private Properties	properties;
	/**
	 * File time at the last load; starting at 0 lets the first reload load any existing file.
	 */
	private long		lastModified;
	private boolean		autoSave;
	
	public PropertiesHelper(File file)
	{
		this.log = Logging.get(this);
		this.lastModified = 0L;
		this.properties = new Properties();
		this.autoSave = false;
		this.file = file;
		reload();
	}

	public void setAutoSave(boolean autoSave)
	{
		this.autoSave = autoSave;
	}
	
	public boolean isChanged()
	{
		// File.lastModified returns 0 for a missing file, so a missing file never counts as
		// changed and nothing is loaded.
		if (file.lastModified() > lastModified) return true;
		return false;
	}
	
	public boolean reload()
	{
		// Any failure, including an IOException while reading, is rethrown unchecked.
		try{
			if(!isChanged()) return false;
			log.info("(Re-)Loading configuration from " + file.getCanonicalPath());
			// The time is recorded before reading, so an edit made during the load still counts as
			// a change later.
			lastModified = file.lastModified();
			// Keys dropped from the file vanish from memory too, including values that were set
			// but not saved.
			properties.clear();
			try (FileInputStream in = new FileInputStream(file)){
				properties.load(in);
			}
			return true;
		}catch(Throwable t){throw rethrowUnchecked(t);}
	}
	
	public boolean save()
	{
		try (FileOutputStream os = new FileOutputStream(file))
		{
			// The stream is closed after storing, whether or not the store succeeded.
			return save(os);
		} catch (IOException e){
			log.error("Error while saving: "+e, e);
		}
		return false;
	}
	
	public boolean save(OutputStream os)
	{
		try
		{
			// Properties.store writes the whole set after this comment header and a timestamp
			// line.
			properties.store(os,"examplecorp iShell settings");
			return true;
		} catch (IOException e){
			log.warn("Error while saving");
		}
		return false;
	}

	public String getProperty(String prop, String def)
	{
		String ret;
		if((ret = properties.getProperty(prop)) != null){
			log.debug("Read property["+prop+"]: ["+ret+"]");
		}else{
			ret = def;
			log.debug("Using default value for["+prop+"]: ["+ret+"]");
		}
		return ret;
	}
	
	public void setProperty(String prop, String value)
	{
		this.properties.setProperty(prop, value);
		// Only this setter can save on its own; the typed setters below change memory only.
		if (this.autoSave)
			this.save();
	}
	
	public int getIntProperty(String prop, int def)
	{
		String temp;
		int ret = def;
		if((temp = properties.getProperty(prop)) != null){
			try{
				// Surrounding spaces are trimmed, so " 42 " gives 42; text that still fails to
				// parse keeps the default.
				ret = Integer.parseInt(temp.trim());
			}catch(NumberFormatException e){
				log.warn("Unable to parse argument for property " + prop + " to integer: " + temp);
			}
		}
		return ret;
	}
	
	public void setIntProperty(String prop, int value)
	{
		this.properties.setProperty(prop, ""+value);
	}

	public boolean getBooleanProperty(String prop, boolean def)
	{
		String temp;
		if((temp = properties.getProperty(prop)) != null)
		{
			// Only an exact lowercase true after trimming gives true; TRUE or yes give false.
			return "true".equals(temp.trim());
		}
		return def;
	}
	
	public void setBoolean(String prop, boolean value)
	{
		this.properties.setProperty(prop, value ? "true" : "false");
	}
	
	public LinkedList getEnumeratedProperty(String prop, LinkedList def)
	{
		String temp;
		if((temp = getProperty(prop, null)) != null)
		{
			LinkedList ret = new LinkedList();
			// Each single space, comma or semicolon splits, so "a, b;c" yields a, an empty piece,
			// b and c; the empty pieces are dropped below.
			String[] ents = temp.split("[\\s,;]");
			for (int i = 0; i < ents.length; i++)
			{
				if (!"".equals(ents[i].trim())) ret.addLast(ents[i].trim());
			}
			return ret;
		}
		// Returns a copy, so changing the result leaves def untouched.
		return new LinkedList(def);
	}
	
	public void setEnumeratedProperty(String prop, LinkedList values)
	{
		StringBuffer sb = new StringBuffer();
		for(String i: (LinkedList<String>)values){
			// Joining with ", " lets getEnumeratedProperty split the string back into the same
			// items.
			if(sb.length() > 0) sb.append(", ");
			sb.append(i);
		}
		this.properties.setProperty(prop, sb.toString());
	}
	
	public void setStringToIntegerMapProperty(String prop, Map map)
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator i = map.keySet().iterator(); i.hasNext();){
			String key = (String)i.next();
			Integer value = (Integer)map.get(key);
			// Entries follow the map's iteration order, e.g. a->1 and b->2 become "a,1:b,2".
			sb.append(key + "," + value);
			if (i.hasNext())
				sb.append(":");
		}
		this.properties.setProperty(prop, sb.toString());
	}
	
	public Map getStringToIntegerMapProperty(String prop)
	{
		String temp;
		Map ret = new HashMap();
		if ((temp=getProperty(prop,null)) != null)
		{
			String[] ents = temp.split(":");
			for (int i = 0; i < ents.length; i++)
			{
				// an empty map is stored as an empty string
				if ("".equals(ents[i])) continue;
				String[] keyVal = ents[i].split(",");
				// Integer.decode also accepts 0x, # and leading-zero octal forms, so "a,0x10" maps
				// a to 16.
				ret.put(keyVal[0], Integer.decode(keyVal[1]));
			}
		}
		return ret;
	}
	
	public void setStringToStringMapProperty(String prop, Map map)
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator i = map.keySet().iterator(); i.hasNext();){
			String key = (String)i.next();
			String s = (String)map.get(key);
			sb.append(key + "," + s);
			if (i.hasNext())
				sb.append(":");
		}
		this.properties.setProperty(prop, sb.toString());
	}
	
	public Map getStringToStringMapProperty(String prop)
	{
		String temp;
		Map ret = new HashMap();
		if ((temp=getProperty(prop,null)) != null)
		{
			String[] ents = temp.split(":");
			for (int i = 0; i < ents.length; i++)
			{
				// an empty map is stored as an empty string
				if ("".equals(ents[i])) continue;
				// The limit of 2 splits only at the first comma, so a value may contain commas but
				// not colons.
				String[] keyVal = ents[i].split(",",2);
				ret.put(keyVal[0], keyVal[1]);
			}
		}
		return ret;
	}
	
	// lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
