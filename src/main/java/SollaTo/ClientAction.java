/*
 * Abstract action whose run can use the client stored by setNeuroClient.
 */
package SollaTo;

public abstract class ClientAction
{
    protected NeuroClient nc;
    public abstract void run();
    public void setNeuroClient(NeuroClient nc)
    {
        this.nc = nc;
    }
}
