/*
 * Shows the users fetched from the configured server in a four-column grid and hands the tapped
 * user to LoginPage. onCreate reads the server key rows, builds the request URL from the server
 * preference and the SSL setting, and posts to it with AsyncHttpClient. On success it parses the
 * response's "users" object into userDetailLists and binds an adapter. The touch listener reads
 * the same list by position, saves the chosen name and id in UserSessionManager, starts LoginPage
 * with both as extras, and finishes this screen.
 */
package com.ralvevio.pos.restaurant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.databasehelper.SqliteDataHelper;
import com.ralvevio.pos.restaurant.listutils.adapter.UserAdapter;
import com.ralvevio.pos.restaurant.listutils.model.ServerKey;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserList extends BaseActivity {
    RecyclerView recyclerView;
    String Urlgetuser;
    AsyncHttpClient client;
    /**
     * Filled by the response callback and read by the click listener. Taps can only land on rows
     * the adapter shows, and the adapter is bound only after this list has been filled.
     */
    List<UserDetailList> userDetailLists=new ArrayList<>();
    UserAdapter userAdapter;
    SqliteDataHelper sqliteDataHelper;
    UserSessionManager userSessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist);
        sqliteDataHelper= new SqliteDataHelper(this);
        userSessionManager= new UserSessionManager(getApplicationContext());
        List<ServerKey>serverKeyList=sqliteDataHelper.getUrlKey();

        // The URL is built only when at least one server key row exists. Every pass builds the
        // same string from the server preference and the SSL setting. With no rows, a message is
        // shown and no request is made.
        if(serverKeyList.size()>0){
            for (int i=0;i<serverKeyList.size();i++){
                Urlgetuser=AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null),userSessionManager.isSSLEnable())+"?action=getusers";
            }
        } else {
            toastmessage(getString(R.string.err_msg_enter_server));
            // Returning here skips the layout manager, the request and the touch listener, so the
            // screen stays empty.
            return;
        }
        client = new AsyncHttpClient();
        recyclerView = (RecyclerView) findViewById(R.id.UserRecyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // The request is sent with no parameters and runs asynchronously, so the listener below is
        // registered before any response arrives.
        client.post(UserList.this, Urlgetuser, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int userId;
                String UserName;

                try {
                    // Expects a shape like {"users":{"a":{"id":3,"username":"x"}}}. That example
                    // adds one entry with id 3 and name "x"; the outer keys are read only to reach
                    // each inner object.
                    JSONObject jsonObject = new JSONObject(new String(responseBody)).getJSONObject("users");
                    Iterator<String> itr = jsonObject.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                        userId = jsonObject1.getInt("id");
                        UserName = String.valueOf(jsonObject1.getString("username"));
                        userDetailLists.add(new UserDetailList(userId, UserName));
                    }

                } catch (JSONException e) {
                    // Parsing stops at the first bad entry, but entries added before it stay in
                    // the list. For example, if the third user lacks "id", the first two are still
                    // shown by the finally block.
                    e.printStackTrace();
                }finally {
                    // Runs whether parsing succeeded or failed, so a malformed response still
                    // yields a bound, possibly empty, grid.
                    userAdapter = new UserAdapter(getApplicationContext(), userDetailLists);//Adapter instance of User list
                    recyclerView.setAdapter(userAdapter);
                }
            }
            // On failure no adapter is set, the grid stays empty and a message is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                toastmessage(ERROR_NETWORK);
            }

        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {
                // The choice is saved in the session before navigating, in addition to the extras
                // passed to LoginPage.
                userSessionManager.setUsername(userDetailLists.get(position).getUsername(),userDetailLists.get(position).getUserid());
                Intent i = new Intent(UserList.this, LoginPage.class);
                i.putExtra("id", userDetailLists.get(position).getUserid());
                i.putExtra("username", userDetailLists.get(position).getUsername());
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                // Finishing removes this screen, so Back from LoginPage does not return to the
                // user grid.
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }
}
