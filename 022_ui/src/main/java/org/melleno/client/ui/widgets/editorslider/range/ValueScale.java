package org.melleno.client.ui.widgets.editorslider.range;

/**
 * Defines a mapping from index to values.
 */
public interface ValueScale {

  /**
   * Convert a value to a scale index
   * @param value a value on the scale
   * @returns an integer to represent the value.
   */
  int valueToIndex(double value);

  /**
   * Convert a scale index to a value
   * @param index an index on the scale
   * @returns a double value represented by the index.
   */
  double indexToValue(int index);
}
