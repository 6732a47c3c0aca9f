package org.melleno.client.ui.infrastructure.imagepane.input;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

public class ImagePaneInputHandlerAdapter implements IImagePaneInputHandler {
	
	// Time of the last handled SWT key event, used to skip duplicate key events
    private static int lastKeyTime = 0;

    @Override
    public void mouseClicked(MouseEvent e) { }
	
    @Override
    public void mouseEntered(MouseEvent e) { }
	
	@Override
    public void mouseExited(MouseEvent e) { }
	
	@Override
    public void mousePressed(MouseEvent e) { }
	
	@Override
    public void mouseReleased(MouseEvent e) { }
	
	@Override
    public void mouseDragged(MouseEvent e) { }
	
	@Override
    public void mouseMoved(MouseEvent e) { }
	
	@Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        Component component = e.getComponent();
        if (component == null){
	        return;
        }
        Point locationOnScreen = component.getLocationOnScreen();
        int width = component.getWidth();
        int height = component.getHeight();
        Rectangle c = new Rectangle(locationOnScreen.x, locationOnScreen.y, width, height);
        if (!c.contains(e.getLocationOnScreen())){
	        return;
        }
        handleMouseWheelScrolled(e.getWheelRotation() < 0);
    }

    // Handles mouse scroll events from SWT
    public void mouseScrolled(org.eclipse.swt.events.MouseEvent e) {
        Widget widget = e.widget;
        if (!(widget instanceof Composite)){
	        return;
        }
        Composite composite = (Composite) widget;
        org.eclipse.swt.graphics.Rectangle clientArea = composite.getClientArea();
        if (!clientArea.contains(e.x, e.y)){
	        return;
        }
        handleMouseWheelScrolled(e.count > 0);
    }

	@Override
	public void handleMouseWheelScrolled(boolean zoomIn) {}
	
    @Override
    // SWT event
    public final void keyPressed(KeyEvent e){
	    if (lastKeyTime == e.time){
	        return;
        }
        handleKeyPressed(e.character, e.keyCode);
        lastKeyTime = e.time;
    }

    @Override
    // AWT event
    public final void keyPressed(java.awt.event.KeyEvent e){
		handleKeyPressed(e.getKeyChar(), e.getKeyCode());
	}

    @Override
    public boolean handleKeyPressed(char keyChar, int keyCode) {
	   return false;
    }
	
	public void keyReleased(KeyEvent e) { }
	
	@Override
    public void keyReleased(java.awt.event.KeyEvent e) { }

	@Override
    public void keyTyped(java.awt.event.KeyEvent e) { }
}
