/*
 * A self-drawn tab used by the tab presentation that sizes itself from its title's text extent.
 * paintControl draws into an off-screen image, first a clipped tab-shaped polygon via
 * drawTabShape, then a centered and possibly shortened title via drawTitle. setTitle and
 * setSelected trigger a redraw, while setFocused only records the flag.
 */
package org.melleno.client.ui.presentations.tabs;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.presentations.IPresentablePart;

public final class TabButton extends Canvas implements PaintListener {

	private String title;
	private boolean selected;
	private boolean focused;
	private IPresentablePart part;

	private static final int MARGIN = 1;
	private static final int TEXT_HEIGHT = 9;

	/**
	 * Each table holds (x, y) offset pairs. The left pairs are relative to the top-left corner and
	 * walked up toward the top; the right pairs are relative to the top-right corner and walked
	 * down from it.
	 */
	private static int[] LEFT_EDGE = new int[] {0,6,1,5,1,4,4,1,5,1,6,0};
	private static int[] RIGHT_EDGE = new int[] {-6,0,-5,1,-4,1,-1,4,-1,5,0,6};

	public TabButton(Composite parent, IPresentablePart part) {
		super(parent, SWT.NO_BACKGROUND);
		addPaintListener(this);
	}

	@Override
	public final Point computeSize(int xHint, int yHint, boolean changed) {
		return computeSize(xHint, yHint);
	}

	@Override
	public final Point computeSize(int xHint, int yHint) {
		// Width is margin plus text width plus margin, and height is the larger of 9 and the text
		// height, plus 9. A 40x15 title gives (42, 24) and no title gives (1, 9); any non-default
		// hint replaces its axis.
		int x = MARGIN;
		int y = TEXT_HEIGHT;

		GC gc = new GC(this);
		if (title != null) {
			Point textSize = gc.textExtent(title, TEXT_HEIGHT);
			x += textSize.x + MARGIN;
			y = Math.max(TEXT_HEIGHT, textSize.y) + TEXT_HEIGHT;
		}

		if (xHint != SWT.DEFAULT) {
			x = xHint;
		}
		if (yHint != SWT.DEFAULT) {
			y = yHint;
		}

		gc.dispose();


		return new Point(x, y);
	}

	@Override
    public final void paintControl(PaintEvent e) {

		Rectangle bounds = getClientArea();
	
		// The whole tab is drawn off-screen and copied once. The buffer is filled with the
		// background first because NO_BACKGROUND leaves the canvas uncleared.
		Image buffer = new Image(getDisplay(), bounds.width, bounds.height);
		GC bufferGC = new GC(buffer);
		
		bufferGC.setBackground(getBackground());
		bufferGC.fillRectangle(0, 0, bounds.width, bounds.height);
		
		drawTabShape(bufferGC, bounds.x, bounds.y, bounds.width - 1, bounds.height);
		drawTitle(bufferGC, bounds);
		
        e.gc.drawImage(buffer, 0, 0);
        
        buffer.dispose();
        bufferGC.dispose();
    }
	
	private void drawTabShape(GC gc, int x, int y, int width, int height) {
		int [] leftEdge = LEFT_EDGE;
		int [] rightEdge = RIGHT_EDGE;
		int [] tab = new int[leftEdge.length + rightEdge.length + 4];
		int i = 0;
		
	    // The polygon starts just below the bottom-left corner, follows both edge tables and ends
	    // below the bottom-right corner, giving 14 points (12 + 12 + 4 ints).
	    tab[i++] = x;
		tab[i++] = y + height + 1;
		
		for(int j=0; j < leftEdge.length /2; j++) {
			tab[i++] = x + leftEdge[j*2];
			tab[i++] = y + leftEdge[(j*2)+1];
		}
		for(int j=0; j < rightEdge.length /2; j++) {
			tab[i++] = x + width + rightEdge[j*2];
			tab[i++] = y + rightEdge[(j*2)+1];
		}
		
		tab[i++] = x + width;
		tab[i] = y + height + 1;
		
		// Clipping to the polygon limits the fill to the tab shape, and the clipping is cleared
		// again before the outline is drawn.
		Region clip = new Region();
		clip.add(tab);
		gc.setClipping(clip);
		
		if (selected) {
			gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.fillGradientRectangle(x, y, x+width, y+height,true);
		}
		else {
			gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
			gc.fillRectangle(x, y, x+width, y+height);
		}
		
		clip.dispose();
		gc.setClipping((Rectangle) null);
		
		if (selected) {
			gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		} else {
			gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		}
		
		gc.setAntialias(SWT.ON);
		// Doubling the height pushes the lower rounded corners below the canvas, so only the top
		// corners show as rounded.
		gc.drawRoundRectangle(x, y, width, height * 2, 12, 12);
		gc.setAntialias(SWT.DEFAULT);
		
		// Unselected tabs get a bottom line that separates them from the content, while the
		// selected tab stays open at the bottom.
		if(!selected) {
			gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawLine(x, y + height - 1, x+width, y + height - 1);
		}
	}
	
	private void drawTitle(GC gc, Rectangle bounds) {
		
		int space = bounds.width - 1;

		if (space > 0 && title != null) {
			String shortString = title;
			gc.setFont(getFont());
			Point textSize = gc.textExtent(title, TEXT_HEIGHT);
			int y = bounds.y + (bounds.height - textSize.y) / 2;
			int x = bounds.x + (bounds.width - textSize.x) / 2;

			// Trims characters from the end and appends "..." until the centered text starts at
			// least 8 pixels in. For example, 80-pixel text in a 60-pixel button starts at x =
			// -10, so it gets shortened.
			for (int length = title.length(); length > 0; length--) {
				if(x >= 8) {
					break;
				}
				shortString = title.substring(0, length) + "..."; //$NON-NLS-1$
				Point shortStringSize = gc.textExtent(shortString, TEXT_HEIGHT);
				x = bounds.x + (bounds.width - shortStringSize.x) / 2;
			}
			
	        gc.setFont(JFaceResources.getDefaultFont());
			
			if (selected) {
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				gc.drawText(shortString, x, y+1, TEXT_HEIGHT);
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				gc.drawText(shortString, x, y, TEXT_HEIGHT);
			}
			else {
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				gc.drawText(shortString, x, y, TEXT_HEIGHT);
			}
		}
	}

	public final void setTitle(String title) {
		this.title = title;
		redraw();
	}

	private String getTitle() {
		return title;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
		redraw();
	}

	private boolean isSelected() {
		return selected;
	}

	private boolean isFocused() {
		return focused;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

}
