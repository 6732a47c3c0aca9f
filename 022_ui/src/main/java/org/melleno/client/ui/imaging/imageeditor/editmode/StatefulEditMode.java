/*
 * Forwards each mouse and key event to the input handler registered for the current EditState,
 * letting a subclass build a state machine. Subclasses fill stateHandlers in initStates and name
 * the start state in initialState, and handlers move between states by calling setState. The state
 * is read on every event, so a transition takes effect from the next event. Every state that can
 * be set needs an entry in stateHandlers, or dispatch fails its assertion.
 */
package org.melleno.client.ui.imaging.imageeditor.editmode;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import org.melleno.client.common.PGAssert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegates input handling to delegates in an interpreted state-table fashion.
 */
public abstract class StatefulEditMode extends AbstractEditorTool {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private EditState state;
    /**
     * Maps each EditState to the EditModeInputHandler that receives events while that state is
     * current.
     */
    protected HashMap stateHandlers = new HashMap();

    public StatefulEditMode(EditMode editMode) {
        super(editMode);
        // Both calls run inside this constructor, before a subclass's own field initializers and
        // constructor body, so the subclass overrides must not depend on subclass fields being
        // set.
        initStates();
        setState(initialState());
    }

    private void reinitialize() {
        initStates();
        setState(initialState());
    }

    protected abstract void initStates();

    protected abstract EditState initialState();

    private EditState getState() {
        return state;
    }

    /**
     * The trace is logged before the null check, so a rejected null transition still shows in the
     * log.
     */
    public final void setState(EditState state) {
        logger.trace("State transition to [ {} ]", state);
        PGAssert.assertNotNullParameter("state", state);
        this.state = state;
    }

    /**
     * Asserts that a state is set and has a handler; a state without an entry in stateHandlers
     * fails here on the next event.
     */
    protected final EditModeInputHandler currentInputHandler() {
        PGAssert.assertNotNull("state", state);
        EditModeInputHandler handler = (EditModeInputHandler)stateHandlers.get(state);
        PGAssert.assertNotNull("stateInputHandler", handler);
        return handler;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        logger.trace("mouseClicked(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.mouseClicked(event);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        logger.trace("mousePressed(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.mousePressed(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        logger.trace("mouseReleased(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.mouseReleased(event);
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        logger.trace("mouseDragged(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.mouseDragged(event);
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        logger.trace("mouseMoved(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.mouseMoved(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        logger.trace("mouseEntered(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.mouseEntered(event);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        logger.trace("mouseExited(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.mouseExited(event);
    }

    @Override
    public void keyReleased(KeyEvent event) {
        logger.trace("keyReleased(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.keyReleased(event);
    }

    @Override
    public void keyTyped(KeyEvent event) {
        logger.trace("keyTyped(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.keyTyped(event);
    }

    /**
     * The handler's result is returned unchanged, so the current state decides whether the key
     * counts as handled.
     */
    @Override
    public boolean handleKeyPressed(char character, int keyCode) {
        logger.trace("handleKeyPressed(): character=[{}], keyCode=[{}]", character, keyCode);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        boolean handled = currentInputHandler.handleKeyPressed(character, keyCode);
        return handled;
    }

    /**
     * SWT key release, forwarded the same way as the AWT key events above.
     */
    @Override
    public void keyReleased(org.eclipse.swt.events.KeyEvent event) {
        logger.trace("keyReleased(): event=[ {} ]", event);
        EditModeInputHandler currentInputHandler = currentInputHandler();
        currentInputHandler.keyReleased(event);
    }
}
