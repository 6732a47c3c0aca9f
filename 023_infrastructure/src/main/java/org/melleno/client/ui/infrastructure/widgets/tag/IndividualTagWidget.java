package org.melleno.client.ui.infrastructure.widgets.tag;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

class IndividualTagWidget extends Canvas {

    String text;
    private boolean italic;
    
    boolean showRemove;
    
    /** The calculated size of this entire control */
    private Point size;
    
    /**
     * Size of the text area (the area within the control that the text will be
     * drawn)
     */
    Point textExtent;
    
    /**
     * This rectangle holds the bounds to the 'remove' icon. This will be null
     * if <code>showRemove</code> is false
     */
    Rectangle removeBounds;
    
    /** The padding between the widget border and text */
    private static final int PADDING = 6;
    
    /**
     * The minimum space between the text and the 'remove' icon
     */
    private static final int MIN_GAP = 1;
    
    /** The width of the border around the widget */
    private static final int BORDER_WIDTH = 2;
    
    /** The gap between the remove icon and the border of the widget */
    private static final int ICON_GAP = 1;
    
    /**
     * The diameter of the arc used to produce rounded corners for this control
     */
    private static final int ARC_WIDTH = 10, ARC_HEIGHT = 10;
    
    /**
     * The image used to display an icon that will remove this tag from an
     * image's keyword list
     */
    static Image removeIcon = IconFactory.getInstance().createImage("/cleartag-regular.png");
    
    /**
     * The image used to display an icon to remove a tag. This image is displayed when the mouse
     * is inside the bounds of the icon
     */
    static Image removeIconHighlighted = IconFactory.getInstance().createImage("/cleartag-highlighted.png");
    
    /**
     * The gray levels used for the background and the border of the control 
     */
    private static final int LIGHT_BACKGROUND = 235;
    private static final int LIGHT_BORDER = 220;
    
    static final Color backgroundColor = new Color(Display.getDefault(), new RGB(LIGHT_BACKGROUND, LIGHT_BACKGROUND, LIGHT_BACKGROUND));
    static final Color borderColor = new Color(Display.getDefault(), new RGB(LIGHT_BORDER, LIGHT_BORDER, LIGHT_BORDER));
    
    /**
     * @param parent Parent composite
     * @param text Text used for tag
     * @param italic Whether the text is to be italicized
     */
    public IndividualTagWidget(TagsWidget parent, String text, boolean italic) {
        super(parent, SWT.NO_BACKGROUND);
        
        this.text = text;
        this.italic = italic;
        
        GC gc = new GC(this); 
        gc.setFont(getTagFont());
        textExtent = gc.textExtent(this.text, SWT.DRAW_TRANSPARENT);
        gc.dispose();
        
        size = new Point(PADDING + textExtent.x + MIN_GAP
                + removeIcon.getBounds().width + ICON_GAP, 
                textExtent.y + (2 * BORDER_WIDTH));
        
        // Paint the tag
        addListener(SWT.Paint, new Listener () {
            public void handleEvent (Event e) {
                
                Rectangle rect = getClientArea();
                
                // Perform double buffered painting
                final Image image = new Image (getDisplay (), rect.width, rect.height);
                
                final GC gc = new GC (image);
                gc.setBackground (getParent().getBackground());
                gc.fillRectangle (rect);
                
                int textX, textY, removeButtonX, removeButtonY;
                if (showRemove) {
                    textX = rect.x + PADDING;
                    textY = rect.y + ((rect.height - textExtent.y) / 2);
                    
                    removeButtonX = textX + textExtent.x + MIN_GAP;
                    removeButtonY = (rect.y
                            + ((rect.height - 
                                    removeIconHighlighted.getBounds().height) 
                                    / 2)) + 1;
                    
                    gc.setAntialias(SWT.ON);
                    gc.setBackground(backgroundColor);
                    gc.fillRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, ARC_WIDTH, ARC_HEIGHT);
                    gc.setForeground(borderColor);
                    gc.drawRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, ARC_WIDTH, ARC_HEIGHT);
                    gc.setAntialias(SWT.OFF);
                    
                    gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
                    gc.setFont(getTagFont());
                    gc.drawText(text, textX, textY - 1, SWT.DRAW_TRANSPARENT);
                
                    Point mousePoint = toControl(e.display.getCursorLocation());
                    removeBounds = new Rectangle(removeButtonX, removeButtonY, removeIcon.getBounds().width, removeIcon.getBounds().height);
                    if (removeBounds.contains(mousePoint)) {
                        gc.drawImage(removeIconHighlighted, removeButtonX, removeButtonY);
                    } else {
                        gc.drawImage(removeIcon, removeButtonX, removeButtonY);
                    }
                } else {
                    textX = rect.x + ((rect.width - textExtent.x) / 2);
                    textY = rect.y + ((rect.height - textExtent.y) / 2);
                    
                    gc.setAntialias(SWT.ON);
                    
                    gc.setBackground(backgroundColor);
                    gc.fillRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, ARC_WIDTH, ARC_HEIGHT);
                    gc.setForeground(borderColor);
                    gc.drawRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, ARC_WIDTH, ARC_HEIGHT);
                    gc.setAntialias(SWT.OFF);
                    
                    gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
                    gc.setFont(getTagFont());
                    gc.drawText(text, textX, textY - 1, SWT.DRAW_TRANSPARENT);
                    
                    removeBounds = null;
                }
                
