/*
 * Hands Collage_1 the layout with ids iv_Image1 through iv_Image3 and adds nothing.
 */
package tortemex.crazysnapphotoeffect.fragment;

import tortemex.crazysnapphotoeffect.R;

/** Collage_1's fragment on the 3 slots of collage_3. */
public class Collage_3 extends Collage_1 {

	public Collage_3() {
		super(R.layout.collage_3, R.id.iv_Image1, R.id.iv_Image2, R.id.iv_Image3);
	}
}
