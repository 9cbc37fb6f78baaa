/*
 * Supplies the two pages of the battery saver pager, smart saving at position 0 and save mode at
 * position 1, with matching title string resources from getPageTitleResId. getCount fixes the page
 * count at 2, so both switches only need those two cases.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.materialtab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.BatterySaveModeFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.SmartSaverFragment;

public class BatterySaverPagerAdapter extends FragmentPagerAdapter {
	
    public BatterySaverPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {    	
    	Fragment fragment = null;
		switch(position) {
			case 0:
				fragment = SmartSaverFragment.newInstance();
				break;
			case 1:
				fragment = BatterySaveModeFragment.newInstance();
				break;
		}
        // Null for any position other than 0 or 1.
        return fragment; 
        
    }

    @Override
    public int getCount() {    	
        return 2;
    }
    
    public int getPageTitleResId(int position) {
    	int resId = 0;
    	switch(position){
    		case 0:    			
    			resId = R.string.bd_smart_saving;
				break;
    		case 1:
    			resId = R.string.go_save_mode;
    			break;    		
    	}    	    	    	    	    	
        // Stays 0 when the position has no title.
        return resId; 
    }
}
