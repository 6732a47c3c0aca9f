package org.melleno.client.model.delta;

/**
 * Use this to inform the UI that an import has been created.
 */
public class ImportCreatedModelDelta implements IModelDelta {

	private long importId;
	
	public ImportCreatedModelDelta(long importId) {
		this.importId = importId;
	}

	public long getImportId() {
		return importId;
	}

}
