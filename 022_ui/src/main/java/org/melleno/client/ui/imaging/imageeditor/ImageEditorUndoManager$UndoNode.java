/*
 * Holds one undo step as an immutable value: an image spec, the pane geometry states captured
 * before and after the step, and a text message. All four are set once in the constructor and only
 * read through getters.
 */
package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;

class ImageEditorUndoManager$UndoNode {
        private final IImageSpec imageSpec;
        /**
         * Paired with geometryStateAfter so both sides of the step are kept; nothing here compares
         * or copies the two, so they may even be the same object.
         */
        private final ImagePaneGeometry.State geometryStateBefore;
        private final ImagePaneGeometry.State geometryStateAfter;
        private final String message;
    
        /**
         * Stores each argument as given, with no null checks or copying, so the getters return
         * exactly these references.
         */
        public ImageEditorUndoManager$UndoNode(IImageSpec imageSpec, ImagePaneGeometry.State geometryStateBefore,
                ImagePaneGeometry.State geometryStateAfter, String message) {
            this.imageSpec = imageSpec;
            this.geometryStateBefore = geometryStateBefore;
            this.geometryStateAfter = geometryStateAfter;
            this.message = message;
        }
    
        /**
         * @return Returns the imageSpec.
         */
        public IImageSpec getImageSpec() {
            return imageSpec;
        }
    
        /**
         * @return Returns the geometry state before this node was applied.
         */
        public ImagePaneGeometry.State getGeometryStateBefore() {
            return geometryStateBefore;
        }
        
        /**
         * @return Returns the geometry state after this node was applied.
         */
        public ImagePaneGeometry.State getGeometryStateAfter() {
            return geometryStateAfter;
        }

        /**
         * @return Returns the message.
         */
        public String getMessage() {
            return message;
        }
    }
