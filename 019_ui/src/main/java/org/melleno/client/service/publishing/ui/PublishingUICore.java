package org.melleno.client.service.publishing.ui;

/**
 *	Core singleton class for the publishingui plugin.
 *  constains the plugin id and the instance
 */
public class PublishingUICore 
{
	
	private static class PublishingUICoreSingleton {
		public static PublishingUICore instance = new PublishingUICore();
	}
	
	public static void resetInstance(PublishingUICore instance) {
		PublishingUICoreSingleton.instance = instance;
	}
	
	private PublishingUICore() {
	}
	
	//the plugin id for this plugin
	public static final String PLUGIN_ID = "org.melleno.client.service.publishing.ui";


	/**Singleton method */
	public static PublishingUICore getInstance() {
		return PublishingUICoreSingleton.instance;
	}
}
