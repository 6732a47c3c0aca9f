/*
 * Shows a read-only dropdown of sort fields next to an up/down toggle and translates between
 * widget state and SortType/SortDirection values. The constructor first builds two parallel arrays
 * of labels and types, then creates the widgets that read those labels, then lays them out. A
 * combo index therefore maps straight into the type array. A listener passed to addChangeListener
 * is called when either the field or the direction changes.
 */
package org.melleno.client.ui.library;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.PGRuntime;
import org.melleno.client.ui.infrastructure.util.FocusLoggerSWT;
import org.melleno.client.ui.infrastructure.widgets.UpDownToggleWidget;
import org.melleno.client.ui.infrastructure.widgets.UpDownToggleWidget$Direction;
import org.melleno.client.ui.library.navspec.SortDirection;
import org.melleno.client.ui.library.navspec.SortType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibrarySortOrderComposite extends Composite {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private Combo sortTypeCombo;
    private UpDownToggleWidget sortDirectionToggle;
    /**
     * Parallel to sortTypes: index i in the combo, in this array and in sortTypes describes the
     * same option, so both must keep the same length and order.
     */
    private String[] sortTypeLabels;
    private SortType[] sortTypes;

    public LibrarySortOrderComposite(Composite parent) {
        super(parent, SWT.NONE);

        // Must run before createWidgets, which fills the combo from sortTypeLabels.
        buildSortTypes();
        createWidgets();
        layoutWidgets();

        // An empty tab list takes both children out of keyboard tab traversal within this
        // composite.
        setTabList(new Control[] {  });
    }

    private void buildSortTypes() {
        List<String> sortTypeLabels = new ArrayList<String>();
        List<SortType> sortTypes = new ArrayList<>();

        sortTypeLabels.add("Rating");
        sortTypes.add(SortType.Rating);

        sortTypeLabels.add("Date Taken");
        sortTypes.add(SortType.DateCreated);

        // "Date Edited" is listed only when the add-on is enabled, which shifts Name from index 2
        // to index 3; this is why lookups go through the arrays rather than fixed indexes.
        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.library.sort.DateLastEdited")) {
            sortTypeLabels.add("Date Edited");
            sortTypes.add(SortType.DateLastEdited);
        }
        sortTypeLabels.add("Name");
        sortTypes.add(SortType.ImageName);

        this.sortTypeLabels = sortTypeLabels.toArray(new String[sortTypeLabels.size()]);
        this.sortTypes = sortTypes.toArray(new SortType[sortTypes.size()]);
    }

    private void createWidgets() {
        sortTypeCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.NO_FOCUS);
        sortTypeCombo.setItems(sortTypeLabels);
        // Shows the first option, Rating, so the combo has a value before the user picks one.
        sortTypeCombo.setText(sortTypeCombo.getItem(0));
        sortTypeCombo.setToolTipText("Order by");

        sortDirectionToggle = new UpDownToggleWidget(this);
        // Starts pointing UP, which getSortDirection reports as Ascending.
        sortDirectionToggle.setDirection(UpDownToggleWidget$Direction.UP);
        sortDirectionToggle.setToolTipText("Flip order");
    }

    private void layoutWidgets() {
        GridLayout gridLayout = new GridLayout();
        // Two columns place the combo and the toggle on one row, with no margins and a 1-pixel
        // gap.
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 1;
        setLayout(gridLayout);
        sortTypeCombo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        sortDirectionToggle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        sortTypeCombo.addFocusListener(new FocusLoggerSWT(logger, "sortTypeCombo"));
    }

    public SortType getSortType() {
        SortType result = null;
        int selectedIndex = sortTypeCombo.getSelectionIndex();
        // getSelectionIndex returns -1 when nothing is selected; in that case, or for an
        // out-of-range index, the result stays null.
        if (selectedIndex >= 0 && selectedIndex < sortTypes.length) {
            result = this.sortTypes[selectedIndex];
        }
        return result;
    }

    public void setSortType(SortType sortType) {
        // Falls back to index 0: a type that is not listed, such as DateLastEdited when the add-on
        // is disabled, selects Rating. A null sortType throws at the equals call.
        int selectedIndex = 0;
        for (int i = 0; i < sortTypes.length; ++i) {
            if (sortType.equals(sortTypes[i])) {
                selectedIndex = i;
                break;
            }
        }
        sortTypeCombo.select(selectedIndex);
    }

    public SortDirection getSortDirection() {
        UpDownToggleWidget$Direction direction = sortDirectionToggle.getDirection();
        // Only DOWN maps to Descending; any other value, null included, maps to Ascending.
        SortDirection result = (direction == UpDownToggleWidget$Direction.DOWN) ? SortDirection.Descending : SortDirection.Ascending;
        return result;
    }

    public void setSortDirection(SortDirection sortDirection) {
        // The inverse mapping: anything other than Descending, null included, sets the toggle to
        // UP.
        UpDownToggleWidget$Direction toggleDirection = (sortDirection == SortDirection.Descending) ? UpDownToggleWidget$Direction.DOWN : UpDownToggleWidget$Direction.UP;
        sortDirectionToggle.setDirection(toggleDirection);
    }

    public void addChangeListener(Listener listener) {
        // The combo reports changes through Modify and the toggle's control through Selection, so
        // one listener receives both and cannot tell which value changed from the event type
        // alone.
        sortTypeCombo.addListener(SWT.Modify, listener);
        sortDirectionToggle.getControl().addListener(SWT.Selection, listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both children are set directly so that their own enabled state matches, rather than
        // relying only on the parent being disabled.
        sortTypeCombo.setEnabled(enabled);
        sortDirectionToggle.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // The color is passed on to the toggle only; the combo keeps its own background.
        sortDirectionToggle.setBackground(color);
    }

}
