/*
 * Passes Collage_1 the layout and the nine ids iv_Image1 through iv_Image9; everything else comes
 * from the superclass.
 */
package tortemex.crazysnapphotoeffect.fragment;

import tortemex.crazysnapphotoeffect.R;

/** Collage_1's fragment on the 9 slots of collage_9. */
public class Collage_9 extends Collage_1 {

	public Collage_9() {
		super(R.layout.collage_9, R.id.iv_Image1, R.id.iv_Image2, R.id.iv_Image3, R.id.iv_Image4, R.id.iv_Image5,
				R.id.iv_Image6, R.id.iv_Image7, R.id.iv_Image8, R.id.iv_Image9);
	}
}
