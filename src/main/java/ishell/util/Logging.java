/*
 * Static wrapper over log4j's Logger.getLogger, typed as Category; not instantiable.
 */
package ishell.util;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Hands out the log4j category of a class, so every class logs under its own name.
 */
public final class Logging
{
	private Logging()
	{
	}

	public static Category get(Class c)
	{
		return Logger.getLogger(c);
	}

	/**
	 * Uses the runtime class, so a subclass instance logs under the subclass name.
	 */
	public static Category get(Object o)
	{
		return get(o.getClass());
	}
}
