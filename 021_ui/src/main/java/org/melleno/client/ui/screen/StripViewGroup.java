/*
 * Groups just the strip view for ViewGroup to hide and show, with a getter that looks the view up
 * on the active page.
 */
package org.melleno.client.ui.screen;

import org.melleno.client.ui.strip.StripView;

public final class StripViewGroup extends ViewGroup {

    private static final String[] viewIds = { "org.melleno.client.ui.strip.StripView" };

    StripViewGroup() {
    }

    @Override
    protected final String[] getViewIds() {
        return viewIds;
    }

    public final StripView getStripView() {
        return (StripView) ViewGroup.findViewPart("org.melleno.client.ui.strip.StripView");
    }
}
