/*
 * A one-line header showing an icon and a title for the current image source in a CLabel that
 * fills the composite. The three icons are static fields, created through PGUI when the class
 * loads and shared by every instance. Each show method sets the text and icon, then lays out the
 * parent again.
 */
package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.PGUI;

/**
 * Displays a small header showing the current image source.
 */
public final class SourceHeader extends Composite
{
    private CLabel label;

    /**
     * The icons are created at class initialisation through the PGUI singleton, so PGUI must be
     * usable before SourceHeader is first touched.
     */
    private static Image collectionImage = PGUI.getInstance().createImage("/collection.png");
    private static Image importImage = PGUI.getInstance().createImage("/import.png");
    private static Image libraryImage = PGUI.getInstance().createImage("/entirelibrary.png");
    
    public SourceHeader(Composite parent)        
    {
        super(parent, SWT.NONE);
        
        setLayout(new FillLayout());

        label = new CLabel(this, SWT.NONE);
        // The header starts with the collection icon and no text until a show method is called.
        label.setImage(collectionImage);
    }    
    
    private void initLabel()
    {
        setLayout(new FillLayout());

        this.label = new CLabel(this, SWT.NONE);
        this.label.setImage(collectionImage);
    }    
        
    public void showCollection(String title)
    {
        label.setText(title);
        label.setImage(collectionImage);
        // The parent is laid out again because a new title changes the label's preferred size.
        getParent().layout();
    }
    
    public void showImport(String title)
    {
        label.setText(title);
        label.setImage(importImage);
        getParent().layout();
    }
    
    public void showEntireLibrary()
    {
        // The entire-library view uses a fixed title instead of one passed in.
        label.setText("Entire Library");
        label.setImage(libraryImage);
        getParent().layout();
    }
}
