/*
 * Builds and holds the client's core services as one process-wide instance, and hands them out
 * only once start has finished. start runs one time under a lock and works in a fixed order: it
 * routes java.util.logging into SLF4J, finds the preferences service and instance scope, builds
 * the settings manager, records whether this is the first run, starts the directory and file
 * services, loads the JAI native libraries and creates the ImageIO settings. Every getter except
 * isStarted calls checkStarted, so none of them can be used until start succeeds. stop shuts the
 * two services down and then shuts logging down. InnerTestHelper lets tests inject preferences
 * objects or swap the singleton before start.
 */
package org.melleno.client.core.bootstrap;

import ch.qos.logback.classic.LoggerContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.core.bootstrap.directory.IDirectoryService;
import org.melleno.client.core.bootstrap.directory.PGDirectoryService;
import org.melleno.client.core.bootstrap.file.IFileService;
import org.melleno.client.core.bootstrap.file.PGFileService;
import org.melleno.client.preferences.ISettingsManager;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.preferences.SettingsManager;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.jai.JAINativeDependencyLoader;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

@SuppressWarnings("restriction")
public class PGBootstrap{
	/**
	 * Read without the lock by the fast path in start and by isStarted, and set only as the last
	 * step inside the synchronized block, so a true value means every service field below has been
	 * assigned.
	 */
	private volatile boolean started;
	private IPreferencesService preferencesService;
	private IScopeContext instanceScopeContext;
	/**
	 * True only if the preference key was absent when start last ran.
	 */
	private boolean firstRunSinceInstall;
	private IDirectoryService directoryService;
	private IFileService fileService;
	private ImageIoSettings imageIoSettings;
	private ISettingsManager settingsManager;
	
	
	/**
	 * Lazily filled cache for getPGDefaultPicturesDirName.
	 */
	private String defaultPicturesDirName;
	

	
	/**
	 * Not final, because stop sets it to null once logback has been shut down.
	 */
	private Logger log=LoggerFactory.getLogger(getClass());
	
	
	//inner class
	private static class PGBootstrapSingleton
	{
	  /**
	   * Holder class, so the JVM creates the instance on the first getInstance call; the field is
	   * not final so InnerTestHelper can replace it.
	   */
	  public static PGBootstrap instance = new PGBootstrap();
	}
	
	public static PGBootstrap getInstance()
	{
		return  PGBootstrapSingleton.instance;
	}	

	
	/**
	 * A non-static inner class, so its setters write to the enclosing instance; they must be
	 * called before start, because start only fills these fields when they are still null.
	 */
	public class InnerTestHelper
	{
		public void resetStaticInstance(PGBootstrap instance)
		{
			PGBootstrapSingleton.instance=instance;
		}

		public void setPreferencesService(IPreferencesService preferencesService)
		{
			PGBootstrap.this.preferencesService=preferencesService;
		}

		public void setInstanceScopeContext(IScopeContext scopeContext)
		{
			PGBootstrap.this.instanceScopeContext=scopeContext;
			
		}

	}
	
	/**
	 * Should only be used in tests.
	 */
	public InnerTestHelper createInnerTestHelper()
	{
		return new InnerTestHelper();
	}

	private void checkStarted()
	{
		if(!started)
		{
			throw new PGException(getClass().getSimpleName()+" not yet started.");
		}
	}

	
	public void start()
	{
		// Fast path without the lock; the check is repeated inside the lock so that two threads
		// calling at once start only once.
		if(started)
		{
			return;
		}
		
		synchronized(this)
		{
			if(started)
			{
				return;
			}

			
			if(log.isInfoEnabled())
			{
				log.info("Starting "+getClass()+"  on  "+getCurrentTimeAsStr());
			}
			
			// Runs first so that later java.util.logging output in start already goes through
			// SLF4J.
			configureJulBridging();

			logPlatformLogLocation();
			
			if(preferencesService==null)
			{//unless, of course, it was set in tests
				preferencesService=Platform.getPreferencesService();
			}
			
			if(instanceScopeContext==null)
			{
				instanceScopeContext=new InstanceScope();
			}
			
			// The settings manager and the directory service each get their own helper, because
			// the directory service turns on alias replacement on the helper it receives.
			if(settingsManager==null)
			{
				settingsManager=new SettingsManager(createPreferencesHelperNoCheckStarted());
			}

			
			// Must come after the preferences service and scope are resolved, because it reads and
			// writes through them.
			setFirstRunSinceInstall();

			
			directoryService=new PGDirectoryService(createPreferencesHelperNoCheckStarted());
			directoryService.start();

			
			fileService=new PGFileService();
			fileService.start();
			
			// A load failure throws PGException out of start, so started stays false and all
			// getters keep throwing.
			startJAI();
			
			imageIoSettings=new ImageIoSettings();

			
			started=true;
		}
		
	}
	
	
	
