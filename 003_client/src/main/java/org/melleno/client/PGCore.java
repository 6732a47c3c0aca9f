/*
 * Starts and stops the client's core services as one process-wide instance. startPreBundleStarted
 * needs PGBootstrap to be started first. It then opens or creates the Hibernate database from
 * plug-in mapping resources and builds a Spring context from contributed XML resources. Next it
 * starts the external tool services, and last the image service, imaging engine, rendered image
 * cache and thumbnail provider. stop tears these down in groups, with the database last. Only
 * getModel and getImageProviderRegistry refuse access before start; the other getters may return
 * null.
 */
package org.melleno.client;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.hibernate.cfg.Configuration;
import org.melleno.client.common.NotInitializedException;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGMappingResourceException;
import org.melleno.client.common.RestartRequiredException;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.model.IModel;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.provider.IImageProviderRegistry;
import org.melleno.client.model.image.provider.ImageProviderRegistry;
import org.melleno.client.model.persistence.DbManager;
import org.melleno.client.model.persistence.ISpringBeanManager;
import org.melleno.client.model.persistence.MappingResourceExtensionReader;
import org.melleno.client.model.persistence.SpringBeanManager;
import org.melleno.client.model.persistence.SpringContextResourcesExtensionReader;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.model.thumbnail.ThumbnailProvider;
import org.melleno.client.persistence.DbConfigurationFactory;
import org.melleno.client.preferences.ContributedResourceManager;
import org.melleno.client.preferences.IContributedResource;
import org.melleno.client.preferences.IContributedResourceManager;
import org.melleno.client.preferences.ISettingsManager;
import org.melleno.client.preferences.MappingResource;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.preferences.UpdatePreferences;
import org.melleno.client.service.connectivity.ConnectivityService;
import org.melleno.client.service.connectivity.IConnectivityService;
import org.melleno.client.service.dcraw.DcrawServiceFactory;
import org.melleno.client.service.dcraw.IDcrawService;
import org.melleno.client.service.exiftool.ExifToolServiceFactory;
import org.melleno.client.service.exiftool.IExifToolService;
import org.melleno.client.service.imagemagick.IImageMagickService;
import org.melleno.client.service.imagemagick.ImageMagickServiceFactory;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.imageservice.ImageService;
import org.melleno.client.service.imaging.legacy.ImagingEngine;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCache;
import org.melleno.client.service.imaging.rendercache.RenderedImageCacheFactory;
import org.melleno.client.service.jhead.IJheadService;
import org.melleno.client.service.jhead.JheadServiceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PGCore {
	
    /**
     * System property name; ImageMagick is skipped only when the property's value parses as true.
     */
    static final private String disableImageMagickProperty = "org.melleno.client.disable_imagemagick";
    /**
     * System property name read by isImageMagickFailureBypassed to decide whether an ImageMagick
     * start failure aborts startup.
     */
    static final private String bypassImageMagickFailureProperty = "org.melleno.client.bypass_imagemagick_start_failure";
    
	/**
	 * Test hook bound to one core instance; it can replace the process-wide singleton, swap the
	 * preferences service, and query the ImageMagick switch.
	 */
	static public class InnerTestHelper {
		
		private PGCore core;
		
		public InnerTestHelper(PGCore core) {
			this.core = core;
		}
		
		/**
		 * Every later getInstance call, from any caller, returns newCore.
		 */
		public void resetStaticCoreInstance(PGCore newCore) {			
			PGCoreSingleton.instance = newCore;			
		}
		
		public void setPreferencesService(IPreferencesService service) {
			core.preferencesService = service;
		}

		public boolean isImageMagickEnabled() {
			return core.isImageMagickEnabled();
		}
	}
	
	/**
	 * Holder whose class initialization creates the core the first time getInstance reads it, so
	 * construction is deferred and done once by the JVM. The field is not final so InnerTestHelper
	 * can replace it.
	 */
	static private class PGCoreSingleton {
		private PGCoreSingleton() {}		
		static public PGCore instance = new PGCore();
	} 
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Volatile so a start on one thread is seen by getters on other threads; set by
	 * startPreBundleStarted and never reset by stop.
	 */
	private volatile boolean started = false;
	
	private IModel model;
	private DbManager dbManager;
	private ClassPathXmlApplicationContext springContext;	
	private IContributedResourceManager mappingResourceManager;	
	private IContributedResourceManager springContextResourceManager;
	private IConnectivityService connectivityService;
	/**
	 * Created with the object, unlike the services, but handed out only after start.
	 */
	private IImageProviderRegistry imageProviderRegistry = new ImageProviderRegistry();
	private ThumbnailProvider thumbnailProvider;
	private ImagingEngine imagingEngine;
	private IImageService imageService;
	/**
	 * Package-visible so InnerTestHelper can replace it; filled from Platform in the constructor.
	 */
	IPreferencesService preferencesService;
	
	private IImageMagickService imageMagickService;
	private IDcrawService dcrawService;
	private IRenderedImageCache renderedImageCache;
	private ISpringBeanManager springBeanManager;
	private IJheadService jheadService;
	private IExifToolService exifToolService;
	
	public InnerTestHelper createInnerTestHelper() {
		return new InnerTestHelper(this);
	}
	
	public static PGCore getInstance() {
		return PGCoreSingleton.instance;
	}
	
	public ISettingsManager getSettingsManager() {
		return PGBootstrap.getInstance().getSettingsManager();
	}

	public IContributedResourceManager getMappingResourceManager() {
		return mappingResourceManager;
	}
	
	public IContributedResourceManager getSpringContextResourceManager() {
	    return springContextResourceManager;
	}

	private void assertInitialized() {
		if(!started)
			throw new NotInitializedException("melleno core is not yet initialized.");
	}


	private void assertNotStarted() {
		if(started)
			throw new PGException("melleno core is already started.");
	}

	/**
	 * Builds only light objects; nothing touches the database or Spring until
	 * startPreBundleStarted. Registering the core Spring XML here guarantees the Spring resource
	 * list is never empty.
	 */
	public PGCore() {
		connectivityService = new ConnectivityService();

		preferencesService = Platform.getPreferencesService();

		mappingResourceManager = new ContributedResourceManager();
		springContextResourceManager = new ContributedResourceManager();
		
		// The core API plug-in must be included in each Spring context
		springContextResourceManager.addResource(new MappingResource(MelleNoCorePlugin.ID, "org.melleno.client.core_spring.xml"));
	}
	
	/**
	 * Runs the whole startup in a fixed order: database, Spring, dcraw, jhead, ExifTool,
	 * ImageMagick, then the imaging services. A schema mismatch, a Spring failure, a failed
	 * ImageMagick start in the default mode, or a missing cache directory ends it with an
	 * exception.
	 */
	public void startPreBundleStarted() {
		PGCore core = this;
	
		if(core.started) {
			throw new PGException("melleno core is already started.");	
		}

		// Settings, preferences helpers and ImageIO settings are all read from PGBootstrap, so it
		// must already be running.
		if(!PGBootstrap.getInstance().isStarted()) {
			throw new PGException(core.getClass().getSimpleName() + " requires that " + PGBootstrap.class.getSimpleName() + " is started first.");
		}

		core.logger.info("PGCore starting...");
		
		//
		// Database startup
		//
		
		PGCore dbCore = core;
		{
			dbCore.logger.info("Starting database...");
			// A non-null dbManager means an earlier start got at least this far, even if it later
			// threw, so a retry is rejected here.
			if(dbCore.dbManager != null) {
				throw new PGException("Database already initialized.");
			}

			//
			// Load and register Hibernate hbm.xml mapping resources provided by plug-ins
			//

			{
				// Plug-in mapping resources are registered before the configuration is built, so
				// their hbm.xml files become part of it.
				final MappingResourceExtensionReader loader = new MappingResourceExtensionReader();
				loader.addResourcesFromExtensions(dbCore.getMappingResourceManager());
			}

			Configuration configuration = dbCore.createConfiguration();
			dbCore.dbManager = new DbManager(configuration);

			// A missing database is created and used at once; an existing one is checked for
			// schema drift.
			if(!dbCore.dbManager.isDatabaseCreated()) {
				dbCore.dbManager.createDb();
			}
			else {
				// On drift, the update preferences are cleared and marked in progress, then
				// RestartRequiredException stops startup before Spring or any service exists.
				// dbManager stays set, so this instance cannot start again.
				if(dbCore.dbManager.isSchemaUpdateRequired()) {
					{
						PGCore updateCore = dbCore;
	
						PGPreferencesHelper preferencesHelper = dbCore.createPreferencesHelper();
						UpdatePreferences updatePreferences = new UpdatePreferences(preferencesHelper);
					
						updatePreferences.clearPreferences();
						updatePreferences.setUpdateInProgress(true);
						
						updateCore.logger.info("Enabled update. The database schema is out of sync with the application.");
					}
					
					throw new RestartRequiredException("Database schema update required.");
				}
			}
			
			// Reached both after creating a new database and for an up-to-date existing one.
			dbCore.dbManager.checkJdbcDriver();                       
		}
		
		//
		// Spring
		//
		core.startSpringContext();
		
		//
		// DCRAW
		//
		PGCore dcrawCore = core;		
		{
			try {
				// A dcraw failure is tolerated: the field is reset to null and getDcrawService
				// returns null. The jhead and ExifTool blocks below behave the same way.
				dcrawCore.dcrawService = new DcrawServiceFactory().createDcrawService();
				dcrawCore.dcrawService.start();
			}
			catch(Exception ex) {
				dcrawCore.dcrawService = null;
				dcrawCore.logger.error("Failed to initialize dcraw service. Cause: " + ex, ex);				
			}
		}
		
		//
		// JHEAD
		//
		PGCore jheadCore = core;
		{
			try {
				jheadCore.jheadService = new JheadServiceFactory().createJheadService();
				jheadCore.jheadService.start();
			}
			catch(Exception ex) {
				jheadCore.jheadService = null;
				jheadCore.logger.error("Failed to initialize jhead service. Cause: " + ex, ex);				
			}
		}
		
		//
		// ExifTool
		//
		PGCore exifCore = core;
		{
			try {
				exifCore.exifToolService = new ExifToolServiceFactory().createExifToolService();
				exifCore.exifToolService.start();
			}
			catch(Exception ex) {
				exifCore.exifToolService = null;
				exifCore.logger.error("Failed to initialize ExifTool service. Cause: " + ex, ex);				
			}
		}
		
		//
		// ImageMagick
		//
		if(core.isImageMagickEnabled()) {
		    {		    	
	    	    PGCore imageMagickCore = core;
		    	
				try {
					// Runs only if isImageMagickEnabled allows it; otherwise imageMagickService
					// stays null.
					imageMagickCore.imageMagickService = new ImageMagickServiceFactory().createImageMagickService();	
	        		imageMagickCore.imageMagickService.start();
				}
				catch(Exception ex) {
					imageMagickCore.imageMagickService = null;
					
					final String msg = "Failed to initialize ImageMagick service. Cause: " + ex;
					imageMagickCore.logger.error(msg, ex);
					
					// isImageMagickFailureBypassed returns true when the bypass property is unset,
					// so by default the failure is rethrown and startup stops. Setting the
					// property to true leaves only the log entry and a null service.
					if(imageMagickCore.isImageMagickFailureBypassed()) {					
						throw new PGException(msg, ex);
					}
				}			
	        }		
		}		
		
		//
		// Error pyramid level 1: Set up fundamental services.
		//
		core.started = true;
		
		// started is already true here. If anything below throws, later calls are rejected as
		// already started, and getModel works even though the imaging services are incomplete.
		core.imageService = new ImageService();
		core.imageService.start();
		
		core.imagingEngine = new ImagingEngine();
		core.imagingEngine.start();
			
		{
            // The cache directory must already exist; this code never creates it. A path that is
            // missing or names a plain file throws PGException.
            final ISettingsManager settingsManager = PGCore.getInstance().getSettingsManager();
            final String cacheDirectoryPath = settingsManager.getRenderedImageCachePath();

            final File cacheDirectory = new File(cacheDirectoryPath);
            if(!cacheDirectory.isDirectory()) {
                throw new PGException("Failed to find image cache directory at path: " + cacheDirectoryPath);
            }
            		
            final RenderedImageCacheFactory factory = new RenderedImageCacheFactory();
            core.renderedImageCache = factory.createRenderedImageCache();
            // The factory supplies both the cache and its default encoding strategy, and the cache
            // is started against the checked directory.
            core.renderedImageCache.start(cacheDirectory, factory.createDefaultImageEncodingStrategy());            		
		}
		
		//
		// Error pyramid level 2: Set up derived services dependent on one or more of the level 1 services.
		// 
		
		core.thumbnailProvider = new ThumbnailProvider();
		// Started last, after the image service, imaging engine and render cache above.
		core.thumbnailProvider.start();
	}
	
	/**
	 * Resolves the rendered image cache path from the bootstrap settings and checks it. It throws
	 * PGException unless the path is an existing directory, the same check used inline during
	 * startup.
	 */
	private static File getImageCacheDirectory() {
        final ISettingsManager settingsManager = PGCore.getInstance().getSettingsManager();
        final String cacheDirectoryPath = settingsManager.getRenderedImageCachePath();

        final File cacheDirectory = new File(cacheDirectoryPath);
        if(!cacheDirectory.isDirectory()) {
            throw new PGException("Failed to find image cache directory at path: " + cacheDirectoryPath);
        }
        
        return cacheDirectory;
	}

	/**
	 * Enabled unless the disable property parses as true. Boolean.parseBoolean ignores case and
	 * yields false for null, so "TRUE" disables it, while "yes" or an unset property leaves it
	 * enabled.
	 */
	final boolean isImageMagickEnabled() {
	    boolean result = true;
        
	    final String imageMagickDisabledValue = System.getProperty(disableImageMagickProperty);    
        final boolean imageMagickDisabled = Boolean.parseBoolean(imageMagickDisabledValue);
        if(imageMagickDisabled) { 
            logger.debug("ImageMagick is explicitly disabled.");               
            result = false;
        }			
	    
	    return result;
	}
	
    /**
     * Returns true unless the bypass property parses as true. A true result makes the caller
     * rethrow an ImageMagick start failure, so
     * -Dorg.melleno.client.bypass_imagemagick_start_failure=true turns that failure into a log
     * entry only.
     */
    private boolean isImageMagickFailureBypassed() {
        boolean result = true;
        
        final String bypassImageMagickFailureValue = System.getProperty(bypassImageMagickFailureProperty);    
        final boolean bypassImageMagickFailure = Boolean.parseBoolean(bypassImageMagickFailureValue);
        if(bypassImageMagickFailure) { 
            logger.debug("ImageMagick startup failures will be ignored.");		                     
            result = false;
        }
        
        return result;
    }
    
    /**
     * Same steps as the ImageMagick block in startPreBundleStarted: create and start the service,
     * and on failure null the field, log, and rethrow as PGException when
     * isImageMagickFailureBypassed is true.
     */
    private void startImageMagickService() {
        try {
            imageMagickService = new ImageMagickServiceFactory().createImageMagickService();
            imageMagickService.start();
        }
        catch(Exception ex) {
            imageMagickService = null;
            
            final String msg = "Failed to initialize ImageMagick service. Cause: " + ex;
            logger.error(msg, ex);
            
            if(isImageMagickFailureBypassed()) {                  
                throw new PGException(msg, ex);
            }
        }       
    }

    
	/**
	 * Gathers the Spring XML paths from plug-in extensions plus the core entry added in the
	 * constructor. It builds the application context from them, then wraps it in a
	 * SpringBeanManager and takes the model from it.
	 */
	private void startSpringContext() {
		logger.info("Starting Spring...");

		//
		// Load and register Spring mapping resources from extensions
		//
		final SpringContextResourcesExtensionReader loader = new SpringContextResourcesExtensionReader();		
		loader.addResourcesFromExtensions(getSpringContextResourceManager());
		

		// Null entries in the returned array are skipped below; only a null array is treated as an
		// error.
		final IContributedResource[] resources = getSpringContextResourceManager().getResources();
		if(resources == null)
			throw new PGMappingResourceException(null, "No Spring context resources registered.");

		final List<String> resourcePaths = new LinkedList<String>();

		for(IContributedResource r : resources) {
			if(r != null) {
				logger.info("Adding Spring context resource [" + r.getResourcePath() + "] from plug-in [" + r.getRequestingPluginId() + "]");
				resourcePaths.add(r.getResourcePath());
			}
		}			

		// Paths keep the manager's order, and that order is passed unchanged to the context.
		final String[] springContextResources = resourcePaths.toArray(new String[resourcePaths.size()]);

		// This constructor loads and refreshes the context at once, so bean creation errors
		// surface here and abort startup.
		springContext = new ClassPathXmlApplicationContext(springContextResources);
		springBeanManager = new SpringBeanManager(springContext);
		
		model = springBeanManager.getModel();
	}

	/**
	 * Same steps as the dcraw block in startPreBundleStarted; a failure leaves dcrawService null
	 * and is only logged.
	 */
	private void startDcrawService() {
        try {
            dcrawService = new DcrawServiceFactory().createDcrawService();
            dcrawService.start();
        }
        catch(Exception ex) {
            dcrawService = null;
            logger.error("Failed to initialize dcraw service. Cause: " + ex, ex);
        }
	}
	
    /**
     * Same pattern for jhead: a failure nulls the field and is logged, never rethrown.
     */
    private void startJheadService() {
        try {
            jheadService = new JheadServiceFactory().createJheadService();
            jheadService.start();
        }
        catch(Exception ex) {
            jheadService = null;
            logger.error("Failed to initialize jhead service. Cause: " + ex, ex);
        }
    }
    
    /**
     * Same pattern for ExifTool: a failure nulls the field and is logged, never rethrown.
     */
    private void startExifToolService() {
        try {
            exifToolService = new ExifToolServiceFactory().createExifToolService();
            exifToolService.start();
        }
        catch(Exception ex) {
            exifToolService = null;
            logger.error("Failed to initialize ExifTool service. Cause: " + ex, ex);
        }    
    }

	public ImageIoSettings getImageIoSettings() {
		return PGBootstrap.getInstance().getImageIoSettings();
	}
	
	public IPreferencesService getPreferencesService() {
		return preferencesService;
	}

	public PGPreferencesHelper createPreferencesHelper() {
		return PGBootstrap.getInstance().createPreferencesHelper();
	}
	
	/**
	 * Gets a fresh helper from PGBootstrap and sets its qualifier to scope before returning it.
	 */
	public PGPreferencesHelper createPreferencesHelper(String scope) {		
		PGPreferencesHelper preferencesHelper = PGBootstrap.getInstance().createPreferencesHelper();
		preferencesHelper.setQualifier(scope);		
		return preferencesHelper;
	}

	public void startPostBundleStarted() {
				
	}	

	/**
	 * Stops services and Spring inside one guarded block. Because that block catches everything,
	 * stopDatabase always runs afterwards.
	 */
	public void stop() {
		logger.info("PGCore stopping...");

		try {
			stopServices();
	
			stopSpringContext();		
		}
		catch(Exception ex) {
			logger.error("Unhandled exception during stop.", ex);
		}
					
		// It's last in, first out for the persistence layer 
		stopDatabase();
		
		logger.info("PGCore stopped.");
	}

    /**
     * Nulling the field after close makes a repeated stop skip this step.
     */
    private void stopSpringContext() {
    	if(springContext != null) {
    		logger.info("Stopping Spring...");
    		springContext.close();
    		logger.info("Stopped Spring.");
    		springContext = null;
    	}    	
    }

	/**
	 * Each service stops in its own try block, so one failure is logged and does not keep the
	 * others from stopping. A service that never started is only dropped, and every field stopped
	 * here is nulled.
	 */
	private void stopServices() {
		logger.info("Stopping services...");
		
		try {
			if(thumbnailProvider != null) {
				if(thumbnailProvider.isStarted()) {
					this.thumbnailProvider.stop();					
				}
				
		        thumbnailProvider = null;
			}
		}
		catch(Exception ex) {
			logger.error("Failed to stop thumbnail provider. Cause: " + ex, ex);
		}
		
        try {
            if(imageService != null) {
                if(imageService.isStarted()) {
                    this.imageService.stop();                   
                }
                
                imageService = null;
            }
        }
        catch(Exception ex) {
            logger.error("Failed to stop image service. Cause: " + ex, ex);
        }

        try {
            if(imagingEngine != null) {
                if(imagingEngine.isStarted()) {
                    this.imagingEngine.stop();                  
                }
                
                imagingEngine = null;
            }
        }
        catch(Exception ex) {
            logger.error("Failed to stop imaging engine. Cause: " + ex, ex);
        }
				
		try {
			// Pauses 100 ms after the services stop; any exception from the sleep is ignored.
			Thread.sleep(100);                    
		}
		catch(Exception ex) {}        
	}
	
	public ImagingEngine getImagingEngine() {
		return imagingEngine;
	}
	
	public IImageService getImageService() {
		return imageService;
	}
	
	public IImageMagickService getImageMagickService() {
		return imageMagickService;
	}
	
	public IDcrawService getDcrawService() {
	    return dcrawService;
	}
	
	public IJheadService getJheadService() {
	    return jheadService;
	}
	
	public IExifToolService getExifToolService() {
	    return exifToolService;
	}
	
	/**
	 * Throws NotInitializedException until startPreBundleStarted has set started.
	 */
	public IImageProviderRegistry getImageProviderRegistry() {
		assertInitialized();
		return imageProviderRegistry;
	}
	
	public IModel getModel() {
		// Throws NotInitializedException before start; after start the model comes from the Spring
		// context.
		assertInitialized();
		return model;
	}
	
	public IThumbnailProvider getThumbnailProvider() {
		return thumbnailProvider;
	}
	
	public IConnectivityService getConnectivityService() {
		return connectivityService;
	}
	
	public DbManager getDbManager() {
		return dbManager;
	}

	public IRenderedImageCache getRenderedImageCache() {
		return renderedImageCache;
	}

    /**
     * Same database steps as the inline block in startPreBundleStarted: load mapping resources,
     * build the configuration, then create the database or raise RestartRequiredException on
     * schema drift.
     */
    private void startDatabase() {		
		logger.info("Starting database...");
		if(dbManager != null) {
			throw new PGException("Database already initialized.");
		}

		//
		// Load and register Hibernate hbm.xml mapping resources provided by plug-ins
		//

		loadMappingResources();

		Configuration configuration = createConfiguration();
		dbManager = new DbManager(configuration);

		if(!dbManager.isDatabaseCreated()) {
			dbManager.createDb();
		}
		else {
			if(dbManager.isSchemaUpdateRequired()) {
				enableSchemaUpdate();
				throw new RestartRequiredException("Database schema update required.");
			}
		}
		
		dbManager.checkJdbcDriver();                       
	}
    
    /**
     * Resets the update preferences and sets the in-progress flag; callers throw
     * RestartRequiredException right after.
     */
    private void enableSchemaUpdate() {
    	PGPreferencesHelper preferencesHelper = createPreferencesHelper();
    	UpdatePreferences updatePreferences = new UpdatePreferences(preferencesHelper);
    	
    	updatePreferences.clearPreferences();
    	updatePreferences.setUpdateInProgress(true);
    	
		logger.info("Enabled update. The database schema is out of sync with the application.");
    }
    
	/**
	 * Registers plug-in hbm.xml resources with the shared mapping resource manager.
	 */
	private void loadMappingResources() {
		final MappingResourceExtensionReader loader = new MappingResourceExtensionReader();		
		loader.addResourcesFromExtensions(getMappingResourceManager());
	}
	
	/**
	 * Picks the DbConfigurationFactory constructor by whether a mapping manager exists. The
	 * constructor always assigns one, so the branch without mappings is taken only if that field
	 * is null. The catch only rethrows, so every exception propagates.
	 */
	private Configuration createConfiguration() {
		try {
			final Configuration configuration;
			final ISettingsManager settingsManager = getSettingsManager();
			final IContributedResourceManager mappingResourceManager = getMappingResourceManager();

			if(mappingResourceManager != null) {			
				final DbConfigurationFactory factory = new DbConfigurationFactory(settingsManager, mappingResourceManager);
				configuration = factory.createConfiguration();
			}
			else {
				final DbConfigurationFactory factory = new DbConfigurationFactory(settingsManager);
				configuration = factory.createConfiguration();
			}
			
			return configuration;
		}
		catch(PGMappingResourceException ex) {
			throw ex;
		}
	}
	
	/**
	 * Static form of the configuration choice, with settings and mappings passed in instead of
	 * read from this instance.
	 */
	private static Configuration createConfiguration(ISettingsManager settingsManager, IContributedResourceManager mappingResourceManager) {
		final Configuration configuration;

		if(mappingResourceManager != null) {			
			final DbConfigurationFactory factory = new DbConfigurationFactory(settingsManager, mappingResourceManager);
			configuration = factory.createConfiguration();
		}
		else {
			final DbConfigurationFactory factory = new DbConfigurationFactory(settingsManager);
			configuration = factory.createConfiguration();
		}
		
		return configuration;
	}	
	
	/**
	 * Returns quietly when no database was started; a failure in stopDb is logged and leaves
	 * dbManager set.
	 */
	private void stopDatabase() {
		try {
			if(dbManager == null)
				return;

			this.dbManager.stopDb();
			this.dbManager = null;
		}
		catch(Exception ex) {
			logger.error("Failed to stop database. Cause: " + ex, ex);
		}   
	}

	/**
	 * Returns null instead of throwing on any failure, including a call before start, since the
	 * registry getter asserts initialization. SLF4J puts handle in the placeholder and logs ex as
	 * the throwable.
	 */
	public File getImageFile(final IImageHandle handle) {
		File file = null;
		
		try {
			file = getInstance().getImageProviderRegistry().getImageFile(handle);
		}
		catch(Exception ex) {
			logger.error("Exception while retrieving image file for handle {}. Cause: ", handle, ex);
		}
		
		return file;
	}

	/**
	 * Null before startup reaches Spring and after stop closes the context.
	 */
	public ApplicationContext getApplicationContext() {
		return springContext;
	}

	public ISpringBeanManager getSpringBeanManager() {
		return springBeanManager;
	}
}
