package SollaTo;

/**Watchdog of the connection: checks every few seconds that the threads of the
 * connection are still alive and, if one of them died while the client is
 * connected, ends the connection the way a read error does.*/
class ActivityChecker extends Thread
{
    private static final long INTERVAL = 3000;
    
    NeuroClient nc;
    volatile boolean works;
    
    public ActivityChecker(NeuroClient nc)
    {
        super("ActivityChecker");
        this.nc=nc;
        works=true;
        setDaemon(true);
        start();
    }
    
    @Override
    public void run()
    {
        while(works)
        {
            try
            {
                Thread.sleep(INTERVAL);
            }
            catch(InterruptedException e)
            {
                works=false;
                return;
            }
            if(!works || !nc.connected) continue;
            NetworkUtilities nu=nc.nu;
            if(nu==null) continue;
            if(!alive(nu.reader) || !alive(nu.writer) || !alive(nc.ch) || !alive(nc.rs))
            {
                if(works && nc.connected)
                {
                    nc.log("ActivityChecker: a connection thread has died, closing the connection");
                    works=false;
                    nu.killConnection();
                    // a dead RequestSender never notifies: wake whoever waits on it
                    // (the EDT), so that the queued killConnection can run
                    RequestSender rs=nc.rs;
                    if(rs!=null && !rs.isAlive())
                    {
                        synchronized(rs)
                        {
                            rs.notifyAll();
                        }
                    }
                }
                return;
            }
        }
    }
    
    private boolean alive(Thread t)
    {
        return t!=null && t.isAlive();
    }
}
