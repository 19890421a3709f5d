package com.zensalio.kitchenapp.cooknow.presenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BasePresenter;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.CookNowDetails;
import com.zensalio.kitchenapp.base.shared.model.bo.CookNowHotspot;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.cooknow.activity.CookNowFragment;
import com.zensalio.kitchenapp.cooknow.view.CookNowView;

import java.util.ArrayList;
import java.util.List;

public class MyCookNowPresenter extends BasePresenter<CookNowView> implements Parcelable {

    /**
     * Product of my Cook Now.
     */
    private Product product;


    /**
     * Hotspots selected for my Cook Now
     */
    private List<CookNowHotspot> hotspots;


    /**
     * Constructor with parameter to call superclass
     *
     * @param host fragment in which is instantiated
     */
    public MyCookNowPresenter(CookNowFragment host) {
        super(host);
    }

    @Override
    protected void onAttach(CookNowView baseView)
    {
        // Preferences and locale are loaded before their ids are read. Any failure is only
        // printed: product stays null if the product lookup fails, and has no category if only the
        // category lookup fails.
        super.onAttach(baseView);
        PrefManager pref=PrefManager.getInstance();
        pref.load();
        LocaleManager localeManager = LocaleManager.getInstance();
        localeManager.load();
        try {
            product = DBManager.getInstance().getProductById(
                                                pref.getProductCategoryId(),
                                                pref.getProductId(),
                                                localeManager.getAppLocale());
            product.setCategory(DBManager.getInstance().getProductCategoryById(
                                                product.getCategoryId(),
                                                localeManager.getAppLocale()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Return my Cook Now product
     *
     * @return my Cook Now product
     */
    public Product getProduct() {
        return product;
    }

    /**
     * Return my Cook Now details
     *
     * @return my Cook Now details
     */
    private CookNowDetails getCookNowDetails() {
        if (product != null) {
            return product.getCookNowDetails();
        }
        return null;
    }


    /**
     * Get title of the current product
     *
     * @return title of the product
     */
    public CharSequence getTitle(){
        // Returns an empty title instead of null when no product was loaded.
        if(product != null){
            return product.getTitle();
        }
        return "";
    }

    /**
     * Return selected hotspots for your cook now
     *
     * @return Hotspot selected My Cook Now
     */
    public List<CookNowHotspot> getHotspots() {
        // Until setHotspots is called, each call returns a new copy of the product's hotspots, or
        // an empty list, so changes to the returned list are not kept. After setHotspots, the same
        // list is returned every time.
        if (hotspots == null) {  //Returns a copy of the product's hotspots
            if (getCookNowDetails() != null && getCookNowDetails().getHotspots() != null) {
                return new ArrayList<>(getCookNowDetails().getHotspots());
            }else{
                return new ArrayList<>();
            }
        }else{
            return hotspots;
        }
    }

    //PARCELABLE IMPLEMENTATION

    public static final Creator<MyCookNowPresenter> CREATOR = new Creator<MyCookNowPresenter>() {
        @Override
        public MyCookNowPresenter createFromParcel(Parcel in) {
            return new MyCookNowPresenter(in);
        }

        @Override
        public MyCookNowPresenter[] newArray(int size) {
            return new MyCookNowPresenter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the product is written, not the hotspots, so a restored presenter falls back to the
        // product's own hotspots.
        parcel.writeParcelable(product, flags);
    }

    /** Constructor to use when re-constructing object from parcel
     *
     * @param in a parcel from which to read this object
     */
    protected MyCookNowPresenter(Parcel in) {
        // A presenter rebuilt from a parcel has no host fragment.
        super(null);
        product = in.readParcelable(Product.class.getClassLoader());
    }

    public void setHotspots(List<CookNowHotspot> hotspots) {
        this.hotspots = hotspots;
    }
}
