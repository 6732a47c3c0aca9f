/*
 * Shows a checkable tool item whose image cycles through the frames of an animated GIF, at most
 * one frame per second. A background thread sleeps, then, holding the lock, posts an update to the
 * display thread if the widget is not disposed, and stops once it is. dispose takes the same lock
 * before releasing the frames. The posted update skips hidden or disposed widgets and otherwise
 * shows the current frame and advances the index, wrapping at imageCount.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

public class ProgressAnimationWidget extends Composite {

	ToolItem toolItem;

	Image[] images;

	int imageCount;

	/**
	 * This animation is configured to go at 1Hz.
	 */
	private final static int DELAY_MS = 1000;

	/**
	 * Shared by dispose and the animation thread so that the disposed check and the posting of an
	 * update do not interleave with freeing the frames.
	 */
	Object lock = new Object();

	public ProgressAnimationWidget( Composite parent ) {
		super( parent, SWT.NONE );
		setLayout( new FillLayout() );
		ToolBar toolBar = new ToolBar( this, SWT.FLAT | SWT.HORIZONTAL );

		images = IconFactory.getInstance().createAnimationImages( "/progressanimation.gif" );
		imageCount = images.length;

		toolItem = new ToolItem( toolBar, SWT.CHECK );
		toolItem.setToolTipText( "Show tasks" );
		startAnimationThread();
	}

	@Override
	public void dispose() {
		synchronized ( lock ) {
			super.dispose();

			for ( int i = 0; i < images.length; i++ ) {
				Image image = images[i];
				image.dispose();
			}
			images = null;
		}
	}

	@SuppressWarnings("unused")
	private void reloadImages() {
		images = IconFactory.getInstance().createAnimationImages( "/progressanimation.gif" );
		imageCount = images.length;
	}

	private void startAnimationThread() {
		// start a thread to animate the icon
		new Thread() {
			int frame;

			@Override
			public void run() {
				while ( true ) {
					try {
						sleep( DELAY_MS );
					} catch ( InterruptedException e ) {
					}
					synchronized ( lock ) {
						if ( !isDisposed() ) {
							getDisplay().asyncExec( new Runnable() {

								@Override
								public void run() {
									if ( isDisposed() ) {
										return;
									}
									if ( !isVisible() ) {
										return;
									}
									Image image = images[frame];
									if ( !toolItem.isDisposed() ) {
										toolItem.setImage( image );
									}
									// Advances only on runs not skipped above, so time spent
									// hidden does not move the animation forward.
									frame = ( frame + 1 ) % imageCount;
								}
							} );
						}
						else {
							break;
						}
					}
				}
			}
		}.start();
	}

	public ToolItem getControl() {
		return toolItem;
	}

}
