package org.melleno.client.ui.library.info;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Resizes the image information table such that the first column width
 * is 1/3 of the table's width.  
 * 
 *  
 */
final class TableResizeAdapter extends ControlAdapter {
			
	/**
	 * Table viewer 
	 */
	private ImageInfoTableViewer viewer;

	/**
	 * Constructor
	 * 
	 * @param viewer the underlying table viewer 
	 */
	TableResizeAdapter(final ImageInfoTableViewer viewer) {
		this.viewer = viewer;  
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void controlResized(ControlEvent e) {
		//Get access to the table
		Table table = viewer.getTable();
		     
		    //Resize table relative to parent
		    Rectangle area = table.getParent().getClientArea();
		    if (area.width <= 0)
		    	return;		    	
		
		    //Subtract the border widths
		    int borderWidth = 2 * table.getBorderWidth();
		    int newTableWidth = area.width - borderWidth;
		    
		    //Pixel width of table is independent of column width iteration
		    Point tableSize = table.getSize();		    
		    
		    //Get the table columns
		    TableColumn[] columns = table.getColumns();
		    
		    //Case - pixel width exceeds total width of the parent component
		    if (tableSize.x > area.width) {
		    	//First resize the column widths
			    columns[0].setWidth(newTableWidth / 3);
			    columns[1].setWidth(newTableWidth - columns[0].getWidth());
			    
		        //Reset the pixel width of the table
		        table.setSize(area.width, area.height);
		        
		    } else {
		    	//Case - normal resize operation
		        table.setSize(area.width, area.height);
		        
		    	//First resize the column widths
			    columns[0].setWidth(newTableWidth / 3);
			    columns[1].setWidth(newTableWidth - columns[0].getWidth());
		    }
	}	
}
