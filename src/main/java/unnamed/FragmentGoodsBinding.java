/*
 * Binds a GoodsDetail and a GoodsTextFormatter to a goods detail screen. setPresenter marks bit
 * 0x1, setGoods marks 0x2 and invalidateAll marks 0x4. executeBindings tests masks such as 0x7
 * (any change) and 0x6 (goods or full refresh), and it adds higher bits during the pass to choose
 * which branch of a conditional to compute. The presenter supplies the price, stock, delivery and
 * action texts and the redeemable flag, while names, favourites, shop data and the discount come
 * straight from the goods. Edits in searchInput are written back as the goods name.
 */
package unnamed;

import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnotix.renrenli.R;
import cn.talnotix.renrenli.entities.GoodsDetail;
import cn.talnotix.renrenli.goods.GoodsTextFormatter;
import cn.talnotix.renrenli.views.WrapRecyclerView;
import com.youth.banner.Banner;

public class FragmentGoodsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 15);
        sViewsWithIds.put(R.id.banner, 16);
        sViewsWithIds.put(R.id.review_count_text, 17);
        sViewsWithIds.put(R.id.comment_list, 18);
        sViewsWithIds.put(R.id.binding_like_icon, 19);
        sViewsWithIds.put(R.id.spacer, 20);
        sViewsWithIds.put(R.id.binding_comment_count_text, 21);
        sViewsWithIds.put(R.id.subtitle_text, 22);
        sViewsWithIds.put(R.id.cover_image, 23);
        sViewsWithIds.put(R.id.back_button, 24);
        sViewsWithIds.put(R.id.divider_bottom, 25);
        sViewsWithIds.put(R.id.divider_top, 26);
        sViewsWithIds.put(R.id.share_button, 27);
    }

    public final TextView addToCartButton;
    /**
     * Formatter that supplies the context-dependent texts and the redeemable state; it is null
     * until setPresenter is called.
     */
    private GoodsTextFormatter mPresenter;
    public final ImageView coverImage;
    private final LinearLayout bottomBar;
    public final Banner banner;
    public final TextView actionButton;
    public final TextView titleText;
    public final TextView subtitleText;
    public final View divider;
    public final TextView favoriteText;
    public final ImageButton shareButton;
    public final TextView searchInput;
    private final ConstraintLayout rootLayout;
    public final ImageView backImage;
    public final View dividerTop;
    public final TextView currentPriceText;
    public final View dividerBottom;
    public final TextView deliveryText;
    public final TextView propagandaText;
    public final NestedScrollView scrollView;
    public final TextView reviewCountText;
    public final ConstraintLayout infoLayout;
    public final TextView shopFollowersText;
    public final View spacer;
    public final TextView shopFavouriteText;
    public final ImageView likeIcon;
    public final TextView shopNameText;
    public final WrapRecyclerView commentList;
    public final TextView commentCountText;
    private GoodsDetail mGoods;
    /**
     * Pushes edits of searchInput into goods.setName, and with no goods set the text is dropped.
     * It is attached to the view only on a full refresh.
     */
    private InverseBindingListener searchInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of goods.name
            java.lang.String goodsName = TextViewBindingAdapter.getTextString(searchInput);
            GoodsDetail goods = mGoods;
            if (goods != null) {
                goods.setName(goodsName);
            }
        }
    };
    /**
     * Overwritten with 0x4 by the constructor's invalidateAll before any binding runs.
     */
    private long dirtyFlags = -1;

    public FragmentGoodsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has 28 slots. Indices 15 to 27 are the id-mapped views from sViewsWithIds, and
        // the tagged views among the rest have their tags cleared below.
        final Object[] bindings = mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds);
        this.dividerTop = (View) bindings[26];
        this.dividerBottom = (View) bindings[25];
        this.addToCartButton = (TextView) bindings[13];
        this.addToCartButton.setTag(null);
        this.coverImage = (ImageView) bindings[23];
        this.banner = (Banner) bindings[16];
        this.actionButton = (TextView) bindings[14];
        this.actionButton.setTag(null);
        this.titleText = (TextView) bindings[6];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[22];
        this.divider = (View) bindings[11];
        this.divider.setTag(null);
        this.favoriteText = (TextView) bindings[12];
        this.favoriteText.setTag(null);
        this.shareButton = (ImageButton) bindings[27];
        this.searchInput = (TextView) bindings[2];
        this.searchInput.setTag(null);
        this.backImage = (ImageView) bindings[24];
        this.currentPriceText = (TextView) bindings[4];
        this.currentPriceText.setTag(null);
        this.deliveryText = (TextView) bindings[5];
        this.deliveryText.setTag(null);
        this.propagandaText = (TextView) bindings[3];
        this.propagandaText.setTag(null);
        this.scrollView = (NestedScrollView) bindings[15];
        this.reviewCountText = (TextView) bindings[17];
        this.infoLayout = (ConstraintLayout) bindings[7];
        this.infoLayout.setTag(null);
        this.shopFollowersText = (TextView) bindings[9];
        this.shopFollowersText.setTag(null);
        this.spacer = (View) bindings[20];
        this.shopFavouriteText = (TextView) bindings[10];
        this.shopFavouriteText.setTag(null);
        this.likeIcon = (ImageView) bindings[19];
        this.shopNameText = (TextView) bindings[8];
        this.shopNameText.setTag(null);
        this.commentList = (WrapRecyclerView) bindings[18];
        this.commentCountText = (TextView) bindings[21];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.bottomBar = (LinearLayout) bindings[1];
        this.bottomBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentGoodsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's tag, including a null tag, before any
        // field is cast.
        if (!"layout/fragment_goods_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGoodsBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full refresh bit and the only bit that also attaches the text watcher on
            // searchInput.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks 0x2, which refreshes the goods-driven views and also, through the 0x7 mask, the
     * presenter texts, since those take goods as an argument. notifyPropertyChanged(4) uses the id
     * that setVariable matches.
     */
    public void setGoods(GoodsDetail Goods) {
        this.mGoods = Goods;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Marks 0x1, so only the 0x7 blocks run for this change; goods-only views such as names and
     * favourites are not rewritten.
     */
    public void setPresenter(GoodsTextFormatter Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 4 and 8 are the goods and presenter variables, and any other id returns false to
        // report that it was not handled.
        switch (variableId) {
            case 4:
                setGoods((GoodsDetail) variable);
                return true;
            case 8:
                setPresenter((GoodsTextFormatter) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a setter called during this pass
            // marks the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        GoodsTextFormatter presenter = mPresenter;
        Drawable shopFavouriteDrawable = null;
        java.lang.String mGoodsPropaganda = null;
        java.lang.String mGoodsName = null;
        GoodsDetail goods = mGoods;
        int addToCartVisibility = 0;
        CharSequence exchangePriceText = null;
        java.lang.String mGoodsShopName = null;
        java.lang.String followersText = null;
        Drawable favoriteDrawable = null;
        java.lang.String shopFavouriteLabel = null;
        int shopTypeVisibility = 0;
        java.lang.String favoriteLabel = null;
        CharSequence mPresenterBuildStockTextViewContextGoods;
        CharSequence mPresenterGetActionLabelViewContextGoods;
        boolean mPresenterIsRedeemable;
        CharSequence mPresenterBuildDeliveryTextViewContextGoods;
        int actionButtonColor;
        boolean hasDiscount;
        // Runs when any of the three input bits is set; everything that depends on the presenter
        // or on the discount is computed here.
        if ((dirtyFlags & 0x7L) != 0) {
            // With no presenter, all presenter texts are null and the goods counts as not
            // redeemable, which disables addToCartButton and actionButton.
            if (presenter != null) {
                // read presenter.buildStockText(viewContext, goods)
                mPresenterBuildStockTextViewContextGoods = presenter.buildStockText(getRoot().getContext(), goods);
                // read presenter.getActionLabel(viewContext, goods)
                mPresenterGetActionLabelViewContextGoods = presenter.getActionLabel(getRoot().getContext(), goods);
                // read presenter.isRedeemable(goods)
                mPresenterIsRedeemable = presenter.isRedeemable(goods);
                // read presenter.buildDeliveryText(viewContext, goods)
                mPresenterBuildDeliveryTextViewContextGoods = presenter.buildDeliveryText(getRoot().getContext(), goods);
            } else {
                mPresenterGetActionLabelViewContextGoods = null;
                mPresenterBuildStockTextViewContextGoods = null;
                mPresenterIsRedeemable = false;
                mPresenterBuildDeliveryTextViewContextGoods = null;
            }

            if ((dirtyFlags & 0x7L) != 0) {
                if (mPresenterIsRedeemable) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            // read goods.discount
            double discount = goods != null ? goods.getDiscount() : 0.0;
            // Redeemable goods get price_redeemable as the action button colour and others get
            // price_default; the colour is turned into a background drawable further down.
            actionButtonColor = mPresenterIsRedeemable ? getColorFromResource(actionButton, R.color.price_redeemable) : getColorFromResource(actionButton, R.color.price_default);
            hasDiscount = discount > 0.0;

            // 0x100 selects buildPriceText and 0x80 selects buildExchangePriceText further down,
            // so the formatter is called only for the branch that is taken.
            if ((dirtyFlags & 0x7L) != 0) {
                if (hasDiscount) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (hasDiscount) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            // A discount hides the add-to-cart button. Without a discount the button is shown.
            if ((dirtyFlags & 0x6L) != 0) {
                // read goods.discount > 0 ? View.GONE : View.VISIBLE
                addToCartVisibility = hasDiscount ? View.GONE : View.VISIBLE;
            }
            // Goods fields are read only when the goods changed or on a full refresh. A
            // presenter-only change leaves them at their defaults, and those defaults are not
            // applied because the setters below use the same 0x6 test.
            if ((dirtyFlags & 0x6L) != 0) {
                long mGoodsFavorites;
                boolean mGoodsGoodsFav;
                int mGoodsShopType;
                boolean mGoodsShopFav;
                // A null goods gives null texts, unfavourited icons and labels, zero followers and
                // shop type 0, which hides infoLayout and divider.
                if (goods != null) {
                    mGoodsShopType = goods.getShopType();
                    mGoodsPropaganda = goods.getPropaganda();
                    mGoodsFavorites = goods.getShopFavCount();
                    mGoodsName = goods.getName();
                    mGoodsGoodsFav = goods.isGoodsFav();
                    mGoodsShopFav = goods.isShopFav();
                    mGoodsShopName = goods.getShopName();
                } else {
                    mGoodsShopName = null;
                    mGoodsShopFav = false;
                    mGoodsGoodsFav = false;
                    mGoodsShopType = 0;
                    mGoodsFavorites = 0L;
                    mGoodsName = null;
                    mGoodsPropaganda = null;
                }

                if ((dirtyFlags & 0x6L) != 0) {
                    if (mGoodsGoodsFav) {
                        dirtyFlags = dirtyFlags | 0x1000L | 0x40000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x800L | 0x20000L;
                    }
                }
                if ((dirtyFlags & 0x6L) != 0) {
                    if (mGoodsShopFav) {
                        dirtyFlags = dirtyFlags | 0x10L | 0x4000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x8L | 0x2000L;
                    }
                }
                boolean isShopTypeOne = 1 == mGoodsShopType;
                // The shop favourite count followed by a fixed suffix; for example, a count of 12
                // gives "12" and then the suffix, and a null goods gives 0.
                followersText = mGoodsFavorites + "\u4eba\u5173\u6ce8";
                // read goods.goodsFav ? drawable : drawable
                favoriteDrawable = mGoodsGoodsFav ? getDrawableFromResource(favoriteText, R.drawable.ic_favourite_checked) : getDrawableFromResource(favoriteText, R.drawable.ic_favourite);
                // read goods.goodsFav ? string : string
                favoriteLabel = mGoodsGoodsFav ? favoriteText.getResources().getString(R.string.goods_favourite) : favoriteText.getResources().getString(R.string.goods_not_favourite);
                // read goods.shopFav ? drawable : drawable
                shopFavouriteDrawable = mGoodsShopFav ? getDrawableFromResource(shopFavouriteText, R.drawable.ic_favourite_checked) : getDrawableFromResource(shopFavouriteText, R.drawable.ic_favourite);
                // read goods.shopFav ? string : string
                shopFavouriteLabel = mGoodsShopFav ? shopFavouriteText.getResources().getString(R.string.goods_favourite) : shopFavouriteText.getResources().getString(R.string.shop_favourite);
                if ((dirtyFlags & 0x6L) != 0) {
                    if (isShopTypeOne) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // read goods.shopType == 1 ? View.VISIBLE : View.GONE
                shopTypeVisibility = isShopTypeOne ? View.VISIBLE : View.GONE;
            }
        } else {
            // When no input bit is set, nothing below is written, so these values only give the
            // locals a definite assignment.
            mPresenterBuildStockTextViewContextGoods = null;
            actionButtonColor = 0;
            mPresenterGetActionLabelViewContextGoods = null;
            mPresenterIsRedeemable = false;
            mPresenterBuildDeliveryTextViewContextGoods = null;
            hasDiscount = false;
        }
        // read presenter.buildPriceText(viewContext, goods)
        CharSequence mPresenterBuildPriceTextViewContextGoods = (dirtyFlags & 0x100L) != 0 && presenter != null ? presenter.buildPriceText(getRoot().getContext(), goods) : null;
        // The exchange price text is computed only for the no-discount branch that 0x80 marks.
        if ((dirtyFlags & 0x80L) != 0 && presenter != null) {
            // read presenter.buildExchangePriceText(viewContext, goods)
            exchangePriceText = presenter.buildExchangePriceText(getRoot().getContext(), goods);
        }
        // Picks the final price text: a discount of 0.0 replaces it with the exchange text, while
        // a discount of 0.2 keeps the buildPriceText result.
        if ((dirtyFlags & 0x7L) != 0) {
            if (!hasDiscount) {
                mPresenterBuildPriceTextViewContextGoods = exchangePriceText;
            }
        } else {
            mPresenterBuildPriceTextViewContextGoods = null;
        }
        // Goods-driven views are written only for goods changes or a full refresh, which is where
        // their values were computed.
        if ((dirtyFlags & 0x6L) != 0) {
            this.addToCartButton.setVisibility(addToCartVisibility);
            this.divider.setVisibility(shopTypeVisibility);
            TextViewBindingAdapter.setDrawableTop(this.favoriteText, favoriteDrawable);
            TextViewBindingAdapter.setText(this.favoriteText, favoriteLabel);
            TextViewBindingAdapter.setText(this.searchInput, mGoodsName);
            TextViewBindingAdapter.setText(this.propagandaText, mGoodsPropaganda);
            this.infoLayout.setVisibility(shopTypeVisibility);
            TextViewBindingAdapter.setText(this.shopFollowersText, followersText);
            TextViewBindingAdapter.setDrawableLeft(this.shopFavouriteText, shopFavouriteDrawable);
            TextViewBindingAdapter.setText(this.shopFavouriteText, shopFavouriteLabel);
            TextViewBindingAdapter.setText(this.shopNameText, mGoodsShopName);
        }
        // Presenter-driven views are rewritten on any change, because both inputs feed them;
        // titleText receives the stock text and currentPriceText the chosen price text.
        if ((dirtyFlags & 0x7L) != 0) {
            this.addToCartButton.setEnabled(mPresenterIsRedeemable);
            ViewBindingAdapter.setBackground(this.actionButton, Converters.convertColorToDrawable(actionButtonColor));
            TextViewBindingAdapter.setText(this.actionButton, mPresenterGetActionLabelViewContextGoods);
            this.actionButton.setEnabled(mPresenterIsRedeemable);
            TextViewBindingAdapter.setText(this.titleText, mPresenterBuildStockTextViewContextGoods);
            TextViewBindingAdapter.setText(this.currentPriceText, mPresenterBuildPriceTextViewContextGoods);
            TextViewBindingAdapter.setText(this.deliveryText, mPresenterBuildDeliveryTextViewContextGoods);
        }
        // The watcher is installed only on a full refresh, which the constructor triggers, so it
        // is attached once rather than on every goods change.
        if ((dirtyFlags & 0x4L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.searchInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, searchInputandroidTextAttrChanged);
        }
    }
}
