/*
 * Paints the clickable title bar of an accordion section on an off-screen image, then copies that
 * image to the screen in one step. It reads the owning section's title and expanded fields on
 * every size query and repaint. It creates its own colours and tries to get a bold theme font, and
 * it releases both in dispose. The rounded top corners come from filling over the header's full
 * width, and an arrow shows whether the section is open.
 */
package org.melleno.client.ui.infrastructure.widgets.accordion;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clickable title bar of an accordion section.
 */
class AccordionWidgetSection$SectionHeader extends Canvas implements PaintListener {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final int BORDER_GAP = 3;
	private static final int TEXT_INDENT = 18;
	private static final int ARROW_INDENT = 5;
	private static final int LINE_WIDTH = 1;

	/**
	 * Each header creates its own four Color objects on its display, so dispose must release them
	 * per instance.
	 */
	private Color BORDER_COLOR = new Color(getDisplay(), new RGB(215, 215, 215));
	private Color HIGHLIGHT_COLOR = new Color(getDisplay(), new RGB(255, 255, 255));
	private Color ARROW_COLOR = new Color(getDisplay(), new RGB(120, 120, 120));
	private Color TEXT_COLOR = new Color(getDisplay(), new RGB(80, 80, 80));

	private Font headerFont;
	private AccordionWidgetSection section;

	public AccordionWidgetSection$SectionHeader(AccordionWidgetSection section) {
		super(section, SWT.NO_BACKGROUND);
		this.section = section;

		// Any failure in the workbench theme lookup leaves headerFont null. SWT's GC.setFont(null)
		// then falls back to the default font, so sizing and painting still work.
		try {
			IThemeManager tm =  PlatformUI.getWorkbench().getThemeManager();
			ITheme theme = tm.getCurrentTheme();
			FontRegistry fontReg = theme.getFontRegistry();
			FontData defaultData = fontReg.defaultFont().getFontData()[0];
			headerFont = fontReg.getBold(defaultData.getName());
		}
		catch (Exception e) {
			logger.error("Couldn't retrieve desired section header font. Falling back on default font. Cause: ", e);
		}

		addPaintListener(this);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Both overloads ignore the changed flag and return the width hint unchanged, so the
		// parent layout decides the width.
		return computeSize(wHint, hHint);
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		GC gc = new GC(this);            
		gc.setFont(headerFont);

		Point textSize = gc.textExtent(section.title, SWT.DRAW_TRANSPARENT);
		// For example, a title 15 pixels tall gives 15 + 2 * 3 = 21 pixels of height.
		int height = textSize.y + 2 * BORDER_GAP;
		gc.dispose();
		return new Point(wHint, height);
	}

	public void paintControl(PaintEvent e) {
		Rectangle bounds = getClientArea();
		// The control is created with NO_BACKGROUND, so every pixel is drawn here; painting on an
		// image first and copying it once avoids visible flicker.
		Image offscreenImage = new Image(this.getDisplay(), bounds.width, bounds.height);

		GC gc = new GC(offscreenImage);

		// The header's parent is the section and the section's parent is the accordion content, so
		// the corners outside the rounded shape blend with the content background.
		gc.setBackground(this.getParent().getParent().getBackground());
		gc.fillRectangle(bounds);

		gc.setAntialias(SWT.ON);

		if (section.expanded) {
			gc.setBackground(HIGHLIGHT_COLOR);
			// The height is doubled so the bottom rounded corners fall outside the clip, leaving
			// only the top corners rounded. The grey fill offset by LINE_WIDTH leaves a one-pixel
			// white highlight along the top edge.
			gc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, 2 * bounds.height, 13, 13);
			gc.setBackground(BORDER_COLOR);
			gc.fillRoundRectangle(bounds.x, bounds.y + LINE_WIDTH, bounds.width, 2 * bounds.height, 13, 13);
			gc.setBackground(ARROW_COLOR);
			// When expanded, the arrow is a downward triangle 8 wide and 6 tall, centred
			// vertically.
			gc.fillPolygon(new int[] { 
					bounds.x + ARROW_INDENT,
					bounds.y + (bounds.height / 2 - 3),
					bounds.x + ARROW_INDENT + 8,
					bounds.y + (bounds.height / 2 - 3) ,
					bounds.x + ARROW_INDENT + 4, 
					bounds.y + (bounds.height / 2 + 3)
			});
		}
		else {
			gc.setBackground(HIGHLIGHT_COLOR);
			gc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, 2 * bounds.height, 9, 9);
			gc.setBackground(BORDER_COLOR);
			gc.fillRoundRectangle(bounds.x, bounds.y + LINE_WIDTH, bounds.width, 2 * bounds.height, 9, 9);
			gc.setBackground(ARROW_COLOR);
			// When collapsed, the arrow is a right-pointing triangle 6 wide and 8 tall, with a
			// 9-pixel corner radius instead of 13.
			gc.fillPolygon(new int[] { 
					bounds.x + ARROW_INDENT,
					bounds.y + (bounds.height / 2 - 4),
					bounds.x + ARROW_INDENT + 6,
					bounds.y + (bounds.height / 2) ,
					bounds.x + ARROW_INDENT,
					bounds.y + (bounds.height / 2 + 4)
			});
		}

		gc.setAntialias(SWT.DEFAULT);

		gc.setFont(headerFont);
		Point textSize = gc.textExtent(section.title, SWT.DRAW_TRANSPARENT);

		// This centres the text vertically; a 21-pixel header with 15-pixel text gives an offset
		// of 3.
		int hoffset = (bounds.height - textSize.y)/2;

		gc.setForeground(TEXT_COLOR);
		gc.drawText(section.title, TEXT_INDENT, hoffset, SWT.DRAW_TRANSPARENT);

		e.gc.drawImage(offscreenImage, 0, 0);    

		offscreenImage.dispose();    
		gc.dispose();
	}

	@Override
	public void dispose(){
		// headerFont is null only when the theme lookup failed, hence the check before releasing
		// it.
		super.dispose();

		BORDER_COLOR.dispose();
		HIGHLIGHT_COLOR.dispose();
		ARROW_COLOR.dispose();
		TEXT_COLOR.dispose();

		if (headerFont != null) {
			headerFont.dispose();
		}
	}
}
