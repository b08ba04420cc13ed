/*
 * Lets the user rename one camera passed in by the caller and report the outcome back. onCreate
 * wires the widgets and handler, reads the camera record, user id and server from the launching
 * intent, then shows the current name. The edit button sends the new name from a worker thread and
 * posts message 2. The handler for that message records in isModify whether the reply was "0".
 * Leaving through the back button or key calls isSave, which passes isModify and, after a success,
 * the new name to the caller as result code 10.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.XmlRequstTool;

/**
 * 修改名称界面
 *
 */
public class CameraNameEdit extends Activity implements Runnable, View.OnClickListener {
    private Button camBack;
    private Button editCam;
    private Button connectCam;
    private AlertDialog.Builder builder1;
    private EditText setName;
    private String camename;
    /**
     * Camera received from the caller; the send path below overwrites its name.
     */
    private CameraRec camRec;
    private XmlRequstTool httpRequstTool;
    private Intent intent;
    private String userId, server;
    private Handler handler;
    int conn;
    /**
     * Reply code copied from the request tool on the worker thread and read by the handler after
     * message 2 arrives; "0" means the rename succeeded.
     */
    private String resu;
    private String isModify = "0";// 标记名称是否修改，是为1，否为0
    private String wifitype;

    static final int REQUEST_ADD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_name_edit);
        // setView must run before setDate, since setDate writes into the EditText that setView
        // looks up; getDate must also run first, to load camRec.
        setView();
        getDate();
        setDate();
    }

    private void setDate() {
        setName.setText(camRec.name.toString());
    }

    private void getDate() {
        Intent intent = getIntent();
        camRec = (CameraRec) intent.getSerializableExtra("camrec");
        userId = intent.getStringExtra("userId");
        server = intent.getStringExtra("server");
        wifitype = intent.getStringExtra("type");

    }


    private void setView() {
        httpRequstTool = new XmlRequstTool();

        camBack = (Button) this.findViewById(R.id.editnewCamback);
        setName = (EditText) this.findViewById(R.id.editsetname);// 修改名称
        editCam = (Button) this.findViewById(R.id.editnewCam);// 修改
        connectCam = (Button) this.findViewById(R.id.editconnectCam);// 取消
        builder1 = new AlertDialog.Builder(this);

        // Runs on the main thread, so the toasts and the isModify update happen there even though
        // the request runs on a worker thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(CameraNameEdit.this, R.string.passwordok,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(CameraNameEdit.this,
                                R.string.passwordfail, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        // Only the latest reply counts: a failed later attempt resets isModify to
                        // "0" even after an earlier success.
                        if ("0".equals(resu)) {
                            isModify = "1";
                            Toast.makeText(CameraNameEdit.this,
                                    R.string.namemodifyok, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            isModify = "0";
                            Toast.makeText(CameraNameEdit.this,
                                    R.string.modifyfail, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        camBack.setOnClickListener(this);
        editCam.setOnClickListener(this);
        connectCam.setOnClickListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("ewd", "edit onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ewd", "edit onDestroy()");
    }


    /**
     * Back stores the result before finishing; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isSave();
            this.finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        // Returning true for back marks the key as consumed, so it gets no further default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void run() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.editnewCamback:
                isSave();
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.editnewCam:
                // The request runs off the main thread; its result reaches the UI only through the
                // handler message below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before sending so the request carries the typed name; camRec
                        // keeps it whatever the reply.
                        camRec.name = setName.getText().toString();
                        httpRequstTool.getReback(camRec, userId, server);
                        // Read right after getReback returns, then posted as what = 2 so the
                        // handler compares it on the main thread.
                        resu = httpRequstTool.result;
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                }).start();

                break;

            case R.id.editconnectCam:
                // Restores the name held in camRec, which after any send is the last name sent
                // rather than the one first received, and stops the field from taking focus.
                setName.setText(camRec.name.toString());
                setName.setFocusable(false);
                break;
            default:
                break;
        }
    }


    /**
     * 是否修改过
     */
    private void isSave() {
        // Result code 10 always goes back to the caller. camname is added only when the last
        // rename succeeded, and it is the name that was sent.
        Intent intent = new Intent(this, SetMainActivity.class);
        if (isModify.equals("0")) { // 没修改过
            intent.putExtra("isModify", "0");
        } else if (isModify.equals("1")) { // 修改过
            String name = camRec.name;
            intent.putExtra("isModify", "1");
            intent.putExtra("camname", name);

        }
        setResult(10, intent);
    }

}
