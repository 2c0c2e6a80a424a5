/*
 * Hands Collage_1 the layout with ids iv_Image1 through iv_Image4 and adds nothing of its own.
 */
package tortemex.crazysnapphotoeffect.fragment;

import tortemex.crazysnapphotoeffect.R;

/** Collage_1's fragment on the 4 slots of collage_4. */
public class Collage_4 extends Collage_1 {

	public Collage_4() {
		super(R.layout.collage_4, R.id.iv_Image1, R.id.iv_Image2, R.id.iv_Image3, R.id.iv_Image4);
	}
}
