/*
 * Gives the batch populator the decorated image handles of one shoot, read inside a model
 * transaction. The shoot id is taken from the provider once, at construction. If the shoot no
 * longer exists, the result is an empty list.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.shoot.IShoot;

public class ShootContentProviderAsyncPopulator extends AbstractContentProviderAsyncBatchPopulator {

	long shootId;

	
	public ShootContentProviderAsyncPopulator(ShootContentProvider contentProvider) {
		super(contentProvider);
		this.shootId = contentProvider.getShootId();
	}


	@Override
	protected List<IDecoratedImageHandle> listDecoratedImageHandles() {
		
		IModel model = PGCore.getInstance().getModel();
		return model.doInTransaction(
			new ITransactionalWorkTyped<List<IDecoratedImageHandle>>() {

				@Override
				public List<IDecoratedImageHandle> doInTransaction(IModel model) {
					// The lookup runs inside the transaction callback, so it uses the model passed
					// in rather than the outer one.
					IShoot shoot = model.getShootManager().findShoot(shootId);
					if (shoot==null) {
						// Returns an empty list instead of null, so the populator simply adds
						// nothing for a missing shoot.
						return new ArrayList<IDecoratedImageHandle>();
					}
					List<IDecoratedImageHandle> decoratedImageHandles = shoot.listDecoratedImageHandles();
					return decoratedImageHandles;
				}
			});
	}
	
}
