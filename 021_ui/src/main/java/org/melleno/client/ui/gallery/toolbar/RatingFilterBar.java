/*
 * A three-column toolbar row holding a grey "Filter :" label, a star rating control and a
 * read-only combo of rating filter types. Modify events from the rating control and the combo go
 * to FilterWidgetEventListener and FilterWidgetTextListener, each built with this bar.
 * updateFilterValue reads the current star count and the combo text and passes both to every
 * registered FilterChangeListener. setStarRating and setFilterType set the two inputs from
 * outside. The bar owns one Color, which dispose frees.
 */
package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.content.ImageRatingFilterType;
import org.melleno.client.ui.infrastructure.widgets.rating.RatingControl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A container for the rating filter widget. This component consists of a rating filter widget
 * and a filter type selector.
 */
public final class RatingFilterBar extends Composite
{
    private Logger m_logger = LoggerFactory.getLogger(getClass());

    private Label m_filterLabel;

    /**
     * Package-private, so other classes in this package can reach the control directly.
     */
    RatingControl m_ratingControl;

    Combo m_filterCombo;

    private Color _labelColor;

    /**
     * Holds FilterChangeListener objects. The Eclipse ListenerList ignores a second add of the
     * same instance, so a listener registered twice is notified once.
     */
    ListenerList m_listeners = new ListenerList();

    public RatingFilterBar(Composite parent)
    {
        super(parent, SWT.NONE);

        // Layout
        GridLayout layout = new GridLayout(3, false);
        // All margins are zero, so the row sits flush inside its parent.
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginRight = 0;
        layout.marginLeft = 0;
        layout.marginBottom = 0;
        layout.marginTop = 0;
        setLayout(layout);

        // Filter label
        m_filterLabel = new Label(this, SWT.NONE);
        m_filterLabel.setText("Filter :");
        // This Color is an operating-system resource owned by the bar and freed in dispose.
        this._labelColor = new Color(getDisplay(), 80, 80, 80);
        m_filterLabel.setForeground(_labelColor);

        // Rating Control
        m_ratingControl = new RatingControl(this, SWT.NULL);
        m_ratingControl.addListener(SWT.Modify, new FilterWidgetEventListener(this));

        // Filter type
        m_filterCombo = new Combo(this, SWT.READ_ONLY | SWT.NO_FOCUS);
        // The array order fixes the combo indexes: AND_HIGHER 0, AND_LOWER 1, ONLY 2. Item 0
        // becomes the initial choice.
        String[] ratingTypes = new String[] { ImageRatingFilterType.AND_HIGHER.toString(),
                ImageRatingFilterType.AND_LOWER.toString(), ImageRatingFilterType.ONLY.toString() };
        m_filterCombo.setItems(ratingTypes);
        m_filterCombo.setText(ratingTypes[0]);
        m_filterCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        m_filterCombo.addModifyListener(new FilterWidgetTextListener(this));

        // An empty tab list keeps Tab traversal out of the label, rating control and combo.
        this.setTabList(new Control[0]);
    }

    void updateFilterValue()
    {
        int selectedStars = m_ratingControl.getNumStarsSelected();
        // The combo text maps back to an enum value because the items are the toString of each
        // ImageRatingFilterType.
        ImageRatingFilterType filterType = ImageRatingFilterType.getType(m_filterCombo.getText());
        // getListeners returns an array, so listeners added or removed during notification do not
        // disturb this loop.
        for (Object listenerObject : m_listeners.getListeners())
        {
            // The cast holds because addFilterListener only accepts FilterChangeListener.
            FilterChangeListener listener = (FilterChangeListener) listenerObject;
            listener.onFilterChanged(selectedStars, filterType);
        }
    }

    private int getSelectedStars()
    {
        return m_ratingControl.getNumStarsSelected();
    }

    public void setStarRating(int numStars)
    {
        m_ratingControl.setNumStarsSelected(numStars);
    }

    private ImageRatingFilterType getSelectedFilterType()
    {
        return ImageRatingFilterType.getType(m_filterCombo.getText());
    }

    public void setFilterType(ImageRatingFilterType ratingType)
    {
        PGAssert.assertNotNullParameter("ratingType", ratingType);
        String[] filterNames = m_filterCombo.getItems();
        // Each item is compared with ratingType.toString(), and the loop does not stop at a match.
        // For example, ONLY selects index 2. If no item matches, the current selection stays.
        for(int i = 0; i < filterNames.length; i++)
        {
            if(filterNames[i].equals(ratingType.toString()))
            {
                m_filterCombo.select(i);
            }
        }
    }

    public void addFilterListener(FilterChangeListener filterListener)
    {
        m_listeners.add(filterListener);
    }

    private void removeFilterListener(FilterChangeListener filterListener)
    {
        m_listeners.remove(filterListener);
    }

    private void fireFilterChanged(int numStars, ImageRatingFilterType filterType)
    {
        for (Object listenerObject : m_listeners.getListeners())
        {
            FilterChangeListener listener = (FilterChangeListener) listenerObject;
            listener.onFilterChanged(numStars, filterType);
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // The label colour is freed after the widget tree is disposed.
        _labelColor.dispose();
    }
}
