/*
 * Lets the user pick a from date and a to date and opens ReportDetail with both and the
 * credentials it was started with. Both fields start at today's date in day/month/year form with a
 * trailing space. The two image buttons open date picker dialogs through the activity's managed
 * dialogs. The shared field cur records which text field the chosen date is written into. The
 * fields are EditTexts, so typed text is sent exactly as it stands.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;

public class DeliveryReport extends Activity {
    ImageButton ImgFromButton;
    ImageButton ImgToButton;

    EditText tvfromDate, tvtoDate;
    Button btnGetReport;
    private String username,password;
    static final int DATE_DIALOG_ID = 1;
    static final int DATE_DIALOG_ID2 = 2;
    /**
     * Set by each image button before showDialog, then read by the shared date listener to pick
     * the target field. It holds 0 until either button is pressed.
     */
    int cur=0;
    String fromDate, toDate;

    /**
     * year, month and day start as today, taken from Calendar with a zero-based month. After that
     * they hold the last date picked in either dialog.
     */
    private int year;

    private int month;

    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_report);
        Intent i=getIntent();
        username=i.getStringExtra("username");
        password= i.getStringExtra("password");
        tvfromDate=(EditText)findViewById(R.id.edtfromDate);
        tvtoDate=(EditText)findViewById(R.id.editToDate);
        btnGetReport=(Button)findViewById(R.id.btngetreport);
        setCurrentDateOnView();

                btnGetReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dates are read at click time, so manual edits and the trailing space are
                // passed on unchanged.
                fromDate=tvfromDate.getText().toString();
                toDate=tvtoDate.getText().toString();
                // Starting new intent
                Intent intent1 = new Intent(getApplicationContext(),ReportDetail.class);
                // Pass all extras
                intent1.putExtra("username",username);
                intent1.putExtra("password", password);
                intent1.putExtra("fromdate",fromDate);
                intent1.putExtra("todate",toDate);
                startActivity(intent1);
            }
        });
        addListenerOnButton();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    private void addListenerOnButton() {


        ImgFromButton = (ImageButton) findViewById(R.id.imageButton1);
        ImgToButton = (ImageButton) findViewById(R.id.imageButton2);

        ImgFromButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cur=DATE_DIALOG_ID;
                showDialog(DATE_DIALOG_ID);

            }

        });

        ImgToButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cur=DATE_DIALOG_ID2;
                showDialog(DATE_DIALOG_ID2);

            }

        });

    }
    /**
     * A single listener serves both dialogs. Example: day 5 with month index 2 produces "5/3/",
     * then the year and a trailing space. Any cur other than DATE_DIALOG_ID writes to the to date
     * field.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;


            if(cur==DATE_DIALOG_ID){
                tvfromDate.setText(new StringBuilder().append(day)
                        .append("/").append(month + 1).append("/").append(year)
                        .append(" "));

            }
            else
            {tvtoDate.setText(new StringBuilder().append(day)
                    .append("/").append(month + 1).append("/").append(year)
                    .append(" "));

            }


        }

    };
    /**
     * Managed dialogs are created once per id and then reused. Each picker therefore starts at the
     * year, month and day held when it was first opened, and later shows its own last selection.
     * Any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                System.out.println("onCreateDialog  : "+id);

                return new DatePickerDialog(this,
                        datePickerListener,
                        year, month,day);
            case DATE_DIALOG_ID2:

                System.out.println("onCreateDialog2  : "+id);

                return new DatePickerDialog(this,
                        datePickerListener,year, month,day);

        }

         return null;
    }


    /**
     * The month is stored zero-based but written as month + 1. The to date field copies the from
     * date text, so both start out identical.
     */
    private void setCurrentDateOnView() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // set current date into textview
        tvfromDate.setText(new StringBuilder().append(day).append("/")
                .append(month + 1).append("/").append(year).append(" "));

        tvtoDate.setText(tvfromDate.getText().toString());
    }
}
