/*
 * Collects model deltas of one declared type into a list and checks each added delta against that
 * type at run time. Both constructors require the type. The list is either passed in, or created
 * by the first addDelta call.
 */
package org.melleno.client.model.delta;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;

public class ModelMultiDelta<T> implements IModelMultiDelta<T> {

	/**
	 * Stays null after the type-only constructor until addDelta runs, so getDeltas can return
	 * null.
	 */
	private List<T> deltas;
	
	private Class<T> deltaType;
	
	public ModelMultiDelta(Class<T> deltaType) {
		PGAssert.assertNotNullParameter("deltaType", deltaType);
		this.deltaType = deltaType;
	}
	
	public ModelMultiDelta(List<T> deltas, Class<T> deltaType) {
		PGAssert.assertNotNullParameter("deltaType", deltaType);
		this.deltas = deltas;
		this.deltaType = deltaType;
	}

	@Override
	public List<T> getDeltas() {
		return deltas;
	}
	
	@Override
	public Class<T> getDeltaType() {
		return deltaType;
	}

	public void addDelta(IModelDelta delta) {
		PGAssert.assertNotNullParameter("delta", delta);
		// isAssignableFrom also accepts subclasses. With deltaType AbstractImageModelDelta, an
		// ImageDeletedModelDelta passes, while a ShootDeletedModelDelta throws.
		if (deltaType.isAssignableFrom(delta.getClass()) == false) {
			throw new PGException("Delta is of the wrong type. Expected: " + deltaType +
					"  Actual: " + delta.getClass());
		}
		if (deltas == null) {
			deltas = new ArrayList<T>();
		}
		deltas.add((T) delta);
	}

	/**
	 * Adds entries in list order through addDelta, so a wrong-typed entry throws after the entries
	 * before it have already been added. A null list is ignored.
	 */
	public void addAll(List<IModelDelta> deltas) {
		if (deltas == null) {
			return;
		}
		Iterator<IModelDelta> iter = deltas.iterator();
		while (iter.hasNext()) {
			addDelta(iter.next());
		}
	}

}
