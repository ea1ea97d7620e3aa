/*
 * This is the home screen. It reads the saved username, password and sender id, fetches the
 * account balances in the background, and shows a menu list whose taps open the messaging, optin,
 * report and chart screens. Credentials, balances and the sender id list are kept in static
 * fields, and each launch copies them into intent extras. The three messaging entries first ask
 * for Promotional or Transactional. GetSenderIdFromXml then fetches the sender ids for that type
 * and starts the target screen only once that answer arrives. Every entry except LogOut checks for
 * a connection first and shows an alert if there is none.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The lint suppression covers checkSelfPermission and requestPermissions. Those calls run only
 * after the SDK_INT check for API 23 or later.
 */
@SuppressLint("NewApi")
public class DashBoard extends Activity {
    private static final String TAG = "LoginActivity";
    Button  btnCompose, btnExit;
    TextView tvPromoBal, tvTransBal;
    ListView list;
    /**
     * A click position is used as an index into this array, not into the row titles from
     * generateData, so the two lists must keep the same order. For example, position 3 maps to
     * "OptIn" even though its row reads "OptIn Message". The switch matches these exact strings,
     * including the leading space in the first one.
     */
    String[] menuItems = { " Send Quick Message", "Send Group Message", "Group Message from phone","OptIn", "Delivery Report", "Charting","LogOut" };

