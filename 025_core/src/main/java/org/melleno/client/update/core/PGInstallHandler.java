/*
 * Records a FeatureData snapshot of a feature with a FeatureDataManager after each successful
 * install or unconfigure, and passes every other update lifecycle callback straight to
 * BaseInstallHandler. The feature comes from initialize, which stores it in lastFeature. So
 * initialize has to run before installCompleted or unconfigureCompleted, or those two methods have
 * nothing to record and only write a debug log line.
 */
package org.melleno.client.update.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.BaseInstallHandler;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.IInstallHandlerEntry;
import org.eclipse.update.core.INonPluginEntry;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.IVerificationListener;
import org.eclipse.update.core.InstallMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PGInstallHandler extends BaseInstallHandler {
   private Logger log = LoggerFactory.getLogger(getClass());

   /**
    * Set on each initialize call and read by installCompleted and unconfigureCompleted; it stays
    * null until initialize has run or if initialize was given null.
    */
   private IFeature lastFeature;
   /**
    * Each handler creates its own manager instance, and both recording paths add their entries
    * through it.
    */
   private FeatureDataManager featureDataManager = new FeatureDataManager();

   public PGInstallHandler() {
	   super();
   }

   @Override
   public void completeConfigure() throws CoreException {
      super.completeConfigure();
   }

   @Override
   public void completeInstall(IFeatureContentConsumer consumer) throws CoreException {
      super.completeInstall(consumer);
   }

   @Override
   public void completeUnconfigure() throws CoreException {
      super.completeUnconfigure();
   }

   @Override
   public void completeUninstall() throws CoreException {
      super.completeUninstall();
   }

   @Override
   public void configureCompleted(boolean success) throws CoreException {
      super.configureCompleted(success);
   }

   @Override
   public void configureInitiated() throws CoreException {
      super.configureInitiated();
   }

   @Override
   public void initialize(int type, IFeature feature, IInstallHandlerEntry target, InstallMonitor monitor) throws CoreException {
	   // The feature is stored before the base class runs, so it is kept even if super.initialize
	   // throws.
	   lastFeature = feature;
	   super.initialize(type, feature, target, monitor);
   }

   @Override
   public void installCompleted(boolean success) throws CoreException {
	   // Only a successful install is recorded. On failure nothing is added and control passes
	   // straight to the base class.
	   if (success) {
		   if (lastFeature != null) {
			   FeatureData newFeatureData = new FeatureData(lastFeature);
			   featureDataManager.addInstalledFeatureData(newFeatureData);
		   }
		   else {
			   // A null feature here means initialize never ran or was given null; the install is
			   // then only logged, not recorded.
			   log.debug(getClass().getSimpleName() + " Failed to record null installed feature.");
		   }
	   }
	   super.installCompleted(success);
   }

   @Override
   public void installInitiated() throws CoreException {
      super.installInitiated();
   }

   @Override
   public void nonPluginDataDownloaded(INonPluginEntry[] data, IVerificationListener verifier) throws CoreException {
      super.nonPluginDataDownloaded(data, verifier);
   }

   @Override
   public void pluginsDownloaded(IPluginEntry[] plugins) throws CoreException {
      super.pluginsDownloaded(plugins);
   }

   @Override
   public void unconfigureCompleted(boolean success) throws CoreException {
	   // Same rule as installCompleted: only a successful unconfigure is recorded, but through
	   // addUnconfiguredFeatureData so the entry is kept apart from installed ones.
	   if (success) {
		   if (lastFeature != null) {
			   FeatureData oldFeatureData = new FeatureData(lastFeature);
			   featureDataManager.addUnconfiguredFeatureData(oldFeatureData);
		   }
		   else {
			   log.debug(getClass().getSimpleName() + " Failed to record null unconfigured feature.");
		   }
	   }
	   super.unconfigureCompleted(success);
   }

   @Override
   public void unconfigureInitiated() throws CoreException {
      super.unconfigureInitiated();
   }

   @Override
   public void uninstallCompleted(boolean success) throws CoreException {
      super.uninstallCompleted(success);
   }

   @Override
   public void uninstallInitiated() throws CoreException {
      super.uninstallInitiated();
   }
}
