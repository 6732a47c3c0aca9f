/*
 * Carries one model delta so that the tag editor's applyModelDelta runs on the UI thread when
 * onModelChanged posts it through asyncExec.
 */
package org.melleno.client.ui.library.info;

import org.melleno.client.model.delta.IModelDelta;

final class ModelDeltaRunnable implements Runnable {
	private final IModelDelta delta;
	private TagEditorSection section;

	ModelDeltaRunnable(TagEditorSection section, IModelDelta delta) {
		this.section = section;
		this.delta = delta;
	}

	@Override
	public final void run() {
		this.section.applyModelDelta(this.delta);
	}
}
