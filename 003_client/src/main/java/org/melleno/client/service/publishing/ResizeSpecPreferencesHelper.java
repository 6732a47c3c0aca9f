/*
 * Stores one ResizeSpec per plugin id in the client preferences under the key "Resize_" plus the
 * id, as the text "width,height". save and load are symmetric through toPreferenceValue and
 * parseSpec. Any stored text that is blank or cannot be parsed loads as null.
 */
package org.melleno.client.service.publishing;

import org.melleno.client.PGCore;
import org.melleno.client.preferences.PGPreferencesHelper;

public class ResizeSpecPreferencesHelper {
	private static final String keyPrefix = "Resize_";
	private static final String separator = ",";
	private PGPreferencesHelper preferencesHelper = null;
	
	public ResizeSpecPreferencesHelper(){
		// Each helper gets its own preferences helper from the PGCore singleton when it is built.
		preferencesHelper = PGCore.getInstance().createPreferencesHelper();
	}
	
	private static String toPreferenceKey(String pluginId){
		return keyPrefix + pluginId;
	}
	
	private static String toPreferenceValue(ResizeSpec resizeSpec){
		// A null spec is stored as the empty string, which load later reads back as null.
		if(resizeSpec == null ) return "";
		// For example, new ResizeSpec(640, -1) becomes "640,-1".
		return Integer.toString(resizeSpec.getConstrainedWidth()) + separator + Integer.toString(resizeSpec.getConstrainedHeight());
	}
	
	private static void requirePluginId(String pluginId){
		if(pluginId == null){
			throw new IllegalArgumentException("pluginId cannot be null");
		}
	}
	
	public void save(String pluginId, ResizeSpec resizeSpec){
		requirePluginId(pluginId);
		String key = toPreferenceKey(pluginId);
		String value = toPreferenceValue(resizeSpec);
		preferencesHelper.setPreference(key, value);
	}
	
	public ResizeSpec load(String pluginId){
		requirePluginId(pluginId);
		String key = toPreferenceKey(pluginId);
		String value = preferencesHelper.getString(key);
		// Blank text, including what save writes for a null spec, yields null.
		if(value == null || value.trim().length() == 0) return null;
		return parseSpec(value);
	}
	
	private static ResizeSpec parseSpec(String value){
		if(value == null) return null;
		String[] values = value.split(separator);
		// Text such as "640" with no separator gives one element and returns null; elements past
		// the second are ignored.
		if(values == null || values.length < 2) return null;
		try{
			int width = Integer.parseInt(values[0]);
			int height = Integer.parseInt(values[1]);
			return new ResizeSpec(width, height);
		} catch(Exception e){
			return null;
		}
	}

}
