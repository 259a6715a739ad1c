/*
 * Service selection screen: the services form a linked list reached through getServices and next,
 * where hidden 0 means shown. A "Select All" header sits at list position 0, so the nth service
 * (counting from 1) is at position n. onCreateView sets the header's check mark, onResume copies
 * each service's hidden flag into the row checks, and onItemClick flips the flags in the model. It
 * then calls notifyDataSetChanged so the adapter redraws.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.nornero.zuti.ChecklistAdapter;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Service;
import com.nornero.zuti.nycLite.R;

//service selection screen
public class LineListFragment extends ListFragment implements OnItemClickListener{
	/**
	 * The header row, kept so that onItemClick can tell it apart by identity; it is null when
	 * onCreateView returned early.
	 */
	View selectAllView;
	public static LineListFragment newInstance() {
		LineListFragment fragment = new LineListFragment();
        return fragment;
    }
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null || null==MapRegistry.current) {
            return null;
        }
		
		View viewls = inflater.inflate(R.layout.list, container, false);
		selectAllView =
			inflater.inflate(R.layout.list_item_icon_checked_text, null, false);
        CheckedTextView selectAllView_text = (CheckedTextView) selectAllView.findViewById(R.id.text);
        selectAllView_text.setText(R.string.Select_All);
        // The header starts checked only when no service has hidden equal to 1.
        Boolean linesall = true;
        Service service = MapRegistry.current.getServices();
        while (null!=service){
        	if (service.hidden == 1) {
        		linesall = false;
        		break;
        	}
        	service = service.next;
        }         
        selectAllView_text.setChecked(linesall);        
		return viewls;
	}
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no view (no current map) there is no list; onResume finishes the screen.
		if (getView() == null)
			return;
		((BaseFragmentActivity)getActivity()).setTitle
			(getResources().getText(R.string.Services));
		if (null!=selectAllView) {
			// Added before setListAdapter, which ListView requires for header views on older
			// platform versions.
			getListView().addHeaderView(selectAllView);
		}
		
		setListAdapter(new ChecklistAdapter(getActivity()));
		getListView().setOnItemClickListener(this);
		getListView().setItemsCanFocus(false);
		// Multiple choice lets every row keep its own checked state.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Scrolls to the first service row, just below the header.
		getListView().setSelection(1);
	}
	@Override
	public final void onResume() {
		super.onResume();
		if (null==MapRegistry.current) {
			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("LineListFragment", "force finishing");
		}
		else if (null!=MapRegistry.current) {
            // Starts at 1 because the header takes position 0; e.g. the third service sets
            // position 3.
            int pos = 1;
            Service service=MapRegistry.current.getServices();
            while (null!=service) {
            	if (0==service.hidden) {
    				getListView().setItemChecked(pos, true);
    			}else{	
    				getListView().setItemChecked(pos, false);
    			}
            	service = service.next;
            	pos++;
            }
		}
	}
	@Override
	public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
		if (null==MapRegistry.current)
			return;
		// A header tap hides every service if all were shown; otherwise it shows them all. The
		// check mark then shows the new state.
		if (view == selectAllView) {
            Service service = MapRegistry.current.getServices();
            Boolean linesall = true;
            while (null!=service) {
                if (service.hidden == 1) {
            		linesall = false;
            		break;
                }
                service = service.next;
            }
            service = MapRegistry.current.getServices();
            while (null!=service) {
        		if (linesall) 
        			service.hidden = 1;
                else
                	service.hidden = 0;
        		
        		service = service.next;
            }
			CheckedTextView selectAllView_text =
				(CheckedTextView) selectAllView.findViewById(R.id.text);
			selectAllView_text.setChecked((linesall?false:true));	
		}
		else {
			if (null==MapRegistry.current)
				return;

			// Walks the list, counting from 1, until it reaches the tapped position. Any non-zero
			// hidden becomes 0 and 0 becomes 1. A position past the end changes nothing.
			int lst_pos = 1;
	        Service service = MapRegistry.current.getServices();
	        
	        while (null!=service) {
        		if (lst_pos == pos) {
        			if (0!=service.hidden) {
        				service.hidden=0;
    				}
        			else { 
        				service.hidden=1;
    				}
        			break; 
        		}
        		service = service.next;
    			lst_pos++;
    		}        
		}
		((BaseAdapter)getListAdapter()).notifyDataSetChanged();
	}
}
