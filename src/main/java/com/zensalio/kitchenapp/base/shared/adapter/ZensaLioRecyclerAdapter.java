/*
 * Feeds a RecyclerView of home page image cards in three layouts, chosen per position from each
 * image's type: dishes, ingredients and others. getItemViewType and onCreateViewHolder share the
 * numbering 0, 1, 2, and the ViewHolder uses the same number to look up its views. Binding loads
 * the thumbnail with Picasso, from AQuery's file cache when present or from the network otherwise,
 * and hides the progress view when done. It also tags the row with the image identifier so the
 * shared click listener can tell cards apart.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.home.view.HomePageView;
import com.zensalio.kitchenapp.prod.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ZensaLioRecyclerAdapter extends RecyclerView.Adapter<ZensaLioRecyclerAdapter.ViewHolder> {

    private static final String TAG = ZensaLioRecyclerAdapter.class.getSimpleName();

    /**
     * Constant false, so bind always upper-cases titles.
     */
    private final boolean isBraun = false;

    private List<HomePageView.Image> mImages;
    private LayoutInflater mInflater;
    private View.OnClickListener mClickListener;
    private Context mContext;

    public ZensaLioRecyclerAdapter(Context context, List<HomePageView.Image> images, View.OnClickListener listener) {
        this.mImages = images;
        this.mClickListener = listener;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the cell layout from xml when needed
    @Override
    public ZensaLioRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout must contain the view ids the ViewHolder looks up for the same type number.
        View view;
        switch (viewType) {
            case 0:
                view = mInflater.inflate(R.layout.horizontal_image_scroller_dishes_item, parent, false);
                break;
            case 1:
                view = mInflater.inflate(R.layout.horizontal_image_scroller_ingredients_item, parent, false);
                break;
            default:
                view = mInflater.inflate(R.layout.horizontal_image_scroller_specials_item, parent, false);
                break;
        }
        return new ViewHolder(view, viewType, mClickListener);
    }

    // binds the data to the views
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        HomePageView.Image item = mImages.get(position);
        // AQuery is only asked for a file it has already cached for the full URL; it does not
        // download here.
        String fullpath = mContext.getString(R.string.base_attachments_url) + item.tbUrl;
        File cached = new AQuery(mContext).getCachedFile(fullpath);
        bind(holder, item, cached, fullpath);
    }

    // binds the data to the views
    private void bind(final ViewHolder holder, final HomePageView.Image item, File cached, String fullpath) {
        // A cached file is loaded locally with the placeholder shown until it decodes, and the
        // progress view is hidden at once.
        if (cached != null) {
            RequestCreator req = MainApplication.getInstance().getPicasso().load(cached);
            req.placeholder(R.drawable.placeholder);
            req.into(holder.mImageView);
            holder.mProgressView.setVisibility(View.GONE);
        } else {
            // Without a cached file Picasso fetches the URL. The progress view stays until the
            // callback hides it, and on error the placeholder drawable is loaded instead.
            MainApplication.getInstance().getPicasso().load(fullpath).into(holder.mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.mProgressView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    MainApplication.getInstance().getPicasso().load(R.drawable.placeholder).into(holder.mImageView);
                    holder.mProgressView.setVisibility(View.GONE);
                }
            });
        }

        holder.itemView.setTag(item.identifier);

        // Titles are upper-cased with the default locale, for example "Pasta" becomes "PASTA".
        holder.mTextView.setText(isBraun ? item.title : item.title.toUpperCase());
        // mFrame is looked up only for view type 1, which getItemViewType returns exactly for
        // INGREDIENTS, so it is set whenever this branch runs.
        if (item.type == HomePageView.ImageType.INGREDIENTS) {
            if (!TextUtils.isEmpty(item.color)) {
                try {
                    // The color is stored without its hash: "FF8800" becomes "#FF8800". A string
                    // that Color.parseColor rejects throws, is logged, and leaves the frame's
                    // background as it was.
                    holder.mFrame.setBackgroundColor(Color.parseColor("#" + item.color));
                } catch (Exception e) {
                    Log.e(TAG, "getView: ", e);
                }
            }
        }
    }

    // view type for the image type of each cell
    @Override
    public int getItemViewType(int position) {
        // Anything other than DISHES or INGREDIENTS, including a null type, maps to the specials
        // layout, type 2.
        HomePageView.ImageType type = mImages.get(position).type;
        if (type == HomePageView.ImageType.DISHES) {
            return 0;
        } else if (type == HomePageView.ImageType.INGREDIENTS) {
            return 1;
        } else {
            return 2;
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mImages.size();
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        public ImageView mImageView;
        public View mFrame;
        public View mProgressView;
        private WeakReference<View.OnClickListener> mOnButtonClicked;

        public ViewHolder(View itemView, int type, View.OnClickListener listener) {
            super(itemView);
            switch (type) {
                case 0:
                    mTextView = itemView.findViewById(R.id.horizontal_image_scroller_dishes_image_text);
                    mImageView = itemView.findViewById(R.id.horizontal_image_scroller_dishes_image);
                    break;
                case 1:
                    mTextView = itemView.findViewById(R.id.horizontal_image_scroller_ingredients_image_text);
                    mImageView = itemView.findViewById(R.id.horizontal_image_scroller_ingredients_image);
                    mFrame = itemView.findViewById(R.id.horizontal_image_scroller_ingredients_image_frame);
                    break;
                default:
                    mTextView = itemView.findViewById(R.id.horizontal_image_scroller_specials_image_text);
                    mImageView = itemView.findViewById(R.id.horizontal_image_scroller_specials_image);
                    break;
            }

            mProgressView = itemView.findViewById(R.id.image_progress);
            // The row's clicks go straight to the listener passed in, not through this holder's
            // onClick; the view itself keeps that listener referenced.
            mOnButtonClicked = new WeakReference<>(listener);


            itemView.setOnClickListener(mOnButtonClicked.get());
        }

        /**
         * Forwards a click only while the weakly held listener still exists.
         */
        @Override
        public void onClick(View view) {
            if (mOnButtonClicked != null && mOnButtonClicked.get() != null) {
                mOnButtonClicked.get().onClick(view);
            }
        }
    }

}
