/*
 * Singleton screen that gathers news items, downloads their images one at a time and then shows
 * them as a scrolling list. refreshNews, at most once per day, either asks FacebookClient for news
 * or falls back to locally supplied items; when new items call for display, state becomes 2 and
 * event 1 is dispatched. While state is 2, loadNextImage and the image loader's callbacks
 * alternate until every URL has an image. Then state becomes 3, the items are marked seen and the
 * list is rebuilt. Choosing a titled row dispatches event 2 with its Item.
 */
package mojo.social;

import mojo.AppContext;
import mojo.Game;
import mojo.Sprite;
import mojo.Strings;
import mojo.net.ImageLoader;
import mojo.widget.Container;
import mojo.widget.Divider;
import mojo.widget.FlexLayout;
import mojo.widget.ImageView;
import mojo.widget.LayoutParams;
import mojo.widget.Panel;
import mojo.widget.ScrollPane;
import mojo.codec.ObjectList2;

public final class ItemListScreen extends MenuScreen2 {
    /**
     * Time of the last completed sync, in AppContext.now() units; used by refreshNews's daily
     * throttle and set when images finish loading or when a fetched list ends in a seen item.
     */
    public static long lastSyncTime;

    public static final ItemListScreen INSTANCE = new ItemListScreen();

    private ImageLoader imageLoader;
    private Container content;
    /**
     * 0 until items arrive, 2 while images are loading, 3 once the list is built; onShow only
     * starts loading when it is not 3.
     */
    private int state;
    /**
     * Index of the item whose image is being fetched; the loader's success event stores the image
     * on this item.
     */
    private int loadIndex;
    private long lastFetchTime;
    private FlexLayout rowLayout;
    private LayoutParams rowStyle;
    private LayoutParams imageStyle;
    private LayoutParams headerStyle;
    private LayoutParams descriptionStyle;
    private LayoutParams iconStyle;
    private LayoutParams subtitleStyle;
    private final ObjectList2 items = new ObjectList2(4);

    private ItemListScreen() {
        this.fullScreen = true;
    }

    /**
     * Builds one row: an optional image, then a body whose header holds the subtitle plus, for
     * items with a title, an icon, followed by the wrapped description.
     */
    private Panel buildRow(Container container, Item item) {
        Panel panel = new Panel();
        panel.layout = this.rowLayout;
        panel.setStyle(this.rowStyle);
        container.add(panel);
        Sprite image = item.image;
        if (image != null) {
            ImageView imageView = new ImageView();
            imageView.image = image;
            imageView.setStyle(this.imageStyle);
            panel.add(imageView);
        }
        Container body = new Container();
        body.layout = new FlexLayout(0, 2);
        body.setStyle(LayoutParams.withAlignment(5, 3));
        Container header = new Container();
        header.setStyle(this.headerStyle);
        header.layout = new FlexLayout(8, 1);
        addText(header, item.subtitle, MenuFactory.smallFont, MenuFactory.newsSubtitleColor, this.subtitleStyle);
        if (item.title != null) {
            ImageView imageView = new ImageView();
            imageView.image = Sprite.getImage(MenuFactory.newsIconId);
            imageView.tint = MenuFactory.newsIconTint;
            imageView.setStyle(this.iconStyle);
            header.add(imageView);
        }
        body.add(header);
        // Each '|' in the description becomes a line break; description must be non-null here.
        addWrappedText(body, item.description.replace('|', '\n'), MenuFactory.bigFont, MenuFactory.newsTextColor,
                this.descriptionStyle);
        panel.add(body);
        return panel;
    }

    // True when now lies between one and three days after base.
    public static boolean isWithinWindow(long now, long base) {
        return now >= 86400000L + base && now <= base + 259200000L;
    }

