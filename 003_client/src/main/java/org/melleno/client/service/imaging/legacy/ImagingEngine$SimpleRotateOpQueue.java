/*
 * Runs queued image rotations one at a time: add appends an op and wakes the loop, and runImpl
 * peeks at the head, calls the engine's applyRotation outside the lock, then removes that op. The
 * list is both the shared queue and the wait/notify monitor.
 */
package org.melleno.client.service.imaging.legacy;

import java.util.Iterator;
import java.util.LinkedList;

import org.melleno.client.common.PGThreadBase;

class ImagingEngine$SimpleRotateOpQueue extends PGThreadBase {
	private LinkedList<ImagingEngine$SimpleRotateOp> pendingOps;
	private ImagingEngine engine;

	{
		pendingOps = new LinkedList<ImagingEngine$SimpleRotateOp>();
	}

	ImagingEngine$SimpleRotateOpQueue(ImagingEngine engine) {
		this.engine = engine;
	}

	public void add(ImagingEngine$SimpleRotateOp simpleRotateOp) {
		synchronized (pendingOps) {
			pendingOps.add(simpleRotateOp);

			// Wakes runImpl if it is waiting on the empty list.
			pendingOps.notifyAll();
		}
	}

	@Override
	protected void runImpl() {
		while (true) {
			if (isStopRequested()) {
				break;
			}

			ImagingEngine$SimpleRotateOp nextOp = null;

			synchronized (pendingOps) {
				if (!pendingOps.isEmpty()) {
					Iterator<ImagingEngine$SimpleRotateOp> opIt = pendingOps.iterator();
					if (opIt.hasNext()) {
						// Only peeks, so the op stays queued until its rotation finishes.
						nextOp = opIt.next();
					}
				}

				if (nextOp == null) {
					try {
						// The timed wait makes the loop recheck for a stop request at least every
						// 10 seconds, even when nothing is added.
						pendingOps.wait(10000);
					} catch (InterruptedException e) {
					}
				}
			}

			if (nextOp != null) {
				try {
					log.debug("Rotate queue is rotating: " + nextOp.getImageHandle());

					ImagingEngine$SimpleRotateOp simpleRotateOp = nextOp;
					engine.applyRotation(simpleRotateOp.getImageHandle(), simpleRotateOp.getRotation());
				} catch (Exception e) {
					log.error("Failed to rotate: " + e, e);
				} finally {
					synchronized (pendingOps) {
						// Removal sits in finally, so a rotation that throws is dropped and the
						// loop moves on instead of taking the same op again.
						pendingOps.remove(nextOp);
					}
				}
			}
		}
	}
}
