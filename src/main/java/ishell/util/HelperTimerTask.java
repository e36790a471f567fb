/*
 * Calls the service's fireTimeout on a Timer owned by this task, and logs anything the callback
 * throws.
 */
package ishell.util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

class HelperTimerTask extends TimerTask
{
	private static Category	log;
	private TimerService	service;
	private Timer			timer;

	static
	{
		log = Logging.get(HelperTimerTask.class);
	}

	HelperTimerTask(TimerService service)
	{
		this.timer = new Timer();
		this.service = service;
	}

	public void setSchedule(long delay, long interval)
	{
		// A TimerTask can be scheduled only once; a second call throws IllegalStateException.
		this.timer.schedule(this, delay, interval);
	}

	@Override
	public boolean cancel()
	{
		timer.cancel();
		return super.cancel();
	}

	@Override
	public void run()
	{
		try
		{
			// Catching Throwable keeps later runs going after a failing callback.
			service.fireTimeout();
		} catch (Throwable e)
		{
			log.warn("Error in scheduled task: " + e, e);
		}
	}
}
