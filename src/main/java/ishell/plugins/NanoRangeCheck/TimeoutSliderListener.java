/*
 * The timeout slider stores its raw position under nanotron_time_limit, and each step is 30
 * seconds. The owner's timeLimit holds the total in seconds. Position 5 gives 150 seconds, shown
 * as "Time: 2:30" (150 / 60 = 2 minutes, 150 % 60 = 30 seconds).
 */
package ishell.plugins.NanoRangeCheck;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TimeoutSliderListener implements Listener {
   private NanoRangeCheckPlugin owner;

   TimeoutSliderListener(NanoRangeCheckPlugin owner) {
      this.owner = owner;
   }

   public final void handleEvent(Event event) {
      Settings.instance().putInt(SettingsKey.nanotron_time_limit, this.owner.timeScale.getSelection());
      this.owner.timeLimit = this.owner.timeScale.getSelection() * 30;
      int minutes = this.owner.timeLimit / 60;
      int seconds = this.owner.timeScale.getSelection() * 30 % 60;
      this.owner.timeLabel.setText("Time: " + String.valueOf(minutes) + ":" + String.valueOf(seconds));
      this.owner.timeLabel.pack();
      this.owner.timeLabel.update();
      this.owner.timeLimit = this.owner.timeScale.getSelection() * 30;
   }
}
