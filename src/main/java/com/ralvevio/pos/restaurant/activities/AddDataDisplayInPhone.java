/*
 * Hosts the product item fragment defined in the layout and routes action-bar choices and activity
 * results to it. The "isStockOrder" extra, read once in onCreate, decides in onPrepareOptionsMenu
 * whether the client and summary entries are hidden. An OK result for request 1111 ends this
 * screen with OK for its caller, and a barcode scanner result feeds the scanned text into the
 * fragment's serial-number search.
 */
package com.ralvevio.pos.restaurant.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.fragment.ProductItemFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class AddDataDisplayInPhone extends BaseActivity
{

    boolean isStock=false;


    ProductItemFragment productItemFragment;
    UserSessionManager userSessionManager;

    @Override
    public void  onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_data_display_in_phone);

        // Defaults to false when the extra is absent, so the full menu is shown.
        isStock=getIntent().getBooleanExtra("isStockOrder",false);



        ActionBar actionbar = getSupportActionBar();
        if(actionbar!=null)
            actionbar.setTitle(R.string.action_bar_title_items);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        userSessionManager=new UserSessionManager(this);

        // The fragment comes from the inflated layout, so this lookup only works after
        // setContentView; the menu and result handlers depend on it.
        productItemFragment = (ProductItemFragment)getSupportFragmentManager().findFragmentById(R.id.productitemfragmentid);





    }


    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.clientmenu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        // Stock orders hide both the invoice and summary entries, so their handlers below are only
        // reached for non-stock orders.
        if(isStock) {
            menu.findItem(R.id.clientid).setVisible(false);
            menu.findItem(R.id.action_summery).setVisible(false);
        }



        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:{
                onBackPressed();
                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                break;
            }


            case R.id.clientid:
            {
                productItemFragment.generateinvoice();
                break;
            }
            case R.id.action_summery:
                productItemFragment.checkInvoiceSummery();
                break;
        }


        // Handled items are still passed to the superclass rather than returning true directly.
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child started with request code 1111 that reports OK closes this screen too and passes
        // OK on to its caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 1111) {
            setResult(Activity.RESULT_OK);

            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);

        }

        // Checked separately from the 1111 branch; a null scan result or a non-OK code, such as a
        // cancelled scan, shows a toast instead of running a search.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (scanResult != null && resultCode == Activity.RESULT_OK) {
                productItemFragment.searchProductBySerialNo(scanResult.getContents());
            } else {
                Toast.makeText(this, "No Scan Data recived", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


}
