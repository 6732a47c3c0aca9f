/*
 * Wraps a horizontal Scale for choosing thumbnail size and converts between its position and a
 * size tick from -1.0 to 1.0. The Scale has seven positions, 0 to 6, which map to ticks -3 to 3 by
 * subtracting 3, with 0 as the centre. On either side of the centre, getSizeTick and setSizeTick
 * divide or multiply by 3. The scale takes no keyboard focus and the composite has an empty tab
 * list; focus events on both are logged.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;
import org.melleno.client.ui.infrastructure.util.FocusLoggerSWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OldThumbnailSizeWidget extends Composite {

	private Logger logger = LoggerFactory.getLogger( getClass() );

	/**
	 * This slider lets users choose the size of the thumbnails.
	 */
	private Scale scale;

	private final static int MIN_TICK = -3;

	private final static int MAX_TICK = 3;

	private final static int CENTER_TICK = 0;

	public OldThumbnailSizeWidget( Composite parent ) {
		super( parent, SWT.NONE );
		setLayout( new FillLayout() );
		scale = new Scale( this, SWT.HORIZONTAL | SWT.NO_FOCUS );
		scale.setToolTipText( "Adjust thumbnail size" );
		scale.setMinimum( 0 );
		scale.setMaximum( -MIN_TICK + MAX_TICK );
		scale.setPageIncrement( 1 );
		scale.setIncrement( 1 );
		// Position 0 is tick -3, so the widget starts at size tick -1.0, not at the centre.
		scale.setSelection( 0 );
		setTabList( new Control[0] );

		addFocusListener( new FocusLoggerSWT( logger, "this" ) );
		scale.addFocusListener( new FocusLoggerSWT( logger, "scale" ) );
	}

	public Scale getControl() {
		return scale;
	}

	public double getSizeTick() {
		int scaleValue = scale.getSelection();
		// Shifts positions 0..6 into -3..3; e.g. position 5 gives 2 and a result of 2/3.
		scaleValue -= 3;
		if ( scaleValue == CENTER_TICK ) {
			return 0.0;
		}
		else if ( scaleValue > CENTER_TICK ) {
			return (double)scaleValue /(double)MAX_TICK;
		}
		else {
			return -scaleValue / (double)MIN_TICK;
		}
	}

	public void setSizeTick( double tick ) {
		int scaleValue;
		if ( tick == 0.0 ) {
			scaleValue = CENTER_TICK;
		}
		else if ( tick > 0.0 ){
			// Since CENTER_TICK is 0, this reduces to round(tick * 3), e.g. 0.5 gives round(1.5) =
			// 2 and then position 5.
			scaleValue = (int)Math.round( ( CENTER_TICK * ( 1.0 - tick ) ) + ( tick * MAX_TICK ) );
		}
		else {
			double atick = -tick;
			scaleValue = (int)Math.round( ( MIN_TICK * ( atick ) ) + ( CENTER_TICK * ( 1.0 - atick ) ) );
		}

		scaleValue += 3;
		scale.setSelection( scaleValue );
	}
}
