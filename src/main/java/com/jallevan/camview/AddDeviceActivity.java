/*
 * Lets the user add a camera, either by sending an activation request to a server or by handing
 * the record straight back, depending on the "ispt" extra. On start a background thread asks the
 * JNI layer for devices found on the network and posts them to the main-thread handler, which
 * fills the list. Picking a list item or scanning a code fills the ID field. The finish button
 * runs on a worker thread and posts a message code to the handler. The handler then sets the
 * activity result for the caller and closes the screen.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jallevan.camview.Demo.act.CaptureActivity;
import com.jallevan.camview.adapter.AdddeviceAdapter;
import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.entity.ServerEntity;
import com.jallevan.camview.util.XmlRequstTool;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import spider.szc.JNI;

/**
 * Description:
 * 添加设备
 */
public class AddDeviceActivity extends Activity implements Runnable{
    /**
     * Overwritten by every getTable call, so it only refers to the most recently built table.
     */
    private TableLayout tableLayout;
    /**
     * One-element arrays so that each can be passed straight to getTable as its row labels;
     * getView also compares a clicked label against element 0 to decide which action to run.
     */
    String[] MSG_0 =new String[1];
    String[] MSG_1=new String[1];
    private Button addback;
    private Button addfinish;
    private EditText etAddName;
    private EditText etAddUseName;
    private EditText etAddUsePass;
    private LinearLayout ll_main;
	private LinearLayout.LayoutParams layoutParams;
    private AdddeviceAdapter adapter;
    private ArrayList<CameraRec> list;
    private Handler handler;
    private EditText etAddId;
    private String dName;
    private String dId;
    private String dusename;
    private String dusepass;
    private String ispt;
    private ServerEntity serverEntity;
    private String sUss;
    private String sSer;
    private String SN;
    /**
     * Written by requestString and read by request; the finish thread calls them in that order.
     */
    private String requestXml=null;
    /**
     * Holds the "Remote" elements of the last parsed server response; it stays null until a
     * response has been parsed.
     */
    private NodeList nodeList;
    /**
     * Set only when a discovered device is picked; requestString turns null into "", so the MacAdr
     * attribute is then sent empty.
     */
    private String MAC =null;
	/**
	 * Replaced by the picked list item, so host and port from discovery stay in the record that
	 * the handler returns.
	 */
	private CameraRec cam;
	private ArrayList<JNI.Device> listdev;
	/**
	 * True while the discovered-device list is hidden; each tap on the LAN label flips it.
	 */
	private boolean isFlg;
	private ListView lv;
	/**
	 * Loop counter for getTable kept as a field rather than a local variable.
	 */
	int i;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.add_device_layout);
        MSG_0[0]=getString(R.string.scan);
        MSG_1[0]=getString(R.string.landevice);
        Intent intent = getIntent();
        // Only "0" loads the server entity, user and server address; requestString and request
        // dereference these, so the server path needs them.
        ispt = intent.getStringExtra("ispt");
        if("0".equals(ispt)) {
            serverEntity = (ServerEntity) intent.getSerializableExtra("serEntity");
            sUss = intent.getStringExtra("sUss");
            sSer = intent.getStringExtra("server");
        }else if("1".equals(ispt)){
        }
        ll_main = (LinearLayout) findViewById(R.id.lladd_main);
        // initView must run before the search thread starts, because run posts through the handler
        // that initView creates.
        initView();
        showTable();
        
		// 开启搜索线程
		new Thread(this).start();
    }
    
    private void initView(){
    	isFlg=true;
    	cam = new CameraRec();
        addback = (Button) findViewById(R.id.addback);
        addfinish = (Button) findViewById(R.id.addfinish);
        etAddName = (EditText) findViewById(R.id.deviceName);
        etAddUseName = (EditText) findViewById(R.id.dusername);
        etAddUsePass = (EditText) findViewById(R.id.dpasswold);
        etAddId = (EditText) findViewById(R.id.deviceId);
        list = new ArrayList<CameraRec>();
		lv = (ListView) findViewById(R.id.lvSn);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are the CameraRec objects that getList produced and the adapter from
				// message 0 exposes.
				cam = (CameraRec) parent.getItemAtPosition(position);
				MAC = cam.mac;
				etAddId.setText(cam.sn);
			}
		});
        // Created on the main thread inside onCreate, so every case below runs there and may touch
        // views; the worker threads only post message codes.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Posted by run once discovery finishes; it rebuilds the adapter over the
                    // filled list.
                    case 0:
                        adapter = new AdddeviceAdapter(AddDeviceActivity.this, list);
                        lv.setAdapter(adapter);
                        break;
                    // Reached when the server returns Result "0"; the form fields are copied into
                    // cam and it is returned under result code 20.
                    case 1:
                        Intent in = new Intent(AddDeviceActivity.this,RemoteListActivity.class);
                        dName = etAddName.getText().toString().trim();
                        dId = etAddId.getText().toString().trim();
                        dusename = etAddUseName.getText().toString().trim();
                        dusepass = etAddUsePass.getText().toString().trim();
                        cam.name = dName;
                        cam.sn = dId;
                        cam.username = dusename;
                        cam.password = dusepass;
                        cam.mac = MAC;
                        cam.ks = 2;
                        cam.key = 2;
                        in.putExtra("cam", cam);
                        setResult(20, in);
                        finish();
                        break;
                    // Cases 2 to 5 map server Result "1" to "4" onto result codes 30, 40, 50 and
                    // 60, with no extras attached.
                    case 2:
                        Intent i1= new Intent(AddDeviceActivity.this, RemoteListActivity.class);
                        setResult(30,i1);
                        finish();
                        break;
                    case 3:
                        Intent i2= new Intent(AddDeviceActivity.this, RemoteListActivity.class);
                        setResult(40,i2);
                        finish();
                        break;
                    case 4:
                        Intent i3= new Intent(AddDeviceActivity.this, RemoteListActivity.class);
                        setResult(50,i3);
                        finish();
                        break;
                    case 5:
                        Intent i4= new Intent(AddDeviceActivity.this, RemoteListActivity.class);
                        setResult(60,i4);
                        finish();
                        break;
                    // Used when ispt is "1", where no request is sent; it returns cam under code
                    // 60, the same code as case 5, but with a "cam" extra. The mac field is not
                    // overwritten, so it keeps the value from any picked item.
                    case 6:
                        Intent intent =new Intent(AddDeviceActivity.this,LocalListActivity.class);
                        dName = etAddName.getText().toString().trim();
                        dId = etAddId.getText().toString().trim();
                        dusename = etAddUseName.getText().toString().trim();
                        dusepass = etAddUsePass.getText().toString().trim();
                        cam.name = dName;
                        cam.sn = dId;
                        cam.username = dusename;
                        cam.password = dusepass;
                        cam.ks = 1;
                        cam.key = 2;
                        intent.putExtra("cam",cam);
                        setResult(60,intent);
                        finish();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        addback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
            }
        });
        addfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network call runs off the main thread; results reach the UI only through
                // handler messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(ispt)) {
                            // requestString must come first because request sends the XML it
                            // stores.
                            requestString();
                            request(requestXml);
                            // no response was parsed (e.g. the request failed)
                            if (nodeList == null) {
                                return;
                            }
                            // Posts one message per "Remote" element whose Result is "0" to "4";
                            // any other Result posts nothing, so the screen stays open.
                            for (int i = 0; i <nodeList.getLength() ; i++) {
                                Node node = nodeList.item(i);
                                if(node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element element = (Element) node;
                                    if (element.getAttribute("Result").equals("0")) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    } else if (element.getAttribute("Result").equals("1")) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    } else if (element.getAttribute("Result").equals("2")) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                    } else if (element.getAttribute("Result").equals("3")) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 4;
                                        handler.sendMessage(msg);
                                    } else if (element.getAttribute("Result").equals("4")) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 5;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }else if("1".equals(ispt)){
                            // The local path skips the server and moves straight to case 6.
                            Message msg=handler.obtainMessage();
                            msg.what=6;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        });
    }
    /**
     * Builds two single-row tables, scan and LAN, each with a 10 px top and 30 px bottom margin.
     */
    public void showTable() {
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 30;
        layoutParams.topMargin = 10;
        ll_main.addView(getTable(MSG_0), layoutParams);
        ll_main.addView(getTable(MSG_1), layoutParams);
    }
    /**
     * Adds one row per label, and each row holds the view from getView.
     */
    public TableLayout getTable(String[] msg) {
        tableLayout = new TableLayout(this);
        tableLayout.setLayoutParams(layoutParams);
        tableLayout.setStretchAllColumns(true);
        for (i = 0; i < msg.length; i++) {
            TableRow tableRow1 = new TableRow(this);
            View view = getView(msg[i],i,msg.length);
            tableRow1.addView(view);
            tableLayout.addView(tableRow1);
        }
        return tableLayout;
    }
    /**
     * Chooses the background by position. With one label, as with both MSG arrays, it returns the
     * bare view with default_selector. With three labels, index 0 gets the top selector, 1 the
     * centre and 2 the bottom, with its divider line hidden. Multi-row items come wrapped in a
     * vertical layout with a 1 px black divider.
     */
    public View getView(final String msg,int current_Id,int totle_Num){
        LinearLayout layout=new LinearLayout(this);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.height=1;
        layout.setOrientation(LinearLayout.VERTICAL);
        View line=new View(this);
        line.setLayoutParams(lp);
        line.setBackgroundColor(getResources().getColor(R.color.black));
        View view=LayoutInflater.from(this).inflate(R.layout.item, null);
        view.setBackgroundDrawable(new BitmapDrawable());
        view.setFocusable(true);
        view.setClickable(true);
        TextView tv=(TextView) view.findViewById(R.id.tv_list_item);
        tv.setText(msg);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Starts the scan screen with request code 100; its result comes back through
               // onActivityResult.
               if(msg.equals(MSG_0[0])){
                  new Thread(new Runnable() {
                      @Override
                      public void run() {
                          Intent intent =new Intent(AddDeviceActivity.this,CaptureActivity.class);
		  	 	    	  startActivityForResult(intent,100);
                      }
                  }).start();
               }else if(msg.equals(MSG_1[0])){
            	   // Shows or hides the discovered-device list on alternate taps.
            	   if(isFlg==true){
            		   lv.setVisibility(View.VISIBLE);
            		   isFlg=false;
            	   }else{
            		   lv.setVisibility(View.GONE);
            		   isFlg=true;
            	   }
               }
            }
        });
        if(totle_Num==1){
            view.setBackgroundResource(R.drawable.default_selector);
        }else{
            if (current_Id == 0) {
                view.setBackgroundResource(R.drawable.list_top_selector);
            } else if (current_Id == totle_Num-1) {
                view.setBackgroundResource(R.drawable.list_bottom_selector);
                line.setVisibility(View.GONE);
            } else {
                view.setBackgroundResource(R.drawable.list_center_selector);
            }
            layout.addView(view);
            layout.addView(line);
            return layout;
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 20 is handled; its "code" extra becomes the device ID, and any other
        // result is ignored.
        if (20 == resultCode) {
        	etAddId.setText(data.getExtras().getString("code"));
        }
    }

    /**
     * Skips devices whose sn is empty and copies sn, mac, port and ip into new records. Given
     * three devices, one with sn "", two records are added. It appends to the list field and
     * returns that same object, so run reassigns the list to itself.
     */
    public ArrayList<CameraRec> getList() {
    	JNI.Device[] devs = JNI.enumDevices();
    	if (devs != null) {
    		for (int i = 0; i < devs.length; i++) {
    			if (devs[i].sn.equals(""))
    				continue;
    			CameraRec c = new CameraRec();
    			c.sn = devs[i].sn;
    			c.mac = devs[i].mac;
    			c.port = devs[i].port;
    			c.host = devs[i].ip;
    			Log.d("ewd", devs[i].name+" "+devs[i].sn+" "+devs[i].ip+" "+devs[i].port+" "+devs[i].netmask+" "+devs[i].mdns+" "+devs[i].sdns+" "
    					+devs[i].ddnsuser+" "+devs[i].ddnsp+" "+devs[i].ddn+" "+devs[i].gw+" "+devs[i].mac+" "+devs[i].version+" "+devs[i].dhcpen+" "
    					+ devs[i].dChanneNum + " " + devs[i].dChanneName + " " + devs[i].dDomainname + " " + devs[i].dUdpPort+" ");
    			list.add(c);
    		}
    	}
    	Log.d("ewd", "搜索到的设备.size:" + list.size());
    	return list;
    }
    
	/**
	 * Builds the activation request. User, SN, view credentials and name are XML-escaped, while
	 * the ID, ports and channel fields are fixed constants. The result is stored in requestXml as
	 * well as returned.
	 */
	public String requestString(){
        SN = etAddId.getText().toString();
        String ipcName = etAddName.getText().toString().trim();
        String ipcUsername = etAddUseName.getText().toString().trim();
        String ipcPass = etAddUsePass.getText().toString().trim();

    	// Keeps the MacAdr attribute from reading "null" when no device was picked.
    	if(MAC==null){
    		MAC="";
    	}
        String req = "<?xml   version='1.0' encoding=\"gb2312\"?>";
        req+= "<SPPacket><MsgType>PostActiveServerReq</MsgType>";
        req+= "<Version>1.0</Version>";
        req+= "<UserID>";
        req+= XmlRequstTool.escapeXml(sUss);
        req+= "</UserID><ServerID>";
        req+= serverEntity.getServerId();
        req+= "</ServerID>";
        req+= "<Remote ID=" ;
        req+= "\"0\"";
        req+= " MacAdr=" ;
        req+= "\""+MAC+"\"";
        req+= " SN=" ;
        req+= "\""+XmlRequstTool.escapeXml(SN)+"\"";
        req+=" ActiveID=" ;
        req+= "\""+""+"\"";
        req+= " ViewUser=";
        req+= "\""+XmlRequstTool.escapeXml(ipcUsername)+"\"";
        req+= " ViewPwd=" ;
        req+= "\""+XmlRequstTool.escapeXml(ipcPass)+"\"";
        req+= " TcpPort=";
        req+= "\""+"0"+"\"";
        req+= " UdpPort=";
        req+= "\""+"0"+"\"";
        req+= " IpcName=";
        req+= "\""+XmlRequstTool.escapeXml(ipcName)+"\"";
        req+= " ChannelNum=";
        req+= "\""+"0"+"\"";
        req+= " ChannelName=";
        req+= "\""+"1"+"\"";
        req+="/>";
        req+= "</SPPacket>";
        requestXml=req;
    	return requestXml;
    }
	
	/**
	 * POSTs the XML to the server's controlservlet path and keeps the "Remote" elements of the
	 * reply in nodeList.
	 */
	private void request(String request) {
        HttpURLConnection con = null;
        try {
            // Encoded as gb2312 to match the encoding declared in the XML header.
            byte[] bXML = request.toString().getBytes("gb2312");
            String urlString = String.format("http://%s/controlservlet", sSer);
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Content-Type", "applcation/xml");
            // Waits up to 4000 ms for the connection.
            con.setConnectTimeout(4000);
            con.setDoOutput(true);
            con.setUseCaches(false);
            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            out.write(bXML);
            // Any status other than 200 throws, and the catch below swallows it, so nodeList is
            // left unchanged.
            if(con.getResponseCode() != 200){
                throw new RuntimeException("请求url失败");
            }
            InputStream is = con.getInputStream();
            // The reply is parsed only if the final URL has the same host as the one requested, so
            // a redirect to another host leaves nodeList unchanged.
            if(url.getHost().equals(con.getURL().getHost())) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document rsDocument = dBuilder.parse(is);
                Element rootElement = rsDocument.getDocumentElement();
                nodeList = rootElement.getElementsByTagName("Remote");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs on success and on failure alike, so the connection is always closed.
            if (con != null) {
                con.disconnect();
            }
        }
    }
	
	/**
	 * These lifecycle overrides only log their event before calling the superclass.
	 */
	@Override
	protected void onRestart() {
		Log.d("ewd", "adddevice onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		Log.d("ewd", "adddevice onStart");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		Log.d("ewd", "adddevice onResume");
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		Log.d("ewd", "adddevice onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.d("ewd", "adddevice onDestroy");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the zoom animation and returns true to consume the key;
		// other keys go to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
		}
		return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void run() {
		list = getList();
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
}
