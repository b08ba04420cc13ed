/*
 * Shows the camera list: a fixed one-row "add device" list is built at once, while the camera data
 * is loaded on a background thread. When that load ends, the thread posts message 0. The handler
 * then builds a MyCameraAdapter over the static GetListDate.list on the main thread and attaches
 * it to the list view.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jallevan.camview.adapter.MyCameraAdapter;
import com.jallevan.camview.util.ToolUtil;

import java.util.ArrayList;

public class CamereListActivity extends Activity implements Runnable {
    static {
        ToolUtil.initso();
    }

    private Handler handler;
    private GetListDate date;
    private MyListView mv;
    private MyCameraAdapter adapter;
    private ArrayList<String> addList;
    private ListView addLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.relist1);
        super.onCreate(savedInstanceState);
        setView();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        adapter = new MyCameraAdapter(CamereListActivity.this, GetListDate.list, mv,
                                handler);
                        mv.setAdapter(adapter);
                        break;
                }
            }
        };
        // Started only after handler is assigned, because run posts to it.
        new Thread(this).start();
    }

    private void setView() {
        addList = new ArrayList<String>();
        mv = (MyListView) this.findViewById(R.id.listv);
        addLv = (ListView) this.findViewById(R.id.addList);
        ArrayAdapter<String> addadapter = new ArrayAdapter<String>(this, R.layout.list_item3,
                R.id.addtv, getData());
        addLv.setAdapter(addadapter);
    }

    /**
     * Appends to addList on each call; setView calls it once, so the list shows a single row.
     */
    private ArrayList<String> getData() {
        String s = this.getString(R.string.adddevice);
        addList.add(s);
        return addList;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void run() {
        // The GetListDate constructor runs here, off the main thread; the adapter reads the loaded
        // data through the static list afterwards.
        date = new GetListDate(this);
        if (date != null) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
}