	private void configureJulBridging()
	{
		SLF4JBridgeHandler.install();
		
		//remove console handlers from the j.u.l root logger
		java.util.logging.Logger rootJulLogger = java.util.logging.Logger.getLogger("");
		if(rootJulLogger!=null)
		{
			Handler[] julHandlers = rootJulLogger.getHandlers();
			if(julHandlers!=null)
			{
				for(int i=0;i<julHandlers.length;i++)
				{
					Handler julHandler=julHandlers[i];
					if(julHandler!=null)
					{
						if(julHandler instanceof ConsoleHandler)
						{
							rootJulLogger.removeHandler(julHandler);
						}
					}
				}
			}
		}			
		
		
		//test the j.u.l bridge:
		java.util.logging.Logger julLogger = java.util.logging.Logger.getLogger(getClass().getName());
		julLogger.info("Set up bridging of java.util.loggging to SLF4J.");
	}	

	private void logPlatformLogLocation()
	{
		try
		{
			// Outside a running Eclipse platform this logs nothing, and any failure is only logged
			// as a warning.
			if(Platform.isRunning())
			{
				log.info("Platform log is: {}", Platform.getLogFileLocation().toString());
			}
		}
		catch(Exception ex)
		{
			log.warn("Failed to get platform log. Cause:",ex);
		}
	}


	private String getCurrentTimeAsStr()
	{
		// Returns the empty string if formatting fails, so the start log message never throws.
		String rval="";
		try
		{
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
			rval=format.format(new Date());
		}
		catch(Exception e)
		{
		}
		
		return rval;
	}


	private void setFirstRunSinceInstall()
	{
		PGPreferencesHelper prefsHelper=new PGPreferencesHelper(preferencesService);
		prefsHelper.setScopeContext(instanceScopeContext);
		//read
		firstRunSinceInstall=prefsHelper.getBoolean("org.melleno.client.FirstRunSinceInstall",true);
		//write
		prefsHelper.setPreference("org.melleno.client.FirstRunSinceInstall", Boolean.toString(false));
	}


	public IPreferencesService getPreferencesService()
	{
		checkStarted();
		return preferencesService;
	}
	
	//creates a fresh one every call...
	public PGPreferencesHelper createPreferencesHelper()
	{
		// Runs only after start; each call returns a new helper that shares the same service and
		// scope.
		checkStarted();
		PGAssert.assertNotNull("getPreferencesService() cannot be null",getPreferencesService());
		PGAssert.assertNotNull("getInstanceScopeContext() cannot be null",getInstanceScopeContext());
		
		PGPreferencesHelper prefsHelper=new PGPreferencesHelper(getPreferencesService());
		prefsHelper.setScopeContext(getInstanceScopeContext());
		return prefsHelper;
	}	
	
	/**
	 * Used inside start while started is still false, where the public getters would throw.
	 */
	private PGPreferencesHelper createPreferencesHelperNoCheckStarted()
	{
		PGAssert.assertNotNull("preferencesService cannot be null",preferencesService);
		PGAssert.assertNotNull("instanceScopeContext cannot be null",instanceScopeContext);
		
		PGPreferencesHelper prefsHelper=new PGPreferencesHelper(preferencesService);
		prefsHelper.setScopeContext(instanceScopeContext);
		return prefsHelper;
	}	

	public IScopeContext getInstanceScopeContext()
	{
		checkStarted();
		return instanceScopeContext;
	}


	private void startJAI()
	{
		try
		{
			JAINativeDependencyLoader depLoader=new JAINativeDependencyLoader();
			depLoader.load();
		}
		catch(LinkageError linkError)
		{
			throw new PGException("Failed to load JAI. Cause: "+linkError, linkError);
		}
		catch(Exception anyException)
		{
			throw new PGException("Failed to load JAI. Cause: "+anyException, anyException);
		}
	}


