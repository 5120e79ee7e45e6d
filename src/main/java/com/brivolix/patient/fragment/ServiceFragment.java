/*
 * Lists the patient's chat conversations, read from the local database with
 * DbService.selectChatList(2), and opens ChatActivity for the tapped conversation. The list is
 * reloaded whenever the fragment resumes while visible, or becomes visible again when the account
 * is not flagged as conflicting. A connection listener added to EMChatManager in initView and
 * removed in onDestroy either records that conflict or forwards connect and disconnect events
 * through a main-looper handler to two overridable hooks. The title bar's right button opens the
 * same add-course popup as the home screen.
 */
package com.brivolix.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.brivolix.patient.R;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.easemob.dto.ChatDto;
import com.brivolix.patient.easemob.ui.ChatActivity;
import com.brivolix.patient.easemob.view.ChatListView;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.view.HomeRightPopup;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Callback for a tapped conversation. A default is set in onCreate, and
	 * setConversationListItemClickListener can replace it.
	 */
	public interface EaseConversationListItemClickListener {
        /**
         * click on listview item
         * @param conversation
         */
        void onListItemClicked(ChatDto conversation);
    }

    private EaseConversationListItemClickListener listItemClickListener;
    protected InputMethodManager inputMethodManager;
    protected List<ChatDto> conversationList = new ArrayList<ChatDto>();
    protected ChatListView conversationListView;
    protected boolean hidden;
    /**
     * Runs on the main looper, so the hooks run on the UI thread whatever thread the listener is
     * called on: what 0 calls onConnectionDisconnected and what 1 calls onConnectionConnected.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 0:
	            onConnectionDisconnected();
	            break;
	        case 1:
	            onConnectionConnected();
	            break;
	        }
		}
	};

	    /**
	     * 帐号是否在别处登录
	     */
	protected boolean isConflict;
    private ImageView mTitleBarIcon;
    private MainActivity act;
    private RelativeLayout mHeadLayoutRight;
	
	
    protected EMConnectionListener connectionListener =  new EMConnectionListener() {
	            
        @Override
        public void onDisconnected(int error) {
            //帐号被移除或在别处登录
            if(error == -1023 || error == -1014){
                isConflict = true; 
            }else{
                handler.sendEmptyMessage(0);
            }
        }
        
        @Override
        public void onConnected() {
            handler.sendEmptyMessage(1);
        }
    
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    act=(MainActivity) getActivity();
	    listItemClickListener = new EaseConversationListItemClickListener() {
            
            @Override
            public void onListItemClicked(ChatDto conversation) {
            	String toHxId = conversation.toHxId;
                // Tapping a conversation with the logged-in chat user shows a toast instead of
                // opening a chat; otherwise the peer id goes to ChatActivity as userId.
                if(toHxId.equals(EMChatManager.getInstance().getCurrentUser())){
                	act.showToast(R.string.Cant_chat_with_yourself);
                } else {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("userId",toHxId);
                    startActivity(intent);
                    
                }
            }
        };

		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
	        return;
	    super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		return initView(inflater);
	}
    /**
     * init view
     */
    @SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	protected View initView(LayoutInflater inflater) {
    	View view;
    	view = inflater.inflate(R.layout.em_fragment_chat_list, null);
        view.findViewById(R.id.head_layout_back).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.head_layout_tv)).setText(R.string.service_title_name);
        mHeadLayoutRight=((RelativeLayout)view.findViewById(R.id.head_layout_right));
        mHeadLayoutRight.setVisibility(View.VISIBLE);
        mHeadLayoutRight.setOnClickListener(this);
		mTitleBarIcon = (ImageView)view.findViewById(R.id.head_layout_right_img);
		mTitleBarIcon.setImageResource(R.drawable.home_title_add_icon_blue);
		mTitleBarIcon.setVisibility(View.VISIBLE);
        conversationListView = (ChatListView) view.findViewById(R.id.listView);
        // The view shares this list object; refreshChatListView later refills it in place.
        conversationList.addAll(loadChatList());
        conversationListView.init(conversationList,2);
        // The wrapper is installed only if a listener exists at this point, which the default from
        // onCreate ensures. It reads the field at click time, so a later
        // setConversationListItemClickListener takes effect.
        if(listItemClickListener != null){
            conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	ChatDto conversation = conversationListView.getItem(position);
                    listItemClickListener.onListItemClicked(conversation);
                }
            });
        }
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        conversationListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });
        return view;
    }

    /**
     * Empty hooks reached through the handler, for subclasses to override.
     */
    protected void onConnectionConnected(){
        
    }
    
    protected void onConnectionDisconnected(){
        
    }
    
    /**
     * Does nothing before the view exists. Otherwise it reloads from the database, replaces the
     * shared list's contents and passes the fresh list to the view.
     */
    public void refreshChatListView(){
        if(conversationListView != null){
        	List<ChatDto> li = loadChatList();
        	conversationList.clear();
            conversationList.addAll(li);
            conversationListView.refresh(li);
        }
    }
    /**
     * get conversation list
     */
    protected List<ChatDto> loadChatList(){
    	return DbService.getInstance().selectChatList(2);
    }

    protected void hideSoftKeyboard() {
        // Skips the call when the window's soft-input mode is state-hidden or no view has focus.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
        // hidden is stored for onResume. A conflicted account blocks the refresh here but not in
        // onResume.
        if (!hidden && !isConflict) {
            refreshChatListView();
        }
	}
	@Override
	public void onResume() {
	    super.onResume();
	    if (!hidden) {
	        refreshChatListView();
	    }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	    EMChatManager.getInstance().removeConnectionListener(connectionListener);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if(isConflict){
	        outState.putBoolean("isConflict", true);
	    }  
	}
    
	public void setConversationListItemClickListener(EaseConversationListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_layout_right://添加课程
			//扫一扫
			showAddClassPop();
			break;
		}
	}
	private void showAddClassPop() {
		HomeRightPopup pop = new HomeRightPopup(act);
		pop.showScanCodePanel(mTitleBarIcon);
	}
    
	
}
