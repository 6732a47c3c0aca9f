package org.melleno.client.ui.infrastructure.imagepane.input;

import java.awt.event.MouseEvent;

import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;

public class AbstractChainableImagePaneInputHandler extends ImagePaneInputHandlerAdapter {
	
	protected final IImagePaneInputHandler parentInputHandler;
	protected final ImagePaneController imagePaneController;
	
	public AbstractChainableImagePaneInputHandler(IImagePaneInputHandler parentInputHandler, ImagePaneController imagePaneController) {
		this.parentInputHandler = parentInputHandler;
		this.imagePaneController = imagePaneController;
	}

	@Override
	public boolean handleKeyPressed(char keyChar, int keyCode) {
		boolean handled = false;
		if (parentInputHandler != null){
			handled = parentInputHandler.handleKeyPressed(keyChar, keyCode);
		}
		return handled;
	}

	@Override
	public void handleMouseWheelScrolled(boolean zoomIn) {
		if (parentInputHandler != null){
			parentInputHandler.handleMouseWheelScrolled(zoomIn);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (parentInputHandler != null){
			parentInputHandler.mouseClicked(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (parentInputHandler != null){
			parentInputHandler.mouseDragged(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (parentInputHandler != null){
			parentInputHandler.mouseEntered(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (parentInputHandler != null){
			parentInputHandler.mouseExited(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (parentInputHandler != null){
			parentInputHandler.mouseMoved(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (parentInputHandler != null){
			parentInputHandler.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (parentInputHandler != null){
			parentInputHandler.mouseReleased(e);
		}
	}
	
}
