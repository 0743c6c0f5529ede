/*
 * Hosts a two-tab screen whose child fragments share one container, R.id.fragment_content, and
 * swaps between them with hide and show instead of replacing them. SuijiFragment is added when the
 * view is built, while ReceivedPhotoListFragment is created only on the first tap of its tab.
 * Tapping a tab toggles that tab's indicator and the filter button, then commits one child
 * transaction. The filter button opens a dialog that saves the chosen gender in
 * ApplicationSettings and refreshes SuijiFragment.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.UIUtil;

//密觅照
public class SimizhaoFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
  	private TextView suiji_Indicator,guanzhu_Indicator;
  	private SuijiFragment suijiFragment;
  	private TextView rightButton;
  	private ReceivedPhotoListFragment receivedPhotoListFragment;
  	
  	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		// Cached here because onCreateView and the dialog builder both read strings and build UI
  		// through it.
  		activity=getActivity();
  	}
  	  	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.simizhao_fragment, null);
		
        suiji_Indicator=(TextView) view.findViewById(R.id.suiji_Indicator);
        guanzhu_Indicator=(TextView) view.findViewById(R.id.guanzhu_Indicator);
        // Element 1 of the returned header buttons is used as the right-hand filter button.
        rightButton=(TextView) UIUtil.getHeadButtons(view, activity.getString(R.string.privacy_photo), false, false, true,false)[1];
        rightButton.setText(activity.getString(R.string.shaixuan));
        rightButton.setOnClickListener(this);
        
        
        view.findViewById(R.id.suiji_area).setOnClickListener(topBarOnclickListener);
        view.findViewById(R.id.guanzhu_area).setOnClickListener(topBarOnclickListener);
        
        // Looking the child up by its class-name tag reuses an instance the child manager still
        // holds, so a second copy is not added.
        suijiFragment=(SuijiFragment) getChildFragmentManager().findFragmentByTag(SuijiFragment.class.getName());
        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
        if(suijiFragment==null){
            suijiFragment=new SuijiFragment();
            fragmentTransaction.add(R.id.fragment_content,suijiFragment,SuijiFragment.class.getName());
        }
        
        // Unlike commit, this does not throw if state has already been saved, though the
        // transaction may then be lost.
        fragmentTransaction.commitAllowingStateLoss();
        
        return view;
	}
	
  	  	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// When this fragment is shown again, whichever child is visible becomes the target
			// that MainFragment refreshes on a repeat tap.
			if (suijiFragment.isVisible()) {
				MainFragment.setRefreshOnAgainClick(suijiFragment);
			} else if ( receivedPhotoListFragment != null && receivedPhotoListFragment.isVisible()) {
				MainFragment.setRefreshOnAgainClick(receivedPhotoListFragment);
			}
		}
	}
	
	   @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right_button: {
				Dialog dialog = genderChoice();
				dialog.show();
				break;
			}
			}
		}
   
   /**
    * Null-safe because ReceivedPhotoListFragment does not exist until its tab is first tapped.
    */
   private void hideFragment(Fragment fragment,FragmentTransaction fragmentTransaction){
	   if(fragment!=null){
		   if(fragment.isVisible()){
			   fragmentTransaction.hide(fragment);
		   }
	   }
   }
	  
   View.OnClickListener topBarOnclickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
			switch(v.getId()){
				case R.id.suiji_area:{
					suiji_Indicator.setVisibility(View.VISIBLE);
					rightButton.setVisibility(View.VISIBLE);
					guanzhu_Indicator.setVisibility(View.GONE);			
					hideFragment(receivedPhotoListFragment,fragmentTransaction);
					
					// Showing and refreshing happen only when switching from the other tab, so
					// tapping the active tab again does nothing.
					if(suijiFragment.isHidden()){
						fragmentTransaction.show(suijiFragment);
						suijiFragment.externalRefresh();
					}
					break;
				}
				case R.id.guanzhu_area:{
					suiji_Indicator.setVisibility(View.GONE);
					rightButton.setVisibility(View.GONE);
					guanzhu_Indicator.setVisibility(View.VISIBLE);
					hideFragment(suijiFragment,fragmentTransaction);
					
					// Added without a tag, so this field is the only handle to the instance.
					if(receivedPhotoListFragment==null){
						receivedPhotoListFragment=new ReceivedPhotoListFragment();
						fragmentTransaction.add(R.id.fragment_content, receivedPhotoListFragment);
					}else{
						if(receivedPhotoListFragment.isHidden()){
							fragmentTransaction.show(receivedPhotoListFragment);
						}
					}
					break;
				}
			}
			fragmentTransaction.commitAllowingStateLoss();
		}
	};
	   
	   
	protected Dialog genderChoice() {
		// Preselects item 0 unless the stored gender equals "M" ignoring case; for example a
		// stored "m" preselects item 1.
		int defultWhich = 0;
		if ("M"
				.equalsIgnoreCase(ApplicationSettings.getShakeGender())) {
			defultWhich = 1;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(null);
		builder.setTitle(activity.getString(R.string.shaixuan));
		builder.setSingleChoiceItems(R.array.shake_menu, defultWhich,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 maps to "F" and item 1 to "M"; each applies the gender to the
						// child, persists it, then refreshes, and any tap closes the dialog.
						switch (which) {
						case 0:{
							suijiFragment.setGender("F");
							ApplicationSettings.setShakeGrnder("F");
							suijiFragment.refreshAnginClick();
							break;
						}
						case 1:{
							suijiFragment.setGender("M");
							ApplicationSettings.setShakeGrnder("M");
							suijiFragment.refreshAnginClick();
							break;
						}
						default:
							break;
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Returns the dialog unshown; onClick calls show on it.
		return builder.create();
	}

}
