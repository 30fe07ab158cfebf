/*
 * Shows product categories as cards and sends the chosen category's items to the hosting activity
 * through CallActivity; the context passed in must be that activity, because the constructor casts
 * it. Selection is a flag on each ProductCategoryList. The constructor clears every flag; the
 * first bind of position 1 selects that category and reports it once; later taps select the tapped
 * card and report again. Colors are chosen on each bind from the selection flag and the category's
 * own background color, and the font size comes from default shared preferences.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.ProductCategoryList;
import com.ralvevio.pos.restaurant.listutils.viewholder.ProductCategoryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryViewHolder> {
    Context context;
    /**
     * Typed as Object, but every element is cast to ProductCategoryList, so an element of any
     * other type throws ClassCastException during construction or binding.
     */
    List<Object> productCategoryLists = new ArrayList<>();

    /**
     * True until position 1 is first bound, so the automatic selection in onBindViewHolder happens
     * once per adapter.
     */
    boolean flag = true;

    ProductCategoryViewHolder productCategoryViewHolder;
    private boolean allowAnimation;
    private SharedPreferences sharedPrefs;
    private float fontSize;
    CallActivity callActivity;

    public ProductCategoryAdapter(Context context, List<Object> productCategoryLists, boolean allowAnimation) {
        // A context that does not implement CallActivity throws ClassCastException here.
        callActivity = (CallActivity) context;
        this.context = context;
        this.allowAnimation = allowAnimation;
        initSharedPreferences();
        this.productCategoryLists = productCategoryLists;
        // Clears the flags on the caller's objects themselves.
        for (int i = 0; i < productCategoryLists.size(); i++) {
            ((ProductCategoryList) this.productCategoryLists.get(i)).setSelected(false);
        }
    }

    /**
     * Returns the raw data of the resolved theme attribute, which is an ARGB value when the
     * attribute is a color.
     */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attributeColor) {

        TypedValue value = new TypedValue();

        context.getTheme().resolveAttribute(attributeColor, value, true);


        return value.data;

    }

    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        Resources resources = context.getResources();

        String key = resources.getString(R.string.app_font_size);
        String def = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(key, def));
    }

    @NonNull
    @Override
    public ProductCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customcategorylistlayout, parent, false);
        productCategoryViewHolder = new ProductCategoryViewHolder(view);

        return productCategoryViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductCategoryViewHolder holder, int position) {

        final ProductCategoryList productCategoryList = (ProductCategoryList) productCategoryLists.get(position);
        holder.categoryname.setText(productCategoryList.getGroup_name());
        holder.categoryname.setTextSize(fontSize);

        // The automatic pick is the second card, and it fires only when that card is bound. A
        // one-item list never binds position 1, so nothing is selected or reported. Once flag is
        // false, rebinding does not repeat the pick.
        if (flag && position == 1) {
            ((ProductCategoryList) productCategoryList).setSelected(true);
            callActivity.GroupAdd(productCategoryList.getObjects(), productCategoryList.getGroup_name());
            flag = false;
        }
        // A selected card is light gray (#ECEFF1) with black text. Other cards use the category's
        // own color, or dark gray when it has none, with white text. Both branches set both colors
        // because holders are recycled.
        if (((ProductCategoryList) productCategoryList).isSelected()) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#ECEFF1"));
            holder.categoryname.setTextColor(Color.parseColor("#000000"));
        } else {
            // getBgcolor must hold a string that Color.parseColor accepts, such as "#FF5722";
            // otherwise binding throws here.
            if (!productCategoryList.getBgcolor().isEmpty()) {
                holder.cardView.setCardBackgroundColor(Color.parseColor(productCategoryList.getBgcolor()));
                holder.categoryname.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#555555"));
                holder.categoryname.setTextColor(Color.parseColor("#FFFFFF"));
            }

        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens. NO_POSITION means the holder is no
                // longer part of the data set, and the click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelected(adapterPosition);
                // For the category named lbl_all, the search-result label is sent as the title
                // instead of the group name.
                if (productCategoryList.getGroup_name().equals(context.getString(R.string.lbl_all))) {
                    callActivity.GroupAdd(productCategoryList.getObjects(),context.getString(R.string.lbl_search_result_found));
                } else {
                    callActivity.GroupAdd(productCategoryList.getObjects(),productCategoryList.getGroup_name());
                }
                // The animation runs only when the constructor got allowAnimation as true.
                if(allowAnimation){
                    callActivity.anim();
                }
            }
        });
    }

    /**
     * With one item or none, no flag changes, but the list still redraws because
     * notifyDataSetChanged is in finally. On a longer list, an out-of-range index lands in the
     * catch after every flag has been cleared, and the redraw still runs.
     */
    public void setSelected(int selected) {
        try {
            if (productCategoryLists.size() > 1) {
                for (int i = 0; i < productCategoryLists.size(); i++) {
                    ((ProductCategoryList) productCategoryLists.get(i)).setSelected(false);
                }
                ((ProductCategoryList) productCategoryLists.get(selected)).setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return productCategoryLists.size();
    }

    /**
     * Callbacks the hosting activity must implement. GroupAdd receives a category's items and a
     * title string in the parameter named size; anim is called after a tap when animation is
     * allowed.
     */
    public interface CallActivity {

        void GroupAdd(List<Object> objectsaray, String size);

        void anim();
    }
}
