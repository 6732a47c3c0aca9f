/*
 * Holds one output quality value that a caller sets and the save strategies read back.
 */
package org.melleno.client.service.imaging.rw.save.parameter;

public class SaveImageParameter implements ISaveImageParameterMutable {
	private int outputQuality;
	
	@Override
	public int getOutputQuality() {
		return outputQuality;
	}
	
	@Override
	public void setOutputQuality(int outputQuality) {
		this.outputQuality = outputQuality;
	}
}
