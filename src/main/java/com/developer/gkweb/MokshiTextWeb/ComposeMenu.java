/*
 * Passes the login details this screen is started with on to one of two send screens. onCreate
 * copies the username, password, transactional balance and sender id extras into static fields.
 * Each button then builds a new intent that carries those same four extras, to SendSingleSms or
 * SendGroupSms.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class ComposeMenu extends Activity {
    Button composeSingle , ComposeMultiple;
    /**
     * These fields are static, so every ComposeMenu instance shares them and each onCreate
     * overwrites them. An extra missing from the starting intent is stored here as null and passed
     * on as null.
     */
    public static String transbalance,username,password,SenderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_menu);

        Intent i=getIntent();
        username=i.getStringExtra("username");
        password= i.getStringExtra("password");
        transbalance=i.getStringExtra("TransactionalBalance");
        SenderId=i.getStringExtra("SenderId");
        composeSingle = (Button) findViewById(R.id.composeSingle);
        ComposeMultiple = (Button) findViewById(R.id.composeMultiple);
        composeSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getApplicationContext(), SendSingleSms.class);
                intent2.putExtra("username", username);
                intent2.putExtra("password", password);
                intent2.putExtra("TransactionalBalance", transbalance);
                intent2.putExtra("SenderId", SenderId);
                startActivity(intent2);
            }
        });
        ComposeMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same four extras as the single-message button; only the target screen
                // is different.
                Intent intent2 = new Intent(getApplicationContext(), SendGroupSms.class);
                intent2.putExtra("username", username);
                intent2.putExtra("password", password);
                intent2.putExtra("TransactionalBalance",transbalance);
                intent2.putExtra("SenderId",SenderId);
                startActivity(intent2);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.compose_menu, menu);
        // Returning true makes the compose_menu items show in the options menu.
        return true;
    }
}
