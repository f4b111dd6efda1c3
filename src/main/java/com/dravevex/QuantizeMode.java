package com.dravevex;

/**
 * The colour quantization algorithms of <strong>FreeImage</strong> (<code>FREE_IMAGE_QUANTIZE</code>).
 */
public enum QuantizeMode {
	WU(0), NN(1), LFP(2);

	/**
	 * The native value of the algorithm.
	 */
	public final int value;

	QuantizeMode(int value) {
		this.value = value;
	}
}
