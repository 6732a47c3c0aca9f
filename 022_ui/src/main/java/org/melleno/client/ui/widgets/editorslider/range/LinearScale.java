package org.melleno.client.ui.widgets.editorslider.range;

import org.melleno.client.common.PGAssert;

/**
 * Defines a linear scale. The width of the scale is the difference
 * between upper and lower parameters.
 * <p>
 * index 0 corresponds to lower <br>
 * index 200 corresponds to upper <br>
 * index 100 corresponds to midpoint <br>
 * etc
 * </p>
 */
public final class LinearScale implements ValueScale {
  private final double minimum;
  private final double maximum;

  /**
   * @param lower the lower value of the range
   * @param higher the higher value of the range
   */
  public LinearScale(final double lower, final double higher) {

    PGAssert.assertTrue("lower must be less that higher", lower < higher);
    this.minimum = lower;
    this.maximum = higher;
  }

  @Override
  public double indexToValue(final int index) {
    return this.minimum + index / 200.0 * (this.maximum - this.minimum);
  }

  @Override
  public int valueToIndex(final double v) {
    return (int) Math.round(200.0 * ((v - this.minimum) / (this.maximum - this.minimum)));
  }
}