	public boolean isFirstRunSinceInstall()
	{
		checkStarted();
		return firstRunSinceInstall;
	}



	/**
	 * Not guarded by started. Each step has its own try, so one failure does not skip the rest;
	 * before start the null services throw inside their try blocks and the error is only logged.
	 */
	public void stop()
	{
		//Never have this throw.
		
		try
		{
			log.info("Stopping {}...",getClass().getSimpleName());
		}
		catch(Exception ex){}

		try
		{
			directoryService.stop();
		}
		catch(Exception ex)
		{
			log.error("Failed to shut down directory service.",ex);
		}

		try
		{
			fileService.stop();
		}
		catch(Exception ex)
		{
			log.error("Failed to shut down file service.",ex);
		}
		
		try
		{
			log.info("Stopping logging...");
		}
		catch(Exception ex){}

		
		try
		{
			// The bridge is removed before logback is reset, so JUL records are no longer
			// forwarded into a context that is being shut down.
			SLF4JBridgeHandler.uninstall();
		}
		catch(Exception ex)
		{}
				
				
		try
		{
			ILoggerFactory loggerFactory=LoggerFactory.getILoggerFactory();
			// Shutdown happens only when SLF4J is bound to logback; log is cleared either way
			// unless the call throws.
			if(loggerFactory instanceof LoggerContext)
			{
			 LoggerContext context = (LoggerContext) loggerFactory;
			context.shutdownAndReset();
			}
			log=null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.err.println("Failed to shut down logging. "+ex);
		}

		
	}

	public IDirectoryService getDirectoryService()
	{
		checkStarted();
		return directoryService;
	}
	

	public IFileService getFileService()
	{
		checkStarted();
		return fileService;
	}

	
	public ImageIoSettings getImageIoSettings()
	{
		checkStarted();
		return imageIoSettings;
	}


	public ISettingsManager getSettingsManager()
	{
		checkStarted();
		return settingsManager;
	}


	public boolean isStarted()
	{
		return started;
	}


	/**
	 * Not synchronized and not started-checked; if the computed name is empty, it is computed
	 * again on every call.
	 */
	public String getPGDefaultPicturesDirName()
	{
		if(PGStringUtility.isEmptyString(defaultPicturesDirName))
		{
			defaultPicturesDirName=createPGDefaultPicturesDirName();
		}
		return defaultPicturesDirName;
	}


	/**
	 * Example: user.home "C:\Users\a" with os.name "Windows 7" gives "C:\Users\a\My Documents\My
	 * Pictures\melleno", and "Windows Vista" gives "C:\Users\a\Pictures\melleno".
	 */
	private String createPGDefaultPicturesDirName()
	{
		String defaultPicturesDirName="";
		String osName = System.getProperty("os.name"); 		 
		String userHome=System.getProperty("user.home");
		if(PGStringUtility.isNonEmptyString(userHome))
		{
			defaultPicturesDirName=userHome;
			if(!userHome.endsWith(File.separator))
			{
				defaultPicturesDirName+=File.separator;
			}
			if(PGStringUtility.isNonEmptyString(osName))
			{
				// Tested before the generic Windows branch, because "windows vista" also contains
				// "windows".
				if(osName.toLowerCase().contains("vista"))
				{
					defaultPicturesDirName+="Pictures";
				}
				else if(osName.toLowerCase().contains("windows"))
				{
					defaultPicturesDirName+="My Documents"+File.separator+"My Pictures";
				}	
			}

			
			defaultPicturesDirName+=File.separator + "melleno";
			
		}
		
		// Failures to create the directory or to write to it are only logged; the path is returned
		// either way.
		if(PGStringUtility.isNonEmptyString(defaultPicturesDirName))
		{
			try
			{
				File defaultPicturesDir = new File(defaultPicturesDirName);
				if(!defaultPicturesDir.exists())
				{
					boolean dirMade = defaultPicturesDir.mkdirs();
					if(!dirMade)
					{
						log.error("Failed to create Default PG Pictures directory : " + defaultPicturesDirName);
					}
				}
				
				if(!defaultPicturesDir.canWrite())
				{
					log.error("Cannot write to Default PG Pictures directory : " + defaultPicturesDirName);
				}
			}
			catch(Exception e)
			{
				log.error("Errors happened while creating Default PG Pictures directory : " + defaultPicturesDirName);
			}
		}		
		
		return defaultPicturesDirName;
	}
	
}