    private void buildList(Container container) {
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.layout = new FlexLayout(16, 2);
        container.add(scrollPane);
        AppContext.now();
        // Walks the items from last to first, so the last item is added first.
        for (int i = this.items.size - 1; i >= 0; i--) {
            Item item = (Item) this.items.elements[i];
            Panel row = buildRow(scrollPane, item);

            // Only titled rows become clickable; for index 3 the tag is (3 << 8) | 2 = 770, which
            // onItemChosen splits into 770 & 255 = 2 as the action and 770 >> 8 = 3 as the index.
            if (item.title != null) {
                // The tag packs the item index above the action code.
                row.setTag((i << 8) | 2);
                row.addListener(this);
            }
            // A divider follows every row except the row for index 0, which is the last one added.
            if (i > 0) {
                Divider divider = new Divider();
                divider.color = -2139062144;
                scrollPane.add(divider);
            }
        }
    }

    private void loadNextImage() {
        // Does nothing unless images are loading.
        if (this.state == 2) {
            int count = this.items.size;
            // Resumes from loadIndex; an item whose image has arrived is passed over next time
            // because its image is no longer null.
            for (int index = this.loadIndex; index < count; index++) {
                Item item = (Item) this.items.elements[index];
                if (item.url != null && item.image == null) {
                    this.loadIndex = index;
                    // Only one request is outstanding at a time: the loader's event 2 stores the
                    // image and queues run, which calls back into this method.
                    this.imageLoader.load(item.url);
                    return;
                }
            }
            // Reached when no item still needs an image: loading ends, all items are marked seen,
            // the list is rebuilt and the sync time is saved.
            this.loadIndex = count;
            this.state = 3;
            for (int i = 0; i < count; i++) {
                Item item = (Item) this.items.elements[i];
                if (!item.seen) {
                    item.seen = true;
                }
            }
            restoreRoot();
            rebuildContent();
            lastSyncTime = AppContext.now();
            Game.instance.requestSave();
        }
    }

    private void rebuildContent() {
        this.content.removeAll();
        buildList(this.content);
        this.content.invalidate();
    }

    private void loadCachedItems() {
        long now = AppContext.now();
        // Throttled to once per 86400 seconds of lastFetchTime; a fetch 23 hours earlier gives
        // 82800 < 86400 and returns.
        if ((now - this.lastFetchTime) / 1000L < 86400L) {
            return;
        }
        this.lastFetchTime = now;
        // The list is cleared before the local items are added, so earlier items are replaced.
        this.items.clear();
        MenuFactory.instance.addNewsItems(this.items);
        // Only a non-empty result starts image loading and notifies listeners with event 1.
        if (!this.items.isEmpty()) {
            this.state = 2;
            dispatch(1, null);
        }
    }

    @Override
    public final void run() {
        // Queued by the image-loaded callback, so the next image is requested outside that
        // callback.
        loadNextImage();
    }

    @Override
    public final void onShow() {
        super.onShow();
        if (this.state != 3) {
            int count = this.items.size;
            int missing = 0;
            int index = 0;
            while (index < count) {
                Item item = (Item) this.items.elements[index];
                // An item without an image whose url has no ':' is looked up directly in the
                // loader; the scan stops at the first one the loader cannot supply.
                if (!(item.image != null || item.url == null || item.url.indexOf(":") != -1)) {
                    Sprite image = this.imageLoader.getImage(item.url);
                    if (image == null) {
                        missing = 1;
                        break;
                    }
                    item.image = image;
                }
                index++;
            }
            // With a local image missing and no network, only a failure popup is shown; otherwise
            // loading starts behind a progress popup.
            if (missing != 0 && !AppContext.isNetworkConnected()) {
                showPopup(Strings.localize("Connection Failed"), false);
            } else {
                showPopup(Strings.localize("Retrieving Data..."), true);
                loadNextImage();
            }
        }
    }

