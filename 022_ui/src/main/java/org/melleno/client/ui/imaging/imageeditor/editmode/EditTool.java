/*
 * Lists the editor's selectable tools, NoTool through rotations, crop and brushes.
 */
package org.melleno.client.ui.imaging.imageeditor.editmode;

public enum EditTool {
    NoTool, 
    Rotate90Clockwise, 
    Rotate90Counterclockwise, 
    CropLevel, 
    CloneBrush, 
    BurnDodgeBrush;

}
