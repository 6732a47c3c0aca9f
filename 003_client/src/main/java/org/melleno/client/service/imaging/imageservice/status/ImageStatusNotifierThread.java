package org.melleno.client.service.imaging.imageservice.status;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.melleno.client.common.PGThreadBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ImageStatusNotifierThread
 * 
 * Thread that queues image status messages and contains an API for
 * registering/unregistering listeners.  This class does the actual notification
 * to the listeners of the image statuses.  This thread also implements the
 * IImageStatusListener interface, so statuses it receives are queued and passed
 * on to the registered listeners.
 * 
 */
public class ImageStatusNotifierThread extends PGThreadBase implements IImageStatusListener
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private int waitTimeoutMillis = 30000;
	private Object monitor = new Object();
	private List<IImageStatus> pendingStatuses = new ArrayList<IImageStatus>();
	
	/** Lock used to protect access to the listeners. */
	private ReentrantLock listenerLock = new ReentrantLock();
	private Set<IImageStatusListener> listeners = new LinkedHashSet<IImageStatusListener>();	

	@Override
	protected void runImpl()
	{
		outerloop:
		while(!isStopRequested())
		{
			IImageStatus[] statuses = null;
			
			synchronized(monitor)
			{
				if(pendingStatuses.isEmpty())
				{
					try { monitor.wait(waitTimeoutMillis); } catch(Exception e) {}
				}
				
				if(!pendingStatuses.isEmpty())
				{
					statuses = pendingStatuses.toArray(new IImageStatus[0]);
					pendingStatuses.clear();
				}
			}
			
			if(statuses != null)
			{
				//Copy the listeners to prevent potential deadlocks.  If someone is removed
				//after the copy they should handle that.
				List<IImageStatusListener> notifiers = new ArrayList<IImageStatusListener>();
				listenerLock.lock();
				try
				{
					notifiers.addAll(listeners);
				}
				finally
				{
					listenerLock.unlock();
				}
				
				for(IImageStatus currentStatus : statuses)
				{
					for(IImageStatusListener listener : notifiers)
					{
						if(isStopRequested())
						{
							break outerloop;
						}
						
						try
						{
							listener.onStatusUpdate(currentStatus);
						}
						catch(Exception e)
						{
							logger.warn("Failed to notify listener: " + listener + "  of status: " + currentStatus, e);
							//Log and continue
						}
					}
				}
			}
		}
	}
	
	public void addStatus(IImageStatus status)
	{
		synchronized(monitor)
		{
			pendingStatuses.add(status);
			monitor.notifyAll();
		}
	}

	@Override
	public void onStatusUpdate(IImageStatus status)
	{
		addStatus(status);
	}
	
	public void addImageStatusListener(IImageStatusListener listener)
	{
		listenerLock.lock();
		try
		{
			listeners.add(listener);
		}
		finally
		{
			listenerLock.unlock();
		}
	}
	
	public void removeImageStatusListener(IImageStatusListener listener)
	{
		listenerLock.lock();
		try
		{
			listeners.remove(listener);
		}
		finally
		{
			listenerLock.unlock();
		}
	}
	
	private void notifyListeners(IImageStatus[] statuses)
	{
		if(statuses != null && statuses.length != 0)
		{
			//Copy the list to prevent potential deadlock.  Not sure if this is needed, but
			//for now I'm going to be safe.  If removal/addition occurs while notification is
			//happening we'll just allow it to happen.  We don't guarantee that a listener
			//will get notified of all events after it's added.
			List<IImageStatusListener> notifiers = new ArrayList<IImageStatusListener>();
			listenerLock.lock();
			try
			{
				notifiers.addAll(listeners);
			}
			finally
			{
				listenerLock.unlock();
			}
			
			for(IImageStatus status : statuses)
			{
				for(IImageStatusListener notifier : notifiers)
				{
					//Check for stop so if we're going down we return early.
					if(isStopRequested())
					{
						return;
					}
					
					try
					{
						notifier.onStatusUpdate(status);
					}
					catch(Exception e)
					{
						//Log, but continue processing
						logger.warn("Failed to notify listener: " + notifier + "  of status: " + status, e);
					}
				}
			}
		}
	}

	@Override
	protected void requestStopImpl()
	{
		synchronized(monitor)
		{
			monitor.notifyAll();
		}
		
		super.requestStopImpl();
	}
	
	
}
