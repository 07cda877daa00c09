package Requests;

/**
 * A request that is made without authorization (see PSThread.getURLConnection).
 */
public class UpdateServiceThread extends PSThread
{
}
