/*
 * Supplies the fragments and tab titles for an apps pager: the app list, APK files and app monitor
 * pages at positions 0, 1 and 2. getCount drops the last page above Android 7.1 (API 25), so on
 * those devices the pager only asks for positions 0 and 1. getItem and getPageTitleResId share the
 * same position order and must be kept in step.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.materialtab;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ApkFileFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.AppsManagerFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.AppsMonitorFragment;

public class AppsPagerAdapter extends FragmentPagerAdapter {
	
    public AppsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {    	
    	Fragment fragment = null;
		switch(position) {
			case 0:
				fragment = AppsManagerFragment.newInstance();
				break;
			case 1:
				fragment = ApkFileFragment.newInstance();
				break;
			case 2:
				fragment = AppsMonitorFragment.newInstance();
				break;
		}
        // Any position outside 0 to 2 leaves this null.
        return fragment; 
        
    }

    @Override
    public int getCount() {
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
    		return 2;
        return 3;
    }
    
    public int getPageTitleResId(int position) {
    	int resId = 0;
    	switch(position){
    		case 0:    			
    			resId = R.string.du_list_apps;
				break;
    		case 1:
    			resId = R.string.pc_apk_files;
    			break;
    		case 2:
    			resId = R.string.du_mode_name_monitor;    			
    			break;
    	}    	    	    	    	    	
        // Stays 0 when the position has no title.
        return resId; 
    }
}
