package ishell.plugins.NanoRangeCheck;

/**
 * Toggle recording state
 */
final class ToggleRecordingTask implements Runnable
{
  private NanoRangeCheckPlugin owner;

  ToggleRecordingTask(NanoRangeCheckPlugin parent)
  {
    this.owner = parent;
  }

  @Override
  public final void run()
  {
    // Must run on the SWT UI thread, since toggleRecording changes buttons and the table. Stops
    // only a recording the user has not stopped meanwhile.
    if (owner.state == NanoRangeCheckState.Recording)
      owner.toggleRecording();
  }
}
