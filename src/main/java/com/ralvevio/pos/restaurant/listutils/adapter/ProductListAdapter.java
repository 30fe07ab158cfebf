/*
 * Binds a mixed list of categories and products into a RecyclerView using one of three row styles:
 * a name-only row when the hide-image preference is on, otherwise a square cell or a list row
 * depending on the session's product-display flag. getItemViewType tags each object by class,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder casts back to that holder,
 * so both flags must read the same at create and bind time. Tapping a category with children
 * passes them to calldata. Tapping a product adds it through the item fragment or adddataphone,
 * or, in display mode, opens a full-screen image dialog.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.base.DimensionActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.fragment.ProductItemFragment;
import com.ralvevio.pos.restaurant.listutils.model.ProductCategoryList;
import com.ralvevio.pos.restaurant.listutils.model.ProductsList;
import com.ralvevio.pos.restaurant.listutils.viewholder.NoImageProductViewHolder;
import com.ralvevio.pos.restaurant.listutils.viewholder.ProductCategoryViewHolder;
import com.ralvevio.pos.restaurant.listutils.viewholder.ProductListSquareViewHolder;
import com.ralvevio.pos.restaurant.listutils.viewholder.ProductListViewHolder;
import com.ralvevio.pos.restaurant.listutils.viewholder.SubcategorySquareviewholder;
import com.ralvevio.pos.restaurant.listutils.viewholder.Subcategoryviewholder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both view-type constants are final with constant initializers, which makes them compile-time
     * constants; that is what lets them serve as switch case labels below, and they must match the
     * 0 and 1 returned by getItemViewType.
     */
    private final int categoryViewType = 0;
    private final int productViewType = 1;
    /**
     * The preferred text size, parsed once in initSharedPreferences; titles are drawn at fontSize
     * - 4 (a stored "18" gives 14) and abbreviations at the full value.
     */
    private float fontSize;
    /**
     * Read once in the constructor, so changing the hide-image preference only takes effect for a
     * newly built adapter.
     */
    private final boolean isImageHide;
    private DimensionActivity appCompatActivity;
    adddataforphone addDataListener;
    calldata callDataListener;
    /**
     * Holds ProductCategoryList and ProductsList objects side by side; the constructor replaces
     * this with the caller's own list, so edits to it must be followed by the usual notify calls.
     */
    List<Object> objectList = new ArrayList<>();
    List<ProductCategoryList> productCategoryLists = new ArrayList<>();
    List<ProductsList> productsLists = new ArrayList<>();
    FragmentManager fragmentManager;
    Context context;
    UserSessionManager userSessionManager;
    SharedPreferences sharedPreferences;
    /**
     * findFragmentById yields null when the current layout holds no fragment with this id; it is
     * only dereferenced on the large-screen click path.
     */
    ProductItemFragment productItemFragment;

    /**
     * The context must be a DimensionActivity, a FragmentActivity and an implementer of both
     * callback interfaces, since it is cast to each of them here; any missing one throws
     * ClassCastException during construction.
     */
    public ProductListAdapter(Context context, List<Object> objectList) {
        this.context = context;
        this.objectList = objectList;
        // Must run before the isImageHide read below, because it is what assigns
        // sharedPreferences.
        initSharedPreferences();
        userSessionManager = new UserSessionManager(context);
        appCompatActivity = (DimensionActivity) context;

        //This is to Link your class to the interface And passing the context that
        //is the reference to our current activity
        callDataListener = (calldata) context;
        addDataListener = (adddataforphone) context;
        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        productItemFragment = (ProductItemFragment) fragmentManager.findFragmentById(R.id.productitemfragmentid);

        isImageHide = sharedPreferences.getBoolean(context.getString(R.string.pref_key_hide_image),false);
    }

    private void initSharedPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        String keyFontSize = res.getString(R.string.app_font_size);
        String defValue = res.getString(R.string.default_font_size);
        // The font size is stored as a string preference and parsed to float; a stored value that
        // is not numeric makes Float.parseFloat throw NumberFormatException.
        fontSize = Float.parseFloat(sharedPreferences.getString(keyFontSize, defValue));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        // With images hidden every row, category or product, uses the same name-only holder
        // regardless of viewType; onBindViewHolder makes the same check first so its cast matches.
        if (isImageHide)
        {
            View view = inflater.inflate(R.layout.layout_product_item, parent, false);
            viewHolder = new NoImageProductViewHolder(view);
            return viewHolder;
        }

        switch (viewType) {
            case categoryViewType:
                // The square-versus-list choice is re-read from the session on every call, and
                // onBindViewHolder reads it again to pick its cast.
                if (userSessionManager.isProductDisplay()) {
                    View view = inflater.inflate(R.layout.layout_square_sub_category, parent, false);
                    viewHolder = new SubcategorySquareviewholder(view);
                } else {
                    View view = inflater.inflate(R.layout.subcategory, parent, false);
                    viewHolder = new Subcategoryviewholder(view);
                }
                return viewHolder;
            case productViewType:
                if (userSessionManager.isProductDisplay()) {
                    View view = inflater.inflate(R.layout.layout_square_product_item, parent, false);
                    viewHolder = new ProductListSquareViewHolder(view);
                } else {
                    View view = inflater.inflate(R.layout.customproductlist, parent, false);
                    viewHolder = new ProductListViewHolder(view);
                }
                return viewHolder;
            // Reached for view type -1, which getItemViewType returns for objects that are neither
            // a category nor a product.
            default:
                View view = inflater.inflate(R.layout.customcategorylistlayout, parent, false);
                viewHolder = new ProductCategoryViewHolder(view);
                return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isImageHide)
        {
            noImageData((NoImageProductViewHolder) holder,position);
            return;
        }

        switch (holder.getItemViewType()) {
            case categoryViewType:
                if (userSessionManager.isProductDisplay()) {
                    configureSquareGroup((SubcategorySquareviewholder) holder, position);
                } else {
                    configureGroup((Subcategoryviewholder) holder, position);
                }
                break;
            case productViewType:
                if (userSessionManager.isProductDisplay()) {
                    configureSquareProduct((ProductListSquareViewHolder) holder, position);
                } else {
                    configureProduct((ProductListViewHolder) holder, position);
                }
                break;
            default:
                configureGroup((Subcategoryviewholder) holder, position);
        }
    }

    /**
     * Square category cell. A selected category gets fixed colours; otherwise its own background
     * colour is used with text from contrastColor, and with no colour a fixed grey background with
     * dark text is used.
     */
    private void configureSquareGroup(SubcategorySquareviewholder squareviewholder, int i) {
        final ProductCategoryList productCategoryList = (ProductCategoryList) objectList.get(i);
        squareviewholder.categoryname.setText(productCategoryList.getGroup_name());
        squareviewholder.categoryname.setTextSize(fontSize - 4);
        if (productCategoryList.isSelected()) {
            squareviewholder.categoryname.setBackgroundColor(Color.parseColor("#ECEFF1"));
            squareviewholder.categoryname.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (!productCategoryList.getBgcolor().isEmpty()) {
            squareviewholder.categoryname.setBackgroundColor(Color.parseColor(productCategoryList.getBgcolor()));
            squareviewholder.categoryname.setTextColor(contrastColor(Color.parseColor(productCategoryList.getBgcolor())));
        } else {
            squareviewholder.categoryname.setBackgroundColor(Color.parseColor("#555555"));
            squareviewholder.categoryname.setTextColor(Color.parseColor("#111111"));
        }
        // The listener is replaced on each bind so a recycled cell always acts on the category at
        // its current position.
        squareviewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a category with children moves the host into it via callfData, passing the
                // child list and the group name; an empty one shows a short toast instead.
                if (productCategoryList.getObjects().size() != 0) {
                    callDataListener.callfData(productCategoryList.getObjects(), productCategoryList.getGroup_name());
                } else {
                    Toast.makeText(context, R.string.err_mgs_no_data_available,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Square product cell. Because holders are recycled, the abbreviation label and image are
     * first hidden and then switched back on below for whichever case applies.
     */
    private void configureSquareProduct(ProductListSquareViewHolder holder, int i) {
        final ProductsList productsList = (ProductsList) objectList.get(i);
        holder.productname.setText(productsList.getService_name());
        holder.productname.setTextSize(fontSize - 4);
        holder.textViewAbbrName.setVisibility(View.GONE);
        holder.textViewAbbrName.setTextSize(fontSize);
        holder.imageView.setVisibility(View.GONE);

        // A pick-up menu value of "1" hides the veg/non-veg colour indicator.
        if (userSessionManager.getPickUpMenu().equalsIgnoreCase("1"))
        {
            holder.imageviewcolor.setVisibility(View.GONE);
        }

        // Any value other than exactly "veg" is shown with the non-veg colour.
        if (productsList.getVeg().equals("veg")) {
            holder.productname.setText(productsList.getService_name());
            holder.imageviewcolor.setImageResource(R.color.veg);
        } else {
            holder.productname.setText(productsList.getService_name());
            holder.imageviewcolor.setImageResource(R.color.nonveg);
        }
        String host = sharedPreferences.getString(context.getString(R.string.pref_key_server), null);
        // The list thumbnail URL is built from the server host preference, the session's SSL
        // setting and image_link1.
        String url = AppConfig.getPath(host, userSessionManager.isSSLEnable()) + "/images/" + productsList.getImage_link1();

        // With no image link, the product's abbreviation is shown in capitals on a coloured
        // background instead of a picture. Example: no bgColor gives #252525, each channel 37,
        // luma 37, so contrastColor picks white text.
        if (TextUtils.isEmpty(productsList.getImage_link1())) {
            int mBackgroundColor;
            holder.textViewAbbrName.setVisibility(View.VISIBLE);
            holder.textViewAbbrName.setText(productsList.getAbbr().toUpperCase());

            context.getResources().getDrawable(R.drawable.cirlceshap);
            if (!TextUtils.isEmpty(productsList.getBgColor())) {
                mBackgroundColor = Color.parseColor(productsList.getBgColor());
            } else {
                holder.imageView.setVisibility(View.GONE);
                mBackgroundColor = Color.parseColor("#252525");
            }
            holder.textViewAbbrName.setTextColor(contrastColor(mBackgroundColor));
            holder.textViewAbbrName.setBackgroundColor(mBackgroundColor);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            // The placeholder is shown while Picasso loads the thumbnail; noFade makes the loaded
            // image appear without a fade-in.
            Picasso.with(context).load(url).placeholder(R.drawable.ic_product)
                    .noFade().into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The display mode is read from a fresh UserSessionManager at tap time, so a mode
                // change applies to taps on rows already bound.
                if (!new UserSessionManager(context).getDisplayMode()) {
                    // The item is treated as a large screen if the diagonal is at least 6.5
                    // inches, the device model equals the configured model string, or the activity
                    // reports isAsTablet. Large screens add straight to the on-screen item
                    // fragment; phones hand the id to the host as a string.
                    if (appCompatActivity.diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(context.getString(R.string.selected_model)) || appCompatActivity.isAsTablet()) {
                        //handle data for tablet
                        productItemFragment.AddData(productsList.getId());
                    } else {
                        addDataListener.adddataphone(String.valueOf(productsList.getId()));
                    }
                } else {
                    Dialog builder = new Dialog(context, R.style.stylefordialogdisplayimage);
                    builder.setContentView(R.layout.displayimage);
                    builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    builder.setTitle(productsList.getService_name());
                    ImageView dispImage = (ImageView) builder.findViewById(R.id.dispimg);
                    // The dedicated display image is preferred; only when it is an empty string
                    // does the dialog fall back to the list image link. Both are resolved against
                    // AppConfig.Main_Link rather than the host preference used for thumbnails.
                    if (!productsList.getDisplayimage().equals("")) {
                        String IMAGE_URL = AppConfig.Main_Link + "/../../../images/" + productsList.getDisplayimage();
                        Picasso.with(context).load(IMAGE_URL).placeholder(R.drawable.ic_splash).noFade().into(dispImage);
                    } else {
                        String IMAGE_URL = AppConfig.Main_Link + "/../../../images/" + productsList.getImage_link1();
                        Picasso.with(context).load(IMAGE_URL).placeholder(R.drawable.ic_splash).noFade().into(dispImage);
                    }
                    // Showing the dialog while its window is not focusable lets the immersive
                    // flags be applied before it takes focus, which keeps the navigation bar from
                    // appearing. Focus is restored by clearing the flag only after show().
                    builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    builder.show();
                    builder.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
                    builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        });
    }

    /**
     * Name-only row used for every item when images are hidden. A category gets its own colour or
     * #111111 (each channel 17, so contrastColor gives white text). A product gets black text on a
     * veg or non-veg drawable. Any other object keeps the label "Name".
     */
    private void noImageData(final NoImageProductViewHolder holder, final int position) {
        String name = "Name";
        if (objectList.get(position) instanceof ProductCategoryList) {
            final ProductCategoryList productCategoryList = (ProductCategoryList) objectList.get(position);
            name = productCategoryList.getGroup_name();
            if (!productCategoryList.getBgcolor().trim().equals("")) {
                holder.getTv_item_name().setBackgroundColor(Color.parseColor(productCategoryList.getBgcolor()));
                holder.getTv_item_name().setTextColor(contrastColor(Color.parseColor(productCategoryList.getBgcolor())));
            } else {
                holder.getTv_item_name().setBackgroundColor(Color.parseColor("#111111"));
                holder.getTv_item_name().setTextColor(contrastColor(Color.parseColor("#111111")));
            }
        }
        if (objectList.get(position) instanceof ProductsList) {
            Resources res = context.getResources();
            final ProductsList productsList = (ProductsList) objectList.get(position);
            name = productsList.getService_name();
            holder.getTv_item_name().setTextColor(Color.BLACK);
            if (productsList.getVeg().equals("veg")) {
                holder.getTv_item_name().setBackground(res.getDrawable(R.drawable.file_veg));
            } else {
                holder.getTv_item_name().setBackground(res.getDrawable(R.drawable.file_non_veg));
            }
        }
        holder.getTv_item_name().setTextSize(fontSize - 4);
        holder.getTv_item_name().setText(name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("IMAGE_URL","YESd");

                // The tap re-reads objectList at the position captured at bind time and repeats
                // the category and product handling of the other configure methods, chosen by the
                // object's class.
                if (objectList.get(position) instanceof ProductCategoryList) {
                    ProductCategoryList productCategoryList = (ProductCategoryList) objectList.get(position);
                    if (productCategoryList.getObjects().size() != 0) {
                        callDataListener.callfData(productCategoryList.getObjects(), productCategoryList.getGroup_name());
                    } else {
                        Toast.makeText(context, R.string.err_mgs_no_data_available, Toast.LENGTH_SHORT).show();
                    }
                }
                if (objectList.get(position) instanceof ProductsList) {
                    ProductsList productsList = (ProductsList) objectList.get(position);

                    if (!new UserSessionManager(context).getDisplayMode()) {
                        if (appCompatActivity.diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(context.getString(R.string.selected_model)) || appCompatActivity.isAsTablet()) {
                            //handle data for tablet
                            productItemFragment.AddData(productsList.getId());
                        } else {
                            addDataListener.adddataphone(String.valueOf(productsList.getId()));
                        }
                    } else {
                        Log.d("IMAGE_URL","YES");

                        Dialog builder = new Dialog(context, R.style.stylefordialogdisplayimage);
                        builder.setContentView(R.layout.displayimage);
                        builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        builder.setTitle(productsList.getService_name());
                        ImageView dispImage = (ImageView) builder.findViewById(R.id.dispimg);
                        if (!productsList.getDisplayimage().equals("")) {
                            String IMAGE_URL = AppConfig.Main_Link + "/../../../images/" + productsList.getDisplayimage();
                            Log.d("IMAGE_URL",IMAGE_URL);
                            Picasso.with(context).load(IMAGE_URL).placeholder(R.drawable.ic_splash).noFade().into(dispImage);
                        } else {
                            String IMAGE_URL = AppConfig.Main_Link + "/../../../images/" + productsList.getImage_link1();
                            Log.d("IMAGE_URL",IMAGE_URL);
                            Picasso.with(context).load(IMAGE_URL).placeholder(R.drawable.ic_splash).noFade().into(dispImage);
                        }
                        builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        builder.show();
                        builder.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    /**
     * Tags rows by runtime class: 0 for categories, 1 for products, -1 for anything else. An empty
     * list never reaches here because getItemCount returns 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (objectList.get(position) instanceof ProductCategoryList) {
            return 0;
        } else if (objectList.get(position) instanceof ProductsList) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * List-style category row. Its colour goes into the row's GradientDrawable background, so the
     * layout's linearLayout background must be a shape drawable or the cast fails. Unlike the
     * square cell, text stays a fixed colour rather than coming from contrastColor.
     */
    private void configureGroup(Subcategoryviewholder holder, int i) {
        final ProductCategoryList productCategorylist = (ProductCategoryList) objectList.get(i);
        holder.categoryname.setText(productCategorylist.getGroup_name());
        holder.categoryname.setTextSize(fontSize - 4);
        if (productCategorylist.isSelected()) {
            ((GradientDrawable) holder.linearLayout.getBackground()).setColor(Color.parseColor("#ECEFF1"));
            holder.categoryname.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (!productCategorylist.getBgcolor().isEmpty()) {
            ((GradientDrawable) holder.linearLayout.getBackground()).setColor(Color.parseColor(productCategorylist.getBgcolor()));
            holder.categoryname.setTextColor(Color.parseColor("#111111"));
        } else {
            ((GradientDrawable) holder.linearLayout.getBackground()).setColor(Color.parseColor("#555555"));
            holder.categoryname.setTextColor(Color.parseColor("#111111"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productCategorylist.getObjects().size() != 0) {
                    callDataListener.callfData(productCategorylist.getObjects(), productCategorylist.getGroup_name());
                } else {
                    Toast.makeText(context, R.string.err_mgs_no_data_available,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * List-style product row. It matches the square cell except that the abbreviation sits on the
     * circle drawable, tinted with the product colour in ADD mode, instead of on a flat background
     * colour.
     */
    private void configureProduct(ProductListViewHolder holder, int i) {
        final ProductsList productsList = (ProductsList) objectList.get(i);
        holder.productname.setText(productsList.getService_name());
        holder.productname.setTextSize(fontSize - 4);
        holder.textViewAbbrName.setVisibility(View.GONE);
        holder.textViewAbbrName.setTextSize(fontSize);
        holder.imageView.setVisibility(View.GONE);

        if (userSessionManager.getPickUpMenu().equalsIgnoreCase("1"))
        {
            holder.imageviewcolor.setVisibility(View.GONE);
        }

        if (productsList.getVeg().equals("veg")) {
            holder.productname.setText(productsList.getService_name());
            holder.imageviewcolor.setImageResource(R.color.veg);
        } else {
            holder.productname.setText(productsList.getService_name());
            holder.imageviewcolor.setImageResource(R.color.nonveg);
        }
        String host = sharedPreferences.getString(context.getString(R.string.pref_key_server), null);
        final String url = AppConfig.getPath(host, userSessionManager.isSSLEnable()) + "/images/" + productsList.getImage_link1();

        if (TextUtils.isEmpty(productsList.getImage_link1())) {
            int mBackgroundColor;
            holder.textViewAbbrName.setVisibility(View.VISIBLE);
            holder.textViewAbbrName.setText(productsList.getAbbr().toUpperCase());
            Drawable mDrawable = context.getResources().getDrawable(R.drawable.cirlceshap);
            if (!TextUtils.isEmpty(productsList.getBgColor())) {
                mBackgroundColor = Color.parseColor(productsList.getBgColor());
            } else {
                holder.imageView.setVisibility(View.GONE);
                mBackgroundColor = Color.parseColor("#252525");
            }
            holder.textViewAbbrName.setTextColor(contrastColor(mBackgroundColor));
            mDrawable.setColorFilter(new PorterDuffColorFilter(mBackgroundColor, PorterDuff.Mode.ADD));
            holder.textViewAbbrName.setBackground(mDrawable);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(url).placeholder(R.drawable.ic_product).noFade().into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!new UserSessionManager(context).getDisplayMode()) {
                    if (appCompatActivity.diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(context.getString(R.string.selected_model)) || appCompatActivity.isAsTablet()) {
                        //handle data for tablet
                        productItemFragment.AddData(productsList.getId());
                    } else {
                        addDataListener.adddataphone(String.valueOf(productsList.getId()));
                    }
                } else {
                    Dialog builder = new Dialog(context, R.style.stylefordialogdisplayimage);
                    builder.setContentView(R.layout.displayimage);
                    builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    builder.setTitle(productsList.getService_name());
                    ImageView dispImage = (ImageView) builder.findViewById(R.id.dispimg);
                    if (!productsList.getDisplayimage().equals("")) {
                        String IMAGE_URL = AppConfig.Main_Link + "/../../../images/" + productsList.getDisplayimage();
                        Picasso.with(context).load(IMAGE_URL).placeholder(R.drawable.ic_splash).noFade().into(dispImage);
                    } else {
                        String IMAGE_URL = AppConfig.Main_Link + "/../../../images/" + productsList.getImage_link1();
                        Picasso.with(context).load(IMAGE_URL).placeholder(R.drawable.ic_splash).noFade().into(dispImage);
                    }
                    builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    builder.show();
                    builder.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
                    builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        });
    }

    /**
     * Picks black or white text for a background using the weighted luma 0.299R + 0.587G + 0.114B
     * on a 0-255 scale; a is 1 minus luma/255, so luma above 127.5 gives black. Example: #ECEFF1
     * gives luma about 238.3, a about 0.065, so black (0,0,0).
     */
    private int contrastColor(int color) {
        // Calculate the perceptive luminance (aka luma) - human eye favors green color...
        double a = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // Return white for dark background, black for light background
        int d = a < 0.5 ? 0 : 255;
        return Color.rgb(d, d, d);
    }

    //Add call back method whenever we use this interface it will handle the callbacks
    public interface calldata {
        /**
         * Called when a category with children is tapped, with that category's child objects and
         * its group name, so the host can show the next level.
         */
        void callfData(List<Object> objectList, String groupname);

    }

    //Add call back method whenever we use this interface it will handle the callbacks
    public interface adddataforphone {
        /**
         * Called on phone-sized screens outside display mode with the tapped product's id
         * converted to a string.
         */
        void adddataphone(String productId);

    }
}
