package org.melleno.client.ui.widgets.editorslider.range;

/**
 * Defines mapping for integers so that 100 maps to 0, 0 maps to -100, etc.
 * <p>
 * 
 * <pre>
 * From To
 * 0 -100
 * 50 -50
 * 100 0
 * 150 50
 * 200 100
 * </pre>
 * 
 * </p>
 */
public final class OffsetScale implements ValueScale {

  @Override
  public int valueToIndex(final double value) {
    return (int) (value + 100.0);
  }

  @Override
  public double indexToValue(final int index) {
    return index - 100;
  }
}
