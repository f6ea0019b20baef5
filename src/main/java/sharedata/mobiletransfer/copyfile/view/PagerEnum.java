/*
 * Maps each of the three guide pages, in declaration order, to a layout resource id, which
 * getLayoutResId returns unchanged.
 */
package sharedata.mobiletransfer.copyfile.view;

import sharedata.mobiletransfer.copyfile.R;

public enum PagerEnum {
	  
    Guide1(R.layout.view_guide1), Guide2(R.layout.view_guide2), Guide3(
            R.layout.view_guide3);

    private int layoutResId;
  
    private PagerEnum(int layoutResId) {
        this.layoutResId = layoutResId;
    }
  
    public final int getLayoutResId() {
        return layoutResId;
    }
  
}
