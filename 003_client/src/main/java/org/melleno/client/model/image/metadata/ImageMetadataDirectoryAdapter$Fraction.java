/*
 * Holds an integer numerator and denominator parsed from a metadata string such as "3/2", and
 * gives them back as ints or as doubles.
 */
package org.melleno.client.model.image.metadata;

class Fraction {
	private int numerator;
	private int denominator;
	
	public Fraction(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public int getNumerator() {
		return numerator;
	}
	
	/**
	 * Widening to double lets the adapter divide without integer truncation, so 1/2 gives 0.5
	 * rather than 0.
	 */
	public double getNumeratorAsDouble() {
		return numerator;
	}

	public int getDenominator() {
		return denominator;
	}
	
	public double getDenominatorAsDouble() {
		return denominator;
	}
	
	@Override
	public String toString() {
		return numerator + "/" + denominator;
	}
}