    /**
     * These static fields are shared by all DashBoard instances and outlive any one of them. The
     * network callbacks write them and later clicks read them.
     */
    public static String username;
    public static String password;
    public static String SenderId;
    public static String transbalance;
    public static String promoBalance;
    ConnectionDetector conn;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * KEY_SenderIds is the tag of each entry element in the sender id response, and KEY_SenderId
     * is the child whose value is read from each entry.
     */
    static final String KEY_SenderIds = "SenderIds";
    static final String KEY_SenderId = "SenderId";
    static final String KEY_SenderIdList = "SenderIdList";
    /**
     * The dialog choice is checked by its text. Only "Promotional" turns IsTransactional off, so
     * index 0 gives false and index 1 gives true.
     */
    final CharSequence[] items = {"Promotional", "Transactional"};
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dash_board);
        // Missing keys give "" for username and password and "WEBSMS" for the sender id. The
        // sender id is cleared again before any screen that needs it is opened.
        sharedpreferences=getSharedPreferences("Credentials",MODE_PRIVATE);
        username=sharedpreferences.getString("username","");
        password= sharedpreferences.getString("password","");
        SenderId=sharedpreferences.getString("senderid","WEBSMS");
        tvPromoBal = (TextView) findViewById(R.id.txtPromoBal);
        tvTransBal = (TextView) findViewById(R.id.txtTransBal);
        // the balances are shown when the gateway answers: the screen doesn't wait for it
        GetBalance getBalance = new GetBalance() {
            @Override
            protected void onPostExecute(String responseString) {
                // Only the first TransactionalBalance and first PromotionalBalance elements are
                // read, each through the text of its first child. If the response is null, is not
                // XML, or lacks either element, the exception is only logged. The labels and
                // static balances then keep their old values, because they are set only after both
                // values are parsed.
                try {
                    String tbal, promobal;
                    // getBytes uses the platform default charset to feed the XML parser.
                    InputStream is = new ByteArrayInputStream(responseString.getBytes());
                    Log.d("Balance String:", responseString);
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(is);
                    NodeList nlTransBal = doc.getElementsByTagName("TransactionalBalance");
                    NodeList nlpromoBal = doc.getElementsByTagName("PromotionalBalance");
                    Element transBalElement = (Element) nlTransBal.item(0);
                    tbal = transBalElement.getFirstChild().getNodeValue();
                    Element promoBalElement = (Element) nlpromoBal.item(0);
                    promobal = promoBalElement.getFirstChild().getNodeValue();
                    Log.d("Balance:", tbal);
                    tvPromoBal.setText("Promo Bal:" + promobal);
                    tvTransBal.setText("Trans Bal :" + tbal);
                    // The menu handlers forward these values. A click made before this point sends
                    // whatever the fields held before, which is null if no balance response has
                    // been parsed yet in this process.
                    transbalance = tbal;
                    promoBalance = promobal;
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        };
        // The stored credentials are sent as they are, including empty strings when nothing was
        // saved.
        getBalance.execute(username, password);

        CustomList adapter = new CustomList(DashBoard.this, generateData());
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new ConnectionDetector is built on every click, so the connection state is
                // checked at click time.
                conn = new ConnectionDetector(getApplicationContext());
                String item = menuItems[position];
                // A string that matches no case does nothing here, but the transition below still
                // runs.
                switch (item) {
                    case " Send Quick Message":
                        if (conn.isConnectedToInternet()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashBoard.this);
                            builder.setTitle("Choose Message Type");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    boolean Istransactional = true;
                                    if (items[item].equals("Promotional")) {
                                        Istransactional = false;
                                    }
                                    // GetSenderIdFromXml appends to SenderId, so it must start
                                    // empty. Without this reset, ids from an earlier fetch, or the
                                    // "WEBSMS" default, would stay at the front of the list.
                                    SenderId = "";
                                    Intent intent2 = new Intent(getApplicationContext(), SendSingleSms.class);
                                    intent2.putExtra("username", username);
                                    intent2.putExtra("password", password);
                                    intent2.putExtra("TransactionalBalance", transbalance);
                                    intent2.putExtra("PromotionalBalance", promoBalance);
                                    intent2.putExtra("IsTransactional", Istransactional);
                                    // No screen is started here. SendSingleSms opens later, from
                                    // the callback in GetSenderIdFromXml, once the sender ids
                                    // arrive.
                                    GetSenderIdFromXml(Istransactional, intent2);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            alert.showAlertDialog(DashBoard.this, "Connection not available!", "Connect to Internet...", false);
                        }
                        break;
                    case "Send Group Message":
                        if (conn.isConnectedToInternet()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashBoard.this);
                            builder.setTitle("Choose Message Type");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    boolean Istransactional = true;
                                    if (items[item].equals("Promotional")) {
                                        Istransactional = false;
                                    }
                                    SenderId = "";
                                    Intent intent2 = new Intent(getApplicationContext(), SendGroupSms.class);
                                    intent2.putExtra("username", username);
                                    intent2.putExtra("password", password);
                                    intent2.putExtra("TransactionalBalance", transbalance);
                                    intent2.putExtra("PromotionalBalance", promoBalance);
                                    intent2.putExtra("IsTransactional", Istransactional);
                                    // This follows the same flow as the quick message; only the
                                    // target is SendGroupSms.
                                    GetSenderIdFromXml(Istransactional, intent2);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            alert.showAlertDialog(DashBoard.this, "Connection not available!", "Connect to Internet...", false);
                        }
                        break;
                    case "Group Message from phone":
                        if (conn.isConnectedToInternet()) {
                            // The contacts permission is requested at runtime only on API 23 or
                            // later. Older versions go straight to GoToPhoneGroup.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {

                                // Check Permissions Now
                                if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // ask for permission
                                    requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 1);
                                    // Returning here skips the transition below. The flow carries
                                    // on in onRequestPermissionsResult under request code 1, the
                                    // same code passed to requestPermissions.
                                    return;

                                }
                                else
                                {
                                    GoToPhoneGroup();
                                }

                            }
                            else
                            {
                                GoToPhoneGroup();

                            }

                        } else {
                            alert.showAlertDialog(DashBoard.this, "Connection not available!", "Connect to Internet...", false);
                        }
                        break;

                    case "Delivery Report":
                        if (conn.isConnectedToInternet()) {
                            Intent intent1 = new Intent(getApplicationContext(), ReportDetail.class);
                            intent1.putExtra("username", username);
                            intent1.putExtra("password", password);
                            startActivity(intent1);
                        } else {
                            alert.showAlertDialog(DashBoard.this, "Connection not available!", "Connect to Internet...", false);
                        }
                        break;
                    case "Charting":
                        if (conn.isConnectedToInternet()) {
                            Intent intent1 = new Intent(getApplicationContext(), ListViewChart.class);
                            startActivity(intent1);
                        } else {
                            alert.showAlertDialog(DashBoard.this, "Connection not available!", "Connect to Internet...", false);
                        }
                        break;
                    case "Setting":
                        if (conn.isConnectedToInternet()) {
                            Intent intent1 = new Intent(getApplicationContext(), Setting.class);
                            intent1.putExtra("username", username);
                            intent1.putExtra("password", password);
                            startActivity(intent1);
                        } else {
                            alert.showAlertDialog(DashBoard.this, "Connection not available!", "Connect to Internet...", false);
                        }
                        break;
                    case "LogOut":
                        // Log out blanks the username and password in the "Login" preferences and
                        // saves them synchronously with commit.
                        SharedPreferences sharedpreferences_login = getSharedPreferences("Login", MODE_PRIVATE);
                        SharedPreferences.Editor ed_login = sharedpreferences_login.edit();
                        ed_login.putString("username", "");
                        ed_login.putString("password", "");
                        ed_login.commit();
                        Intent intent22 = new Intent(getApplicationContext(), Login.class);
                        // CLEAR_TOP removes any activities above an existing Login in the task,
                        // and finish closes this screen as well.
                        intent22.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent22);
                        Log.e(TAG, "Loged Out : Cleared");
                        finish();
                        break;

                    case "OptIn":
                        if (conn.isConnectedToInternet()) {
                            // OptIn shows no type dialog. It always fetches transactional sender
                            // ids and passes only the transactional balance.
                            SenderId = "";
                            Intent intent2 = new Intent(getApplicationContext(), OptinMessage.class);
                            intent2.putExtra("username", username);
                            intent2.putExtra("password", password);
                            intent2.putExtra("TransactionalBalance", transbalance);
                            GetSenderIdFromXml(true, intent2);
                        } else {
                            alert.showAlertDialog(DashBoard.this, "Connection not available!", "Connect to Internet...", false);
                        }
                        break;
                }
                // The slide animation applies to the screen just started. In the dialog branches
                // that screen opens later, so here the animation only follows the click.
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with the first permission granted continues. A denial, or an empty
        // result from a cancelled request, leaves the user on the dashboard.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GoToPhoneGroup();
        }
    }

    /**
     * Works the same way as the group message entry but opens MsgPhoneGroup. It is reached
     * directly or after the contacts permission is granted.
     */
    private void GoToPhoneGroup()
    {
        SenderId = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(DashBoard.this);
        builder.setTitle("Choose Message Type");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean Istransactional=true;
                if(items[item].equals("Promotional"))
                {
                    Istransactional=false;
                }
                SenderId="";
                Intent intent2 = new Intent(getApplicationContext(), MsgPhoneGroup.class);
                intent2.putExtra("username",username);
                intent2.putExtra("password",password);
                intent2.putExtra("TransactionalBalance",transbalance);
                intent2.putExtra("PromotionalBalance",promoBalance);
                intent2.putExtra("IsTransactional",Istransactional);
                GetSenderIdFromXml(Istransactional, intent2);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // the sender ids are read when the gateway answers, then the screen opens with them
    private void GetSenderIdFromXml(boolean Istransactional, final Intent intent) {
        // The type is sent as the third task parameter: "2" for transactional and "1" for
        // promotional.
        String type = "2";
        if (Istransactional == false) {
            type = "1";
        }
        // When the task finishes, its override gets the raw XML and builds a comma-separated list
        // in the static SenderId. It then starts the intent given by the caller.
        XmlSenderIds senderids = new XmlSenderIds() {
            @Override
            protected void onPostExecute(String xml) {
                try {
                    Log.d("INDASHBOARD", xml);
                    Document doc = getDomElement(xml); // getting DOM element
                    NodeList nl = doc.getElementsByTagName(KEY_SenderIds);
                    Log.d("Lenght:", String.valueOf(nl.getLength()));
                    // looping through all item nodes <item>
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        String id = getValue(e, KEY_SenderId);
                        // Example: with SenderId reset to "" and two entries with ids A and B, the
                        // first pass takes the else branch and gives "A,". The second pass
                        // appends, giving "A,B,". So a non-empty list always ends with a comma.
                        if (SenderId != null && SenderId != "") {
                            SenderId = SenderId + id + ",";
                        } else {
                            SenderId = id + ",";
                        }

                    }
                    Log.d("SENDERID:", SenderId);

                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                // This runs after the try, so the screen opens even if parsing fails. In that case
                // it carries whatever SenderId holds, which may be "" or a partial list.
                intent.putExtra("SenderId", SenderId);
                startActivity(intent);
            }
        };
        senderids.execute(username, password, type);

    }

    /**
     * There are seven rows, in the same order as menuItems, because clicks are resolved by
     * position.
     */
    private ArrayList<ListItem> generateData(){
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem("Send Quick Message","You can manually enter numbers by comma seperated." ,R.drawable.dash1));
        items.add(new ListItem("Send Group Message", "Send group(s) message from your list of group(s).", R.drawable.dash2));
        items.add(new ListItem("Group Message from phone", "Send group(s) message from your list of phonegroup(s).", R.drawable.dash3));
        items.add(new ListItem("OptIn Message", "Send OptIn group(s) message from your list of OptIn group(s).", R.drawable.dash4));
        items.add(new ListItem("Delivery Report", "View today's report of sent message(s).", R.drawable.dash5));
        items.add(new ListItem("Chart Report", "Last 3 days message status report by charting.", R.drawable.dash6));
        items.add(new ListItem("Log Out", "Quit from account!", R.drawable.dash8));

        return items;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide matches the forward animation used when screens are opened from the
        // menu.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);

    }
}
