/*
 * Holds the strictly increasing layer values for a Rainbow setup and derives counts from them.
 * With the defaults {6, 12, 17, 22, 33}, getLayerCount gives 4 and getOilVariableCount gives 33 -
 * 6 = 27.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public class RainbowLayerParams implements CipherParameters {

	private final int[] DEFAULT_LAYERS = {6, 12, 17, 22, 33};

	private int[] layers;

	public RainbowLayerParams() {
		this.layers =  DEFAULT_LAYERS;
	}

	public RainbowLayerParams(int[] layers) {
		this.layers = layers;
		
		// A failed check is only printed; the array is kept and the object is still built.
		try {
			this.validateLayers();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	// throws error when v[i] is not smaller than v[i+1]
	private void validateLayers() throws Exception {
		
		if (this.layers == null) throw new Exception("no layers defined.");
		if (this.layers.length <= 1) throw new Exception("Rainbow needs at least 1 layer, such that v1 < v2.");
		
		for (int i = 0; i < this.layers.length - 1; i++) {
			if (this.layers[i] >= this.layers[i + 1]) {
				throw new Exception("v[i] has to be smaller than v[i+1]");
			}
		}
		
	}

	public int getOilVariableCount () {
		return this.layers[layers.length - 1] - this.layers[0];
	}
	
	public int getLayerCount() {
		return this.layers.length - 1;
	}
	
	public int[] getLayers() {
		return this.layers;
	}
}
