package org.melleno.client.ui.infrastructure.imagepane.input;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

public interface IImagePaneInputHandler extends KeyListener, MouseListener,
		MouseMotionListener, MouseWheelListener, org.eclipse.swt.events.KeyListener, org.eclipse.swt.events.MouseWheelListener {

	public boolean handleKeyPressed(char keyChar, int keyCode);
	public void handleMouseWheelScrolled(boolean zoomIn);
	
}
