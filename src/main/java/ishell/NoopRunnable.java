package ishell;

/**
 * A runnable that does nothing.
 */

final class NoopRunnable implements Runnable
{
    
    /**
     * The parent argument is ignored and nothing is stored.
     */
    NoopRunnable(BaseStatusPanel parent) 
    {
    }

    /**
     * Does nothing.
     */
    public final void run()
    {
    }
}
