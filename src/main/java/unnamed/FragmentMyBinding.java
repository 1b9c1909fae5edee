/*
 * Binds a UserInfo to a profile screen, where phoneText shows the user's nickname, or the phone
 * number when the nickname is empty, and every other view is only exposed as a field. setUser
 * marks bit 0x1 and invalidateAll marks bit 0x4. executeBindings acts when either bit is set, and
 * it then runs pending bindings of the layout inflated from the view stub, if there is one.
 * Changes inside the UserInfo are not observed, so the text updates only when setUser or
 * invalidateAll is called.
 */
package unnamed;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talnotix.renrenli.R;
import cn.talnotix.renrenli.entities.UserInfo;

public class FragmentMyBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_icon, 3);
        sViewsWithIds.put(R.id.avatar_image, 4);
        sViewsWithIds.put(R.id.nickname_text, 5);
        sViewsWithIds.put(R.id.message_text, 6);
        sViewsWithIds.put(R.id.order_text, 7);
        sViewsWithIds.put(R.id.points_text, 8);
        sViewsWithIds.put(R.id.level_text, 9);
        sViewsWithIds.put(R.id.vip_text, 10);
        sViewsWithIds.put(R.id.balance_text, 11);
        sViewsWithIds.put(R.id.coupon_text, 12);
        sViewsWithIds.put(R.id.favorite_text, 13);
        sViewsWithIds.put(R.id.invitation_stub, 14);
        sViewsWithIds.put(R.id.settings_text, 15);
    }

    public final ImageView avatarImage;
    public final TextView nicknameText;
    public final TextView phoneText;
    public final TextView balanceText;
    public final TextView couponText;
    public final TextView favoriteText;
    private final LinearLayout contentLayout;
    /**
     * Wraps the ViewStub found through the invitation_stub id; it holds no binding until the stub
     * is inflated.
     */
    public final ViewStubProxy unreadStub;
    public final TextView settingsText;
    public final TextView messageText;
    public final TextView orderText;
    public final TextView pointsText;
    public final TextView levelText;
    public final TextView vipText;
    public final ImageView settingsIcon;
    private UserInfo mUser;
    private final ScrollView scrollRoot;
    private long dirtyFlags = -1;

    public FragmentMyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has 16 slots: 0 and 1 are the root views, 2 is phoneText, and 3 to 15 come
        // from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.avatarImage = (ImageView) bindings[4];
        this.nicknameText = (TextView) bindings[5];
        this.phoneText = (TextView) bindings[2];
        this.phoneText.setTag(null);
        this.balanceText = (TextView) bindings[11];
        this.couponText = (TextView) bindings[12];
        this.favoriteText = (TextView) bindings[13];
        this.unreadStub = new ViewStubProxy((ViewStub) bindings[14]);
        // Links the proxy to this binding so the layout inflated from the stub is tied to this
        // binding.
        this.unreadStub.setContainingBinding(this);
        this.settingsText = (TextView) bindings[15];
        this.messageText = (TextView) bindings[6];
        this.orderText = (TextView) bindings[7];
        this.pointsText = (TextView) bindings[8];
        this.levelText = (TextView) bindings[9];
        this.vipText = (TextView) bindings[10];
        this.settingsIcon = (ImageView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentMyBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's tag, including a null tag, before any
        // field is cast.
        if (!"layout/fragment_my_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMyBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full refresh bit; the constructor sets it so the first pass writes
            // phoneText.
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
     * Marks 0x1 even for null, and notifyPropertyChanged(11) uses the id that setVariable matches.
     */
    public void setUser(UserInfo User) {
        this.mUser = User;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (11 == variableId) {
            setUser((UserInfo) variable);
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
            dirtyFlags = this.dirtyFlags;
            // Flags are copied and cleared under the lock, so a setUser call made during this pass
            // marks the next one.
            this.dirtyFlags = 0;
        }
        UserInfo user = mUser;
        java.lang.String userNickname = null;
        boolean userNicknameJavaLangStringEmpty = false;

        // The nickname is read for a new user or a full refresh, and a null user leaves it null,
        // which TextUtils.isEmpty treats as empty.
        if ((dirtyFlags & 0x5L) != 0) {

                if (user != null) {
                    // read user.nickname
                    userNickname = user.getNickname();
                }
            // read TextUtils.isEmpty(user.nickname)
            userNicknameJavaLangStringEmpty = TextUtils.isEmpty(userNickname);
            // 0x10 marks the empty-nickname branch and 0x8 the non-empty one; only 0x10 is tested
            // below, to decide whether the phone must be read.
            if ((dirtyFlags & 0x5L) != 0) {
                if (userNicknameJavaLangStringEmpty) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
        }
        // read user.phone
        java.lang.String userNicknameJavaLangStringEmptyUserPhoneUserNickname = (dirtyFlags & 0x10L) != 0 && user != null ? user.getPhone() : null;
        // For example, the nickname "abc" replaces the value with the nickname, while the nickname
        // "" keeps the phone read above. Without 0x5 nothing was computed and the text is not
        // written.
        if ((dirtyFlags & 0x5L) != 0) {
            if (!userNicknameJavaLangStringEmpty) {
                userNicknameJavaLangStringEmptyUserPhoneUserNickname = userNickname;
            }
        } else {
            userNicknameJavaLangStringEmptyUserPhoneUserNickname = null;
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.phoneText, userNicknameJavaLangStringEmptyUserPhoneUserNickname);
        }
        // Stub bindings run on every pass, even when this binding's own flags are clear, but only
        // after the stub has been inflated and has a binding.
        if (this.unreadStub.getBinding() != null) {
            executeBindingsOn(this.unreadStub.getBinding());
        }
    }
}
