/*
 * Reads and writes a camera's DDNS settings over a device connection. onCreate asks NetmaskCheck
 * whether the phone can reach the camera. Only then does it open a connection and start a thread
 * that fetches the settings and fills the three fields on the UI thread. Save sends the typed
 * domain, user and password, with the server, protocol and port copied from the fetched settings.
 * When the check fails, save instead offers to open the Wi-Fi settings.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.NetmaskCheck;

public class DdnsActivity extends Activity implements Runnable {
    private CameraRec rec = null;
    /**
     * Device handle from JNI.createDevice, used by the fetch in run and by setDdns on save; it is
     * set only when flg is true.
     */
    int conn;
    private EditText etDDNS;
    private EditText etDname;
    private EditText edDpass;
    private Button btBack, btSave;
    private AlertDialog.Builder builder1;
    private String domain_name, dnName, dnPass;
    /**
     * Settings fetched by run on the worker thread; save reuses their server, proto and port, and
     * refuses to send while this is still null.
     */
    private JNI.DDNS ddnsConfig;
    private NetmaskCheck netmaskCheck;
    /**
     * Result of the network check in onCreate; it decides both whether a connection is made and
     * what save does.
     */
    private boolean flg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddnsset);
        rec = (CameraRec) getIntent().getSerializableExtra("camrec");
        builder1 = new AlertDialog.Builder(this);
        init();
        netmaskCheck=new NetmaskCheck();
        flg=netmaskCheck.getFlg(rec,this);
        Log.i("ewd","flg:"+flg);
        if(flg){
            //创建libaray动态库对像
            conn = JNI.createDevice();
            //连接设备
            JNI.connectDevice(conn, rec.host, rec.port, rec.username, rec.password);
            new Thread(this).start();
        }


        btBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DdnsActivity.this.finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(flg){
                    // The device's settings were not read (yet): nothing is sent.
                    if(ddnsConfig==null){
                        Toast.makeText(DdnsActivity.this, "设置失败",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JNI.DDNS ddns=new JNI.DDNS();
                    domain_name = etDDNS.getText().toString().trim();
                    dnName = etDname.getText().toString().trim();
                    dnPass = edDpass.getText().toString().trim();

                    ddns.domain_name=domain_name;
                    ddns.password=dnPass;
                    ddns.user=dnName;
                    ddns.port=ddnsConfig.port;
                    ddns.proto=ddnsConfig.proto;
                    ddns.server=ddnsConfig.server;
                    // setDdns returning 0 counts as success; any other value shows the failure
                    // toast.
                    if(JNI.setDdns(conn, ddns)==0){
                        Toast.makeText(DdnsActivity.this, "设置成功",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(DdnsActivity.this, "设置失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // With no matching network no connection exists, so save only shows this
                    // dialog, whose positive button opens the system Wi-Fi settings screen.
                    builder1.setTitle("手机与设备不在同一网段，需要修改你的手机网段")
                            .setPositiveButton("去设置",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                                }
                            }).setNegativeButton("取消",
                            null).show();
                }
            }
        });
    }

    private void init() {
        etDDNS = (EditText) findViewById(R.id.ddnsedit);
        etDname = (EditText) findViewById(R.id.ddnszh);
        edDpass = (EditText) findViewById(R.id.ddnspass);
        btSave = (Button) findViewById(R.id.ddnseditSave);
        btBack = (Button) findViewById(R.id.ddnssetback);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DdnsActivity.this.finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        // Every key, not only back, is consumed here, so no key reaches the default handling.
        return true;
    }

    @Override
    protected void onStop() {
        Log.i("ewd", "ddns onstop()...");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i("ewd", "ddns onDestroy()...");
        super.onDestroy();
    }

    @Override
    public void run() {
        // Blocks on the device call, which is why it runs here rather than in onCreate.
        ddnsConfig = JNI.getDdns(conn);
        // null when the device could not be connected
        if(ddnsConfig==null){
            return;
        }
        Log.i("ewd","ddns参数   server:"+ddnsConfig.server+
                " user:"+ddnsConfig.user+
                " domain_name:"+ddnsConfig.domain_name+" proto:"+ddnsConfig.proto+
                " port:"+ddnsConfig.port
        );
        // Widgets may only be touched from the main thread, so the fetched values are posted
        // there.
        runOnUiThread(new Runnable() {
            public void run() {
                etDDNS.setText(ddnsConfig.domain_name);
                etDname.setText(ddnsConfig.user);
                edDpass.setText(ddnsConfig.password);
            }
        });
    }

}
