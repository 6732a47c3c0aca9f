/*
 * Gives the rows of the "Capture" tab: the descriptors of the image's "Capture" namespace. When
 * there are none, it uses fixed capture names, which TabLabelProvider shows with an empty value
 * column.
 */
package org.melleno.client.ui.library.info.properties;

public final class CaptureContentProvider extends TabContentProvider
{

    public CaptureContentProvider() {
        super("Capture");
    }

    @Override
    public final Object[] getElements(Object inputElement) {
        Object elements[] = super.getElements(inputElement);

        // The base never returns null, so an empty array is the case that leads here.
        if ((elements == null) || (elements.length == 0)) {
            // Fall back to a fixed list of capture property names.
            elements = new String[] { "Exposure", "Focal length", "ISO speed",
                    "Flash", "Exposure program", "Metering mode", "Camera",
                    "Lens", "Date taken" };
        }

        return elements;
    }

}
