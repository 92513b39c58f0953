/*
 * Profile screen that shows the client's username in an editable row and sends name changes or
 * promo codes to FacebookClient. Edits from input rows are kept as pendingProfileName or
 * pendingPromoCode. syncProfile sends at most one of them per call once the client is logged in,
 * and starts a login first when needed. Client events then show results in popups or refresh the
 * displayed name, and a login (event 2) reruns syncProfile so pending work continues. The screen
 * listens to the client only between onShow and onHide.
 */
package mojo.social;

import mojo.AppContext;
import mojo.Font;
import mojo.Game;
import mojo.Strings;
import mojo.widget.Container;
import mojo.widget.FlexLayout;
import mojo.widget.LayoutParams;
import mojo.widget.ScrollPane;
import mojo.widget.Widget;

public final class ProfileScreen extends MenuScreen2 {
    private static long lastPromoCheck = 1560870358495L;
    private static long promoCacheTtl = 604800000L;
    public static ProfileScreen INSTANCE = new ProfileScreen();
    /**
     * Row showing the current username, built in populate as kind 1.
     */
    private UsernameInput usernameField;
    /**
     * Handled as the kind 3 row, whose submitted text is taken as a promo code.
     */
    private UsernameInput usernameInput;
    private String pendingProfileName;
    private String pendingPromoCode;

    public ProfileScreen() {
        this.fullScreen = true;
    }

    private void syncProfile() {
        FacebookClient facebookClient = FacebookClient.instance;
        // Until the client is logged in nothing pending is sent; the login's event 2 calls back
        // here.
        if (!facebookClient.isLoggedIn()) {
            if (AppContext.isNetworkConnected()) {
                showPopup(Strings.localize("Connecting..."), true);
                facebookClient.login();
                return;
            }
            showPopup(Strings.localize("Connection Failed"), false);
            return;
        }
        // A name change goes first; a promo code pending at the same time is sent on a later call.
        if (this.pendingProfileName != null) {
            showPopup(Strings.localize("Updating Profile..."), true);
            FacebookClient.instance.setAgentName(this.pendingProfileName);
            // Cleared once sent, so a later call does not send it again.
            this.pendingProfileName = null;
        } else if (this.pendingPromoCode != null) {
            showPopup(Strings.localize("Redeeming..."), true);
            FacebookClient.instance.fetchProducts();
            this.pendingPromoCode = null;
        } else {
            // With nothing pending, the row just shows the client's current name.
            this.usernameField.setUsername(FacebookClient.instance.userName);
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
        restoreRoot();
        // Registered here and removed in onHide, so client events only reach the screen while it
        // is shown.
        FacebookClient.instance.addListener(this);
        syncProfile();
    }

    @Override
    public final void onEvent(int event, Object source, Object data) {
        if (source == this.messagePopup) {
            restoreRoot();
            // After a popup closes, the screen stays only if the client is logged in.
            if (!FacebookClient.instance.isLoggedIn()) {
                returnToParentNow();
            }
        } else if (source == FacebookClient.instance) {
            switch (event) {
                case 1:
                    showPopup(Strings.localize("Connection Failed"), false);
                    return;
                case 2:
                    restoreRoot();
                    // Event 2 resumes the work that was waiting for login.
                    syncProfile();
                    return;
                case 9:
                    showPopup(Strings.localize("Cannot Redeem Promocode"), false);
                    return;
                case 10:
                    showPopup(new StringBuilder().append(translate("Promocode Accepted")).append("\n").append(data).toString(), false);
                    return;
                case 11:
                    // A rejected name puts the client's stored name back in the row.
                    this.usernameField.setUsername(FacebookClient.instance.userName);
                    showPopup(Strings.localize("This username is not available"), false);
                    return;
                case 12:
                    this.usernameField.setUsername(FacebookClient.instance.userName);
                    restoreRoot();
                    return;
                default:
                    return;
            }
        } else if (source instanceof InputScreen) {
            switch (((InputScreen) source).kind) {
                case 1:
                    if (event == 1) {
                        // Event 1 comes from tapping the row and carries its displayed name, which
                        // becomes the dialog's starting value.
                        this.usernameField.value = AppContext.toSafeString(data);
                        return;
                    } else if (!AppContext.equalsSafe(FacebookClient.instance.userName, data)) {
                        this.pendingProfileName = (String) data;
                        if (Game.instance.getStage() == this) {
                            syncProfile();
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 3:
                    if (event == 1) {
                        this.usernameInput.value = "";
                        return;
                    }
                    // The submitted text is kept as a promo code and sent the same way.
                    this.pendingPromoCode = (String) data;
                    if (Game.instance.getStage() == this) {
                        syncProfile();
                        return;
                    }
                    return;
            }
        } else if (source instanceof Widget) {
            // Other widgets route their tag to onItemChosen.
            onItemChosen(((Widget) source).getTag());
        }
    }

    @Override
    protected final void populate(Container container) {
        addBox(container, MenuFactory.profilePaddingTop, percentOfWidth(MenuFactory.profilePaddingSidePercent), MenuFactory.profilePaddingBottom);
        this.usernameField = new UsernameInput();
        this.usernameField.kind = 1;
        this.usernameField.markActive();
        this.usernameField.setText(Strings.localize("Username"));
        // "-" is shown until syncProfile fills in the real name.
        this.usernameField.setUsername("-");
        this.usernameField.maxLength = 20;
        this.usernameField.addListener(this);
        Container scrollPane = new ScrollPane();
        scrollPane.layout = new FlexLayout(8, 2);
        container.add(scrollPane);
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.alignY = 3;
        layoutParams.alignX = 1;
        layoutParams.paddingBottom = 8;
        Font font = MenuFactory.optionFont;
        MenuScreen2.addText(scrollPane, Strings.localize("PROFILE"), font, MenuFactory.profileLabelColor, layoutParams);
        // attachTo runs UsernameInput.populate, which sets node, so it must come before
        // addFocusable.
        this.usernameField.attachTo(this, scrollPane);
        addFocusable(this.usernameField.node);
    }

    @Override
    protected final void populateAlt(Container container) {
        addBackButton(container);
    }

    @Override
    public final void onHide() {
        FacebookClient.instance.removeListener(this);
        super.onHide();
    }

    @Override
    public void citrus() {}

    @Override
    protected final void onItemChosen(int tag) {
        // Only action 1, back, is handled.
        switch (tag & 255) {
            case 1:
                returnToParent();
                return;
            default:
                return;
        }
    }
}
