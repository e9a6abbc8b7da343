package com.DaldeVik.android.arcade.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the ZvVService. Starts the service's playback when connected
 * and stops it when disconnected.
 */
public final class GameServiceConnection implements ServiceConnection
{
	/**
	 * The connected service, or null when not connected.
	 */
    private ZvVService service;
    
    /**
     * Id passed to the service's playback calls.
     */
    private int clientId = 0;
    
    /**
     * Every playback call uses clientId 0.
     */
    GameServiceConnection()
    {
    }
    
    /**
     * Stop the service's playback if it is connected.
     */
    public final void detach()
    {
        if (service != null)
        {
        	service.stopPlayback(clientId);
        }
    }


    /**
     * Start the connected service's playback again.
     */
    public final void attach()
    {
    	// Unlike detach, this has no null check, so onServiceConnected must have run first.
    	service.startPlayback(clientId);
    }

    
    /**
     * Retrieve the ZvVService by communication via a ServiceBinder,
     * and initiate the service's playback.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder baseBinder)
    {
        // The binder must be a ServiceBinder. Any other IBinder throws ClassCastException.
        service = ((ServiceBinder)baseBinder).service;
    	service.startPlayback(clientId);
    }


    /**
     * Stop the Service's playback.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
    	service.stopPlayback(clientId);
        // Cleared after stopping, so detach does nothing until the next connection.
        service = null;
    }
}
