/*
 * Lets the user pick an already paired Bluetooth device as the receipt printer and opens a link to
 * it. Pressing the detect button turns Bluetooth on or starts discovery, then lists the paired
 * devices by name. Picking one saves its name and connects on a worker thread. A successful
 * connection stores the socket's output stream in Config.outputStream, where CutOffActivity's
 * printing reads it, and closes this screen. A failed one leaves the list open for another try.
 */
package daog.cc.cebutres.Activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import daog.cc.cebutres.Config;
import daog.cc.cebutres.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class DetectPrinterActivity extends AppCompatActivity {
    Button btnDetect;
    ListView listView;
    /**
     * Not closed on success: its output stream stays in use through Config.outputStream after this
     * screen finishes.
     */
    BluetoothSocket bluetoothSocket;
    BluetoothAdapter bluetoothAdapter;
    InputStream inputStream;
    private LinearLayout linearBackButton;
    private ArrayAdapter<String> BTArrayAdapter;
    private Set<BluetoothDevice> pairedDevices;
    byte FONT_TYPE;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Add the name and address to an array adapter to show in a ListView
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    BTArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                    BTArrayAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bluetooth_list);

        listView = findViewById(R.id.list);

        linearBackButton = findViewById(R.id.linear_back_button);
        linearBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        btnDetect = findViewById(R.id.btnDetect);
        btnDetect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(DetectPrinterActivity.this, "Searching for printer...", Toast.LENGTH_LONG).show();
                // The paired list is built right away, without waiting for Bluetooth to come on or
                // for discovery to finish.
                enableBluetoothOnDevice();
                detectPrinter();

            }
        });

    }

    private void enableBluetoothOnDevice(){
        // When Bluetooth is off, the system asks the user to turn it on, and discovery starts
        // later in onActivityResult; otherwise discovery starts now.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 1);

        }
        else
            bluetoothAdapter.startDiscovery();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the enable request above; discovery is started whether or not the user
        // agreed.
        if (requestCode == 1) {
            bluetoothAdapter.startDiscovery();
        }

    }

    private void displayListOfFoundDevices() {
        // Register the BroadcastReceiver for ACTION_DISCOVERY_FINISHED
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        registerReceiver(mReceiver, filter);
    }

    private void detectPrinter(){
        // Only bonded devices are listed, so a printer must be paired in the system settings
        // first.
        pairedDevices = bluetoothAdapter.getBondedDevices();
        ArrayList<String> list = new ArrayList<>();

        for (BluetoothDevice bt : pairedDevices)
            list.add(bt.getName());
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Items are matched back to devices by name. With two paired devices of the same
                // name, the first one met in the set is used, and break stops after one connection
                // attempt.
                for(BluetoothDevice bt: pairedDevices){
                    if(list.get(i).equals(bt.getName())){
                        // connect() blocks until the link is up or fails, so it runs off the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connectToBluetoothDevice(bt);
                            }
                        }).start();
                        SharedPreferences sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        // The name is saved under "device" when picked, before the connection
                        // is up, so also when it then fails.
                        edit.putString("device", bt.getName()).apply();
                        break;

                    }
                }

            }
        });

    }



    private void connectToBluetoothDevice(final BluetoothDevice bt){
        // Fixed service UUID used to open the RFCOMM socket on the chosen device.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        // A discovery still running slows the connection down or makes it fail.
        bluetoothAdapter.cancelDiscovery();
        try {
            bluetoothSocket = bt.createRfcommSocketToServiceRecord(uuid);
            // connect() blocks until the link is up or fails; the caller runs this off the main thread.
            bluetoothSocket.connect();
            // Set only after connect succeeds, so a failed attempt leaves any earlier stream in
            // Config.outputStream as it was.
            Config.outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DetectPrinterActivity.this, "Connected To " + bt.getName(), Toast.LENGTH_LONG).show();
                    // The screen closes only on success. The toast and finish go through
                    // runOnUiThread because this method runs on the worker thread.
                    finish();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (bluetoothSocket != null) bluetoothSocket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The screen stays open after a failed attempt so another device can be picked.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DetectPrinterActivity.this, "Could not connect to " + bt.getName(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
