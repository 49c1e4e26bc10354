/*
 * Shows and prints the teller's cut-off summary for the current draw. onCreate loads the saved
 * session token, wires the buttons and asks ApiService for the cut-off. Only a reply flagged
 * isCutOff is kept in the cutoff field, and setup then fills the labels from it. The cut-off
 * button reads that same field: it prints through printCutOff when a cut-off is held and shows a
 * warning otherwise. Printing writes printer commands through PrinterCommands to the stream in
 * Config.outputStream, so a printer must already be connected for the print to succeed.
 */
package daog.cc.cebutres.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Config;
import daog.cc.cebutres.Helpers.PrinterCommands;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CutOff;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.io.OutputStream;

public class CutOffActivity extends AppCompatActivity {
    private ApiService service;
    private Button btnCutOff;
    private LinearLayout linearBackButton;
    private TextView txtDeviceID,txtDrawTime,txtDrawDate,txtTeller,txtLastTicket,txtTotal,txtReprintCount;
    /**
     * Null until getCutoff returns a reply with isCutOff set; both setup and printCutOff read it
     * and need it to be non-null.
     */
    private CutOff cutoff;
    private SharedPreferences sharedPreferences;
    private String teller;
    private String android_id;
    private String token;
    byte FONT_TYPE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cutoff_fragment_layout);
        service = new ApiService(this);
        sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        // Null when no token is saved; it is passed to getCutoff as it is.
        token = sharedPreferences.getString("token", null);

        BetListActivity.getGames(new Runnable(){
            @Override
            public void run(){

            }
        });

        btnCutOff = findViewById(R.id.btnCutOff);
        txtDeviceID = findViewById(R.id.txtDeviceID);
        txtDrawTime = findViewById(R.id.txtDrawTime);
        txtDrawDate = findViewById(R.id.txtDrawDate);
        txtLastTicket = findViewById(R.id.txtLastTicket);
        txtReprintCount = findViewById(R.id.txtReprintCount);
        txtTotal = findViewById(R.id.txtTotal);
        txtTeller = findViewById(R.id.txtTeller);
        linearBackButton = findViewById(R.id.linear_back_button);
        // Teller name and device ID are read once here and reused by both the labels and the
        // printout.
        teller = UserSingleton.getInstance().userInfo.getName();
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); //getDevice ID and assign to string
        btnCutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the server answers, or when it answered without a cut-off, cutoff is null
                // and the warning is shown instead of printing.
                if(cutoff !=null && cutoff.isCutOff)
                    printCutOff();
                else
                    showCutOffErrorDialog();
            }
        });

        linearBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        service.getCutoff(token, new Result.ResultCallback<CutOff>() {
            @Override
            public void resultResponse(CutOff response) {
                // A null response (an unreadable reply) or one without isCutOff is dropped. That
                // leaves cutoff null, so the button keeps showing the warning and the labels stay empty.
                if(response != null && response.isCutOff){
                    cutoff = response;
                    setup();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Only a message is shown; the screen stays open with empty labels, and the button
                // keeps warning.
                Utility.showErrorMessage(CutOffActivity.this, errorMessage);
            }
        });

    }

    private void showCutOffErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("NOT YET CUTOFF TIME!")
                .setTitle("Warning")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(android.R.string.ok,null).show();
    }

    /**
     * Must only run once cutoff is set. bet_time is cut by position: characters 0 to 9 give the
     * date and 11 to 15 the hours and minutes. That fits a value laid out as a ten-character date,
     * one separator and a time. A string shorter than 16 characters throws here, outside any
     * catch.
     */
    private void setup() {
        txtDeviceID.setText(String.format("Teller Code: %s", android_id));
        txtDrawTime.setText(String.format("Draw Time: %s", cutoff.drawtime));
        txtDrawDate.setText(String.format("Draw Date: %s", cutoff.bet_time.substring(0, 10)));
        txtTeller.setText(String.format("Teller: %s", teller));
        txtTotal.setText(String.format("cutOff Income: %s", cutoff.total_bet));
        txtLastTicket.setText(String.format("Last Ticket: %s", cutoff.bet_id + " / " + cutoff.bet_time.substring(11, 16)));
        // The reprint counter is only read from the preferences here, with 0 when it was never
        // stored.
        int reprintcount = sharedPreferences.getInt("reprintCount",0);
        txtReprintCount.setText("Reprint count: "+reprintcount);
    }

    private void printCutOff(){
        try {
            // This stream is set when DetectPrinterActivity connects a printer. If it is still
            // null, the write throws and the catch below ends the print with a message.
            OutputStream printerOutputStream = Config.outputStream;
            // ESC ! n selects the font. FONT_TYPE is never assigned in this class, so n is always 0.
            printerOutputStream.write(new byte[]{PrinterCommands.ESC, 0x21, FONT_TYPE});
            int reprintcount = sharedPreferences.getInt("reprintCount",0);
            PrinterCommands.printCustom(printerOutputStream,"CUT-OFF",2,1);
            PrinterCommands.printNewLine(printerOutputStream);


            // The printed time is the device clock at print time, formatted as HH:mm, not a time
            // from the server.
            long system_date = System.currentTimeMillis();
            // Same positional cuts as in setup; here a too-short bet_time is caught below and
            // reported as a failed print.
            String bet_date = cutoff.bet_time.substring(0,10);
            String bet_time = cutoff.bet_time.substring(11,16);

            PrinterCommands.printCustom(printerOutputStream,Config.EpochToDate(this, system_date,"HH:mm"),1,0);
            PrinterCommands.printCustom(printerOutputStream,"Draw Time: " + cutoff.drawtime +" Date:" + bet_date,1,0);
            PrinterCommands.printCustom(printerOutputStream,"Teller Code: " + android_id,1,0);

            PrinterCommands.printCustom(printerOutputStream,"Teller: " + teller,1,0);
            PrinterCommands.printCustom(printerOutputStream,"Last Ticket: " + cutoff.bet_id + " / " + bet_time,1,0);
            PrinterCommands.printCustom(printerOutputStream,"Reprint Count: " + reprintcount,1,0);
            PrinterCommands.printCustom(printerOutputStream,"Total Income: " + cutoff.total_bet,1,2);
            PrinterCommands.printNewLine(printerOutputStream);
            PrinterCommands.printCustom(printerOutputStream, "Version " + "1.1.6",1,1);
            PrinterCommands.printNewLine(printerOutputStream);
            PrinterCommands.printNewLine(printerOutputStream);
            PrinterCommands.printUnicode(printerOutputStream);
            // flush pushes any buffered bytes to the printer before the method returns.
            printerOutputStream.flush();

        } catch (Exception e){
            Utility.showErrorMessage(this, "Printing failed.");
        }
    }


}