    @Override
    public final void onEvent(int event, Object source, Object data) {
        if (source == this.messagePopup) {
            // Dismissing a popup leaves the screen.
            returnToParentNow();
        } else if (source == this.imageLoader) {
            switch (event) {
                case 1:
                    showPopup(Strings.localize("Connection Failed"), false);
                    return;
                case 2:
                    if (this.state == 2) {
                        ((Item) this.items.elements[this.loadIndex]).image = this.imageLoader.getImage((String) data);
                        AppContext.enqueueTask(this);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (source == FacebookClient.instance) {
            FacebookClient facebookClient = FacebookClient.instance;
            switch (event) {
                case 1:
                // Events 1 and 7 end this screen's listening to the client.
                case 7:
                    facebookClient.removeListener(this);
                    return;
                case 2:
                    // Event 2 triggers the news fetch, as after the login started by refreshNews.
                    facebookClient.fetchNews();
                    return;
                case 8:
                    Item[] itemArr = (Item[]) data;
                    this.items.clear();
                    for (int i = 0; i < itemArr.length; i++) {
                        this.items.add(itemArr[i]);
                    }
                    // Locally supplied items are appended after the fetched ones.
                    MenuFactory.instance.addNewsItems(this.items);
                    int unseen = 0;
                    if (this.items.size != 0) {
                        ObjectList2 list = this.items;
                        // Only the last item's seen flag decides whether to load; if it is already
                        // seen, just the sync time is updated.
                        if (!((Item) list.elements[list.size - 1]).seen) {
                            unseen = 1;
                        }
                    }
                    if (unseen != 0) {
                        this.state = 2;
                        dispatch(1, null);
                    } else {
                        lastSyncTime = AppContext.now();
                    }
                    facebookClient.removeListener(this);
                    return;
                default:
                    return;
            }
        } else {
            super.onEvent(event, source, data);
        }
    }

    @Override
    protected final void populate(Container container) {
        addBox(container, MenuFactory.newsPaddingTop, MenuFactory.newsPaddingSide, MenuFactory.newsPaddingBottom);
        // content keeps the container passed in, which rebuildContent later clears and refills.
        this.content = container;
    }

    @Override
    protected final void populateAlt(Container container) {
        addBackButton(container);
    }

    @Override
    public void citrus() {}

    @Override
    protected final void onItemChosen(int tag) {
        switch (tag & 255) {
            case 1:
                returnToParent();
                return;
            case 2:
                int index = tag >> 8;
                // An index past the current list size is ignored, because the items may have been
                // replaced since the rows were built.
                if (index < this.items.size) {
                    dispatch(2, (Item) this.items.elements[index]);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected final void buildDefaultRoot() {
        super.buildDefaultRoot();
        // The image loader is a shared singleton created on first use.
        if (ImageLoader.instance == null) {
            ImageLoader.instance = new ImageLoader();
        }
        this.imageLoader = ImageLoader.instance;
        this.imageLoader.addListener(this);
        this.iconStyle = MenuScreen2.getCachedStyle(1, 3);
        this.subtitleStyle = MenuScreen2.getCachedStyle(1, 4);
        this.rowLayout = new FlexLayout(10, 1);
        this.rowStyle = new LayoutParams();
        LayoutParams rowStyle = this.rowStyle;
        rowStyle.alignY = 5;
        rowStyle.alignX = 5;
        rowStyle.setWidth(100, 1);
        this.imageStyle = LayoutParams.withAlignment(1, 3);
        // headerStyle and iconStyle are the same object.
        this.headerStyle = this.iconStyle;
        this.descriptionStyle = LayoutParams.withAlignment(1, 3);
        LayoutParams descriptionStyle = this.descriptionStyle;
        descriptionStyle.paddingBottom = 8;
        descriptionStyle.paddingTop = 8;
    }

    public final void refreshNews() {
        FacebookClient facebookClient = FacebookClient.instance;
        if (facebookClient == null) {
            loadCachedItems();
            return;
        }
        // Throttles on whichever of the last fetch and last sync is newer; a sync 10 hours ago
        // gives 36000 < 86400 seconds and returns.
        long max = Math.max(this.lastFetchTime, lastSyncTime);
        long now = AppContext.now();
        if ((now - max) / 1000L < 86400L) {
            return;
        }
        if (AppContext.isNetworkConnected()) {
            // lastFetchTime is stamped before the request, so a request that fails still waits a
            // day before the next try.
            this.lastFetchTime = now;
            // Removing first keeps repeated refreshes from registering this screen twice.
            facebookClient.removeListener(this);
            facebookClient.addListener(this);
            if (facebookClient.isLoggedIn()) {
                facebookClient.fetchNews();
            } else {
                facebookClient.login();
            }
        } else {
            loadCachedItems();
        }
    }
}
