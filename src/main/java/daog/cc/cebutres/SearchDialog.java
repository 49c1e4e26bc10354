/*
 * Builds the results-search dialog. It loads the games from ApiService, rebuilds the draw-time
 * spinner from the chosen game's schedules, and lets each date field be filled from a date picker
 * as yyyy-MM-dd. On Search it hands the choices to the listener and closes. The games and
 * drawTimes lists are shared between the spinner listener and the Search handler, which both read
 * them by spinner position.
 */
package daog.cc.cebutres;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Asks for a game, a draw time and a date range and hands them to the listener. The first entry
 * of each spinner and an unpicked date mean "any" and are passed as empty strings.
 */
public class SearchDialog extends Dialog {

    public interface SearchDialogSubmitButtonListener {
        void searchSubmitButtonClicked(String gameId, String drawTime, String fromDate, String toDate);
    }

    /**
     * Called once per Search press, before the dialog is dismissed.
     */
    private SearchDialogSubmitButtonListener listener;
    private Spinner spinnerGame, spinnerDrawTime;
    private TextView textFromDate, textToDate;
    private Button btnSearch, btnCancel;
    /**
     * Null until getGames answers. Its entries sit one position lower than in spinnerGame, because
     * "All games" takes position 0 there.
     */
    private List<Game> games;
    /**
     * Starts empty, so the draw-time spinner has no entries until the game listener builds a list.
     * The listener replaces this object rather than editing it.
     */
    private List<String> drawTimes = new ArrayList<>();

    public SearchDialog(Context context, SearchDialogSubmitButtonListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search);
        setTitle("Search results");

        spinnerGame = findViewById(R.id.spinner_game);
        spinnerDrawTime = findViewById(R.id.spinner_draw_time);
        textFromDate = findViewById(R.id.text_from_date);
        textToDate = findViewById(R.id.text_to_date);
        btnSearch = findViewById(R.id.btn_search);
        btnCancel = findViewById(R.id.btn_cancel);

        Utility.setupSpinnerData(drawTimes, spinnerDrawTime, getContext());
        new ApiService(getContext()).getGames(new Result.ResultsCallback<Game>() {
            @Override
            public void resultResponse(List<Game> list) {
                // A null list leaves games unset and the game spinner with no entries; the empty
                // onError below has the same result.
                if (list == null) return;
                games = list;
                List<String> names = new ArrayList<>();
                names.add("All games");
                for (Game game : list) {
                    names.add(game.getName());
                }
                Utility.setupSpinnerData(names, spinnerGame, getContext());
            }

            @Override
            public void onError(String error) {

            }
        });

        // Draw times follow the chosen game's schedules.
        spinnerGame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A new list is made and passed to setupSpinnerData, so the adapter and the Search
                // handler read the same list object.
                drawTimes = new ArrayList<>();
                drawTimes.add("All draw times");
                // Position 0 ("All games") gets only the "All draw times" entry. Any other
                // position maps to games.get(position - 1); position 2, for example, picks the
                // second game's schedules.
                if (position > 0 && games.get(position - 1).getDrawSchedules() != null) {
                    for (DrawSchedule schedule : games.get(position - 1).getDrawSchedules()) {
                        drawTimes.add(schedule.getTime());
                    }
                }
                Utility.setupSpinnerData(drawTimes, spinnerDrawTime, getContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        textFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(textFromDate);
            }
        });
        textToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(textToDate);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int gamePosition = spinnerGame.getSelectedItemPosition();
                int timePosition = spinnerDrawTime.getSelectedItemPosition();
                // Game positions are shifted by one, and position 0 gives "". String.valueOf turns
                // the id into text whatever type getId returns.
                String gameId = gamePosition > 0 ? String.valueOf(games.get(gamePosition - 1).getId()) : "";
                // drawTimes holds "All draw times" at index 0 itself, so the spinner position
                // indexes it directly with no shift.
                String drawTime = timePosition > 0 ? drawTimes.get(timePosition) : "";
                // The date texts are passed as shown: empty when no date was picked, otherwise the
                // yyyy-MM-dd text written by pickDate.
                listener.searchSubmitButtonClicked(gameId, drawTime,
                        textFromDate.getText().toString(), textToDate.getText().toString());
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void pickDate(final TextView target) {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass straight through.
                // The current time of day stays in picked, but dateToDBDateString prints only the
                // date.
                picked.set(year, month, day);
                target.setText(Utility.dateToDBDateString(picked.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
