package org.melleno.client.ui.infrastructure.imagepane.input;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicImagePaneInputHandler extends AbstractChainableImagePaneInputHandler {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private Point dragPoint;
	
	public BasicImagePaneInputHandler(IImagePaneInputHandler parentInputHandler, ImagePaneController imagePaneController){
		super(parentInputHandler, imagePaneController);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point point = new Point(e.getX(), e.getY());
		if (dragPoint != null){
			int deltaX = point.x - dragPoint.x;
			int deltaY = point.y - dragPoint.y;
			imagePaneController.panDxDy(deltaX, deltaY);
			dragPoint = point;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (imagePaneController.isImagePaneResizing()){
			logger.debug("Disregarding a rogue mouse click during image pane resize");
			return;
		}
		boolean toggleZoomFit = (e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() % 2 == 0);
		if(toggleZoomFit){
			Point point = e.getPoint();
			imagePaneController.toggleZoomToFitOr100Percent(point.x, point.y);
		}
		else if(e.getButton() == MouseEvent.BUTTON3){
			imagePaneController.getImagePaneAggregate().showContextMenu();
		}
	}
	

	@Override
	public void mousePressed(MouseEvent e) {
		dragPoint = new Point(e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		dragPoint = null;
	}

	@Override
	public void handleMouseWheelScrolled(boolean zoomIn) {
		if(zoomIn){
			imagePaneController.zoomIn();
		}
		else{
			imagePaneController.zoomOut();
		}
	}

	@Override
	public boolean handleKeyPressed(char keyChar, int keyCode) {
        boolean keyEventHandled = true; // Assume we've handled an event (let false signify otherwise)
        switch (keyChar){
	        case '+':
	        case '=':
		        imagePaneController.zoomIn();
		        break;
	        case '-':
	        case '_':
		        imagePaneController.zoomOut();
		        break;
	        default:
	            keyEventHandled = false;
	            break;
        }
        // No character: fall back to the key code (AWT and SWT keypad plus/minus)
        if (!keyEventHandled && keyChar == '\0'){
            keyEventHandled = true;
            switch (keyCode){
	            case 107:
	            case 16777259:
			        imagePaneController.zoomIn();
			        break;
		        case 109:
	            case 16777261:
			        imagePaneController.zoomOut();
			        break;
	        	default:
	        		keyEventHandled = false;
	        		break;
            }            
        }
        return keyEventHandled;
    }
}
