/*
 * Lists the attendees of the meeting held in MeetingDetailActivity's static meetingInfo, in a
 * vertical RecyclerView. onCreate sets the layout, initViews finds the list and toolbar, and
 * initData titles the toolbar and binds a MeetingAttendAdapter over the attendee list. initData
 * therefore depends on the views initViews has found. The toolbar's back arrow closes the screen.
 */
package cn.telvobex.feoa.meeting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.meeting.adapter.MeetingAttendAdapter;

/**
 * 描述:参会详情
 */
public class AttendTheMeetingDetail extends FEActivity{

    private RecyclerView recyclerView;
    private FEToolbar toolBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_attend_detail);
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        toolBar = (FEToolbar) findViewById(R.id.toolBar);
    }

    @Override
    public void initData() {
        super.initData();
        toolBar.setTitle(getResources().getString(R.string.meeting_attend_info_title));
        // MeetingDetailActivity's onDestroy sets meetingInfo to null. If that has happened, the
        // list gets no adapter and the screen shows only its title.
        if(MeetingDetailActivity.meetingInfo == null)
            return;
        MeetingAttendAdapter recyclerViewAdapter = new MeetingAttendAdapter(this, MeetingDetailActivity.meetingInfo.getMeetingAttendUsers());
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
