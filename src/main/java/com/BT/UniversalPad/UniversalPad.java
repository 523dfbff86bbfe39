package com.BT.UniversalPad;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Main activity. DrawView fills x and y, BarView fills z, and a task repeating every 100 ms sends
 * any flagged values over Bluetooth.
 */
public class UniversalPad extends Activity {
    // Debugging
    private static final String TAG = "EV3 Numeric Pad";
    private static final boolean D = true;

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    // Layout Views
    private Button mConnectButton;
    private CheckBox mByte;
    /**
     * When true, values go out as three raw bytes. When false, they go out as a comma-separated
     * text line.
     */
    private boolean modeByte=true;

    // UI
    private TextView mTitle;
    private DrawView drawView;
    private BarView barView;
    private FrameLayout drawParent;
    private FrameLayout barParent;

    //Data
    private Handler tHandler;
    private Runnable tSendTask;
	private PowerManager.WakeLock wl;

    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the Bluetooth services
    private BluetoothService mBTService = null;

	// App
	private SValue x=new SValue((byte)0,false);
	private SValue y=new SValue((byte)0,false);
	private SValue z=new SValue((byte)0,false);

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(D) Log.e(TAG, "ON CREATE");

        // Set up the window layout
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        // Set up the custom title
        mTitle = findViewById(R.id.title_left_text);
        mTitle.setText(R.string.app_name);
        mTitle = findViewById(R.id.title_right_text);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // Check if bluetooth is available
        if (mBluetoothAdapter == null) {
        	// The return skips creating the wake lock, which onResume and onPause rely on.
        	Msg("Bluetooth is not available");
            finish();
            return;
        }
        
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dim screen wake lock. It is acquired in onResume and released in onPause, so the screen
        // stays on while the pad is in front.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(D) Log.e(TAG, "ON START");
        // If Bluetooth is off, setup is deferred until the enable request returns in
        // onActivityResult.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            // Without this guard, every onStart would add a further pair of views and start
            // another sending task.
            if (mBTService == null) setupApp();
        }
    }
    
    private void setupApp() {
        if(D) Log.d(TAG, "setup");
        drawParent = findViewById(R.id.bg);
        // The views and the sending task share the same SValue objects. The views write them and
        // set state, and the task reads them and clears state.
        drawView = new DrawView(this, x, y);
        drawParent.addView(drawView);  
        drawView.setBackgroundColor(Color.CYAN);
        barParent = findViewById(R.id.lg);
        barView = new BarView(this, z);
        barParent.addView(barView);  
        barView.setBackgroundColor(Color.BLUE);
        
        // Initialize the check box to switch between byte and string modes
        mByte = findViewById(R.id.checkBox1);
        mByte.setChecked(modeByte);
        mByte.setOnCheckedChangeListener(new OnCheckedChangeListener() {	
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {			
        		modeByte = isChecked;
        	}
        });
        // Initialize the connect button with a listener that for click events
        mConnectButton = findViewById(R.id.button1);
        mConnectButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Only open the device list while the service is listening
            	if (mBTService.getState() == BluetoothService.STATE_LISTEN)
            		{startDeviceList();}
            }
        });
        
        // Initialize the BluetoothService to perform bluetooth connections
        mBTService = new BluetoothService(this, mHandler);
     
        // This runs on tHandler's own thread, so the 100 ms sleep after each send, which spaces
        // the x/y packet from the z packet, does not hold up touches and drawing.
        tSendTask = new Runnable() {
            public void run() {
                // Send pending values only while connected
                if (mBTService.getState() == BluetoothService.STATE_CONNECTED)
                  {
                    byte[] packet;
                    if (x.state || y.state)
                    {
                        // The flags are cleared before the values are read, so a value that a view
                        // marks while this send is under way goes out on the next tick.
                        x.state=false;
                        y.state=false;
                    	if (!modeByte)
                    	{	
                    		// Example: x=50 and y=-20 give "50,-20,0\n". Only digits, minus signs,
                    		// commas and a newline occur, so each char is cast to one byte.
                    		String mess = x.value+","+y.value+",0\n";
                    		packet = new byte[mess.length()];
                    		for (int i=0;i<packet.length;i++) packet[i] = (byte) mess.charAt(i);
                    	}	
                    	else
                    	{
                    		// x/y packets carry 0 in the third slot. z packets carry 0 in the
                    		// first two, so the receiver sees one fixed three-slot layout.
                    		packet = new byte[] {x.value, y.value, 0};
                    	}	
                    	mBTService.write(packet);
                        try {Thread.sleep(100);} catch (InterruptedException e) {
                        	e.printStackTrace();}
                    }
                    if (z.state)
                    {	
                    	z.state=false;
                    	if (!modeByte)
                    	{	
                    		String mess = "0,0,"+z.value+"\n";
                    		packet = new byte[mess.length()];
                    		for (int i=0;i<packet.length;i++) packet[i] = (byte) mess.charAt(i);
                    	}	
                    	else
                    	{
                    		packet = new byte[] {0, 0, z.value};
                    	}	
                    	mBTService.write(packet);
                        try {Thread.sleep(100);} catch (InterruptedException e) {
                        	e.printStackTrace();}
                    }
                }
                // The task reschedules itself whether or not a connection exists, so sending
                // resumes as soon as a link is up.
                tHandler.postDelayed(tSendTask, 100);
            }
        };

        HandlerThread tThread = new HandlerThread(TAG);
        tThread.start();
        tHandler = new Handler(tThread.getLooper());
        tHandler.removeCallbacks(tSendTask);
        tHandler.postDelayed(tSendTask, 100);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        if(D) Log.e(TAG, "ON RESUME");
        // This is paired with the release in onPause. wl is created in onCreate before either call
        // can happen.
        wl.acquire(); 
        // Restart the service if it is only listening
        if (mBTService != null) {
            if (mBTService.getState() == BluetoothService.STATE_LISTEN) {
              mBTService.start();
            }
        } 
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        if(D) Log.e(TAG, "ON PAUSE");
        wl.release();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(D) Log.e(TAG, "ON STOP");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth services
        if (mBTService != null) mBTService.stop();
        // Ending the task's thread drops the pending task
        if (tHandler != null) tHandler.getLooper().quit();
        if(D) Log.e(TAG, "ON DESTROY");
    }

    // The Handler that gets information back from the BluetoothService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                switch (msg.arg1) {
                case BluetoothService.STATE_CONNECTED:
                    mTitle.setText(R.string.title_connected_to);
                    // mConnectedDeviceName is set by MESSAGE_DEVICE_NAME, so the title shows
                    // whatever name was last received.
                    mTitle.append(mConnectedDeviceName);
                    break;
                case BluetoothService.STATE_CONNECTING:
                    mTitle.setText(R.string.title_connecting);
                    break;
                case BluetoothService.STATE_LISTEN:
                    mTitle.setText(R.string.title_not_connected);
                    break;
                }
                break;
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                Msg("Connected to " + mConnectedDeviceName);
                break;
            case MESSAGE_TOAST:
                Msg(msg.getData().getString(TOAST));
                break;
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(D) Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Get the BLuetoothDevice object
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mBTService.connect(device);
            }
            break;

        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a Bluetooth session, unless onStart already
                // did on a restart
                if (mBTService == null) setupApp();
            } else {
                // User did not enable Bluetooth or an error occured
                Log.d(TAG, "BT not enabled");
                Msg(R.string.bt_not_enabled_leaving);
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.scan:
            startDeviceList();
            return true;
        case R.id.quit:
        	finish();
            return true;
        }
        return false;
    }

    private void startDeviceList() {
        // Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    /**
     * Free-text messages use a long toast, and resource-id messages below use a short one.
     */
    private void Msg(String m) {
        Toast.makeText(this, m, Toast.LENGTH_LONG).show();
    }
    private void Msg(int m) {
        Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }
}
