package ishell.plugins.NanoRangeCheck;

/**
 * Refreshes table in NanoRangeCheckPlugin using SWT sync exec
 */
final class RefreshTableTask implements Runnable
{
  private NanoRangeCheckPlugin owner;

  RefreshTableTask(NanoRangeCheckPlugin parent)
  {
    this.owner = parent;
  }

  @Override
  public final void run()
  {
    // Must run on the SWT UI thread, since refreshTable updates table widgets.
    owner.refreshTable();
  }
}
