/*
 * Lists waiting guests with id, name and party size, and gives each row a send-message button and
 * a delete button that call back into the hosting WaitingListActivity. The font size preference is
 * read once in the constructor and applied to all three texts on every bind. Delete goes through a
 * yes/no dialog that is shown without breaking the activity's immersive full-screen mode. Only the
 * Yes button calls RemoveWaitingListItem.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.WaitingListActivity;
import com.ralvevio.pos.restaurant.listutils.model.WaitingGuestList;
import com.ralvevio.pos.restaurant.listutils.viewholder.WaitingGuestListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WaitingGuestListAdapter extends RecyclerView.Adapter<WaitingGuestListViewHolder> {
    WaitingGuestListViewHolder waitingGuestListViewHolder;
    Context context;
    List<WaitingGuestList> waitingGuestLists=new ArrayList<>();
    WaitingListActivity waitingListActivity;
    private SharedPreferences preferences;
    /** Displayed font */
    private float fontSize;


    public WaitingGuestListAdapter(Context context, List<WaitingGuestList> waitingGuestLists) {
        this.context=context;
        this.waitingGuestLists=waitingGuestLists;
        // The context must be a WaitingListActivity; otherwise this cast throws ClassCastException
        // and the adapter cannot be created.
        waitingListActivity=(WaitingListActivity) context;
        initSharedPreferences();
    }


    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();

        // No screen-size increase is applied here. A stored value that is not numeric makes
        // parseFloat throw.
        fontSize = Float.parseFloat(preferences.getString(
                res.getString(R.string.app_font_size),
                res.getString(R.string.default_font_size)));
    }

    @Override
    public WaitingGuestListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.customwaitinglistlayout,parent,false);
        waitingGuestListViewHolder=new WaitingGuestListViewHolder(view);
        return waitingGuestListViewHolder;
    }

    @Override
    public void onBindViewHolder(WaitingGuestListViewHolder holder, int position) {
        holder.txtid.setText(waitingGuestLists.get(position).getReservationid());
        holder.txtid.setTextSize(fontSize);
        holder.txtguestname.setText(waitingGuestLists.get(position).getGuestName());
        holder.txtguestname.setTextSize(fontSize);
        holder.txtpax.setText(waitingGuestLists.get(position).getPax());
        holder.txtpax.setTextSize(fontSize);
        // Listeners are set again on every bind, replacing those left on a recycled view, and they
        // capture the position as it was at bind time. The item itself is fetched from the list
        // only when the button is tapped.
        holder.btnsendsmsicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitingListActivity.SendSms(waitingGuestLists.get(position));
            }
        });
        holder.btndeleteicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(R.string.lbl_confirm);
                dialogBuilder.setMessage(R.string.lbl_delete_confirm_msg);
                dialogBuilder.setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Runs only from the Yes button; the dialog closes after the click.
                        waitingListActivity.RemoveWaitingListItem(waitingGuestLists.get(position));
                    }
                });

                dialogBuilder.setNegativeButton(R.string.lbl_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = dialogBuilder.create();
                // The window is made non-focusable before show so the dialog's appearance does not
                // bring back the navigation bar. The hide-navigation and sticky immersive flags
                // are then applied to its decor view, and focus is restored afterwards so the
                // buttons accept input. The order of these steps matters.
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.show();
                int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(flags);
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

    }

    @Override
    public int getItemCount() {
        return waitingGuestLists.size();
    }


}
