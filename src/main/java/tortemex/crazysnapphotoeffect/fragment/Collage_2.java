/*
 * Hands Collage_1 the layout with iv_Image1 and iv_Image2 and adds nothing more.
 */
package tortemex.crazysnapphotoeffect.fragment;

import tortemex.crazysnapphotoeffect.R;

/** Collage_1's fragment on the 2 slots of collage_2. */
public class Collage_2 extends Collage_1 {

	public Collage_2() {
		super(R.layout.collage_2, R.id.iv_Image1, R.id.iv_Image2);
	}
}