                e.gc.drawImage(image, 0, 0);
                image.dispose();
                gc.dispose();
            }
        });
        
        // Force a redraw when the mouse moves
        addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                redraw();
            }
        });
        
        addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                redraw();
            }
            public void mouseExit(MouseEvent e) {
                redraw();
            }
        });
        
        // Catch mouse clicks on remove icon
        addMouseListener(new MouseAdapter () {
            public void mouseUp(MouseEvent event) {
                if (removeBounds == null) { return ;  }
                if (removeBounds.contains(event.x, event.y)) {
                    TagsWidget parent = (TagsWidget) getParent();
                    parent.notifyRemoveClicked(IndividualTagWidget.this);
                }
            }
        });
    }
    
    private void updateSize() {
        GC gc = new GC(this); 
        gc.setFont(getTagFont());
        textExtent = gc.textExtent(this.text, SWT.DRAW_TRANSPARENT);
        gc.dispose();
        size = new Point(PADDING + textExtent.x + MIN_GAP
                + removeIcon.getBounds().width + ICON_GAP, 
                textExtent.y + (2 * BORDER_WIDTH));
    }
    
    /**
     * Add our listeners that will perform drawing and listen for user input
     */
    private void addListeners() {
        // Paint the tag
        addListener(SWT.Paint, new Listener () {
            public void handleEvent (Event e) {
                draw(e);
            }
        });
        
        // Force a redraw when the mouse moves
        addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                redraw();
            }
        });
        
        addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                redraw();
            }
            public void mouseExit(MouseEvent e) {
                redraw();
            }
        });
        
        // Catch mouse clicks on remove icon
        addMouseListener(new MouseAdapter () {
            public void mouseUp(MouseEvent event) {
                if (removeBounds == null) { return ;  }
                if (removeBounds.contains(event.x, event.y)) {
                    TagsWidget parent = (TagsWidget) getParent();
                    parent.notifyRemoveClicked(IndividualTagWidget.this);
                }
            }
        });
    }
    
    public String getText() {
        return text;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#computeSize(int, int, boolean)
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return computeSize(wHint, hHint);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#computeSize(int, int)
     */
    public Point computeSize(int wHint, int hHint) {
        return size;
    }

    /**
     * @return The theme's default font, in italics if this tag is italicized
     *         and an italic variant exists
     */
    final Font getTagFont() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        ITheme theme = workbench.getThemeManager().getCurrentTheme();
        FontRegistry fontRegistry = theme.getFontRegistry();
        Font font = fontRegistry.defaultFont();
        
        /*
         *  Italicize fonts for tags that aren't in all images
         */
        if (italic) {
            Font italicFont = fontRegistry.getItalic(font.getFontData()[0].getName());
            if (italicFont != null) {
                font = italicFont;
            }
        }
        return font;
    }
    
    private void draw(Event event) {
        Rectangle rect = getClientArea();
        
        // Perform double buffered painting
        final Image image = new Image (getDisplay (), rect.width, rect.height);
        
        final GC gc = new GC (image);
        gc.setBackground (getParent().getBackground());
        gc.fillRectangle (rect);
        
        int textX, textY, removeButtonX, removeButtonY;
        if (showRemove) {
            textX = rect.x + PADDING;
            textY = rect.y + ((rect.height - textExtent.y) / 2);
            
            removeButtonX = textX + textExtent.x + MIN_GAP;
            removeButtonY = (rect.y
                    + ((rect.height - 
                            removeIconHighlighted.getBounds().height) 
                            / 2)) + 1;
            
            gc.setAntialias(SWT.ON);
            gc.setBackground(backgroundColor);
            gc.fillRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, ARC_WIDTH, ARC_HEIGHT);
            gc.setForeground(borderColor);
            gc.drawRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, ARC_WIDTH, ARC_HEIGHT);
            gc.setAntialias(SWT.OFF);
            
            gc.setForeground(event.display.getSystemColor(SWT.COLOR_BLACK));
            gc.setFont(getTagFont());
            gc.drawText(text, textX, textY - 1, SWT.DRAW_TRANSPARENT);
        
            Point mousePoint = toControl(event.display.getCursorLocation());
            removeBounds = new Rectangle(removeButtonX, removeButtonY, removeIcon.getBounds().width, removeIcon.getBounds().height);
            if (removeBounds.contains(mousePoint)) {
                gc.drawImage(removeIconHighlighted, removeButtonX, removeButtonY);
            } else {
                gc.drawImage(removeIcon, removeButtonX, removeButtonY);
            }
        } else {
            textX = rect.x + ((rect.width - textExtent.x) / 2);
            textY = rect.y + ((rect.height - textExtent.y) / 2);
            
            gc.setAntialias(SWT.ON);
            
            gc.setBackground(backgroundColor);
            gc.fillRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, ARC_WIDTH, ARC_HEIGHT);
            gc.setForeground(borderColor);
            gc.drawRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, ARC_WIDTH, ARC_HEIGHT);
            gc.setAntialias(SWT.OFF);
            
            gc.setForeground(event.display.getSystemColor(SWT.COLOR_BLACK));
            gc.setFont(getTagFont());
            gc.drawText(text, textX, textY - 1, SWT.DRAW_TRANSPARENT);
            
            removeBounds = null;
        }
        
        event.gc.drawImage(image, 0, 0);
        image.dispose();
        gc.dispose();
    }

    public void setShowRemove(boolean showRemove) {
        /*
         * If the new value for 'showRemove' doesn't differ from the old value
         * then don't redraw since nothing changes visually
         */
        boolean redraw = this.showRemove ^ showRemove;
        this.showRemove = showRemove;
        if (redraw) {
            redraw();
        }
    }
}
